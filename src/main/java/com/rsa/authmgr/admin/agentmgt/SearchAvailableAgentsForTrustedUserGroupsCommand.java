/*
 * Finds the agents available to a trusted user group and returns them as list DTOs, each tagged
 * with its security domain name. The caller sets the group GUID, which is required, and may also
 * set a filter, search base, scope and limit. performExecute hands the command to the nested
 * Executive. Executive parses the GUID, queries the AgentLocator bean, converts each Agent and
 * stores the array back through setAgents. Library exceptions are rethrown as the command-layer
 * exceptions of the same name, and reset restores every input and the result to its initial value.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.authmgr.admin.agentmgt.converter.Converter;
import com.rsa.authmgr.admin.agentmgt.data.ListAgentDTO;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class SearchAvailableAgentsForTrustedUserGroupsCommand extends TargetableCommand {

	@Override
	protected byte getCmdCategory() {

		return 0x42;
	}

	@Override
	protected byte getTxOption() {

        return 0;
	}

    @Override
	protected boolean isReadyToCallExecute() {

        // Only null blocks execution here; an empty string passes this check and is rejected later
        // by Executive.execute with InvalidArgumentException.
        return (groupGuid != null? true : false);
    }

    @Override
    public void reset() {

    	groupGuid = null;

        agents = null;
        searchBase = null;
        searchScope = null;
        // Resets to Filter.empty() rather than null, matching the field initializer, so a reset
        // command passes the locator the same filter as a new one.
        filter = Filter.empty();
        limit = 0;
    }

	public String getGroupGuid() {

		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {

		this.groupGuid = groupGuid;
	}

	public ListAgentDTO[] getAgents() {

		return this.agents;
	}

	public void setAgents(ListAgentDTO[] agents) {

		this.agents = agents;
	}

    public void setFilter(Filter filter) {

        this.filter = filter;
    }

    public Filter getFilter() {

        return this.filter;
    }
    
    public void setLimit(int limit) {

        this.limit = limit;
    }

    public int getLimit() {

        return this.limit;
    }
    
    public void setSearchScope(String searchScope) {

        this.searchScope = searchScope;
    }

    public String getSearchScope() {

        return this.searchScope;
    }

    public void setSearchBase(String searchBase) {

        this.searchBase = searchBase;
    }

    public String getSearchBase() {

        return this.searchBase;
    }

	/**
	 * Holds the implementation behind the protected method "performExecute()".
	 */
	private static final class Executive {

		/**
		 * Entries are used by index: 5 and 4 are the bean names for the locator and domain
		 * administration, 6, 3 and 2 are exception arguments, and 0 and 1 are the fallback domain
		 * names.
		 */
		static private final String[] strings = new String[] {Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars("")), Executive.decode(Executive.toXorChars(""))};

		/**
		 * Implementation of the <code>Executive</code> construct, this method will
		 * make changes to its target.
		 *
		 * @see com.rsa.command.TargetableCommand#performExecute()
		 */
		public static void execute(SearchAvailableAgentsForTrustedUserGroupsCommand cmdObj) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException {

			GUID groupGuid = null;
			try {

				// Checks for empty as well as null, because isReadyToCallExecute rejects only
				// null.
				if (cmdObj.groupGuid == null || cmdObj.groupGuid.length() == 0)
					throw new InvalidArgumentException(strings[6], strings[3]);

				groupGuid = GUID.parse(cmdObj.getGroupGuid());

				AgentLocator agentLocator = (AgentLocator)ComponentUtils.getBean(strings[5]);

				// Filter, base, scope and limit are passed through unchanged, so any defaults for
				// them are applied by the locator, not here.
				Agent[] agents = agentLocator.searchAvailableAgentsByTrustedUserGroupID(groupGuid, cmdObj.getFilter(), cmdObj.getSearchBase(), cmdObj.getSearchScope(), cmdObj.getLimit());
	            // The array is sized from the search result, so a search with no matches stores an
	            // empty array in the command rather than null.
	            ListAgentDTO[] agentDTOs = new ListAgentDTO[agents.length];

	            // Fetched once before the loop and reused for the domain lookup of every agent.
	            SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration)ComponentUtils.getBean(strings[4]);
	            for (int i = 0; i < agents.length; i++) {

	               agentDTOs[i] = Converter.convertToListAgentDTO(agents[i]);
	               String securityDomainName = lookupSecurityDomainName(sdAdmin,agents[i].getSecurityDomainId());
	               agentDTOs[i].setSecurityDomainName(securityDomainName);
	            }
	            
	            // The result is stored only after every conversion and domain lookup succeeds; if
	            // anything throws, the command keeps its previous agents value.
	            cmdObj.setAgents(agentDTOs);
			}
			catch (GUID.UnknownGUIDTypeException e) {

				// A GUID string that cannot be parsed becomes an InvalidArgumentException, with
				// strings[2] as its argument.
				throw new InvalidArgumentException(e.getMessage(), strings[2], null);
			}
			catch (com.rsa.common.InsufficientPrivilegeException e) {

				throw new InsufficientPrivilegeException(e);
			}
			catch (com.rsa.common.DataNotFoundException e) {

				throw new DataNotFoundException(e);
			}
			catch (com.rsa.common.InvalidArgumentException e) {

				// Copies the message and message key onto the new exception rather than wrapping
				// the original.
				throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
			}

		}

        /**
        * Looks up a security domain name by its guid.
        * If the guid is null or the lookup fails, a fixed
        * fallback string is returned instead.
        * @param sdAdmin
        * @param securityDomainId
        * @return security domain name
        */
        private static String lookupSecurityDomainName(SecurityDomainAdministration sdAdmin, GUID securityDomainId){
           
        String securityDomainName = new String("");
        if (securityDomainId == null){
            // An agent with no domain GUID gets strings[0] as its name, and sdAdmin is not called.
            return strings[0];
            }
        try{
            securityDomainName = sdAdmin.getSecurityDomainName(securityDomainId);
        }
        catch (com.rsa.common.DataNotFoundException e) {
            // A domain that cannot be found does not fail the search: strings[1] is used as the
            // name and the agent is still listed.
            securityDomainName = strings[1];
        }
        return securityDomainName;
       }

		/**
		 * For initial level of string protection.
		 */
		private static char[] toXorChars(String base) {

			char[] val = base.toCharArray();
			// Input shorter than two characters yields a one-character array XORed with 59; longer
			// input is returned unchanged.
			if(val.length < 2)
				return new char[] { (char)(val[0] ^ 59) };

			return val;
		}

		/**
		 * For initial level of string protection.
		 */
		private static String decode(char[] toDecode) {

			for(int i = 0, len = toDecode.length; i < len; i++) {

				// Each character is XORed in place with one of five keys chosen by its position
				// mod 5; for example, index 7 gives 7 % 5 = 2 and uses 0x66.
				switch(i % 5) {

					case 0:

							toDecode[i] = (char)(toDecode[i] ^ 0x5f);
							break;
					case 1:

							toDecode[i] = (char)(toDecode[i] ^ 0x6a);
							break;
					case 2:

							toDecode[i] = (char)(toDecode[i] ^ 0x66);
							break;
					case 3:

							toDecode[i] = (char)(toDecode[i] ^ 0x28);
							break;
                    default:

							toDecode[i] = (char)(toDecode[i] ^ 0x3b);
				}
			}
			// The argument array has been changed in place, and the resulting string is interned.
			return new String(toDecode).intern();
		}
	}

	/**
	 * The serialVersionUID, serialization only.
	 */
    private static final long serialVersionUID = 4317808704628021339L;

	/**
	 * The group guid.
	 */
	protected String groupGuid;

	/**
	 * The list of agents.
	 */
	private ListAgentDTO[] agents = null;

    /**
     * The search base
     */
    private String searchBase;
    
    /**
     * The search scope
     */
    private String searchScope;

    /**
     * The filter
     */
    private Filter filter = Filter.empty();

    /**
     * The limit
     */
    private int limit = 0;

    public SearchAvailableAgentsForTrustedUserGroupsCommand() {

        super();
    }

    /**
     * Sets the only required input, so a command built with a non-null GUID is ready to execute.
     */
    public SearchAvailableAgentsForTrustedUserGroupsCommand(String groupGuid) {

        super();
        setGroupGuid(groupGuid);
    }


    @Override
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException {

		Executive.execute(this);
    }
}
