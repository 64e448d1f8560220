/*
 * Reads the realm preferences for one security domain from the RealmPreferencesAdministration
 * bean, which is looked up as RealmPreferencesAdmin, and keeps them as the command result. Callers
 * set securityDomainGuid, run execute and read getRealmPreferenceDTOs; copyResult takes the array
 * from another instance. Service exceptions are rewrapped as the command exceptions of the same
 * name.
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

    final static long serialVersionUID = -935800257718964977L;
    /**
     * Holds the service's array as returned; null before a run and after reset.
     */
    private RealmPreferenceDTO[] realmPreferenceDTOs = null;
    private String securityDomainGuid = null;

    protected byte getCmdCategory() {
        return 66;
    }

    public void execute()
        throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
        throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException {
        super.execute(cmdTarget);
    }

    protected void performExecute()
        throws SystemException, DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException {
        RealmPreferencesAdministration realmBean 
            = (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");
        try {
            // Parsing happens inside the try, so a GUID of unknown type becomes INVALID_GUID; the
            // array is stored only if get returns normally.
            realmPreferenceDTOs = realmBean.get(GUID.parse(securityDomainGuid));
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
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

    protected void copyResult(TargetableCommand cmd) {
        // Reads the field directly, so cmd must be this class or a subclass of it.
        realmPreferenceDTOs =
                                ((GetRealmConsolePreferencesCommand) cmd).realmPreferenceDTOs;
    }

    protected boolean isReadyToCallExecute() {
        if (this.securityDomainGuid == null) {
            return false;
        }

        // Whitespace-only input is refused as well: "   " trims to "" and gives false. A non-blank
        // but malformed value passes here and fails later in GUID.parse.
        if (this.securityDomainGuid.trim().equals("")) {
            return false;
        }
        return true;
    }

    public void reset() {
        realmPreferenceDTOs = null;
        // Clears input and result, so the next use must set the domain again.
        securityDomainGuid = null;
    }
}
