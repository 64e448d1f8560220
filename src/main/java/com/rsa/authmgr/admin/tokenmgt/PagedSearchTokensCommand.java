/*
 * Runs a paged, sortable token search as a command object. Callers set a filter, search base and
 * scope, page start, limit and sort options, then execute, and read the converted tokens and total
 * match count back from the same object. isReadyToCallExecute checks and normalises the sort
 * settings before the nested Executive runs the search through a TokenAdministration bean obtained
 * from ComponentUtils. Executive narrows the filter by whether tokens carry the attribute named in
 * strings[2], counts matches when needed, fetches the page and converts each Token to a
 * ListTokenDTO. copyResult carries the array and total from a command run elsewhere back onto this
 * instance.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenOutofBandReplicationException;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public final class PagedSearchTokensCommand extends TargetableCommand {

    static final long serialVersionUID = 7877465944166889565L;
    /**
     * Result of the last run: null until a run sets it, and an empty array when the count finds no
     * matches.
     */
    private ListTokenDTO[] tokenDTOs = null;
    private Filter filter = Filter.empty();
    private int limit = 0;
    private boolean isAssigned = false;
    private String searchBase = null;
    private String searchScope = null;
    private int firstResult = 0;
    /**
     * Match count from the last counting run; kept between pages so that a page with firstResult
     * above zero can skip recounting.
     */
    private int total = 0;
    /**
     * Only an empty value or "desc" (any case, surrounding blanks ignored) passes
     * isReadyToCallExecute.
     */
    private String sortOrder = "";
    private String sortFieldName = null;
    /**
     * When true, Executive matches tokens whether or not the strings[2] attribute is set, and
     * isAssigned is ignored.
     */
    private boolean retrieveAll = false;

    /**
     * Default Constructor
     */
    public PagedSearchTokensCommand() {
    }

    /**
     * Constructors only store values through the setters; nothing is checked until
     * isReadyToCallExecute.
     */
    public PagedSearchTokensCommand(Filter filter, int limit) {
        this.setFilter(filter);
        this.setLimit(limit);
    }

    public PagedSearchTokensCommand(Filter filter, String searchBase, String searchScope, int limit) {
        this.setFilter(filter);
        this.setLimit(limit);
        this.setSearchBase(searchBase);
        this.setSearchScope(searchScope);
    }

    public PagedSearchTokensCommand(Filter filter, String searchBase, String searchScope, int limit, boolean isAssigned) {
        this.setFilter(filter);
        this.setLimit(limit);
        this.setAssigned(isAssigned);
        this.setSearchBase(searchBase);
        this.setSearchScope(searchScope);
    }

    public PagedSearchTokensCommand(Filter filter, int limit, boolean isAssigned) {
        this.setFilter(filter);
        this.setLimit(limit);
        this.setAssigned(isAssigned);
    }

    public PagedSearchTokensCommand(Filter filter, String searchBase, String searchScope, int limit, int firstResult,
            boolean isAssigned) {
        this.setFilter(filter);
        this.setLimit(limit);
        this.setFirstResult(firstResult);
        this.setAssigned(isAssigned);
        this.setSearchBase(searchBase);
        this.setSearchScope(searchScope);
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
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException, CommandException, SystemException {
        // Clearing first means getListSecurIDTokens does not return an earlier run's array while
        // this run is in progress, or if it stops before new results are set.
        this.tokenDTOs = null;
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException, CommandException, SystemException {
        this.tokenDTOs = null;
        super.execute(cmdTarget);

    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException {
        // Delegates to the nested class, which reads and writes this command's fields directly.
        Executive.execute(this);
    }

    @Override
    protected void copyResult(TargetableCommand sourceCmd) {
        PagedSearchTokensCommand srcCmd = (PagedSearchTokensCommand) sourceCmd;
        // Only the results, the DTO array and the total, are copied; the source's filter and
        // paging settings are not.
        this.tokenDTOs = srcCmd.tokenDTOs;
        this.total = srcCmd.total;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // An unknown sort field is replaced rather than rejected, so "color" becomes
        // "serialNumber"; a null field stays null.
        if (this.sortFieldName != null) {
            if (!this.validateSortFieldName(this.sortFieldName)) {
                this.sortFieldName = "serialNumber";
            }
        }
        // Any other order, such as "asc", returns false before the filter and paging checks run.
        if (StringUtils.trimToEmpty(this.sortOrder).equalsIgnoreCase("")
                || StringUtils.trimToEmpty(this.sortOrder).equalsIgnoreCase("desc")) {
            // Requires a non-null filter and a non-negative limit and firstResult; a limit of 0 is
            // accepted.
            if (this.filter == null || this.limit < 0 || this.firstResult < 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches case-insensitively against a fixed list, so "SERIALNUMBER" passes; null counts as
     * valid.
     */
    private boolean validateSortFieldName(String sortFieldName) {
        if (sortFieldName == null) {
            return true;
        }
        String[] sortFieldNameArray = { "enabled", "ctkipCapable", "assignedBy", "tokenShutdownDate", "importedBy",
                "importedOn", "lastExportedBy", "tokenRuntime.lastLoginDate", "lastUpdatedBy",
                "lastUpdatedOn", "tokenLost", "lastUpdatedBy", "lastUpdatedOn",
                "principalId", "replacedByToken", "pinType", "tokenType",
                "softTokenDeviceTypeId",
                "softidDeployed", "seedLength",
                "serialNumber", "softTokenDeviceTypeId",
                "replacedByToken", "securityDomainId" };
        for (String validName : sortFieldNameArray) {
            if (validName.equalsIgnoreCase(sortFieldName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // Restores the field initialisers' defaults, including an empty filter rather than null,
        // so a reset command passes isReadyToCallExecute.
        this.filter = Filter.empty();
        this.limit = 0;
        this.tokenDTOs = null;
        this.isAssigned = false;
        this.searchBase = null;
        this.searchScope = null;
        this.firstResult = 0;
        this.total = 0;
        this.sortOrder = "";
        this.sortFieldName = null;
        this.retrieveAll = false;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public ListTokenDTO[] getListSecurIDTokens() {
        return this.tokenDTOs;
    }

    public void setListSecurIDTokens(ListTokenDTO[] tokenDTOList) {
        this.tokenDTOs = tokenDTOList;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public boolean isAssigned() {
        return this.isAssigned;
    }

    public void setAssigned(boolean isAssigned) {
        this.isAssigned = isAssigned;
    }

    public String getSearchBase() {
        return this.searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getSearchScope() {
        return this.searchScope;
    }

    public void setSearchScope(String searchScope) {
        this.searchScope = searchScope;
    }

    public void setFirstResult(int firstResult) {
        this.firstResult = firstResult;
    }

    public int getFirstResult() {
        return this.firstResult;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortFieldName() {
        return this.sortFieldName;
    }

    public void setSortFieldName(String sortField) {
        this.sortFieldName = sortField;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
    
    /**
	 * Get the retrieveAllAgents property.
	 *
	 * @return The value of the property.
	 */
	public boolean isRetrieveAllAgents() {
		return retrieveAll;
	}

	/**
	 * Set the retrieveAllAgents property.
	 *
	 * @param retrieveAllAgents The value of the property.
	 */
	public void setRetrieveAllAgents(boolean retrieveAllAgents) {
		this.retrieveAll = retrieveAllAgents;
	}

	private final static class Executive
    {    	
        /**
         * Four names resolved once when the class loads, each through toXorChars and then
         * decodeString: index 0 names the bean, index 2 the token attribute used in filters, and 1
         * and 3 go into the not-found error.
         */
        private final static String[] strings = { decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")) };

		public static void execute(PagedSearchTokensCommand command) throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException
		{
			/**
	         * Call the admin service to search the tokens
	         */
	        try {
	            // Looks up the admin service by name and casts it; a bean of another type would
	            // raise ClassCastException.
	            Object object = ComponentUtils.getBean(strings[0]);
	            TokenAdministration tokenAdmin = (TokenAdministration) object;
	            // The combined filter is written back to command.filter, so running the same
	            // command again without reset ANDs a further clause onto the previous one.
	            if (command.isRetrieveAllAgents()) {
	                Filter filter = Filter.or(Filter.equal(strings[2], (String) null), Filter.present(strings[2]));
	                command.filter = Filter.and(command.filter, filter);
	            } else if (command.isAssigned) {
	                command.filter = Filter.and(command.filter, Filter.present(strings[2]));
	            } else {
	                command.filter = Filter.and(command.filter, Filter.equal(strings[2], (String) null));
	            }
	            // The total is counted again unless a later page of an already counted search is requested
	            if (command.total == 0 || command.firstResult == 0) {
	                // Example: a first page with firstResult 0 counts 45 matches; the next call,
	                // with firstResult 20 and total still 45, skips this. A fresh command asking
	                // for firstResult 20 has total 0 and counts.
	                command.total = tokenAdmin.count(command.filter, command.searchBase, command.searchScope);
	                if (command.total == 0) {
	                    // No matches gives an empty array, and the search call is skipped.
	                    command.tokenDTOs = new ListTokenDTO[0];
	                    return;
	                }
	            }
	            // Limit, page start, sort field and order pass straight through; the sort field
	            // may be null.
	            Token[] tokens = tokenAdmin.searchToken(command.filter, command.searchBase, command.searchScope, command.limit,
	                    command.firstResult, command.sortFieldName, command.sortOrder);
	            // Sized to what the search returned, which may be fewer than limit.
	            command.tokenDTOs = new ListTokenDTO[tokens.length];

	            int i = 0;
	            // Converts the Token at each index into the same slot until the array is full.
	            while (true)
	            {
	            	if (i >= command.tokenDTOs.length) {
	            		break;
	            	}
	                command.tokenDTOs[i] = Converter.convertToListTokenDTO(tokens[i]);
	                i++;
	            }
	        } catch (com.rsa.common.InvalidArgumentException ia) {
	            // Rewrapped as the command-layer exception of the same name.
	            throw new InvalidArgumentException(ia);
	        } catch (TokenOutofBandReplicationException tobre) {
	        	// A replication-state error reaches the caller as data not found, built from names
	        	// 1 and 3 with no extra argument.
	        	throw new DataNotFoundException(new com.rsa.common.DataNotFoundException(strings[1], strings[3], (Object) null));
			} catch (SystemException se) {
	            // System errors propagate unchanged.
	            throw se;
	        }
		}

		/**
		 * A string of two or more characters comes back unchanged as a char array; for shorter
		 * input the first character is XORed with a fixed mask.
		 */
		private static char[] toXorChars(String clearString) {
			char[] chars = clearString.toCharArray();
			if (chars.length < 2) {
		    	chars[0] = (char)(chars[0] ^ 0x72);
		    }
			return chars;
		}

		/**
		 * XORs each character in place with one of five fixed keys chosen by its index modulo 5,
		 * so the keys repeat every five characters; the array passed in is modified, and the
		 * resulting string is interned.
		 */
		private static String decodeString(char[] encodedChars) {
			for (int i = 0, len = encodedChars.length; i < len; i++) {
				switch (i % 5) {
				case 0:
					encodedChars[i] = (char)(encodedChars[i]^81);
				    break;
				case 1:
					encodedChars[i] = (char)(encodedChars[i]^58);
					break;
				case 2:
					encodedChars[i] = (char)(encodedChars[i]^64);
					break;
				case 3:
					encodedChars[i] = (char)(encodedChars[i]^34);
					break;
				default:
					encodedChars[i] = (char)(encodedChars[i]^114);
				}
			}
			return new String(encodedChars).intern();
		}
	 }
}
