/*
 * Updates realm settings as a command that can run directly or against a CommandTarget through the
 * TargetableCommand base. The caller sets an array of RealmSettingsListDTO. performExecute hands
 * the command to the nested Executive, which validates the settings, converts them to business
 * objects and passes them to a RealmSettingsAdministration bean fetched by name. The boolean the
 * bean returns is kept as status, and copyResult takes that status from another instance of this
 * command. Exceptions from the com.rsa.common family are rethrown as the command exceptions of the
 * same name.
 */
package com.rsa.authmgr.admin.realmmgt;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;
import com.rsa.authmgr.admin.realmmgt.data.converter.RealmSettingsConvereter;
import com.rsa.authmgr.admin.realmmgt.data.validator.RealmSettingsValidator;
import com.rsa.authmgr.internal.admin.realmmgt.RealmSettingsAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Arrays;

public class UpdateRealmSettingsCommand extends TargetableCommand {

    private static final long serialVersionUID = 8602051754231880251L;

    /**
     * The settings to write. The same array is wrapped with Arrays.asList twice, once for the
     * validator and once for the converter, so both see identical elements.
     */
    private RealmSettingsListDTO[] realmSettingsDTO;

    /**
     * Result of the last updateRealmSettings call. It stays unchanged if that call throws.
     */
    private boolean status;

    public UpdateRealmSettingsCommand() {
        super();

    }

    /**
     * Passes straight to the base class while declaring the specific checked exceptions a caller
     * may receive.
     */
    public void execute() throws InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException,
            DuplicateDataException, InsufficientPrivilegeException, CommandException, SystemException {

        super.execute();
    }

    /**
     * Same as execute(), but runs the command through the given target.
     */
    public void execute(CommandTarget target) throws InvalidArgumentException, ConcurrentUpdateException,
            DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, CommandException,
            SystemException {
        super.execute(target);
    }    

    protected void performExecute() throws InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException,
            DuplicateDataException, InsufficientPrivilegeException, CommandException, SystemException {
        Executive.performExecute(this);
    }

    /**
     * The bean name is a static field of this nested class, so it is worked out once, when the
     * class is first used by performExecute, not on each run.
     */
    private static final class Executive {
        // encoded bean name, decoded when the class is loaded
        private static final String beanName = decode(prepare(""));
        
        public static void performExecute(final UpdateRealmSettingsCommand command) throws InvalidArgumentException,
                ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException {
            // The bean is looked up again on each execution and cast to
            // RealmSettingsAdministration.
            RealmSettingsAdministration realmSettingsAdministration = (RealmSettingsAdministration) ComponentUtils.getBean(beanName);
            
            try {
                // Validation comes before conversion, so a rejected list never reaches the bean.
                RealmSettingsValidator.validatRealmSettings(Arrays.asList(command.realmSettingsDTO));
                // status is assigned only if both the conversion and the update finish without
                // throwing.
                command.status =
                        realmSettingsAdministration.updateRealmSettings(RealmSettingsConvereter
                                .convertPublicDTOToBizDTO(Arrays.asList(command.realmSettingsDTO)));
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Each catch wraps a com.rsa.common exception in the same-named com.rsa.command
                // exception and keeps it as the cause; any other exception passes through
                // unchanged.
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
        }

        private static char[] prepare(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x19;
            }
            return chars;
        }

        /**
         * XORs each character in place with one of five keys chosen by its index modulo 5, then
         * returns the interned result.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 28;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    protected void copyResult(TargetableCommand command) {
        // Casts the argument, so passing a command of any other class throws ClassCastException.
        status = ((UpdateRealmSettingsCommand) command).getStatus();
    }

    /**
     * Does nothing, so the settings array and status keep their values.
     */
    public void reset() {

    }

    public RealmSettingsListDTO[] getRealmSettingsDTO() {
        return realmSettingsDTO;
    }

    public void setRealmSettingsDTO(RealmSettingsListDTO[] realmSettingsDTO) {
        this.realmSettingsDTO = realmSettingsDTO;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    protected boolean isReadyToCallExecute() {
        // Ready only for a non-null array with at least one entry; for example, new
        // RealmSettingsListDTO[0] gives false.
        if (realmSettingsDTO != null && realmSettingsDTO.length != 0) {
            return true;
        }
        return false;
    }
}
