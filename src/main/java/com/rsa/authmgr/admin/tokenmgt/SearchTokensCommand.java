/*
 * Searches tokens with a filter, search base, scope, first-result offset and limit, and holds the
 * matches as list DTOs. Executive narrows the caller's filter to assigned or unassigned tokens by
 * AND-ing a presence or equals-null test on one attribute, calls the administration bean's search,
 * and converts each Token to a ListTokenDTO in order. Both execute overrides clear the previous
 * result before running, and copyResult carries only the result array back. The command is ready
 * when the filter is non-null and limit and firstResult are non-negative.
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

/**
 * This class represents the command/operation of search on token objects.
 *
 */
public final class SearchTokensCommand extends TargetableCommand
{

    static final long serialVersionUID = 4302729790202446613L;
    
    private final static class Executive {

    	/**
    	 * Built once when Executive loads: index 0 is the attribute used for the assigned test, 1
    	 * and 3 go into the DataNotFoundException, 2 is the bean name.
    	 */
    	private static final String[] encodedStrings = {decodeToString(decodeToChars("")),
                                    					decodeToString(decodeToChars("")),
                                    					decodeToString(decodeToChars("")),
                                    					decodeToString(decodeToChars(""))};    	
    	
    	public static void execute(SearchTokensCommand command) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
    		try {
    			final TokenAdministration tknAdmin = (TokenAdministration)ComponentUtils.getBean(encodedStrings[2]);
				Token tknList[] = null;
				// The narrowed filter is stored back on the command, so running again without
				// reset ANDs the same condition on a second time.
				if(command.isAssigned) {
					command.setFilter(Filter.and(command.getFilter(), Filter.present(encodedStrings[0])));
				} else {
					// Unassigned means the attribute equals null rather than being absent from the
					// filter.
					command.setFilter(Filter.and(command.getFilter(), Filter.equal(encodedStrings[0], (String) null)));
				}
				tknList = 	tknAdmin.searchToken(command.getFilter(), command.getSearchBase(),
								command.getSearchScope(), command.getLimit(), command.getFirstResult());
				// Sized to the result so the loop fills every slot; a search returning three
				// tokens gives a three-element array filled at indexes 0 to 2, and an empty search
				// gives a zero-length array, not null.
				command.setListSecurIDTokens(new ListTokenDTO[tknList.length]);

				for (int i = 0; i < command.getListSecurIDTokens().length; i++)
				{
					ListTokenDTO lTknDTO = Converter.convertToListTokenDTO(tknList[i]);
					command.getListSecurIDTokens()[i] = lTknDTO;
				}
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new InvalidArgumentException(iae);
			} catch (TokenOutofBandReplicationException toobre) {
				// Out-of-band replication is reported as data not found; the original exception is
				// not attached.
				throw new DataNotFoundException(new com.rsa.common.DataNotFoundException(encodedStrings[3], encodedStrings[1], (Object) null));
			} catch (SystemException se) {				
				// SystemException is rethrown unchanged rather than wrapped.
				throw se;
			}
    	}
    	
    	// Helper private methods
    	private static char[] decodeToChars(final String encoded) {
    		// Returns the input's characters; an input shorter than two characters has its first
    		// character XORed with 0x30.
    		char[] chars = encoded.toCharArray();
    		if(chars.length < 2) {
    			chars[0] = (char)(chars[0] ^ 0x30);
    		}
			return chars;
		}
		
