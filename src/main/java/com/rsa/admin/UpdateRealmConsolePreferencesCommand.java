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

/**
 * Called to modify a realm's console preferences
 * 
 */
public class UpdateRealmConsolePreferencesCommand extends TargetableCommand {

    static final long serialVersionUID = -7935858831995376949L;

    /**
     * The DTOs representing the admin console preferences to be assigned to the
     * realm. One DTO per realm preference.
     */
    private RealmPreferenceDTO[] realmPreferenceDTOs = null;

    /**
     * The guid value for the security domain whose realm preferences are to be
     * updated. Must not be null or empty.
     */
    private String securityDomainGuid = null;

    public void execute() throws SystemException, CommandException, DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {

        super.execute();
    }

    public void execute(final CommandTarget target) throws SystemException, CommandException, DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        super.execute(target);
    }

    protected void performExecute() throws SystemException, DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException {

        // Looked up under the bean name "RealmPreferencesAdmin", which differs from the class
        // name.
        final RealmPreferencesAdministration biz =
                (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");

        try {
            // The GUID is parsed here, so a malformed value surfaces as INVALID_GUID only at
            // execution time.
            biz.update(GUID.parse(this.securityDomainGuid), this.realmPreferenceDTOs);

        } catch (final com.rsa.common.DataNotFoundException dnf) {
            throw new DataNotFoundException(dnf);

        } catch (final com.rsa.common.InsufficientPrivilegeException ip) {
            throw new InsufficientPrivilegeException(ip);

        } catch (final com.rsa.common.InvalidArgumentException ia) {
            throw new InvalidArgumentException(ia);

        } catch (final GUID.UnknownGUIDTypeException ugex) {
            throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
        }

    }

    /**
     * Get the Realm Preference attributes.
     * @return RealmPreferenceDTO[] array of preferences
     */
    public RealmPreferenceDTO[] getRealmPreferenceDTOs() {
        return this.realmPreferenceDTOs;
    }

    /**
     * Set the realm preference DTOs associated with this command
     * @param realmPreferenceDTOs DTOs
     */
    public void setRealmPreferenceDTOs(final RealmPreferenceDTO[] realmPreferenceDTOs) {
        this.realmPreferenceDTOs = realmPreferenceDTOs;
    }

    /**
     * Gets the stringified GUID for the security domain whose realm
     * preferences are to be updated.
     * @return security domain guid.
     */
    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    /**
     * Sets the stringified GUID for the security domain whose realm
     * preferences are to be updated.
     * @param securityDomainGuid
     */
    public void setSecurityDomainGuid(final String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Requires at least one preference DTO and a GUID that is not blank; for example, "  " is
     * rejected here rather than failing to parse later.
     */
    protected boolean isReadyToCallExecute() {

        if (this.realmPreferenceDTOs == null) {
            return false;
        }

        if (this.realmPreferenceDTOs.length < 1) {
            return false;
        }

        if (this.securityDomainGuid == null) {
            return false;
        }

        if (this.securityDomainGuid.trim().equals("")) {
            return false;
        }

        return true;
    }

    public void reset() {
        this.securityDomainGuid = null;
        this.realmPreferenceDTOs = null;
    }

}
