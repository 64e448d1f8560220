/*
 * Closes a hashed OTP session as a command object. The caller sets sessionID and hashedOTPIndex by
 * constructor or setters, and performExecute hands the command to the nested Executive. Executive
 * looks up a provider bean and a converter bean, has the provider close the session, and stores
 * the converted CloseHashedOTPSessionDTO in infoDto. isSuccessful reads that DTO's result code,
 * and copyResult moves the DTO over from another instance of this command.
 */
package com.rsa.authmgr.hotp;

import com.rsa.authmgr.hotp.data.CloseHashedOTPSessionDTO;
import com.rsa.authmgr.internal.hotp.CloseHashedOTPSessionInfo;
import com.rsa.authmgr.internal.hotp.Converter;
import com.rsa.authmgr.internal.hotp.HashedOTPProvider;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * Lists successful, which isSuccessful derives rather than stores, as a hidden property for the
 * XML serializer.
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "successful" })
public final class CloseHashedOTPSessionCommand extends TargetableCommand {

    private static final long serialVersionUID = 4940498604741845728L;

    private String sessionID = null;

    private int hashedOTPIndex = 0;

    private CloseHashedOTPSessionDTO infoDto;

    public CloseHashedOTPSessionCommand() {
        super();
    }

    /**
     * @param sessionID the session to close
     * @param hashedOTPIndex the hashed OTP index
     */
    public CloseHashedOTPSessionCommand(String sessionID, int hashedOTPIndex) {
        super();
        this.sessionID = sessionID;
        this.hashedOTPIndex = hashedOTPIndex;
    }

    @Override
    protected void performExecute() throws SystemException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Needs a non-null session ID and an index other than Integer.MAX_VALUE, so the default
        // index 0 passes and a null ID always fails.
        return (sessionID != null && hashedOTPIndex != Integer.MAX_VALUE);
    }

    @Override
    public void reset() {
        // Clears the inputs only; infoDto is left as it was, so an earlier result stays readable
        // after a reset.
        this.sessionID = null;
        this.hashedOTPIndex = 0;
    }

    /**
     * @return the infoDto
     */
    public CloseHashedOTPSessionDTO getInfoDto() {
        return infoDto;
    }

    /**
     * @param infoDto the infoDto to set
     */
    public void setInfoDto(CloseHashedOTPSessionDTO infoDto) {
        this.infoDto = infoDto;
    }

    /**
     * @return the sessionID
     */
    public String getSessionID() {
        return sessionID;
    }

    /**
     * @param sessionID the sessionID to set
     */
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * @return the hashedOTPIndex
     */
    public int getHashedOTPIndex() {
        return hashedOTPIndex;
    }

    /**
     * @param hashedOTPIndex the hashedOTPIndex to set
     */
    public void setHashedOTPIndex(int hashedOTPIndex) {
        this.hashedOTPIndex = hashedOTPIndex;
    }

    /**
     * Indicates whether or not the command was successful.
     *
     * @return true if successful
     */
    public boolean isSuccessful() {
        // A missing result counts as failure; otherwise only result code 1 is success, so codes 0
        // or 2 both give false.
        if (this.infoDto == null) {
            return false;
        } else {
            if (this.infoDto.getResultCode() == 1) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void copyResult(TargetableCommand source) throws SystemException {
        // Copies the base state first, then shares the source's DTO reference; the cast requires
        // source to be this command type.
        super.copyResult(source);
        /*** copy results ***/
        this.infoDto = ((CloseHashedOTPSessionCommand) source).infoDto;
    }

    // Does the work for the outer command, reading and writing its private fields directly.
    private final static class Executive {

        /**
         * Prevent instantiation of Executive.
         */
        protected Executive() {
        }

        /**
         * Built once when Executive is first loaded; index 0 is the provider bean and index 1 the
         * converter bean.
         */
        private static final String[] beanNames = new String[] {
                decodeString(toCharArrayXored("")),
                decodeString(toCharArrayXored("")), };

        public static void execute(CloseHashedOTPSessionCommand cmd) throws SystemException,
                InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {

            // get bean
            HashedOTPProvider tp = (HashedOTPProvider) ComponentUtils.getBean(beanNames[0]);
            // Both lookups sit outside the try block, so failures from getBean reach the caller
            // unmapped.
            Converter converter = (Converter) ComponentUtils.getBean(beanNames[1]);
            CloseHashedOTPSessionInfo serviceDto = null;
            try {
                // Checked exceptions from com.rsa.common become the matching command exceptions;
                // anything else becomes a RuntimeException keeping only the localized message.
                serviceDto = tp.closeHashedOTPSession(cmd.sessionID, cmd.hashedOTPIndex);
            } catch (com.rsa.common.DataNotFoundException e1) {
                throw new DataNotFoundException(e1);
            } catch (com.rsa.common.InsufficientPrivilegeException e1) {
                throw new InsufficientPrivilegeException(e1);
            } catch (com.rsa.common.InvalidArgumentException e1) {
                throw new InvalidArgumentException(e1);
            } catch (Exception e) {
                throw new RuntimeException(e.getLocalizedMessage());
            }

            try {
                // A DataNotFoundException from the converter is thrown as is through
                // rethrowUnchecked, not wrapped; other converter exceptions propagate untouched.
                cmd.infoDto = converter.convertToClosedHashedOTPSessionDTO(serviceDto);
            } catch (com.rsa.common.DataNotFoundException e) {
                // propagate the original exception unchanged
                throw Executive.<RuntimeException>rethrowUnchecked(e);
            }
        }

        /**
         * Converts the input to a char array, XOR-ing a single character with a fixed key.
         *
         * @param input
         * @return the char array
         */
        private static char[] toCharArrayXored(String input) {

            // When the array is shorter than two characters, its first character is XORed with a
            // fixed key; longer inputs come back unchanged.
            final char[] chars = input.toCharArray();

            if (chars.length < 2) {
                chars[0] ^= 41;
            }

            return chars;
        }

        /**
         * Decode private method for beanNames.
         *
         * @param input
         * @return the decoded string as a <code>String</code>
         */
        private static String decodeString(char[] input) {

            char[] target = null;

            // XORs each character in place with one of five keys picked by position modulo 5, so
            // positions 2 and 7 share a key; target is the caller's array.
            for (int i = 0, len = input.length; i < len; i++) {
                target = input;
                switch (i % 5) {
                case 0:
                    target[i] ^= 70;
                    break;
                case 1:
                    target[i] ^= 80;
                    break;
                case 2:
                    target[i] ^= 73;
                    break;
                case 3:
                    target[i] ^= 112;
                    break;
                default:
                    target[i] ^= 41;
                }
            }

            return new String(input).intern();
        }

        /**
         * Throws the given throwable without wrapping it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // T is erased, so the cast does nothing at runtime and the checked exception escapes
            // undeclared; the return type only lets callers write throw.
            throw (T) thrown;
        }

    }
}
