package com.rsa.authmgr.admin.agentinstancemgt;

import com.rsa.authmgr.admin.agentinstancemgt.converter.Converter;
import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance;
import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstanceDTO;
import com.rsa.authmgr.internal.admin.agentinstancemgt.AgentInstanceAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

public class SearchAgentInstanceCommand extends TargetableCommand {
    
    static final long serialVersionUID = 5499934139815300351L;

    private Filter filter = Filter.empty();
    
    private int limit = 0;

    private String searchScope;

    private String searchBase;

    private AgentInstanceDTO[] agentInstanceDTOs;

    public SearchAgentInstanceCommand() {
    }

    /**
     * Create a command to search through available agent instances
     * 
     * @param filter
     *            - filter to apply for search
     * @param searchScope
     *            - search scope
     * @param searchBase
     *            - search base
     * @param limit
     *            - search limit
     */
    public SearchAgentInstanceCommand(Filter filter, String searchScope, String searchBase,
            int limit) {
        setFilter(filter);
        setSearchScope(searchScope);
        setSearchBase(searchBase);
        setLimit(limit);
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        return this.filter != null && this.limit >= 0;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    @Override
    protected void copyResult(TargetableCommand command) {
        this.agentInstanceDTOs = ((SearchAgentInstanceCommand) command).agentInstanceDTOs;
    }

    /**
     * Set agents
     * 
     * @param agentInstanceDTOs
     *            - array of agent instances data
     */
    public void setAgents(AgentInstanceDTO[] agentInstanceDTOs) {
        this.agentInstanceDTOs = agentInstanceDTOs;
    }

    /**
     * Get agents. Return null if they were not set
     * 
     * @return agents - array of agent instances data
     */
    public AgentInstanceDTO[] getAgents() {
        return this.agentInstanceDTOs;
    }

    @Override
    public void reset() {
        this.filter = Filter.empty();
        this.limit = 0;
        this.agentInstanceDTOs = null;
    }

    /**
     * Set filter for search
     * 
     * @param filter
     *            - a search filter
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Get filter used for search
     * 
     * @return filter - the search filter
     */
    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Set limit for search
     * 
     * @param limit
     *            - search limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Get limit used for search
     * 
     * @return limit - the search limit
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * Set search scope
     * 
     * @param searchScope
     *            - scope to set
     */
    public void setSearchScope(String searchScope) {
        this.searchScope = searchScope;
    }

    /**
     * Get search scope
     * 
     * @return scope - search scope
     */
    public String getSearchScope() {
        return this.searchScope;
    }

    /**
     * Set search base
     * 
     * @param searchBase
     *            - search base
     */
    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    /**
     * Get search base
     * 
     * @return searchBase - search base
     */
    public String getSearchBase() {
        return this.searchBase;
    }
    
    // Executive for SearchAgentInstanceCommand.
    private static final class Executive {

        // lookup key of the SecurityDomainAdministration bean
        private static final String securityDomainBeanName = xorDecode(toXorChars(""));
        // lookup key of the AgentInstanceAdministration bean
        private static final String agentInstanceBeanName = xorDecode(toXorChars(""));
        // second argument of the thrown InvalidArgumentException
        private static final String invalidArgumentCode = xorDecode(toXorChars(""));

        protected Executive() {
            // static methods only
        }

        public static void execute(SearchAgentInstanceCommand command)
                throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException {

            try {
                AgentInstanceAdministration agentInstanceAdministration = (AgentInstanceAdministration) ComponentUtils
                        .getBean(agentInstanceBeanName);

                AgentInstance[] ais = agentInstanceAdministration.search(
                        command.getFilter(), command.getSearchBase(),
                        command.getSearchScope(), command.getLimit());

                command.setAgents(new AgentInstanceDTO[ais.length]);

                SecurityDomainAdministration da = (SecurityDomainAdministration) ComponentUtils
                        .getBean(securityDomainBeanName);
                for (int i = 0; i < ais.length; i++) {
                    AgentInstanceDTO aiDTO = Converter
                            .convertToAgentInstanceDTO(ais[i]);
                    command.agentInstanceDTOs[i] = aiDTO;
                }
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae.getMessage(), invalidArgumentCode, null);
            }
        }

        /**
         * Obfuscation of string in {@code char} array
         *
         * @param str String to obfuscate
         * @return char[]
         */
        private static char[] toXorChars(final String str) {
            char[] charArray = str.toCharArray();
            if (charArray.length < 2) {
                charArray[0] ^= 0x2B;
            }
            return charArray;
        }

        /**
         * Decodes (unobfuscates) the char[].
         *
         * @param s The obfuscated string
         *
         * @return The deobfuscated String
         */
        private static String xorDecode(final char[] s) {
            for (int i = 0, len = s.length; i < len; i++) {
                s[i] = (char) (s[i] ^ xorKey(i % 5));
            }
            return new String(s).intern();
        }

        // XOR value for a position within the five-character key cycle
        private static int xorKey(final int position) {
            switch (position) {
                case 0:
                    return 18;
                case 1:
                    return 36;
                case 2:
                    return 127;
                case 3:
                    return 70;
                default:
                    return 43;
            }
        }
    }    

}
