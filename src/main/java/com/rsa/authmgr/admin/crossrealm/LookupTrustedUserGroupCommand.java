/*
 * Looks up one trusted user group by its GUID string and stores the converted result on the
 * command itself. A caller sets the GUID, and isReadyToCallExecute gates execution on it being
 * non-null. performExecute hands the command to Executive.execute, which gets the administration
 * component from ComponentUtils, parses the GUID, looks up the group and converts it through
 * Converter into the DTO field. Library exceptions are rewrapped as their command-package
 * counterparts. copyResult moves the DTO over from a result command, and reset clears both fields
 * for reuse.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.TrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * The command to retrieve the trusted user groups information by ID.
 * 
 * 
 */
public final class LookupTrustedUserGroupCommand extends TargetableCommand {

    /** Serialize Version */
    private static final long serialVersionUID = 3560446933861259391L;

    /** element : trustedUserGroupGuid */
    private String trustedUserGroupGuid = null;
    /** element : trustedUserGroup */
    private TrustedUserGroupDTO trustedUserGroupDTO = null;

    /**
     * Holds the execution logic apart from the serializable command state, with its constant
     * strings built once when the class is initialised.
     */
    private static final class Executive {

        /** Constant strings */
        private static final java.lang.String[] strings = new java.lang.String[] {
                decodeChars(toKeyChars("")), //$NON-NLS-1$
                decodeChars(toKeyChars("") //$NON-NLS-1$
            ) };

        protected Executive() {}

        /**
         * Runs in three steps: component lookup, then parse and lookup, then conversion. If any
         * step throws one of the caught types, setTrustedUserGroupDTO is not reached and the DTO
         * field keeps its earlier value.
         */
        public static void execute(LookupTrustedUserGroupCommand cmd) throws
                CommandException, SystemException {
            try {
                // The second constant string is the key passed to ComponentUtils.getBean, and the
                // result is cast to the administration type.
                TrustedUserGroupAdministration admin = (TrustedUserGroupAdministration)ComponentUtils.getBean(strings[1]); 

                // GUID.parse runs before lookup, so a malformed GUID string fails here without the
                // administration component being queried.
                com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup trustedUserGroup = 
                                admin.lookup(GUID.parse(cmd.getTrustedUserGroupGuid()));

                cmd.setTrustedUserGroupDTO(com.rsa.authmgr.admin.crossrealm.converter.Converter.
                        convertBizToCmdObject(trustedUserGroup));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each com.rsa.common exception is wrapped in the command exception of the same
                // name, so callers only need to handle command-package types.
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // A GUID parse failure keeps the parser's message and is reported with the first
                // constant string and a one-element array holding null.
                throw new InvalidArgumentException(e.getMessage(), strings[0], 
                        new Object[] { null });
            }
        }

        /**
         * Returns the input's characters as a new array that decodeChars can change in place. A
         * one-character input also has that character XORed with 31.
         */
        private static char[] toKeyChars(String input) {
            char[] key = input.toCharArray();
            if (key.length < 2) {
                key[0] ^= 31;
            }
            return key;
        }

        /**
         * XORs each character in place with one of five values picked by index mod 5. For example,
         * index 7 gives 7 % 5 = 2, so that character is XORed with 57. Interning makes equal
         * results share one pooled String instance.
         */
        private static String decodeChars(char[] input) {
            for (int i = 0, j = input.length; i < j; i++) {
                switch (i % 5) {
                    case 0:
                        input[i] ^= 126;
                        break;
                    case 1:
                        input[i] ^= 46;
                        break;
                    case 2:
                        input[i] ^= 57;
                        break;
                    case 3:
                        input[i] ^= 74;
                        break;
                    default:
                        input[i] ^= 31;
                }
            }
            return new String(input).intern();
        }
    }

    /** {@inheritDoc} */
    protected byte getCmdCategory() {
        return 66;
    }

    /** {@inheritDoc} */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * Return the trusted user group ID.
     * 
     * @return String the trusted user group ID
     */
    public String getTrustedUserGroupGuid() {
        return trustedUserGroupGuid;
    }

    /**
     * Set the trusted user group ID.
     * 
     * @key trustedUserGroupGuid
     * @param trustedUserGroupGuid the trusted user group ID
     */
    public void setTrustedUserGroupGuid(String trustedUserGroupGuid) {
        this.trustedUserGroupGuid = trustedUserGroupGuid;
    }

    /**
     * Return the trusted user group object which contains all trusted user group information.
     * 
     * @return TrustedUserGroupDTO the trusted user group object
     */
    public TrustedUserGroupDTO getTrustedUserGroupDTO() {
        return trustedUserGroupDTO;
    }

    /**
     * Set the trusted user group object which contains all trusted user group information.
     * 
     * @param trustedUserGroupDTO
     */
    public void setTrustedUserGroupDTO(TrustedUserGroupDTO trustedUserGroupDTO) {
        this.trustedUserGroupDTO = trustedUserGroupDTO;
    }

    /** {@inheritDoc} */
    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException {
        // Passes this command to the static executive, which reads the GUID through the getter and
        // writes the result through the setter.
        Executive.execute(this);
    }

    protected boolean hasReturnResult() {
        // Reports a result so that copyResult is used to carry the DTO back.
        return true;
    }

    /** {@inheritDoc} */
    protected boolean isReadyToCallExecute() {
        // Only the GUID is required, because the DTO is an output field.
        return trustedUserGroupGuid != null;
    }

    /** {@inheritDoc} */
    public void reset() {
        trustedUserGroupGuid = null;
        trustedUserGroupDTO = null;
    }

    protected void copyResult(TargetableCommand resultCommand) {
        // Copies only the DTO. The cast assumes the result command is of this same class.
        trustedUserGroupDTO = ((LookupTrustedUserGroupCommand) resultCommand).getTrustedUserGroupDTO();
    }
}
