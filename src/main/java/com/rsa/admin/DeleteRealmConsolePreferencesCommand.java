/*
 * Deletes the console preferences stored for one security domain. A caller sets the domain GUID
 * string, and performExecute parses it and hands it to the realm preferences business object.
 * Exceptions from that layer are rewrapped as the matching command exceptions, and reset clears
 * the GUID so the instance can be reused.
 */
package com.rsa.admin;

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

public class DeleteRealmConsolePreferencesCommand extends TargetableCommand {

    static final long serialVersionUID = 1138192788310997401L;

	private String	securityDomainGuid = null;

	@Override
	public void execute() throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		super.execute();		
	}

	@Override
	public void execute(CommandTarget target) throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws SystemException, DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException {
		
		RealmPreferencesAdministration biz = (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");

		try {
			// GUID.parse runs inside the try, so a string of an unknown GUID type surfaces as an
			// InvalidArgumentException coded INVALID_GUID instead of escaping unwrapped.
			biz.delete(GUID.parse(this.securityDomainGuid));
		} catch (com.rsa.common.DataNotFoundException dnf) {
			throw new DataNotFoundException(dnf);
		} catch (com.rsa.common.InsufficientPrivilegeException ip) {
			throw new InsufficientPrivilegeException(ip);
		} catch (com.rsa.common.InvalidArgumentException ia) {
			throw new InvalidArgumentException(ia);
		} catch (GUID.UnknownGUIDTypeException ugex) {
			throw new InvalidArgumentException( ugex.getMessage(), "INVALID_GUID");
		}
	}

	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Both null and blank input leave the command not ready; for example "   " trims to "" and
		// returns false.
		if (this.securityDomainGuid == null) {
			return false;
		} else if (this.securityDomainGuid.trim().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clears the only argument, so isReadyToCallExecute reports false until a new GUID is set.
	 */
	public void reset() {

		this.securityDomainGuid = null;
	}

}
