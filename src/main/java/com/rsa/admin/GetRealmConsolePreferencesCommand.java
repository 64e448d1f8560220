/*
 * Reads the realm preferences stored for one security domain. isReadyToCallExecute rejects a null
 * or blank domain GUID; otherwise performExecute parses it and asks the realm-preferences bean for
 * the matching RealmPreferenceDTO array, which is stored without conversion. Lower-level
 * exceptions, including a malformed GUID reported as INVALID_GUID, are rewrapped as command
 * exceptions.
 */
package com.rsa.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

public class GetRealmConsolePreferencesCommand extends TargetableCommand {
	static final long serialVersionUID = -935800257718964977L;

	private RealmPreferenceDTO[] realmPreferenceDTOs = null;
	private String securityDomainGuid = null;

	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws CommandException, SystemException, DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {
		super.execute();
	}

	public void execute(CommandTarget target) throws CommandException, SystemException, DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {
		super.execute(target);
	}

	protected void performExecute() throws SystemException, DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException {
		// The bean name here is "RealmPreferencesAdmin", not the class name, so it must match the
		// name under which the component is registered.
		RealmPreferencesAdministration biz = (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");
		try {
			// The field is assigned only if the call returns normally, so a failure leaves the
			// previous value in place.
			this.realmPreferenceDTOs = biz.get((GUID.parse(securityDomainGuid)));
		} catch (com.rsa.common.DataNotFoundException dnf) {
			throw new DataNotFoundException(dnf);
		} catch (com.rsa.common.InsufficientPrivilegeException ip) {
			throw new InsufficientPrivilegeException(ip);
		} catch (com.rsa.common.InvalidArgumentException ia) {
			throw new InvalidArgumentException(ia);
		} catch (GUID.UnknownGUIDTypeException ugex) {
			throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
		}
	}

	public RealmPreferenceDTO[] getRealmPreferenceDTOs() {
		return realmPreferenceDTOs;
	}

	public void setRealmPreferenceDTOs(RealmPreferenceDTO[] realmPreferenceDTOs) {
		this.realmPreferenceDTOs = realmPreferenceDTOs;
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	protected void copyResult(TargetableCommand tc) {
		GetRealmConsolePreferencesCommand results = (GetRealmConsolePreferencesCommand) tc;
		// The array reference is shared with the other command rather than copied.
		this.realmPreferenceDTOs = results.realmPreferenceDTOs;
	}

	/**
	 * Whitespace-only values are rejected along with null; for example, "  " trims to "" and
	 * returns false.
	 */
	protected boolean isReadyToCallExecute() {
		if (securityDomainGuid == null) {
			return false;
		}
		if (securityDomainGuid.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Clears the domain GUID as well as the result, so a reused command must have the GUID set
	 * again.
	 */
	public void reset() {
		realmPreferenceDTOs = null;
		securityDomainGuid = null;
	}
}
