/*
 * Reads the UCM realm preferences from the UCMConfiguration bean and stores them on the command as
 * RealmPreferenceDTO objects converted by AdminConverter. performExecute passes the command to the
 * static Executive, which writes the result through setRealmPreferences. A common
 * InsufficientPrivilegeException from the configuration call is rewrapped as the command-framework
 * exception of the same name. reset clears the array so a reused instance starts empty.
 */
package com.rsa.ucm.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMConfiguration;

/**
 * 
 * Gets the UCM realm preferences.
 */
public class GetUCMRealmPreferencesCommand extends TargetableCommand {

    private static final long serialVersionUID = 1179906094653046467L;
    /**
     * Output only; it is null before execute and after reset.
     */
    private RealmPreferenceDTO [] realmPreferences;

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, 
                                           SystemException {
        Executive.execute(this);
    }

    public void reset() {
        realmPreferences = null;
    }

    private final static class Executive {

        /**
         * Ensure no instantiation of Executive. Use static execute method.
         */
        protected Executive()
        {
        }

        public static void execute(GetUCMRealmPreferencesCommand cmd) throws InsufficientPrivilegeException {

            // Get the ucm config bean
            UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils
                .getBean("UCMConfiguration");

            // Call list
            try {
                // Only the privilege exception is translated here; any unchecked exception from
                // the getter or the conversion escapes unchanged and leaves the field as it was.
                cmd.setRealmPreferences(AdminConverter.convert(ucmConfig.getUCMRealmPreferences()));
            } catch (com.rsa.common.InsufficientPrivilegeException ie) {
                throw new InsufficientPrivilegeException(ie);
            }

        }
   }

    public RealmPreferenceDTO [] getRealmPreferences() {
        return realmPreferences;
    }

    public void setRealmPreferences( RealmPreferenceDTO[] realmPreferences ) {
        this.realmPreferences = realmPreferences;
    }    

}
