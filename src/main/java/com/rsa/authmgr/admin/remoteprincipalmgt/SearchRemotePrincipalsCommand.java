package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.admin.remoteprincipalmgt.converter.Converter;
import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

/**
 * Search the remote principals that match the filter.
 */
public final class SearchRemotePrincipalsCommand extends TargetableCommand
{
	private static final long serialVersionUID = 933349401943978718L;

	private RemotePrincipalDTO[] remotePrincipalDTOs;
	private Filter filter = Filter.empty();
	private int limit = 0; 

	private String searchScope;
	private String searchBase;
	
	/**
	 * Constructor.
	 */
	public SearchRemotePrincipalsCommand()
	{
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param filter the filter
	 * @param limit  number of entries to return
	 */
    public SearchRemotePrincipalsCommand(Filter filter, int limit)
    {
    	super();
    	setFilter(filter);
    	setLimit(limit);    	
    }
	
	/**
	 * {@inheritDoc}
	 */
	protected byte getCmdCategory()
	{
		return 66;
	}

	/**
	 * {@inheritDoc}
	 */
	protected byte getTxOption()
	{
		return 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean isReadyToCallExecute()
	{
		if (this.filter != null && this.limit >= 0)
			return true;
		else
			return false;
	}
    
    /**
     * {@inheritDoc}
     */
    protected void performExecute() 
    	throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException 
    {
		Executive.execute(this);
    }

	/**
	 * Copy result from another instance.
	 * 
	 * @param command The command to copy from.
	 */
	protected void copyResult(TargetableCommand command)
	{
		this.remotePrincipalDTOs = ((SearchRemotePrincipalsCommand)command).remotePrincipalDTOs;
	}
	
	/**
	 * Sets the remote principals held as the search result. 
	 * 
	 * @param remotePrincipalDTOs the principal objects of the result.
     * @exclude
	 */
	public void setRemotePrincipals(RemotePrincipalDTO[] remotePrincipalDTOs)
	{
		this.remotePrincipalDTOs = remotePrincipalDTOs;
	}
	
	/**
	 * Returns an array of remote principals found, or <code>null</code> if the command has not been executed.
	 * 
	 * @return An array of remote principals found.
	 */
	public RemotePrincipalDTO[] getRemotePrincipals()
	{
		return remotePrincipalDTOs;
	}
	
	/**
	 * Resets the command for a new ready-call-execute cycle.
	 */
	public void reset()
	{
		this.filter = Filter.empty();
		this.limit = 0;
		this.remotePrincipalDTOs = null;
		this.searchBase = null; 
		this.searchScope = null;
	}
	
	/**
	 * Set a filter for this search. Required.
	 * 
	 * @param filter Filter to use for this search.
	 */
    public void setFilter(Filter filter)
    {
		this.filter = filter;
    }
	
	/**
	 * Get a filter currently set to be used for this search.
	 * 
	 * @return Filter to be used for this search.
	 */
    public Filter getFilter()
    {
		return (this.filter);    	
    }
	
	/**
	 * Set a limit for this search. Required.
	 * 
	 * @param limit Maximum number of entries expected in a search result.
	 */
    public void setLimit(int limit)
    {
    	this.limit = limit;
    }
	
	/**
	 * Get a limit currently set to be used for this search.
	 * 
	 * @return Maximum number of entries expected in a search result.
	 */
    public int getLimit()
    {
    	return (this.limit);
    }
    
    /**
     * Specify the search scope of the underlying identity source.
     * 
     * @param scope the search scope
     */
    public void setSearchScope(String scope)
    {
    	this.searchScope = scope; 
    }
    
    /**
     * Get the current search scope that specified, or <code>null</code>.
     * @return the search scope
     */
    public String getSearchScope()
    {
    	return this.searchScope; 
    }
    
    /**
     * Specify the search base of the underlying identity source.
     *  
     * @param base the search base
     */
    public void setSearchBase(String base)
    {
    	this.searchBase = base; 
    }
    
    /**
     * Get the current search base that specified, or <code>null</code>.
     * @return the search base
     */
    public String getSearchBase()
    {
    	return this.searchBase;
    }
	
	private static final class Executive
	{	
		private static final String[] strings = {
				unmask(toKeyChars("")),
				unmask(toKeyChars(""))
				};

		protected Executive()
		{
		}

		public static void execute(SearchRemotePrincipalsCommand arg)
				throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
		{
			try {
				RemotePrincipalAdministration rpAdmin = (RemotePrincipalAdministration) ComponentUtils.getBean(strings[1]);
				RemotePrincipal[] returned = rpAdmin.search(arg.getFilter(), arg.getSearchBase(),
						arg.getSearchScope(), arg.getLimit());
				arg.remotePrincipalDTOs = new RemotePrincipalDTO[returned.length];

				for (int i = 0; i < returned.length; i++) {
					arg.remotePrincipalDTOs[i] = Converter.convertDalDTO2CmdDTO(returned[i]);
				}
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.DataNotFoundException dnf) {
				throw new DataNotFoundException(dnf);
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new InvalidArgumentException(iae.getMessage(), strings[0], null);
			}
		}

		// First step of decoding the stored strings: masks a single-character value.
		private static char[] toKeyChars(String s)
		{
			char[] cs = s.toCharArray();
			if (cs.length < 2) {
				cs[0] ^= 0x4f;
			}
			return cs;
		}

		// Second step of decoding the stored strings: XOR with a repeating five-value key.
		private static String unmask(char[] cs)
		{
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 111;
						break;
					case 1:
						key = 40;
						break;
					case 2:
						key = 49;
						break;
					case 3:
						key = 80;
						break;
					default:
						key = 79;
						break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			return new String(cs).intern();
		}
	}
}
