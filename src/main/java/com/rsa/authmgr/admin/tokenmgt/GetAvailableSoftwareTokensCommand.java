package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenOutofBandReplicationException;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.DefaultSoftTokenDeviceAdapter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to fetch available software tokens.
 */
public final class GetAvailableSoftwareTokensCommand extends TargetableCommand
{
    /**
     * Unique Serial Version UID
     */
    static final long serialVersionUID = -6746380865956281997L;
    /**
     * Token DTO
     */
    private ListTokenDTO[] tokenDTO = null;
    /**
     * Limit of software tokens to be fetched.
     */
    private int limit = 0;
    /**
     * TxCommand message key
     */
    private String messageKey = null;
    /**
     * User specified filter
     */
    private Filter filter = Filter.empty();

    /**
     * Default Constructor
     */
    public GetAvailableSoftwareTokensCommand()
    {
        super();
    }

    /**
     * Constructor to set filter and limit
     * 
     * @param filter
     *        filter specified by the user to retrieve available software tokens
     * @param limit
     *        limit of software tokens to be fetched
     */
    public GetAvailableSoftwareTokensCommand(Filter filter, int limit)
    {
        super();
        setFilter(filter);
        setLimit(limit);
    }

    /**
     * Executive logic for this command
     * <ol>
     * <li>Get token administration bean</li>
     * <li>Get the list of available software tokens using user specified filter</li>
     * <li>Convert the tokens into the list token DTOs of the command</li>
     * </ol>
     */
    private static final class Executive
    {
        private static final String[] strings =
        {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
        };
        public static void execute(GetAvailableSoftwareTokensCommand cmd) throws CommandException, SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
        {
            boolean b = DefaultSoftTokenDeviceAdapter.enabled;
            TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean(strings[2]);
            Token availableTokens[] = null;
            try
            {
                // Get the list of available software tokens using user specified filter
                availableTokens = tokenAdmin.getAvailableSoftwareTokens(cmd.limit, cmd.filter);
                cmd.tokenDTO = new ListTokenDTO[availableTokens.length];
                // with the flag set, the first entry is converted before the bound is checked
                // and the loop does not return at the end
                boolean b2 = b;
                int i = 0;
                while (true)
                {
                    if (b2 || i < availableTokens.length)
                    {
                        b2 = false;
                        cmd.tokenDTO[i] = Converter.convertToListTokenDTO(availableTokens[i]);
                    }
                    else if (!b)
                    {
                        return;
                    }
                    i++;
                }
            }
            catch (com.rsa.common.DataNotFoundException t)
            {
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
                throw new com.rsa.command.exception.DataNotFoundException(new com.rsa.common.DataNotFoundException(strings[1],
                        strings[0], (Object) null));
            }
        }
        
        private static char[] stringToChars(String stringToSplit)
        {
            char chars[] = stringToSplit.toCharArray();
            if (chars.length < 2)
            {
                chars[0] = (char) (chars[0] ^ 90);
            }
            return chars;
        }
        
        private static String decodeString(char encryptedChars[])
        {
            int sz = encryptedChars.length;
            for (int j = 0; j < sz; j++)
            {
                encryptedChars[j] = (char) (encryptedChars[j] ^ (j % 5 == 0 ? 1 : j % 5 == 1 ? 40 : j % 5 == 2 ? 37
                        : j % 5 == 3 ? 35 : 90));
            }
            return new String(encryptedChars).intern();
        }
    }

    /**
     * Gets the transaction option for this TxCommand
     * 
     * @return the transaction option for this TxCommand
     */
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Call the execute logic of <code>Executive</code> inner class
     * 
     * @throws CommandException
     *         <p>
     *         OR
     *         </p>
     * @throws SystemException
     *         <p>
     *         OR
     *         </p>
     * @throws InsufficientPrivilegeException
     *         <p>
     *         OR
     *         </p>
     * @throws DataNotFoundException
     *         <p>
     *         OR
     *         </p>
     * @throws InvalidArgumentException
     */
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
    {
        Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     * 
     * @return true if command is ready to be executed otherwise false
     */
    protected boolean isReadyToCallExecute()
    {
        return true;
    }

    /**
     * Copy the command output to the current command.
     * 
     * @param cmd
     *        TargetableCommand
     */
    protected void copyResult(TargetableCommand cmd)
    {
        GetAvailableSoftwareTokensCommand respCmd = (GetAvailableSoftwareTokensCommand) cmd;

        tokenDTO = respCmd.tokenDTO;
        messageKey = respCmd.getMessageKey();
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset()
    {
        this.tokenDTO = null;
        this.filter = Filter.empty();
        this.limit = 0;
    }

    /**
     * Gets the software token
     * 
     * @return the software token
     */
    public ListTokenDTO[] getToken()
    {
        return tokenDTO;
    }

    /**
     * 
     * @param ListTokenDTO
     *        ListTokenDTO[]
     */
    public void setToken(ListTokenDTO[] ListTokenDTO)
    {
        this.tokenDTO = ListTokenDTO;
    }

    /**
     * Gets the command category for this TxCommand
     * 
     * @return the command category for this TxCommand
     */
    protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Gets the limit of software tokens to be fetched
     * 
     * @return the limit of software tokens to be fetched
     */
    public int getLimit()
    {
        return limit;
    }

    /**
     * Sets the limit of software tokens to be fetched
     * 
     * @param limit
     *        the limit of software tokens to be fetched to set
     */
    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    /**
     * Gets the TxCommand message key
     * 
     * @return the TxCommand message key
     */
    public String getMessageKey()
    {
        return messageKey;
    }

    /**
     * Sets the TxCommand message key to the specified value
     * 
     * @param messageKey
     *        Sets the TxCommand message key to the specified value
     */
    public void setMessageKey(String messageKey)
    {
        this.messageKey = messageKey;
    }

    /**
     * Gets the filter specified by the user
     * 
     * @return the filter specified by the user
     */
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Sets the filter specified by the user
     * 
     * @param filter
     *        the filter specified by the user to set
     */
    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }
}
