/*
 * Opens a hashed OTP session for a user as a command object. userId and hashParameters are set by
 * constructor or setters, and performExecute passes the command to the nested Executive. Executive
 * looks up a provider bean and a converter bean, has the provider open the session, and stores the
 * converted OpenHashedOTPSessionDTO in openSessionDto. isSuccessful reads that DTO's result code,
 * and reset clears the inputs and the result together.
 */
package com.rsa.authmgr.hotp;

import com.rsa.authmgr.hotp.data.HashAlgorithmParameters;
import com.rsa.authmgr.hotp.data.OpenHashedOTPSessionDTO;
import com.rsa.authmgr.internal.hotp.Converter;
import com.rsa.authmgr.internal.hotp.HashedOTPProvider;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * Lists successful, derived by isSuccessful from the stored DTO, as hidden for the XML serializer.
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "successful" })
public final class OpenHashedOTPSessionCommand extends TargetableCommand {

    private static final long serialVersionUID = -9007082324210279366L;

    private String userId = null;

    private HashAlgorithmParameters hashParameters;

    // Exposed as the sessionDto property through getSessionDto and setSessionDto; null before a
    // run and again after reset.
    private OpenHashedOTPSessionDTO openSessionDto;

    public OpenHashedOTPSessionCommand() {
        super();
    }

    /**
     * @param userId the user to open the session for
     * @param hashParameters the hash algorithm parameters
     */
    public OpenHashedOTPSessionCommand(String userId, HashAlgorithmParameters hashParameters) {
        super();
        this.userId = userId;
        this.hashParameters = hashParameters;
    }

    @Override
    public void execute() throws CommandException, SystemException {
        // Adds nothing to the inherited execute.
        super.execute();
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    @Override
    protected byte getCmdCategory() {
        // Fixed category code for this command; the close command leaves getCmdCategory to the
        // base class.
        return 66;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Both inputs must be non-null; for example, a userId with null hashParameters gives
        // false.
        return (userId != null && hashParameters != null);
    }

    @Override
    public void reset() {
        this.userId = null;
        this.hashParameters = null;
        // Unlike the close command, the previous result is cleared too, so isSuccessful returns
        // false after a reset.
        this.openSessionDto = null;
    }

    /**
     * @return the sessionDto
     */
    public OpenHashedOTPSessionDTO getSessionDto() {
        return openSessionDto;
    }

    /**
     * @param sessionDto the sessionDto to set
     */
    public void setSessionDto(OpenHashedOTPSessionDTO sessionDto) {
        this.openSessionDto = sessionDto;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param hashParameters the hashParameters to set
     */
    public void setHashParameters(HashAlgorithmParameters hashParameters) {
        this.hashParameters = hashParameters;
    }

    /**
     * @return the hashParameters
     */
    public HashAlgorithmParameters getHashParameters() {
        return hashParameters;
    }

    /**
     * Indicates whether or not the command was successful.
     *
     * @return true if successful
     */
    public boolean isSuccessful() {
        // No DTO means failure; otherwise only result code 1 counts as success.
        if (this.openSessionDto == null) {
            return false;
        } else {
            if (this.openSessionDto.getResultCode() == 1) {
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
        this.openSessionDto = ((OpenHashedOTPSessionCommand) source).openSessionDto;
    }

    private final static class Executive {

        /**
         * Prevent instantiation of Executive.
         */
        protected Executive() {
        }

        /**
         * Built once when Executive is first loaded; here index 0 is the converter bean and index
         * 1 the provider bean, the reverse of the close command.
         */
        private static final String[] beanNames = new String[] {
                decodeString(toCharArrayXored("")),
                decodeString(toCharArrayXored("")), };

        public static void execute(OpenHashedOTPSessionCommand cmd) throws SystemException,
                InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
            // Lookups, provider call and conversion share one try, so com.rsa.common checked
            // exceptions from any of them map to command exceptions, and others become
            // RuntimeExceptions with only the message.
            try {
                // get bean
                HashedOTPProvider tp = (HashedOTPProvider) ComponentUtils.getBean(beanNames[1]);
                Converter converter = (Converter) ComponentUtils.getBean(beanNames[0]);
                // The provider's result is converted before it is stored, so openSessionDto is
                // assigned only when both calls return.
                cmd.openSessionDto = converter.convertToOpenHashedOTPSessionDTO(
                        tp.openHashedOTPSession(cmd.userId, cmd.hashParameters));
            } catch (com.rsa.common.DataNotFoundException e1) {
                throw new DataNotFoundException(e1);
            } catch (com.rsa.common.InsufficientPrivilegeException e1) {
                throw new InsufficientPrivilegeException(e1);
            } catch (com.rsa.common.InvalidArgumentException e1) {
                throw new InvalidArgumentException(e1);
            } catch (Exception e) {
                throw new RuntimeException(e.getLocalizedMessage());
            }
        }

        /**
         * Converts the input to a char array, XOR-ing a single character with a fixed key.
         *
         * @param input
         * @return the char array
         */
        private static char[] toCharArrayXored(String input) {

            // Arrays shorter than two characters get their first character XORed with a fixed key;
            // longer ones are unchanged.
            final char[] chars = input.toCharArray();

            if (chars.length < 2) {
                chars[0] ^= 2;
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

            // XORs each character in place with one of five keys chosen by position modulo 5,
            // mutating the caller's array.
            for (int i = 0, len = input.length; i < len; i++) {
                target = input;
                switch (i % 5) {
                case 0:
                    target[i] ^= 93;
                    break;
                case 1:
                    target[i] ^= 105;
                    break;
                case 2:
                    target[i] ^= 47;
                    break;
                case 3:
                    target[i] ^= 99;
                    break;
                default:
                    target[i] ^= 2;
                }
            }

            return new String(input).intern();
        }

    }

}
