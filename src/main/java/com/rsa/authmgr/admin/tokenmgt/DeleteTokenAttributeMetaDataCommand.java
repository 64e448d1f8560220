/*
 * Deletes the attribute metadata held for one token type, identified by its UID string.
 * performExecute hands the command to the nested Executive, which gets the metadata administration
 * bean by a name from its table and passes the UID through unparsed. Privilege, argument and
 * not-found errors from the common layer are rethrown as their command-layer counterparts. The UID
 * is the only state: isReadyToCallExecute needs it non-null and reset clears it.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class DeleteTokenAttributeMetaDataCommand extends TargetableCommand
{
    private static final long serialVersionUID = -4654063289986904210L;

    private static final class Executive {

        public static void execute(final DeleteTokenAttributeMetaDataCommand command) throws CommandException,
                SystemException, InvalidArgumentException, InsufficientPrivilegeException,
                DataNotFoundException {
            // The bean is fetched by name on every run rather than held between runs.
            final TokenAttributeMetaDataAdministration tokenAttributeMetaDataAdmin = (TokenAttributeMetaDataAdministration) ComponentUtils
                    .getBean(metaDataBeanName);

            try {
                // The UID string is passed exactly as stored, with no parsing or trimming in this
                // command.
                tokenAttributeMetaDataAdmin.deleteMetaData(command.getTokenTypeUID());
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each catch swaps the common-layer exception for the command-layer class of the
                // same simple name, handing the original to its constructor.
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }

        /**
         * Turns an encoded message string into its character array.
         */
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                // A one-character input gets one extra XOR on its only character before
                // decodeString runs; longer inputs are returned unchanged.
                chars[0] ^= 0x2c;
            }
            return chars;
        }

        /**
         * Decodes the characters with a rotating five-value XOR key.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key cycles every five characters by position modulo 5, so index 6 uses the
                // same key as index 1.
                switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 44;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes equal results the same pooled instance.
            return new String(chars).intern();
        }

        /**
         * Computed once when Executive is initialised and used only as the bean name for the
         * metadata administration.
         */
        private static final String metaDataBeanName = decodeString(toXorChars(""));
    }

    /**
     * No constructor sets it, so setTokenTypeUID has to be called before the command is ready.
     */
    private String tokenTypeUID;

    public DeleteTokenAttributeMetaDataCommand()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException, DuplicateDataException,
            InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException
    {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only null is rejected here; an empty string still counts as ready.
        if (tokenTypeUID == null) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        tokenTypeUID = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * @return the tokenTypeUID
     */
    public String getTokenTypeUID()
    {
        return tokenTypeUID;
    }

    /**
     * @param tokenTypeUID
     *            the tokenTypeUID to set
     */
    public void setTokenTypeUID(String tokenTypeUID)
    {
        this.tokenTypeUID = tokenTypeUID;
    }

}
