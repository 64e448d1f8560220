package com.rsa.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to add realm preferences.
 * The invocation of the execute method will cause the method associated with the command 
 * to be called.
 * In all cases, the users will have to supply appropriate parameters to the execute method for 
 * command execution.  If appropriate parameters are not supplied, the results object will contain 
 * indication of incompleted command execution.
 * 
 */
public class AddRealmConsolePreferencesCommand extends TargetableCommand {

	static final long serialVersionUID = 982560537072695953L;
	
	private RealmPreferenceDTO[] realmPreferenceDTOs = null;
	private String securityDomainGuid = null;

	/**
	 * Default Ctor 
	 */
	public AddRealmConsolePreferencesCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws SystemException, CommandException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException, DuplicateDataException {
		super.execute();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget target) throws SystemException,
			CommandException, DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException {
		super.execute(target);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws SystemException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException, DuplicateDataException {

		// The bean is looked up outside the try block, so a lookup failure is not rewrapped. The
		// name looked up differs from the interface name.
		RealmPreferencesAdministration realmPreferenceBean = (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");
		try
		{
			// An unparseable securityDomainGuid surfaces as UnknownGUIDTypeException and is mapped
			// to INVALID_GUID below.
			realmPreferenceBean.add(GUID.parse(securityDomainGuid), realmPreferenceDTOs);
		}
		catch (com.rsa.common.DataNotFoundException exception)
		{
			throw new DataNotFoundException(exception);
		}
		catch (com.rsa.common.InsufficientPrivilegeException exception)
		{
			throw new InsufficientPrivilegeException(exception);
		}
		catch (com.rsa.common.InvalidArgumentException exception)
		{
			throw new InvalidArgumentException(exception);
		}
		catch (com.rsa.common.DuplicateDataException exception)
		{
			throw new DuplicateDataException(exception);
		}
		catch (GUID.UnknownGUIDTypeException exception)
		{
			throw new InvalidArgumentException(exception.getMessage(), "INVALID_GUID");
		}
	}

	/**
	 * Get the RealmPreferenceDTO[] for a given realm.
	 * @return realmPreferenceDTOs
	 * 
     * @ims.bean.parameter descriptionKey="t.10517.description"
     * 					   displayName="t.10517.displayName"
	 */
	public RealmPreferenceDTO[] getRealmPreferenceDTOs() {
		return realmPreferenceDTOs;
	}

	/**
	 * Set the RealmPreferenceDTO[] for a given realm.
	 * @param realmPreferenceDTOs to set
	 *
	 * @ims.bean.parameter descriptionKey="t.10517.description"
	 * 					   displayName="t.10517.displayName"
	 * 
	 */
	public void setRealmPreferenceDTOs(RealmPreferenceDTO[] realmPreferenceDTOs) {
		this.realmPreferenceDTOs = realmPreferenceDTOs;
	}

	/**
	 * Get the security domain GUID.
	 * @return Returns the securityDomainGuid.
     * 
     * @ims.bean.parameter descriptionKey="t.8933.description" displayName="t.8933.displayName"
	 */
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	/**
	 * Set the security domain GUID.
	 * @param securityDomainGuid The securityDomainGuid to set.
	 * 
	 *@ims.bean.parameter descriptionKey="t.8933.description" displayName="t.8933.displayName"
	 */
	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		// This command returns no result, so there is nothing to copy back and no copyResult
		// override.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		if (realmPreferenceDTOs == null) return false;
		// An empty array counts as not ready, the same as a null one.
		if (realmPreferenceDTOs.length < 1) return false;
		if (securityDomainGuid == null) return false;
		// A guid made only of whitespace is treated as missing.
		if (securityDomainGuid.trim().equals("")) return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.securityDomainGuid = null;
		// Both inputs are cleared so a reused command must be given new values before it is ready
		// again.
		this.realmPreferenceDTOs = null;
		
	}

}
