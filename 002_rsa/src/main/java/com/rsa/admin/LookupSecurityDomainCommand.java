/*
 * Looks up a single security domain by guid and returns it as a SecurityDomainDTO with its linked
 * policies attached. performExecute fetches the SecurityDomainAdministration and
 * SecurityDomainPolicyAssociationDispatcher beans and parses guid once. It converts the domain
 * returned by the lookup, then asks the dispatcher for that domain's policies and sets them on the
 * DTO. Unlike LookupRealmCommand, it accepts any domain, whether top level or not. The guid input
 * and the securityDomain result are the only state; reset clears both, and copyResult takes the
 * result over from another instance.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * @RemoteMethod
 * @RemoteParm {Direction.IN, false, "guid", String}
 * @RemoteParm {Direction.OUT, false, "securityDomain", com.rsa.admin.data.SecurityDomainDTO}
 * @RemoteResult {Direction.OUT, true, "command", com.rsa.admin.LookupSecurityDomainCommand}
 */
public final class LookupSecurityDomainCommand extends TargetableCommand {
    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    private String guid = null;

    /**
     * Result. It is assigned before the policies are fetched, so a failure in the policy lookup
     * leaves a DTO without policies here.
     */
    private SecurityDomainDTO securityDomain = null;

    private static final long serialVersionUID = 4232443139348271270L;


    /**
     * Execute this command without an explicit target.
     * 
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute() throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.command.exception.InvalidArgumentException, CommandException,
                                 SystemException {
        super.execute();
    }


    /**
     * Execute this command on the specified system.
     * 
     * @param target -
     *            the requested target system
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute(final CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException,
                                                           InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }


    @Override
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
                                           InvalidArgumentException {
        // Each com.rsa.common exception from the calls below is rewrapped as the command-layer
        // exception of the same name. GUID.UnknownGUIDTypeException becomes
        // InvalidArgumentException with code INVALID_GUID.
        try {
            SecurityDomainAdministration securityDomainAdministration = 
                (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            SecurityDomainPolicyAssociationDispatcher policyAssociationDispatcher = 
                (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            
            // The GUID is parsed once, so the domain lookup and the policy query use the same key.
            // A GUID of unrecognised type reaches the INVALID_GUID catch before any lookup runs.
            GUID securityDomainGUID = GUID.parse( guid );
            this.securityDomain = SecurityDomainConverter.getCmdDTO(securityDomainAdministration.lookup(securityDomainGUID));
            
            SecurityDomainPoliciesDTO securityDomainPoliciesDTO = 
                policyAssociationDispatcher.getPoliciesForSecurityDomain( securityDomainGUID );
            
            // PolicyTypeGuidPairHelper converts the policies from the dispatcher into the type the
            // DTO holds.
            this.securityDomain.setPolicies( 
                    PolicyTypeGuidPairHelper.convert( securityDomainPoliciesDTO.getPolicies()));

            
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);            
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);            
        }
    }


    /**
     * Upon successful completion of execute we set the result of this command to the result of the executed command.
     */
    @Override
    protected void copyResult(TargetableCommand cmd) {
        // Takes the result reference from another LookupSecurityDomainCommand; any other command
        // type raises ClassCastException.
        securityDomain = ((LookupSecurityDomainCommand) cmd).getSecurityDomain();
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    
    @Override
    protected boolean isReadyToCallExecute() {
        // Only a null guid counts as not ready; performExecute itself does not run this check.
        if (null == guid) {
            return false;
        }
        
        return true;
    }


    public void reset() {
        this.securityDomain = null;
        this.guid = null;
    }


    public SecurityDomainDTO getSecurityDomain() {
        return securityDomain;
    }


    public void setSecurityDomain(SecurityDomainDTO securityDomain) {
        this.securityDomain = securityDomain;
    }


    public String getGuid() {
        return guid;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }
}
