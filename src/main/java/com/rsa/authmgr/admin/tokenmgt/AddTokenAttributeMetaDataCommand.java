package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.TokenAttributeMetaDataConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeMetaDataDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>Title: AddTokenAttributeMetaDataCommand.</p>
 * <p>Description: command to add a token attribute as a meta data.</p>
 */
public class AddTokenAttributeMetaDataCommand extends TargetableCommand {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = -4654063289986904210L;

    /** The token attribute to be added. */
    private TokenAttributeMetaDataDTO tokenAttributeMetaDataDTO;

    /** The token type UID. */
    private String tokenTypeUID;

    /**
     * The internal class that executes this command.
     */
    private static final class Executive {

        /** TokenAttributeMetaDataAdmin bean name. */
        private static final String beanName = unscrambleToString(scrambleToChars(""));

        /**
         * This method executes the AddTokenAttributteMetaData command object.
         * @param command
         *            The AddTokenAttributeMetaDataCommand object.
         * @throws CommandException
         *             The CommandException.
         * @throws SystemException
         *             The SystemException.
         * @throws DuplicateDataException
         *             The DuplicateDataException.
         * @throws InvalidArgumentException
         *             The InvalidArgumentException.
         * @throws InsufficientPrivilegeException
         *             The InsufficientPrivilegeException.
         * @throws DataNotFoundException
         *             The DataNotFoundException.
         */
        public static void execute(final AddTokenAttributeMetaDataCommand command)
            throws CommandException, SystemException, DuplicateDataException,
            InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException {
            TokenAttributeMetaDataAdministration tokenAttributeMetaDataAdmin = (TokenAttributeMetaDataAdministration) ComponentUtils
                    .getBean(Executive.beanName);
            try {
                TokenAttributeMetaData tokenAttributeMetaData = TokenAttributeMetaDataConverter
                        .convertCmdDTO2BizDTO(command.getTokenAttributeMetaDataDTO());
                tokenAttributeMetaDataAdmin.addMetaData(command.getTokenTypeUID(), tokenAttributeMetaData);

            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.DuplicateDataException dde) {
                throw new DuplicateDataException(dde);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            }
        } // end of execute()

        /*
         * Helper function to unscramble the string.
         */
        private static String unscrambleToString(final char[] scrambled) {
            final int len = scrambled.length;
            int key;
            for (int i = 0; i < len; ++i) {
                switch (i % 0x05) {
                case 0 :
                    key = 0x2E;
                    break;
                case 1 :
                    key = 0x23;
                    break;
                case 2 :
                    key = 0x4B;
                    break;
                case 3 :
                    key = 0x42;
                    break;
                default :
                    key = 0x33;
                    break;
                }

                scrambled[i] = (char) (scrambled[i] ^ key);
            }

            return new String(scrambled).intern();
        }

        private static char[] scrambleToChars(String s) {
            char[] chars = s.toCharArray();

            // strings shorter than two characters get their first character XORed
            if (chars.length < 0x02) {
                chars[0] = (char) (chars[0] ^ 0x33);
            }

            return chars;
        }
    }

    protected void performExecute() throws CommandException, SystemException,
            DuplicateDataException, InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException {
        Executive.execute(this);
    } // end of execute()

    protected boolean isReadyToCallExecute() {
        return (this.tokenAttributeMetaDataDTO != null && this.tokenTypeUID != null);
    } // end of isReadyToCallExecute()

    public void reset() {
        this.tokenAttributeMetaDataDTO = null;
        this.tokenTypeUID = null;
    } // end of reset()

    protected boolean hasReturnResult() {
        return true;
    } // end of hasReturnResult()

    /**
     * @return Returns the tokenAttributeMetaDataDTO.
     */
    public TokenAttributeMetaDataDTO getTokenAttributeMetaDataDTO() {
        return this.tokenAttributeMetaDataDTO;
    } // end of getTokenAttributeMetaDataDTO()

    /**
     * @param tokenAttributeMetaDataDTO <code>TokenAttributeMetaDataDTO</code>.
     *            The tokenAttributeMetaDataDTO to set.
     */
    public void setTokenAttributeMetaDataDTO(
            TokenAttributeMetaDataDTO tokenAttributeMetaDataDTO) {
        this.tokenAttributeMetaDataDTO = tokenAttributeMetaDataDTO;
    } // end of setTokenAttributeMetaDataDTO()

    /**
     * @return Returns the tokenTypeUID.
     */
    public String getTokenTypeUID() {
        return this.tokenTypeUID;
    } // end of getTokenTypeUID()

    /**
     * @param tokenTypeUID the tokenTypeUID to set.
     */
    public void setTokenTypeUID(String tokenTypeUID) {
        this.tokenTypeUID = tokenTypeUID;
    } // end of setTokenTypeUID()

} // end of class AddTokenAttributeMetaDataCommand
