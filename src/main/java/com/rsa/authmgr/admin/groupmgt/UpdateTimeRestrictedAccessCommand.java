package com.rsa.authmgr.admin.groupmgt;

import com.rsa.authmgr.admin.groupmgt.converter.Converter;
import com.rsa.authmgr.admin.groupmgt.data.TimeRestrictedAccessDTO;
import com.rsa.authmgr.internal.admin.groupmgt.AMGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * UpdateTimeRestrictedAccessCommand updates the TimeRestrictedAccess with 
 * the TimeRestrictedAccessDTO that is set beforehand.
 */
public class UpdateTimeRestrictedAccessCommand extends TargetableCommand {

    private static final long serialVersionUID = -5207730956561533021L;

    private TimeRestrictedAccessDTO timeRestrictedAccessDTO = null;

    /**
     * Constructor that chains to super
     */
    public UpdateTimeRestrictedAccessCommand() {
        super();

        timeRestrictedAccessDTO = new TimeRestrictedAccessDTO();
    }

    public UpdateTimeRestrictedAccessCommand(TimeRestrictedAccessDTO newTimeRestrictedAccessDTO) {
        timeRestrictedAccessDTO = newTimeRestrictedAccessDTO;
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws InvalidArgumentException, ConcurrentUpdateException,
                                           DataNotFoundException, DuplicateDataException,
                                           InsufficientPrivilegeException, ObjectInUseException {
        UpdateTimeRestrictedAccessCommand.Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     * The command is ready only when a TimeRestrictedAccessDTO is set.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (timeRestrictedAccessDTO == null)
            return false;

        return true;
    }

    /**
     * Overriding hasReturnResult() method to return a boolean indicating
     * whether or not the command has a return result.
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.Command#reset()
     */
    @Override
    public void reset() {
        timeRestrictedAccessDTO = null;
    }

    public TimeRestrictedAccessDTO getTimeRestrictedAccessDTO() {
        return timeRestrictedAccessDTO;
    }

    public void setTimeRestrictedAccessDTO(TimeRestrictedAccessDTO timeRestrictedAccessDTO) {
        this.timeRestrictedAccessDTO = timeRestrictedAccessDTO;
    }

    /**
     * Executive is an immutable class that executes the logic when the
     * corresponding command has been initialized with all the required input
     * parameters necessary for execution and has been submitted for execution.
     */
    private static final class Executive {
        /**
         * Class constructor
         */
        protected Executive() {
        }

        /**
         * Static variable for storing all messages used in this class. Strings
         * contained in this array are stored in an encoded format and are
         * decoded when the class is loaded.
         */
        private static final String[] messages = {
            //0
            decode(encode("")),
            //1
            decode(encode("")),
            //2
            decode(encode("")),
            //3
            decode(encode("")),
            //4
            decode(encode(""))
        };

        /**
         * Executes UpdateTimeRestrictedAccessCommand.
         *
         * @param command UpdateTimeRestrictedAccessCommand object
         * @exception InvalidArgumentException
         * @exception ConcurrentUpdateException
         * @exception DataNotFoundException
         * @exception DuplicateDataException
         * @exception InsufficientPrivilegeException
         * @exception ObjectInUseException
         */
        public static void execute(UpdateTimeRestrictedAccessCommand command)
            throws InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException,
                   DuplicateDataException, InsufficientPrivilegeException, ObjectInUseException {

            // Get the actual session bean
            AMGroupAdministration amTenantAdministration =
                (AMGroupAdministration) ComponentUtils.getBean(messages[1]);

            // Get the TimeRestrictedAccessDTO object
            TimeRestrictedAccessDTO timeRestrictedAccessDTO = command.getTimeRestrictedAccessDTO();

            // Make sure the group id is set
            String groupId = timeRestrictedAccessDTO.getGroupId();
            if (groupId == null) {
                throw new InvalidArgumentException(messages[3], messages[4], null);
            }

            try {
                command.getTimeRestrictedAccessDTO().rotateAccessHours(null);
                amTenantAdministration.updateTimeRestrictedAccessHours(
                                       Converter.convertToDalObject(command.getTimeRestrictedAccessDTO(), null));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            } catch (com.rsa.common.ObjectInUseException e) {
                throw new ObjectInUseException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(messages[0], messages[2], null);
            }
        }

        /**
         * First decoding step: turns the stored string into a char array and
         * flips the first char of a string shorter than two chars.
         *
         * @param input encoded string
         * @return chars to be passed to decode
         */
        private static char[] encode(String input) {
            char[] encArray = input.toCharArray();

            if (encArray.length < 2) {
                encArray[0] ^= 0x60;
            }

            return encArray;
        }

        /**
         * Decodes the given chars by XOR with a repeating five-value key
         * and returns the interned string.
         * 
         * @param input chars from encode
         * @return Decoded string
         */
        private static String decode(char[] input) {
            int i = 0;
            char[] temp = input;
            for (int size = temp.length; i < size; i++) {
                switch (i % 5)  {
                    case 0:
                        temp[i] ^= 0x53;

                        break;
                    case 1:
                        temp[i] ^= 0x3D;

                        break;
                    case 2:
                        temp[i] ^= 0x36;

                        break;
                    case 3:
                        temp[i] ^= 0x72;

                        break;
                    default:
                        temp[i] ^= 0x60;

                        break;
                }
            }
            return new String(temp).intern();
        }
    }
}
