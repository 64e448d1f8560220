/*
 * Fetches the next available token and returns it as a command-layer TokenDTO. performExecute
 * hands the work to Executive.execute, which looks up a TokenAdministration bean by name and asks
 * it for the next available token. It converts that token and stores it in the token field, the
 * only state the command holds. Business-layer exceptions are rethrown as their command-layer
 * counterparts. copyResult moves the token from an executed command into this one, and reset
 * clears it.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenOutofBandReplicationException;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <B>Purpose:</B><br>
 * This is class is to represent the command class for accessing the service to get the next available token.
 */
public final class GetNextAvailableTokenCommand extends TargetableCommand
{

    /**
     * Unique Serial Version ID
     */
    static final long serialVersionUID = -6746380865953381997L;

    /**
     * Holds the information of the next available token
     */
    private TokenDTO token = null;

    protected byte getTxOption()
    {
        return 0;
    }

    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
    {
        // Lookup, conversion and exception mapping all happen in Executive.execute; this method
        // adds nothing of its own.
        Executive.execute(this);
    }

    private static final class Executive
    {
        /**
         * Built once, when Executive is first loaded. Entry 3 names the bean to look up, and
         * entries 0 to 2 are the arguments of the exceptions raised on replication and GUID
         * failures.
         */
        private static final String[] strings =
        {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
        };
        public static void execute(GetNextAvailableTokenCommand cmd)
                throws CommandException, SystemException, InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException
        {
            // Get the token administration bean
            TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean(strings[3]);
            try
            {
                // The result is assigned in a single step, so if any caught exception is thrown,
                // cmd.token keeps its earlier value.
                cmd.token = Converter.convertBizDTO2CmdDTO(tokenAdmin.getNextAvailableToken());
            }
            catch (com.rsa.common.DataNotFoundException t)
            {
                // Each business-layer exception is wrapped in the command-layer exception of the
                // same simple name, so callers catch the command-layer type.
                throw new com.rsa.command.exception.DataNotFoundException(t);
            }
            catch (com.rsa.common.InsufficientPrivilegeException t)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(t);
            }
            catch (com.rsa.common.InvalidArgumentException t)
            {
                throw new com.rsa.command.exception.InvalidArgumentException(t);
            }
            catch (TokenOutofBandReplicationException t)
            {
                // An out-of-band replication failure is reported as not-found. A new exception is
                // built from fixed strings, so the caught exception is not carried along.
                throw new com.rsa.command.exception.DataNotFoundException(new com.rsa.common.DataNotFoundException(strings[1],
                        strings[0], (Object) null));
            }
            catch (GUID.UnknownGUIDTypeException t)
            {
                // An unknown GUID type becomes an invalid-argument error that keeps the caught
                // message and passes one null argument.
                throw new InvalidArgumentException(t.getMessage(), strings[2], new Object[]
                {
                    null
                });
            }
        }
        
        private static char[] stringToChars(String stringToSplit)
        {
            char chars[] = stringToSplit.toCharArray();
            if (chars.length < 2)
            {
                // Strings shorter than two characters have their first character XORed here,
                // before decodeString applies the positional key.
                chars[0] = (char) (chars[0] ^ 108);
            }
            return chars;
        }
        
        private static String decodeString(char encryptedChars[])
        {
            int sz = encryptedChars.length;
            for (int j = 0; j < sz; j++)
            {
                // Each character is XORed with one of five key values chosen by its index modulo
                // 5, so the key repeats; index 7 uses the same value as index 2.
                encryptedChars[j] = (char) (encryptedChars[j] ^ (j % 5 == 0 ? 28 : j % 5 == 1 ? 57 : j % 5 == 2 ? 77
                        : j % 5 == 3 ? 53 : 108));
            }
            return new String(encryptedChars).intern();
        }
    }

    /**
     * @return boolean
     */
    protected boolean isReadyToCallExecute()
    {
        // Always true, since the command needs no inputs before it runs.
        return true;
    }

    protected void copyResult(TargetableCommand cmd)
    {
        // Shares the reference rather than copying the DTO; the cast throws ClassCastException if
        // cmd is another command type.
        this.token = ((GetNextAvailableTokenCommand) cmd).token;
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset()
    {
        this.token = null;
    }

    /**
     * Returns the token
     * 
     * @return TokenDTO
     */
    public TokenDTO getToken()
    {
        return token;
    }

    /**
     * Sets the token
     * 
     * @param token
     *        TokenDTO
     */
    public void setToken(TokenDTO token)
    {
        this.token = token;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }
}
