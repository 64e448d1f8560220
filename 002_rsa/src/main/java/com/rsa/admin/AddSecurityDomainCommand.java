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
 * Command to add a security domain.
 * <p>
 * The addSecurityDomain command accepts a security domain, its
 * policies and the guid of its parent.  The guid of the new
 * security domain is returned as its result.
 * The invocation of the execute method will cause the method associated with the command  
 * to be called and to pass back the return object to the app server where it will be stored 
 * in a results object to be returned to client.  
 * In all cases, the users will have to supply appropriate parameters to the execute method for 
 * command execution.  If appropriate parameters are not supplied, the results object will contain 
 * indication of incompleted command execution.
 *
 */
public final class AddSecurityDomainCommand extends TargetableCommand
{
	/** The security domain */
	private SecurityDomainDTO securityDomain = null;
	/** The guid of the security domain after the addSecurityDomain call is made */
	private String guid = null;
    /**
     * Required for serializable objects.
     */
    private static final long serialVersionUID = -1014170916908791730L;

	/**
	 * Default Ctor
	 */
	public AddSecurityDomainCommand()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() 
		throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
		super.execute();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(
		CommandTarget target) 
		throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
		// These overrides only delegate; they exist to declare the exact exception set for this
		// command.
		super.execute(target);
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute()
		throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException
	{
		// Get an instance of the SecurityDomainAdministration bean
		SecurityDomainAdministration securityDomainBean = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
		// Get an instance of the SecurityDomainPolicyAssociationDispatcher bean
		SecurityDomainPolicyAssociationDispatcher dispatcher = (SecurityDomainPolicyAssociationDispatcher)ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
		// Arguments are validated before add, so an invalid domain is rejected before anything is
		// created.
		try
		{
			// Convert the security domain to a DTO
			SecurityDomain domainDTO = 
				SecurityDomainConverter.getBizDTO(securityDomain);
			// Ask the SecurityDomainAdministration to validate the supplied argumetns
			securityDomainBean.validateSubDomainArgs(domainDTO);
			// Add the security domain using the SecurityDomainAdministration 
			GUID domainGuid = securityDomainBean.add(domainDTO.getParentId(), domainDTO);
			// Store the policies so that they can be asssociated to the new sec domain
			PolicyTypeGuidPair[] policyPairs = securityDomain.getPolicies();
			// Construct a new SecurityDomainPoliciesDTO(IMS CI) associate the new sec domain guid
			SecurityDomainPoliciesDTO preparedSecDomainPoliciesDTO = new SecurityDomainPoliciesDTO();
			// Add the domain guid's and convert PolicyTypeGuidPair[] to IMS CI
			preparedSecDomainPoliciesDTO.setSdGuid(domainGuid);
			// Policies can only be prepared after add, because the policies DTO needs the guid of
			// the new domain. The policy pairs are converted to the server-side form here.
			preparedSecDomainPoliciesDTO.setPolicies(PolicyTypeGuidPairHelper.convert(policyPairs));
			// Associate the supplied policies to the parent security domain
			dispatcher.setPoliciesForSecurityDomain(domainDTO.getParentId(), 
														   preparedSecDomainPoliciesDTO);
			// Set the local field to the typed guid
			guid = domainGuid.getTypedGuid();
		} // End try block
		catch(com.rsa.common.InsufficientPrivilegeException exception)
		{
            throw new InsufficientPrivilegeException(exception);
		} // End catch InsufficientPrivilegeException
		catch(com.rsa.common.DuplicateDataException exception)
		{
            throw new DuplicateDataException(exception);
		} // End catch DuplicateDataException
		catch(com.rsa.common.InvalidArgumentException exception)
		{
            throw new InvalidArgumentException(exception);
		} // End catch InvalidArgumentException
		catch(GUID.UnknownGUIDTypeException exception)
		{
            // A guid of unknown type is reported as an invalid argument under the INVALID_GUID
            // key.
            throw new InvalidArgumentException(exception.getMessage(), "INVALID_GUID");
		} // End catch UnknownGUIDTypeException
		catch(com.rsa.common.DataNotFoundException exception)
		{
            throw new DataNotFoundException(exception);
		} // End catch DataNotFoundException
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(
		TargetableCommand command)
	{
		// This copies the new domain's typed guid from the instance that ran on the target back
		// into this instance.
		guid = ((AddSecurityDomainCommand)command).getGuid();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute()
	{
		// If security domain has not yet been set
		if(null == securityDomain)
		{
			//Return false
			return false;
		}
		// If any of the security domain's 'not null' fields have not yet been touched
		if(null == securityDomain.getName())
		{
			//Return false
			return false;
		}
		// If the parent guid has not been set AND the security domain is a top level domain AND the security domain's name has not been set
		if(null == securityDomain.getParentGuid() 
			&& securityDomain.isTopLevel()
			&& null == securityDomain.getName())
		{
			//Return false
			return false;
		}
		else
		{
			//Return true
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset()
	{
		// Set the local vars that need to be reset to initial state to null
		securityDomain = null;
		// The guid is cleared too, so a reused command cannot report the domain from a previous
		// run.
		guid = null;
	}

	/**
	 * Return the guid
	 * 
	 * @return String
	 */
	public String getGuid()
	{
		return guid;
	}

	/**
	 * Set the guid of the security domain
	 *  
	 * @ims.bean.parameter descriptionKey="t.4" displayName="t.5"
	 */
	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	/**
	 * @ims.bean.parameter descriptionKey="t.10810.description"
	 * @ims.bean.parameter displayName="t.10810.displayName"
	 */
	public SecurityDomainDTO getSecurityDomain()
	{
		return securityDomain;
	}

	/**
	 * @ims.bean.parameter descriptionKey="t.5" displayName="t.10810.displayName"
	 */
	public void setSecurityDomain(SecurityDomainDTO securityDomain)
	{
		this.securityDomain = securityDomain;
	}
}