		private static String decodeToString(final char[] encodedChars) {
			// Index mod 5 picks the XOR value, e.g. index 5 gives 0 and uses 0x7c; the result is
			// interned.
			for(int i=0, n=encodedChars.length; i<n; i++) {
				switch(i%5) {
				case 0: encodedChars[i] = (char)(encodedChars[i] ^ 0x7c); break;
				case 1: encodedChars[i] = (char)(encodedChars[i] ^ 0x64); break;
	            case 2: encodedChars[i] = (char)(encodedChars[i] ^ 0x52); break;
	            case 3: encodedChars[i] = (char)(encodedChars[i] ^ 0x7c); break;
	            default: encodedChars[i] = (char)(encodedChars[i] ^ 0x30);
				}
			}
			return new String(encodedChars).intern();
		}
    }

	private ListTokenDTO [] tokenDTOs = null;
	/**
	 * Defaults to an empty filter rather than null, so a default-constructed command already
	 * passes the readiness check.
	 */
	private Filter filter = Filter.empty();
	/**
	 * Together with firstResult, passed straight to the search call; 0 is accepted by the
	 * readiness check.
	 */
	private int limit = 0;
	private boolean isAssigned = false;
	private String searchBase = null;
	private String searchScope = null;
	private int firstResult = 0;

	public SearchTokensCommand()
	{
		
	}

	public SearchTokensCommand(Filter filter, int limit)
	{
		this.setFilter(filter);
		this.setLimit(limit);
		}
    
	/**
	 * @param filter
	 * @param searchBase
	 * @param searchScope
	 * @param limit
	 */
    public SearchTokensCommand(Filter filter, String searchBase, String searchScope, int limit)
    {
        this.setFilter(filter);
        this.setLimit(limit);
        this.setSearchBase(searchBase);
        this.setSearchScope(searchScope);        
    }
	
	public SearchTokensCommand(Filter filter, String searchBase, String searchScope, int limit, boolean isAssigned)
	{
		this.setFilter(filter);
		this.setLimit(limit);
		this.setAssigned(isAssigned);
		this.setSearchBase(searchBase);
		this.setSearchScope(searchScope);
	}

	    
	/**
	 * @param filter
	 * @param limit
	 * @param isAssigned
	 */
    public SearchTokensCommand(Filter filter, int limit, boolean isAssigned)
    {
        this.setFilter(filter);
        this.setLimit(limit);
        this.setAssigned(isAssigned);
    }

	public SearchTokensCommand(Filter filter, String searchBase, String searchScope, int limit, int firstResult, boolean isAssigned)
	{
		this.setFilter(filter);
		this.setLimit(limit);
		this.setFirstResult(firstResult);
		this.setAssigned(isAssigned);
		this.setSearchBase(searchBase);
		this.setSearchScope(searchScope);
	}

    
    
	@Override
	protected byte getCmdCategory()
	{
		return 66;
	}

	@Override
	protected byte getTxOption()
	{
		return 0;
	}

	@Override
	public void execute() throws CommandException, SystemException
	{
		// Clearing first means a failed run leaves the result null instead of holding the previous
		// search's array.
		tokenDTOs = null;
        super.execute();
    }

	@Override
	public void execute(CommandTarget target) throws CommandException, SystemException
	{
		tokenDTOs = null;
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
	{
		Executive.execute(this);
	}

	@Override
	protected void copyResult(TargetableCommand cmd)
	{
		// Only the result array reference is copied; filter, limit and the other inputs on this
		// instance are left as they were.
		this.tokenDTOs = ((SearchTokensCommand)cmd).tokenDTOs;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// For example limit -1 fails, while limit 0 with firstResult 0 and the default empty
		// filter succeeds.
		if (this.filter != null && this.limit >= 0 && this.firstResult >= 0){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void reset()
	{
		// Resets to an empty filter rather than null so the command stays ready after reset.
		this.filter = Filter.empty();
		this.limit = 0;
		this.tokenDTOs = null;
		this.isAssigned = false;
		this.searchBase = null;
		this.searchScope = null;
		this.firstResult = 0;
	}

	public int getLimit()
	{
	
		return limit;
			}

	public void setLimit(int i)
	{
	
		limit = i;
	}

	/**
	 * Returns null before any execution, after reset, or after a failed run.
	 */
	public ListTokenDTO[] getListSecurIDTokens()
	{
		return tokenDTOs;
	}

	public void setListSecurIDTokens(ListTokenDTO[] dtos)
	{
		tokenDTOs = dtos;
		}

	public Filter getFilter()
	{
		return this.filter;
	}

	public void setFilter(Filter filter)
	{
		this.filter = filter;
	}

	public boolean isAssigned() { return isAssigned; }

	public void setAssigned(boolean assigned) { isAssigned = assigned; }

	public String getSearchBase() { return searchBase;	}

	public void setSearchBase(String searchBase) {	this.searchBase = searchBase; }

	public String getSearchScope() { return searchScope; }

	public void setSearchScope(String searchScope) { this.searchScope = searchScope; }

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public int getFirstResult() {
		return firstResult;
	}
}
