/*
 * Looks up the time-restricted access hours of a trusted user group and returns them as a
 * command-layer DTO shifted to a caller-supplied time zone. The caller sets trustedUserGroupID,
 * which is required, and timeZoneID, then calls execute. performExecute hands the command to the
 * nested Executive. Executive fetches the TrustedUserGroupAdministration bean, parses the ID into
 * a GUID, queries the hours, converts and rotates them, and stores the result on the command.
 * hasReturnResult and copyResult let the output DTO be carried from one instance of this command
 * to another.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.groupmgt.converter.Converter;
import com.rsa.authmgr.admin.groupmgt.data.TimeRestrictedAccessDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupTimeRestrictedAccessHoursForTrustedUserGroupCommand extends
        TargetableCommand
{
    private static final long serialVersionUID = 9210159830316032776L;

    // Output parameter
    private TimeRestrictedAccessDTO timeRestrictedAccessDTO;

    // Input parameters
    private String trustedUserGroupID;

    /**
     * Passed unchanged to rotateAccessHours and never checked for null here, so handling of a
     * missing zone is left to that method.
     */
    private String timeZoneID;

    // Constructor
    public LookupTimeRestrictedAccessHoursForTrustedUserGroupCommand()
    {
        // Both inputs start null, so isReadyToCallExecute reports false until a group ID is set.
        this.trustedUserGroupID = null;
        this.timeZoneID = null;
    }

    /**
     * Either argument may be null; only a null group ID keeps the command from being ready.
     */
    public LookupTimeRestrictedAccessHoursForTrustedUserGroupCommand(
            String trustedUserGroupID, String timeZoneID)
    {
        this.trustedUserGroupID = trustedUserGroupID;
        this.timeZoneID = timeZoneID;
    }

    // Getter and Setter for the output parameter
    public TimeRestrictedAccessDTO getTimeRestrictedAccessDTO()
    {
        return timeRestrictedAccessDTO;
    }

    public void setTimeRestrictedAccessDTO(
            TimeRestrictedAccessDTO timeRestrictedAccessDTO)
    {
        this.timeRestrictedAccessDTO = timeRestrictedAccessDTO;
    }

    // Getter and Setter for the input parameter 1
    public String getTrustedUserGroupID()
    {
        return trustedUserGroupID;
    }

    public void setTrustedUserGroupID(String trustedUserGroupID)
    {
        this.trustedUserGroupID = trustedUserGroupID;
    }

    // Getter and Setter for the input parameter 2
    public String getTimeZoneID()
    {
        return timeZoneID;
    }

    public void setTimeZoneID(String timeZoneID)
    {
        this.timeZoneID = timeZoneID;
    }

    /**
     * Clears the output along with the inputs, so a reused command must have its group ID set
     * again before it is ready.
     */
    public void reset()
    {
        timeRestrictedAccessDTO = null;
        trustedUserGroupID = null;
        timeZoneID = null;
    }

    /**
     * Holds the processing logic and its string constants; performExecute is its only caller here.
     */
    private static final class Executive
    {
        // Encoded string constants, decoded on class initialization
        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars(""))};

        public static void execute(
                LookupTimeRestrictedAccessHoursForTrustedUserGroupCommand cmd)
                throws InvalidArgumentException, DataNotFoundException,
                InsufficientPrivilegeException, CommandException,
                SystemException
        {
            // The bean is fetched before the try block, so a failure here is not translated by the
            // catch clauses below.
            TrustedUserGroupAdministration trustedUserGroupAdmin = (TrustedUserGroupAdministration)ComponentUtils
                    .getBean(STRINGS[0]);

            try
            {
                // Only null is rejected; an empty string goes on to GUID.parse.
                if (cmd.trustedUserGroupID == null)
                {
                    throw new InvalidArgumentException(STRINGS[3],
                            STRINGS[1], null);
                }

                TimeRestrictedAccessHours accessHours = trustedUserGroupAdmin
                        .lookupTimeRestrictedAccessHoursForTrustedUserGroup(GUID
                                .parse(cmd.trustedUserGroupID));

                // When no hours are found the output stays as it was (null after construction or
                // reset), so the caller gets null rather than an exception.
                if (accessHours != null)
                {
                    TimeRestrictedAccessDTO timeRestrictedAccessDTO = Converter.convertDalDTO2TimeRestrictedAccessDTO(accessHours);
                    // Rotation is applied to the converted DTO, after conversion, using the
                    // command's time zone.
                    timeRestrictedAccessDTO.rotateAccessHours(cmd.getTimeZoneID());
                    cmd.setTimeRestrictedAccessDTO(timeRestrictedAccessDTO);
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                // Each com.rsa.common exception is rewrapped as its com.rsa.command.exception
                // counterpart, so callers see only command-layer types.
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // A group ID that GUID.parse cannot recognise is reported as an invalid argument,
                // with STRINGS[2] as its key.
                throw new InvalidArgumentException(e.getMessage(),
                        STRINGS[2], null);
            }
        }

        /**
         * Turns a literal into a mutable array for decode; a one-character input also has its
         * first char XORed with 0x4c.
         */
        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
            {
                chars[0] ^= 0x4c;
            }
            return chars;
        }

        /**
         * XORs each char in place with a key chosen by its index modulo 5, so index 7 uses the
         * case-2 key 72. The result is interned so equal constants share one instance.
         */
        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Both execute overloads forward to the base implementation with no extra steps.
     */
    @Override
    public void execute() throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException,
            CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException,
            CommandException, SystemException
    {
        super.execute(target);
    }

    @Override
    protected boolean hasReturnResult()
    {
        return true;
    }

    /**
     * Copies only the output DTO, not the inputs; the cast throws ClassCastException if the
     * argument is another command type.
     */
    @Override
    protected void copyResult(TargetableCommand command)
    {
        this.timeRestrictedAccessDTO = ((LookupTimeRestrictedAccessHoursForTrustedUserGroupCommand)command).timeRestrictedAccessDTO;
    }

    /**
     * Only the group ID is checked; a missing time zone does not block execution.
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        if (this.trustedUserGroupID != null)
        {
            return true;
        }

        return false;
    }

    @Override
    protected void performExecute()
            throws com.rsa.command.exception.InvalidArgumentException,
            com.rsa.command.exception.ConcurrentUpdateException,
            com.rsa.command.exception.DataNotFoundException,
            com.rsa.command.exception.DuplicateDataException,
            com.rsa.command.exception.InsufficientPrivilegeException,
            com.rsa.command.exception.ObjectInUseException, CommandException,
            SystemException
    {
        // Executive throws fewer exception types than this method declares.
        Executive.execute(this);

    }

}
