/*
 * Creates a security domain from a SecurityDomainDTO, then assigns the DTO's policies to it, and
 * keeps the new domain's typed GUID as the command's result. Callers set the DTO and call execute,
 * which delegates to TargetableCommand. performExecute does the work and leaves the result in
 * guid, and copyResult copies that guid from another instance. Business-tier exceptions from
 * com.rsa.common are rewrapped as the command-layer exceptions of the same name.
 */
package com.rsa.admin;

import com.rsa.admin.data.PolicyTypeGuidPair;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * Saves the security domain data to the database.
 */
public final class AddSecurityDomainCommand extends TargetableCommand {
    
    private static final long serialVersionUID = -1014170916908791730L;
	/**
	 * Caller-supplied input. isReadyToCallExecute returns false unless it is non-null and has a
	 * non-null name.
	 */
	private SecurityDomainDTO securityDomain = null;
    /**
     * Typed GUID of the created domain. It is null until performExecute completes, and null again
     * after reset.
     */
    private String guid = null;
    
    
    
    @Override
    public void execute() throws InsufficientPrivilegeException, 
                             DuplicateDataException, 
                             InvalidArgumentException, 
                             DataNotFoundException, 
                             CommandException, 
                             SystemException {
    	
		// This only delegates to the superclass. The override narrows the throws list to the
		// exceptions this command reports.
		super.execute();
    }
    	
	

    @Override
	public void execute(CommandTarget cmdTarget) 							throws 
																			InsufficientPrivilegeException, 
                                            								DuplicateDataException, 
                               												InvalidArgumentException, 
                               												DataNotFoundException, 
                               												CommandException, 
                               												SystemException {

		super.execute(cmdTarget);
	}



    @Override
    protected void performExecute()
        throws InsufficientPrivilegeException, DuplicateDataException, 
            InvalidArgumentException, DataNotFoundException 
    {
        SecurityDomain bizDTO = null;
        // Both collaborators are looked up by bean name on every execution rather than held in
        // fields.
        SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration)
        ComponentUtils.getBean("SecurityDomainAdministration");
        SecurityDomainPolicyAssociationDispatcher policyManager = (SecurityDomainPolicyAssociationDispatcher)
        ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");

        try {

            // Converts the command DTO into the business SecurityDomain. Its parent id is used
            // both for the add and for the policy call.
            bizDTO = SecurityDomainConverter.getBizDTO(securityDomain);
            // Validation runs on the converted object before add, so invalid sub-domain arguments
            // stop the command before anything is stored.
            secDomAdmin.validateSubDomainArgs(bizDTO);
            GUID newKey = secDomAdmin.add(bizDTO.getParentId(), bizDTO);
            
            // Policies are read from the original DTO, not the converted object. A separate call
            // attaches them to the new domain, with newKey set as the domain GUID.
            PolicyTypeGuidPair[] policies = securityDomain.getPolicies();
			SecurityDomainPoliciesDTO policyDTO = new SecurityDomainPoliciesDTO();
            policyDTO.setSdGuid(newKey);
            policyDTO.setPolicies(PolicyTypeGuidPairHelper.convert(policies));
            policyManager.setPoliciesForSecurityDomain(bizDTO.getParentId(), policyDTO);
			// The result is stored only after the policy call returns, so any exception leaves
			// guid at its previous value.
			this.guid = newKey.getTypedGuid();
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DuplicateDataException dpe) {
            throw new DuplicateDataException(dpe);
        } catch (com.rsa.common.InvalidArgumentException exc) {
            throw new InvalidArgumentException(exc);
        } catch (GUID.UnknownGUIDTypeException exc) {
            // An unrecognised GUID type is reported as an invalid argument with the INVALID_GUID
            // code; only the original message is kept.
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException exc) {
            throw new DataNotFoundException(exc);
        }
    }


    @Override
    protected void copyResult(TargetableCommand tc)
    {
      // The cast throws ClassCastException if tc is not an AddSecurityDomainCommand.
      final AddSecurityDomainCommand result = (AddSecurityDomainCommand)tc;
      this.guid = result.getGuid();
    }

    
    @Override
    protected boolean isReadyToCallExecute() {
        
        // Not ready when no DTO has been set or when the DTO has no name.
        if (securityDomain == null) {
            return false;
        }
        else if (securityDomain.getName() == null) {
            return false;
        }
        else if (securityDomain.getParentGuid() == null && securityDomain.isTopLevel() && securityDomain.getName() == null  ) {
            return false;
        }

        return true;
    }


    @Override
    public void reset() {
        // Clears both input and result so the instance can be reused.
        this.securityDomain = null;
        this.guid = null;
    }


    /**
	 * @return Returns the id.
	 */
	public String getGuid() {
		return guid;
	}

	
	/**
	 * @param id The id to set.
	 */
	public void setGuid(String id) {
		this.guid = id;
	}
	
	
	/**
	 * @return Returns the security domain.
	 */
    public SecurityDomainDTO getSecurityDomain() {
		return securityDomain;
	}


    /**
     * @param domain The security domain to set.
     */
    public void setSecurityDomain(SecurityDomainDTO domain) {
		securityDomain = domain;
	}
}
