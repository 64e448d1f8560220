package com.rsa.ucm.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMConfiguration;

/**
 * Set UCM realm preference
 */
public class SetUCMRealmPreferencesCommand extends TargetableCommand {
    /** For Serializable */
    private static final long serialVersionUID = -7668344460778074939L;
    /**
     * Null until set; passed to AdminConverter.convert as is, with no check in this class.
     */
    private RealmPreferenceDTO[] realmPreferences;

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        // The preferences are not checked here before conversion and storage.
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
        // Clears the only input so a reused command sends no earlier preferences.
        realmPreferences = null;
    }

    /** Nested class to perform the work. */
    private final static class Executive {
        protected Executive() {
            // Utility class - don't instantiate
        }

        /**
         * Execute this command.
         * 
         * @param cmd
         *            the command
         * @throws InsufficientPrivilegeException
         *             insufficient privilege
         * @throws DuplicateDataException
         *             duplicate data
         * @throws InvalidArgumentException
         *             invalid argument
         */
        public static void execute(SetUCMRealmPreferencesCommand cmd) throws InsufficientPrivilegeException,
                DuplicateDataException, InvalidArgumentException {
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");

            try {
                // The DTO array is converted to business objects first and then stored in a single
                // call.
                ucmConfig.setUCMRealmPreferences(AdminConverter.convert(cmd.getRealmPreferences()));
            } catch (com.rsa.common.InsufficientPrivilegeException ie) {
                throw new InsufficientPrivilegeException(ie);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Each common exception is wrapped in the command exception of the same kind so
                // callers see only command exceptions.
                throw new InvalidArgumentException(e);
            }
        }
    }

    /**
     * get list of realm preferences
     * 
     * @return RealmPreferenceDTO[]
     */
    public RealmPreferenceDTO[] getRealmPreferences() {
        return realmPreferences;
    }

    /**
     * set list of realm preferences
     * 
     * @param realmPreferences
     *            list of realm preferences
     */
    public void setRealmPreferences(RealmPreferenceDTO[] realmPreferences) {
        this.realmPreferences = realmPreferences;
    }
}
