package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.DomainToCommandServerListConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

@XMLSerializerHiddenProperties(hiddenProperties = { "agentProtocolServerListDTO" })
public final class SearchAgentProtocolServerListsCommand extends
        TargetableCommand
{
    static final long serialVersionUID = 1532864115443392372L;

    /**
     * Name to be used when filtering by name.
     */
    public static final String FILTER_BY_NAME = "";

    private static final class Executive
    {
        private static final String[] lookupKeys = new String[] {
                decodeString(toMaskedChars(
                        "")),
                decodeString(toMaskedChars(
                        "")) };

        public static void execute(SearchAgentProtocolServerListsCommand command)
                throws InsufficientPrivilegeException
        {
            ServerListAdministration serverAdmin = (ServerListAdministration) ComponentUtils
                    .getBean(lookupKeys[1]);

            DomainToCommandServerListConverter visitor = (DomainToCommandServerListConverter) ComponentUtils
                    .getBean(lookupKeys[0]);

            try
            {

                AgentProtocolServerListDTO[] agentProtocolServerListDTO = visitor
                        .convert(serverAdmin.search(command.filter, command.limit));

                command.agentProtocolServerLists = agentProtocolServerListDTO;
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe)
            {
                throw new InsufficientPrivilegeException(ipe);
            }
        }

        private static char[] toMaskedChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x21);
            }
            return chars;
        }

        private static String decodeString(char[] maskedChars) {
            int limit = maskedChars.length;
            for (int i = 0; i < limit; i++) {
                switch (i % 5) {
                case 0:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x53);
                    break;
                case 1:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x32);
                    break;
                case 2:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x5b);
                    break;
                case 3:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x5b);
                    break;
                default:
                    maskedChars[i] = (char) (maskedChars[i] ^ 0x21);
                    break;
                }
            }
            return new String(maskedChars).intern();
        }
    }

    private AgentProtocolServerListDTO[] agentProtocolServerLists = null;
    private Filter filter = null;
    private int limit = 0;

    /**
     * Returns the command category.
     * 
     * @return the command category
     */
    protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Returns the commands transaction options.
     * 
     * @return the command's transaction options
     */
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Executes the command.
     * 
     * @throws InsufficientPrivilegeException
     *                 when the user does not have sufficient privileges to
     *                 execute this command
     * @throws CommandException
     *                 when a command-related processing error occurs.
     * @throws SystemException
     *                 if a runtime/unexpected error occurs
     */
    public void execute() throws InsufficientPrivilegeException,
            CommandException, SystemException
    {
        super.execute();
    }

    /**
     * Executes the command.
     * 
     * @param target
     *                A non-null command target. This is the target where the
     *                command should be executed.
     * @throws InsufficientPrivilegeException
     *                 when the user does not have sufficient privileges to
     *                 execute this command
     * @throws CommandException
     *                 when a command-related processing error occurs.
     * @throws SystemException
     *                 if a runtime/unexpected error occurs
     */
    public void execute(CommandTarget target)
            throws InsufficientPrivilegeException, CommandException,
            SystemException
    {
        super.execute(target);
    }

    /**
     * Searches for the specified agent protocol server lists.
     * 
     * @throws InsufficientPrivilegeException
     *                 when the user does not have sufficient privileges to
     *                 execute this command
     */

    protected void performExecute() throws InsufficientPrivilegeException
    {
        Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        return true; // never require setting any parameters.
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand fromCommand)
    {
        this.agentProtocolServerLists = ((SearchAgentProtocolServerListsCommand) fromCommand)
                .getAgentProtocolServerLists();
    }

    /**
     * Resets the command.
     */
    public void reset()
    {
        this.agentProtocolServerLists = null;
        this.filter = null;
        this.limit = 0;
    }

    /**
     * This command does return something back.
     * 
     * @return true
     */
    protected boolean hasReturnResult()
    {
        return true;
    }

    /**
     * Returns the agent protocol server list obtained from the search.
     * 
     * @return the AgentProtocolServerListDTO[] object containing the
     *         information corresponding to search results.
     */
    public AgentProtocolServerListDTO[] getAgentProtocolServerLists()
    {
        return agentProtocolServerLists;
    }

    /**
     * Sets an array of Agent Protocol Server List.
     * 
     * @param agentProtocolServerLists
     *                The array of agent protocol server list.
     */
    public void setAgentProtocolServerLists(
            AgentProtocolServerListDTO[] agentProtocolServerLists)
    {
        this.agentProtocolServerLists = agentProtocolServerLists;
    }

    /**
     * Returns the agent protocol server list obtained from the search.
     * 
     * @return the AgentProtocolServerListDTO[] object containing the
     *         information corresponding to search results.
     * @deprecated use {@link #getAgentProtocolServerLists()} instead
     */
    @Deprecated
    public AgentProtocolServerListDTO[] getAgentProtocolServerListDTO()
    {
        return this.agentProtocolServerLists;
    }

    /**
     * Sets an array of Agent Protocol Server List.
     * 
     * @param agentProtocolServerLists
     *                The array of agent protocol server list.
     * @deprecated use {@link #setAgentProtocolServerLists(AgentProtocolServerListDTO[])} instead
     */
    @Deprecated
    public void setAgentProtocolServerListDTO(
            AgentProtocolServerListDTO[] agentProtocolServerLists)
    {
        this.agentProtocolServerLists = agentProtocolServerLists;
    }

    /**
     * Returns the filter used for the search operation.
     * 
     * @return a Filter object
     */
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Sets the filter used for the search operation.
     * 
     * @param theFilter
     *                the Filter to set
     */
    public void setFilter(Filter theFilter)
    {
        this.filter = theFilter;
    }

    /**
     * Returns the maximum number of agent protocol server lists which should
     * be retrieved.
     * 
     * @return an int containing the limit
     */
    public int getLimit()
    {
        return limit;
    }

    /**
     * Sets the maximum number of agent protocol server lists which should be
     * retrieved. Values that are not positive are ignored.
     * 
     * @param aLimit
     *                the limit to set
     */
    public void setLimit(int aLimit)
    {
        if (aLimit > 0)
        {
            this.limit = aLimit;
        }
    }
}
