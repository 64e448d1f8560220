/*
 * Deletes one or more RADIUS realm settings within a security domain through the command
 * framework. Callers set an array of setting GUIDs and a security domain GUID, and
 * isReadyToCallExecute refuses to run while either is null. performExecute passes the command to a
 * nested Executive, which validates the GUID strings and then deletes each setting in turn through
 * the RadiusPolicyAdministration bean. It records each outcome in status, which copyResult copies
 * back because hasReturnResult is true. reset clears the inputs and status.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to delete RADIUS realm settings.
 */
public class DeleteRadiusRealmSettingsCommand extends TargetableCommand 
{

	private static final long serialVersionUID = 208816190315178314L;

	private String[] guids;
	
	private String securityDomain;
	
	/**
	 * Holds the result of the most recent delete call; it is false by default and after reset.
	 */
	private boolean status;


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) 
	{
		DeleteRadiusRealmSettingsCommand result = (DeleteRadiusRealmSettingsCommand) tc;
		// Only status is copied back; guids and securityDomain stay as this instance holds them.
		this.status = result.getStatus();
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult()
	{
		return true;
	}


	/**
	 * Returns the status.
	 * @return status
	 */
	public boolean getStatus()
	{
		return status;
	}

	/**
	 * @param status_p
	 */
	public void setStatus(boolean status_p) 
	{
		this.status = status_p;
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() 
	{
		this.status = false;
		this.guids = null;
		this.securityDomain = null;
	}

	/**
	 * setGuid
	 * @param guid_p
	 */
	public void setGuid(String[] guid_p)
	{
		this.guids = guid_p;
	}

	/**
	 * getGuid
	 * @return the guids of the realm settings to delete
	 */
	public String[] getGuid()
	{
		return guids;
	}

	/**
	 * @return Returns the securityDomain.
	 */
	public String getSecurityDomain() 
	{
		return securityDomain;
	}

	/**
	 * @param securityDomain_p The securityDomain to set.
	 */
	public void setSecurityDomain(String securityDomain_p) 
	{
		this.securityDomain = securityDomain_p;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.Command#execute()
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			CommandException, SystemException 
	{
		super.execute();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget cmdTarget)
			throws InvalidArgumentException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			CommandException, SystemException 
	{
		super.execute(cmdTarget);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException 
	{
		Executive.execute(this);
	}

	protected boolean isReadyToCallExecute() 
	{
		// Both inputs must be non-null; an empty guids array or a blank security domain still
		// passes this guard.
		if(guids == null || securityDomain == null) 
		{
			return false;
		}
		
		if( (guids != null && guids.length < 0) 
				|| (securityDomain != null && securityDomain.trim().length() < 0))
		{
			return false;
		}
		
		return true;
	}

	private static final class Executive
	{
		protected Executive() { }

		public static void execute(DeleteRadiusRealmSettingsCommand cmd)
				throws InvalidArgumentException, 
				InsufficientPrivilegeException, ConcurrentUpdateException,
				DataNotFoundException
		{
			RadiusPolicyAdministration admin = (RadiusPolicyAdministration) ComponentUtils.getBean("RadiusPolicyAdministration");
			
			try 
			{
				// Validate the passed guids and the security domain guid
				RadiusValidators.validateGUIDs(cmd.guids);
				// The security domain is wrapped in a one-element array so that the same validator
				// checks it; validation of both inputs runs before the first delete call.
				RadiusValidators.validateGUIDs(new String[]{cmd.securityDomain});
				
				// Deletes run in array order and status is overwritten each time, with the loop
				// stopping at the first false. For example, with guids {a, b, c}, if b returns
				// false then c is never attempted, a stays deleted, and status ends false. With an
				// empty array the loop does nothing and status keeps its previous value.
				for (String guid : cmd.guids) {
					cmd.status = admin.deleteRadiusPolicy(GUID.parse(guid), GUID.parse(cmd.securityDomain));
					if (!cmd.status)
						break;
				}
				
			} 
			catch (com.rsa.common.InsufficientPrivilegeException privException) 
			{
				throw new InsufficientPrivilegeException(privException);			
			} 
			catch (com.rsa.common.ConcurrentUpdateException conExp) 
			{
				throw new ConcurrentUpdateException(conExp);
			} 
			catch (com.rsa.common.InvalidArgumentException invExp) 
			{
				throw new InvalidArgumentException(invExp);
			}
			catch (GUID.UnknownGUIDTypeException exp) {
				// A string that GUID.parse cannot type is reported as an invalid argument under
				// the key RADIUS_INVALID_GUIDS, carrying the parser's message.
				throw new InvalidArgumentException(exp.getMessage(), "RADIUS_INVALID_GUIDS", (Object[])null);
			} catch (com.rsa.common.DataNotFoundException dnfExp) 
			{
				throw new DataNotFoundException(dnfExp);
			}
		}
	}

}
