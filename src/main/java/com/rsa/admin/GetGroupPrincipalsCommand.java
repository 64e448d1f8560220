/*
 * Lists the principals that GroupAdministration.getPrincipals returns for a group within an
 * identity source, and returns them as PrincipalDTO values. performExecute first loads the enabled
 * proxied authenticators, falling back to an empty array when listing them is not permitted, and
 * passes that array into every principal conversion. It then parses both input GUIDs, fetches the
 * principals and converts them, rewrapping business-tier errors as command-layer ones. copyResult
 * brings back the group GUID as well as the principals.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

public final class GetGroupPrincipalsCommand extends TargetableCommand
{
	private static final long serialVersionUID = -3198226809723900947L;
	
	private String guid;
	private String identitySourceGuid;
	private PrincipalDTO [] principals;
	
    /**
     * Default constructor.
     */
	public GetGroupPrincipalsCommand()
	{
		super();
		this.guid = null;
		this.principals = null;
		this.identitySourceGuid = null;
	}
    
    protected byte getTxOption()
    {
        return 0;
    }
    
    protected byte getCmdCategory()
    {
        return 66;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws DataNotFoundException,
								 InsufficientPrivilegeException,
								 InvalidArgumentException,
								 CommandException, SystemException
    {
        super.execute();
    }

	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
	 InsufficientPrivilegeException,
	 InvalidArgumentException,
	 CommandException, SystemException
	{
		super.execute(cmdTarget);
	}

    protected void performExecute() throws DataNotFoundException,
										  InsufficientPrivilegeException,
										  InvalidArgumentException
	{	 
		GroupAdministration groupAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
		AuthenticatorAdministration authAdmin = (AuthenticatorAdministration)ComponentUtils.getBean("AuthenticatorAdministration");
		AuthenticatorDTO [] authenticators;
		try
		{
			// Runs before the inputs are parsed, so the authenticator query is made even when a
			// GUID later proves invalid; only a privilege error is absorbed, and other exceptions
			// are not caught here.
			List<Authenticator> bizAuthList = authAdmin.getEnabledProxiedAuthenticators();
			authenticators = Converter.convert(bizAuthList);
		}
		catch(com.rsa.common.InsufficientPrivilegeException ipe)
		{
			// if we dont have rights to enumerate authenticators,
			// assume none are accessible
			authenticators = new AuthenticatorDTO[0];
		}
		
		try
		{			
			// The identity source is checked first, so its error wins when both GUIDs are bad.
			GUID identitySource = GUID.parse(this.identitySourceGuid);
		
			if(identitySource == null)
			{
				throw new InvalidArgumentException("null or empty identitysource guid value.", 
												   "GROUP_GET_REQ_IDENTSRC_GUID");
			}
			
			GUID key = GUID.parse(this.guid);
			if(key == null)
			{
				throw new InvalidArgumentException("null or empty parent group guid value.", 
												   "GROUP_GET_REQ_PARENT_GROUP_GUID");
			}
			
			// Unlike the authenticator listing above, a privilege error here is not absorbed; it
			// is rethrown below as the command-layer type.
			Principal [] groupPrincipals = groupAdmin.getPrincipals(identitySource, key); 
			this.principals = new PrincipalDTO[groupPrincipals.length];
			for (int i = 0; i < this.principals.length; i++)
			{
				// Every principal conversion receives the same authenticator array, which is empty
				// when the listing above was refused.
				this.principals[i] = Converter.convert(groupPrincipals[i], authenticators);
                // never hand the password back to the caller
                this.principals[i].setPassword(null);
			}
		}
		catch (com.rsa.common.InsufficientPrivilegeException exc)
		{
			throw new InsufficientPrivilegeException(exc);
		}
		catch (com.rsa.common.DataNotFoundException exc)
		{
			throw new DataNotFoundException(exc);
		}
		catch (GUID.UnknownGUIDTypeException exc)
		{
			// A parse failure on either GUID is reported under INVALID_GUID, and a business-tier
			// InvalidArgumentException is wrapped in the command-layer type of the same name.
			throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
		}
        catch (com.rsa.common.InvalidArgumentException iae)
        {
            throw new com.rsa.command.exception.InvalidArgumentException(iae);
        }

	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(TargetableCommand)
	 */
	protected void copyResult(TargetableCommand cmd)
	{
		GetGroupPrincipalsCommand result = (GetGroupPrincipalsCommand)cmd;
		// Copies guid as well as principals, so after copying getGuid reports the group of the
		// instance that produced the result.
		this.guid = result.getGuid();
		this.principals = result.getPrincipals();
	}

	protected boolean hasReturnResult()
	{
		return true;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute()
	{
		// Only null is checked here; the null checks after parsing in performExecute supply the
		// specific error codes.
		if(this.guid != null && this.identitySourceGuid != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset()
	{
		// Clears inputs and result together so a reused command starts empty.
		this.guid = null;
		this.principals = null;
		this.identitySourceGuid = null;
	}

	/**
	 * @return Returns the guid.
	 */
	@NullValidator
	public String getGuid()
	{
		return this.guid;
	}

	/**
	 * @param aParentGroupGuid The guid to set.
	 */
	public void setGuid(String aParentGroupGuid)
	{
		this.guid = aParentGroupGuid;
	}

	/**
	 * @return Returns the principals.
	 */
	public PrincipalDTO[] getPrincipals()
	{
		return this.principals;
	}

	/**
	 * @param aPrincipalDTOs The principals to set.
	 */
	public void setPrincipals(PrincipalDTO[] aPrincipalDTOs)
	{
		this.principals = aPrincipalDTOs;
	}
    /**
     * @return Returns identity source guid value.
     */
    @NullValidator
    public String getIdentitySourceGuid()
    {
        return this.identitySourceGuid;
    }

    public void setIdentitySourceGuid(String newIdentitySourceGuid)
    {
        this.identitySourceGuid = newIdentitySourceGuid;
    }
}
