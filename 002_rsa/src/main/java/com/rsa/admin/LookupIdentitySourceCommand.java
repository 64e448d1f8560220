package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

/**
 * This class takes a guid and performs a lookup to return the
 * IdentitySourceCore associated with the guid. Thereafter, the converted core
 * object {@link IdentitySourceDTO} is returned to the calling application.
 * 
 */
public final class LookupIdentitySourceCommand extends TargetableCommand
{
	private IdentitySourceDTO identitySource = null;

	private String guid = null;

	private static final long serialVersionUID = -3216711198915775285L;

	/**
	 * The pool fields are deprecated but still copied and reset, so older callers reading them do
	 * not fail.
	 */
	@Deprecated
	private ConnectionPoolConfig userPool;

	@Deprecated
	private ConnectionPoolConfig groupPool;

	@Deprecated
	private ConnectionPoolConfig bindPool;

	protected byte getCmdCategory()
    {
        return 66;
    }

	public void execute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget CT) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException,
			CommandException, SystemException
	{
		super.execute(CT);
	}

	/**
	 * @throws SystemException
	 * @throws CommandException
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException
	{
		// Runs through the private helper so that the extra service lookups stay out of the public
		// API.
		Executive.execute(this);
	}

	/**
	 * {@inheritDoc}
	 */
	protected void copyResult(TargetableCommand command)
	{
		LookupIdentitySourceCommand result = (LookupIdentitySourceCommand) command;
		this.identitySource = result.getIdentitySource();
		this.userPool = result.getUserPool();
		this.groupPool = result.getGroupPool();
		this.bindPool = result.getBindPool();
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean hasReturnResult()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean isReadyToCallExecute()
	{
		if (null == guid)
		{
			return false;
		}
		return true;
	}

	/**
	 * Resets this command instance so that it may be reused.
	 */
	public void reset()
	{
		this.guid = null;
		this.identitySource = null;
		this.userPool = null;
		this.groupPool = null;
		this.bindPool = null;
	}

	/**
	 * Gets the IdentitySource guid
	 */
	public String getGuid()
	{
		return guid;
	}

	/**
	 * Sets the IdentitySource guid
	 */
	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	/**
	 * Returns the identitySource
	 */
	public IdentitySourceDTO getIdentitySource()
	{
		return identitySource;
	}

	/**
	 * Sets the identitySource
	 */
	public void setIdentitySource(IdentitySourceDTO identitySource)
	{
		this.identitySource = identitySource;
	}

	/**
	 * @return the user connection pool
	 */
	@Deprecated
	public ConnectionPoolConfig getUserPool()
	{
		return userPool;
	}
	
	@Deprecated
	public void setUserPool(ConnectionPoolConfig userPool)
	{
		this.userPool = userPool;
	}

	/**
	 * @return the group connection pool
	 */
	@Deprecated
	public ConnectionPoolConfig getGroupPool()
	{
		return groupPool;
	}

	@Deprecated
	public void setGroupPool(ConnectionPoolConfig groupPool)
	{
		this.groupPool = groupPool;
	}

	/**
	 * @return the binding connection pool
	 */
	@Deprecated
	public ConnectionPoolConfig getBindPool()
	{
		return bindPool;
	}

	@Deprecated
	public void setBindPool(ConnectionPoolConfig bindPool) {
		this.bindPool = bindPool;
	}

	/**
	 * Private class to handle internal execution of the command to provide
	 * separation from the public API of the command.
	 */
	private static final class Executive
	{
		/**
		 * Looks up the identity source.
		 * 
		 * @throws DataNotFoundException
		 * @throws InsufficientPrivilegeException
		 * @throws InvalidArgumentException
		 */
		public static void execute(LookupIdentitySourceCommand command)
				throws DataNotFoundException, InsufficientPrivilegeException,
				InvalidArgumentException, CommandException, SystemException
		{
			IdentitySourceAdministration identitySourceService = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");
			
			SlotAdministration slotAdmin =
				(SlotAdministration) ComponentUtils.getBean("SlotAdministration");

			try
			{
				
				// A GUID that parses to null is reported with the same INVALID_GUID code as an
				// unknown GUID type.
				GUID idSrcGuid = GUID.parse(command.guid);
				if(null == idSrcGuid)
				{
					throw new InvalidArgumentException(
							"Invalid identity source guid.",
							"INVALID_GUID");
				}
				IdentitySource identitySourceCore = identitySourceService.lookup(idSrcGuid);

				//convert to identity source DTO.
				command.identitySource = Converter.convert(identitySourceCore);			
				
				/* retrieve the slot name */
				String userPoolName = 
					slotAdmin.extractSlotName(identitySourceCore.getUserPoolName());
				
				/* if there is no slot found use native connection flag and
				 * return */
				if(null == userPoolName)
				{
					command.identitySource.setConnectionInfoIncluded(false);
					return;
				}
				/* slot found: include its connection info */
				else
				{
					// The flag is set before the connection info is fetched; if the lookup throws,
					// the DTO keeps the flag set to true but without connection infos.
					command.identitySource.setConnectionInfoIncluded(true);
					// Slot data uses the LDAP slot converter, not the admin Converter used for the
					// identity source.
					command.identitySource.setConnectionInfos(com.rsa.ldapslotmgt.Converter.convert(
							slotAdmin.lookupConnectionInfo(userPoolName)));
					command.identitySource.setSlotName(userPoolName);
				}

			} catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.DataNotFoundException e)
			{
				throw new DataNotFoundException(e);
			} catch (GUID.UnknownGUIDTypeException e)
			{
				throw new InvalidArgumentException(e.getMessage(),
						"INVALID_GUID");
			}
			return;
		}
	}

}
