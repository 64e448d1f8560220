package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.ListAgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * A command to search agents using search criteria.
 */
public final class SearchAgentsCommand extends TargetableCommand {


    static final long serialVersionUID = 6379934134735300351L;

    private Filter           filter                = Filter.empty();

    private int              limit                 = 0;

    // search results
    private ListAgentDTO[] agentDTOs;

    private String           searchScope;
    private String           searchBase;


    /**
     * Constructs new command instance.
     */
    public SearchAgentsCommand() {
    }


    /**
     * Constructs new command instance and sets criteria.
     *
     * @param filter               filter objects according to this criteria
     * @param searchScope          search scope
     * @param searchBase           search base
     * @param limit                limit result set up to this value
     */
    public SearchAgentsCommand(
            Filter filter,
            final String searchScope,
            final String searchBase,
            int limit)
    {
        setFilter( filter );
        setSearchScope( searchScope );
        setSearchBase( searchBase );
        setLimit( limit );
    }


    /**
     * Gets command category.
     *
     * @return command category
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }


    /**
     * Gets transaction option.
     *
     * @return transaction option
     */
    @Override
    protected byte getTxOption()
    {
        return 0;
    }


    /**
     * Checks if properties are set before command execution.
     *
     * @return true if ready
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        if (filter != null && limit >= 0) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Executes command.
     * <p/>
     * Configuration settings are required before executing this.
     *
     * @throws InsufficientPrivilegeException if caller does not have access permission.
     * @throws DataNotFoundException          if requested data is not found.
     * @throws InvalidArgumentException       if a parameter is set to an invalid value.
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException
    {
        Executive.execute(this);
    }


    /**
     * Copies results of command execution.
     *
     * @param cmd result containing command.
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand cmd)
    {
        agentDTOs = ( (SearchAgentsCommand) cmd ).agentDTOs;
    }


    /**
     * Sets command result.
     *
     * @param result result containing object
     */
    public void setAgents(ListAgentDTO[] result)
    {
        agentDTOs = result;
    }


    /**
     * Gets command result.
     *
     * @return array of result objects
     */
    public ListAgentDTO[] getAgents()
    {
        return agentDTOs;
    }


    /**
     * Resets command.
     */
    @Override
    public void reset()
    {
        filter = Filter.empty();
        limit = 0;
        agentDTOs = null;
    }


    /**
     * Sets filter to apply to object search results.
     *
     * @param filter search filter
     */
    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }


    /**
     * Gets filter used to apply to object search results.
     *
     * @return search filter
     */
    public Filter getFilter()
    {
        return filter;
    }


    /**
     * Sets search result limit.
     *
     * @param limit limit result set up to this value
     */
    public void setLimit(int limit)
    {
        this.limit = limit;
    }


    /**
     * Gets search result limit.
     *
     * @return The limit result set up to this value
     */
    public int getLimit()
    {
        return limit;
    }


    /**
     * Sets search scope.
     *
     * @param searchScope search scope
     */
    public void setSearchScope(String searchScope)
    {
        this.searchScope = searchScope;
    }


    /**
     * Gets search scope.
     *
     * @return search scope
     */
    public String getSearchScope()
    {
        return searchScope;
    }


    /**
     * Sets search base.
     *
     * @param searchBase search base
     */
    public void setSearchBase(String searchBase)
    {
        this.searchBase = searchBase;
    }


    /**
     * Gets search base.
     *
     * @return search base
     */
    public String getSearchBase()
    {
        return searchBase;
    }


    private static final class Executive {

        // encoded bean names, message key and fallback domain names
        private static final String[] STRINGS = {decode(unmask("")), decode(unmask("")),
                decode(unmask("")), decode(unmask("")),
                decode(unmask(""))};

        protected Executive()
        {
        }

        /**
         * Executes command logic.
         *
         * @param cmd command containing properties and providing execution context
         * @throws InsufficientPrivilegeException if caller does not have access permission.
         * @throws DataNotFoundException          if requested data is not found.
         * @throws InvalidArgumentException       if a parameter is set to an invalid value.
         */
        public static void execute(SearchAgentsCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException
        {
            try {
                final AgentLocator locator = (AgentLocator) ComponentUtils.getBean( STRINGS[4] );

                final Filter fltr = cmd.getFilter();

                Agent[] agents = locator.searchAgents( fltr, cmd.getSearchBase(), cmd.getSearchScope(), cmd.getLimit() );

                cmd.agentDTOs = new ListAgentDTO[agents.length];

                final SecurityDomainAdministration admin = (SecurityDomainAdministration) ComponentUtils
                        .getBean( STRINGS[2] );

                for (int i = 0; i < agents.length; i++) {
                    cmd.agentDTOs[i] = Converter.convertToListAgentDTO( agents[i] );

                    cmd.agentDTOs[i].setSecurityDomainName( lookupSecurityDomainName( admin, agents[i]
                            .getSecurityDomainId() ) );
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException ex) {
                throw new InsufficientPrivilegeException(ex);
            }
            catch (com.rsa.common.DataNotFoundException ex) {
                throw new DataNotFoundException(ex);
            }
            catch (com.rsa.common.InvalidArgumentException ex) {
                throw new InvalidArgumentException(ex.getMessage(), STRINGS[3], null);
            }
        }


        private static String lookupSecurityDomainName(SecurityDomainAdministration sdaBean, GUID sdGuid)
                throws com.rsa.common.InsufficientPrivilegeException
        {
            if (sdGuid != null) {
                try {
                    return sdaBean.getSecurityDomainName( sdGuid );
                }
                catch (com.rsa.common.DataNotFoundException e) {
                    return STRINGS[1];
                }
            }

            return STRINGS[0];
        }


        // a single-character input gets an extra XOR before decoding
        private static char[] unmask(String s)
        {
            char[] cs = s.toCharArray();
            if (cs.length < 2) {
                cs[0] ^= 9;
            }
            return cs;
        }


        // XOR-decodes the characters with a repeating five-value key
        private static String decode(char[] cs)
        {
            for (int i = 0; i < cs.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 11;
                        break;
                    case 3:
                        key = 96;
                        break;
                    default:
                        key = 9;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
            }
            return new String(cs).intern();
        }


    }
}
