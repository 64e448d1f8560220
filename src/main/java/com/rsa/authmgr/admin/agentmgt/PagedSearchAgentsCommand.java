/*
 * Carries a paged, sortable agent search to the nested Executive and brings the results back.
 * Constructors and setters fill in the filter, scope, base, limit, start offset and sort settings.
 * isReadyToCallExecute gates execution, and performExecute hands the whole command to Executive,
 * which writes agentDTOs and total straight into its fields. copyResult then copies those two
 * fields from the executed instance onto this one. The total field is both an input and an output:
 * it is recounted only when it is zero or firstResult is 0, so later pages reuse the count from
 * the first.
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
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public final class PagedSearchAgentsCommand extends TargetableCommand
{
  private static final long serialVersionUID = 1479401787432531627L;

  private Filter filter = Filter.empty();
  /**
   * Zero is the default and is accepted by isReadyToCallExecute; the value goes unchanged to
   * searchAgents.
   */
  private int limit = 0;
  private ListAgentDTO[] agentDTOs;
  private String searchScope;
  private String searchBase;
  private int firstResult = 0;
  /**
   * A nonzero total with firstResult above 0 makes Executive skip the count query and reuse this
   * value.
   */
  private int total = 0;
  /**
   * The empty default passes the sort-order check, and so does null, because trimToEmpty turns
   * null into "".
   */
  private String sortOrder = "";
  /**
   * Null is left alone by the readiness check and passed to searchAgents as is.
   */
  private String sortFieldName = null;

  public PagedSearchAgentsCommand()
  {
  }

  public PagedSearchAgentsCommand(Filter filter, String searchScope, String searchBase, int limit)
  {
    setFilter(filter);
    setSearchScope(searchScope);
    setSearchBase(searchBase);
    setLimit(limit);
    // Starting at offset 0 means executing this command always recounts total.
    setFirstResult(0);
  }

  public PagedSearchAgentsCommand(Filter filter, String searchScope, String searchBase, int limit, int firstResult)
  {
    setFilter(filter);
    setSearchScope(searchScope);
    setSearchBase(searchBase);
    setLimit(limit);
    setFirstResult(firstResult);
  }

  /**
   * Sort values are stored unchecked here; they are normalised or rejected only in
   * isReadyToCallExecute.
   */
  public PagedSearchAgentsCommand(Filter filter, String searchScope, String searchBase, int limit, int firstResult, String sortFieldName, String sortOrder)
  {
    setFilter(filter);
    setSearchScope(searchScope);
    setSearchBase(searchBase);
    setLimit(limit);
    setFirstResult(firstResult);
    setSortFieldName(sortFieldName);
    setSortOrder(sortOrder);
  }

  protected byte getCmdCategory()
  {
    return (byte) 0x42;
  }

  protected byte getTxOption()
  {
    return 0;
  }

  /**
   * Has a side effect: an unrecognised sort field is overwritten before the other checks. For
   * example "host.ip" becomes "host.name", while "HOST.NAME" matches case-insensitively and is
   * kept with its original casing.
   */
  protected boolean isReadyToCallExecute()
  {
      if (sortFieldName != null && !validateSortFieldName(sortFieldName))
      {
          sortFieldName = "host.name";
      }

      // Accepts only a blank order or "desc" in any case, after trimming; " DESC " passes, while
      // "asc" makes the command not ready.
      if (!StringUtils.trimToEmpty(sortOrder).equalsIgnoreCase("") &&
              !StringUtils.trimToEmpty(sortOrder).equalsIgnoreCase("desc"))
      {
          return false;
      }
      
      // A limit of 0 and a firstResult of 0 both count as valid.
      return (filter != null) && (limit >= 0) && (firstResult >= 0);
  }

  /**
   * Null counts as valid; any other value must match one of six column names, ignoring case.
   */
  private boolean validateSortFieldName(String sortFieldName) {

      if (sortFieldName == null)
      {
          return true;
      }
      
      String[]  sortableColumns = { "host.name", "host.primaryIpAddress",
                                    "clientType", "enabled",
                                    "notes", "securityDomainId" };

      for (String sortableColumn : sortableColumns)
      {
          if (sortableColumn.equalsIgnoreCase(sortFieldName))
          {
              return true;
          }
      }

      return false;
  }

  /**
   * Execute the search.
   * 
   * @throws com.rsa.command.exception.InsufficientPrivilegeException
   * @throws com.rsa.command.exception.DataNotFoundException
   * @throws com.rsa.command.exception.InvalidArgumentException
   */
  protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
                                         InvalidArgumentException
  {
    // Executive reads the request fields and writes agentDTOs and total directly on this instance.
    Executive.execute(this);
  }

  /**
   * The cast assumes the executed command is the same type; only the result fields are copied, so
   * this instance keeps its own request fields.
   */
  protected void copyResult(TargetableCommand inCommand)
  {
    PagedSearchAgentsCommand outCommand = (PagedSearchAgentsCommand) inCommand;
    this.agentDTOs = outCommand.agentDTOs;
    this.total = outCommand.total;
  }

  public void setAgents(ListAgentDTO[] agentDTOs){
    this.agentDTOs = agentDTOs;
  }

  public ListAgentDTO[] getAgents() {
    return agentDTOs;
  }

  /**
   * Leaves total, searchScope and searchBase untouched; sortOrder becomes null, which still passes
   * the sort-order check.
   */
  public void reset()
    {
        filter = Filter.empty();
        limit = 0;
        agentDTOs = null;
        firstResult = 0;
        sortFieldName = null;
        sortOrder = null;
    }

  public void setFilter(Filter filter)
  {
    this.filter = filter;
  }

  public Filter getFilter()
  {
    return filter;
  }

  /**
   * This method sets the limit on the maximum number of agents you wants the repository to build 
   * (and return in the command).
   * @param limit
   */
  public void setLimit(int limit)
  {
    this.limit = limit;
  }

  /**
   * The limit is the maximum number of agents you want the repository to build 
   * (and return in the command).
   */
  public int getLimit()
  {
    return limit;
  }

  public void setSearchScope(String searchScope)
  {
    this.searchScope = searchScope;
  }

  public String getSearchScope()
  {
    return this.searchScope;
  }

  public void setSearchBase(String searchBase)
  {
    this.searchBase = searchBase;
  }

  public String getSearchBase()
  {
    return this.searchBase;
  }

  public void setFirstResult(int firstResult)
  {
	this.firstResult = firstResult;
  }

  /**
   * Starting point for retrieving subrange of agents resulting from search.
   */
  public int getFirstResult()
  {
	return firstResult;
  }

  /**
   * Get the sort order
   */
  public String getSortOrder() {
    return this.sortOrder;
  }

  /**
   * Set the sort order.
   * @param sortOrder
   */
  public void setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
  }

  /**
   * Get the sort fieldname
   */
  public String getSortFieldName() {
    return sortFieldName;
  }

  /**
   * Set the sort fieldname.
   * @param sortFieldName
   */
  public void setSortFieldName(String sortFieldName) {
    this.sortFieldName = sortFieldName;
  }

  public int getTotal(){
	return this.total;
  }

  public void setTotal(int total){
    this.total = total;
  }

    /**
     * Holds the search logic as static methods that operate on the command passed in.
     */
    private static final class Executive {
        /**
         * Built once at class load; index 0 is passed into InvalidArgumentException, indices 1 and
         * 2 are bean names, and indices 3 and 4 are fallback domain names.
         */
        private static final String[] strings = new String[]{
                decrypt(toXorChars(""))
                , decrypt(toXorChars(""))
                , decrypt(toXorChars(""))
                , decrypt(toXorChars(""))
                , decrypt(toXorChars(""))

        };

        protected Executive() {
        }

        public static void execute(
                final PagedSearchAgentsCommand region)
                throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
            try {
                AgentLocator agentLocator = (AgentLocator) ComponentUtils.getBean(strings[2]);
                // Recount when no total is known yet or when the first page is requested
                if (region.total == 0 || region.firstResult == 0) {
                    // For example, firstResult 50 with a stored total of 120 skips this call,
                    // while firstResult 50 with total 0 recounts.
                    region.total = agentLocator.count(region.filter, region.getSearchBase(),
                            region.getSearchScope(), null);
                    // With nothing to return, the method leaves an empty array rather than null
                    // and skips both the search and the domain lookups.
                    if (region.total == 0) {
                        region.agentDTOs = new ListAgentDTO[0];
                        return;
                    }
                }
                // The sort values passed here are the ones isReadyToCallExecute may already have
                // rewritten.
                Agent[] agents = agentLocator.searchAgents(region.getFilter(),
                        region.getSearchBase(), region.getSearchScope(), region.getLimit(),
                        region.firstResult, region.sortFieldName,
                        region.sortOrder);
                region.agentDTOs = new ListAgentDTO[agents.length];
                SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration)
                        ComponentUtils.getBean(strings[1]);
                // Each agent is converted and then given its domain name, which means one domain
                // lookup per agent.
                for (int i = 0; i < agents.length; i++) {
                    region.agentDTOs[i] = Converter.convertToListAgentDTO(agents[i]);
                    region.agentDTOs[i].setSecurityDomainName(lookupSecurityDomainName(securityDomainAdministration, agents[i].getSecurityDomainId()));
                }
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e.getMessage(), strings[0], null);
            }
        }

        private static String lookupSecurityDomainName(SecurityDomainAdministration securityDomainAdmin,
                                                       GUID securityDomainId)
                throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException {
            // strings[3] is the result when the id is null and strings[4] when the domain is not
            // found; any other exception propagates to execute's catch blocks.
            String sdName = new String(strings[3]);
            try {
                if (securityDomainId != null) {
                    sdName = securityDomainAdmin.getSecurityDomainName(securityDomainId);
                }
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                sdName = strings[4];
            }

            return sdName;
        }

        /**
         * Arrays of two or more chars are returned unchanged; a single char is XORed with 'w'
         * first.
         */
        private static char[] toXorChars(String str) {
            final char[] chars = str.toCharArray();
            if (chars.length < 2) {
                int n = 0;
                chars[n] = (char) ((int) chars[n] ^ 'w');

            }
            return chars;
        }

        /**
         * Each char is XORed in place with a key taken from a five-value cycle by index mod 5; for
         * example, index 7 gives 7 % 5 = 2 and uses 15. The result is interned.
         */
        private static String decrypt(char[] chars) {
            final int s = chars.length;
            for (int u = 0; u < s; u++) {
                int y;
                switch (u % 5) {
                    case 0:
                        y = 63;
                        break;
                    case 1:
                        y = 49;
                        break;
                    case 2:
                        y = 15;
                        break;
                    case 3:
                        y = 9;
                        break;
                    default:
                        y = 119;
                        break;
                }
                chars[u] = (char) (y ^ chars[u]);
            }
            return new String(chars).intern();
        }
    }
}
