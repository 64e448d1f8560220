package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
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
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.AdminActionKey;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Command to add a realm.
 * <p>
 * The caller supplies the realm through the setter before invoking execute.
 * The invocation of the execute method will cause the method associated with the command  
 * to be called and to pass back the return object to the app server where it will be stored 
 * in a results object to be returned to client.  
 * If appropriate parameters are not supplied, the results object will contain 
 * indication of incompleted command execution.
 * In the case of successfully executing the command, the results object will contain the 
 * guid of the created realm.
 *
 */
public final class AddRealmCommand extends TargetableCommand
{
	/** The realm */
	private RealmDTO realm = null;
	/** The guid of the realm after the addRealm call is made */
	private String guid = null;
    /**
     * Required for serializable objects.
     */
    private static final long serialVersionUID = 9196671150254667816L;

	/**
	 * Default Ctor
	 */
	public AddRealmCommand()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() 
		throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
		// These overrides only delegate; they exist to declare the exact exception set for this
		// command.
		super.execute();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(
		CommandTarget target) 
		throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, DataNotFoundException, CommandException, SystemException
	{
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
		// The bean lookups sit outside the try block, so a failure there is not translated into
		// the command exception types below. Validation also runs before addTopLevelDomain, so
		// rejected arguments never leave a partly created realm.
		try
		{
			// Convert the top level supplied in realm to the server side representation
			SecurityDomain securityDomain = 
				SecurityDomainConverter.getBizDTO(realm.getTopLevelSecurityDomain());
			// Explicitly set their key and isTopLevel to null/true, since 
			// people could pass us garbage in their bizDTO's
			securityDomain.setKey(null);
			// The key is cleared and top-level forced so the domain is always created as a new
			// realm root, whatever key or flag the caller's DTO carried.
			securityDomain.setTopLevel(true);
			// Convert the identity sources in realm to Collection(GUID) form
			IdentitySourceDTO[] identitySources = realm.getIdentitySources();
			// The list is sized to the number of identity sources. Every guid is parsed before any
			// server call, so one unparseable guid aborts the whole add before anything is
			// written.
			Collection identitySourceList = new ArrayList(identitySources.length);
			for (int index = 0; index < identitySources.length; index++)
			{
				// GUID.parse throws UnknownGUIDTypeException for a guid it cannot read. That is
				// reported below as InvalidArgumentException with the INVALID_GUID key.
				identitySourceList.add(GUID.parse(identitySources[index].getGuid()));
			}
			// Ask the SecurityDomainAdministration to validate the supplied argumetns
			securityDomainBean.validateTopLevelDomainArgs(securityDomain, identitySourceList, AdminActionKey.CREATE_SECURITY_DOMAIN);
			// Create the realm using the SecurityDomainAdministration 
			GUID realmGuid = securityDomainBean.addTopLevelDomain(
				securityDomain, identitySourceList);
			// Create the default policies for the new realm
			dispatcher.createDefaultsForRealm(realmGuid);
			// Save the typed guid format of the created realm guid in the local variable
			guid = realmGuid.getTypedGuid();
		} // End try block
		catch(com.rsa.common.InsufficientPrivilegeException exception)
		{
            // Each com.rsa.common exception is rewrapped as the com.rsa.command.exception type of
            // the same name, which are the types execute declares.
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
            // A guid of unknown type has no matching command exception, so it is reported as an
            // invalid argument under the INVALID_GUID key.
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
		// This copies the created realm guid from the instance that ran on the target back into
		// this instance, so the caller can read it through getGuid.
		guid = ((AddRealmCommand)command).getGuid();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute()
	{
		// If the realm has not been set
		if(null == realm)
		{
			// Return false
			return false;
		}
		// If any of the top level realm's requisites are not set
		if(null == realm.getTopLevelSecurityDomain())
		{
			// Return false
			return false;
		}
		// If any of the top level realm's requisites are not set
		if(null == realm.getTopLevelSecurityDomain().getName())
		{
			// Return false
			return false;
		}
		// If any of the top level realm's requisites are not set
		if(null == realm.getIdentitySources() || 0 == realm.getIdentitySources().length)
		{
			// Return false
			return false;
		}
		// Return true
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset()
	{
		// Set the local vars that need to be reset to initial state to null
		realm = null;
		// The guid is cleared too, so a reused command cannot report the realm created by a
		// previous run.
		guid = null;
	}
	
	/**
	 *
	 * @ims.bean.parameter descriptionKey="t.8933.description"
	 * @ims.bean.parameter displayName="t.8933.displayName"
	 *
	 */
	@NullValidator
	@CompositeValidator(excludeFields="")
	public RealmDTO getRealm()
	{
		return realm;
	}

	/**
	 * Set the realm
	 *
	 * @ims.bean.parameter descriptionKey="t.8933.description"
	 * @ims.bean.parameter displayName="t.8933.displayName"
	 *
	 */
	public void setRealm(RealmDTO realm)
	{
		this.realm = realm;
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
     * Set the guid of the realm
     * 
     * @ims.bean.parameter 	descriptionKey="t.4" 
     * 						displayName="t.5"
	 *
	 */
	public void setGuid(String guid)
	{
		this.guid = guid;
	}
}
