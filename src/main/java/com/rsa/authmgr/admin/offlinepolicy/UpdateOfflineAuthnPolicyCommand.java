/*
 * Updates a stored offline authentication policy from a command-layer DTO. Once the DTO and its
 * GUID are set, performExecute hands the command to the nested Executive. Executive converts the
 * DTO into a business object and passes it to the offline policy administration bean's update.
 * Exceptions from the common and runtime-policy layers are rethrown as the matching command
 * exception types. The command carries no result back to the caller.
 */
package com.rsa.authmgr.admin.offlinepolicy;

import com.rsa.authmgr.admin.offlinepolicy.converter.Converter;
import com.rsa.authmgr.admin.offlinepolicy.data.OfflineAuthnPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.OfflineAuthnPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateOfflineAuthnPolicyCommand extends TargetableCommand {
    static final long serialVersionUID = -1;

    /**
     * The OfflineAuthnPolicyDTO to update.
     * Required argument
     */
    private OfflineAuthnPolicyDTO offlineAuthnPolicyDTO;

    /**
     * Default constructor
     */
    public UpdateOfflineAuthnPolicyCommand() {
        //with default values
    }

    /**
     * Constructor
     * @param offlineAuthnPolicyDTO OfflineAuthnPolicyDTO to be updated
     */
    public UpdateOfflineAuthnPolicyCommand(OfflineAuthnPolicyDTO offlineAuthnPolicyDTO) {
        setOfflineAuthnPolicyDTO(offlineAuthnPolicyDTO);
    }

    protected boolean isReadyToCallExecute() {
        // The GUID is required because it tells the update which stored policy to change; a DTO
        // without one is rejected before execution.
        if ((this.offlineAuthnPolicyDTO == null) || (this.offlineAuthnPolicyDTO.getGuid() == null)) {
            return false;
        }
        return true;
    }

    /**
     * Get OfflineAuthnPolicyDTO
     * @return OfflineAuthnPolicy to be updated
     */
    public OfflineAuthnPolicyDTO getOfflineAuthnPolicyDTO() {
        return this.offlineAuthnPolicyDTO;
    }

    /**
     * Set OfflineAuthnPolicyDTO
     * @param offlineAuthnPolicyDTO to be updated
     */
    public void setOfflineAuthnPolicyDTO(OfflineAuthnPolicyDTO offlineAuthnPolicyDTO) {
        this.offlineAuthnPolicyDTO = offlineAuthnPolicyDTO;
    }

    /**
     * Core method of command, pass control to Executive
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    protected void performExecute()
        throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException, InvalidArgumentException,
                DuplicateDataException {
        Executive.execute(this);
    }

    /**
     * Returning false means no result is copied back after execution; success is shown only by the
     * absence of an exception.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /** Resets the command argument */
    public void reset() {
        // Clearing the only argument makes isReadyToCallExecute return false until a new DTO with
        // a GUID is set.
        offlineAuthnPolicyDTO = null;
    }

    /**
     * Executive class for this command.
     */
    private static final class Executive {

        /** Encoded string constants: error message key and bean name. */
        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars(""))};

        public static void execute(UpdateOfflineAuthnPolicyCommand command)
            throws InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException,
                    InvalidArgumentException, DuplicateDataException {


            // The administration bean is looked up by name from the component registry each time
            // the command executes, so nothing is cached between runs.
            OfflineAuthnPolicyAdministration offlineAuthnPolicyMgr = (OfflineAuthnPolicyAdministration)
                    ComponentUtils.getBean(STRINGS[1]);

            OfflineAuthnPolicy offlineAuthnPolicy = null;

            try {
                // Conversion sits inside the try so that a GUID of unknown type in the DTO
                // surfaces as an InvalidArgumentException instead of escaping unchecked.
                offlineAuthnPolicy =
                Converter.convertCmdToBizObject(command.getOfflineAuthnPolicyDTO());
                offlineAuthnPolicyMgr.update(offlineAuthnPolicy);
                return;
            }
            catch (GUID.UnknownGUIDTypeException ugEx) {
                // The conversion failure has no message key of its own, so the fixed key from
                // STRINGS[0] is attached.
                throw new InvalidArgumentException(ugEx.getMessage(),STRINGS[0],null);
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipEx) {
               throw new InsufficientPrivilegeException(ipEx);
            }
            catch (com.rsa.common.DataNotFoundException dnfEx) {
                throw new DataNotFoundException(dnfEx);
            }
            catch (com.rsa.common.ConcurrentUpdateException cuEx) {
                throw new ConcurrentUpdateException(cuEx);
            }
            catch (com.rsa.common.DuplicateDataException dupEx) {
                throw new DuplicateDataException(dupEx);
            }
            catch (com.rsa.common.InvalidArgumentException invEx) {
                // Unlike the runtime-policy case below, the common exception is wrapped whole,
                // keeping its own message and key.
                throw new InvalidArgumentException(invEx);
            }
            catch (InvalidRuntimePolicyException irtEx) {
                // The policy name is passed as the third argument so the error can name the policy
                // whose rules were rejected.
                throw new InvalidArgumentException(irtEx.getMessage(),irtEx.getMessageKey(),offlineAuthnPolicy.getName());
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            // A one-character string has its first character XORed with 0x32 before decode applies
            // the per-position key.
            if (chars.length < 2) {
                chars[0] ^= 0x32;
            }
            return chars;
        }

        /** Decodes an encoded string constant with a repeating five-value XOR key. */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is chosen by position modulo 5, so the five values repeat along the
                // string; for example index 7 gives 7 % 5 = 2 and uses key 5.
                switch (i % 5) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning returns the pooled canonical instance, so equal decoded constants share
            // one String object.
            return new String(chars).intern();
        }
    }
}
