package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to perform a search for identity sources based on 
 * parameters.
 * <p>
 * To use this command, create an instance, set the properties to query on
 * then execute.
 * 
 * After calling {@link #execute()}, the identitySources array should be retrieved.
 */
public class SearchIdentitySourcesCommand 
	extends TargetableCommand {

	/**
	 * For Serializable classes.
	 */
	private static final long serialVersionUID = -724494901666132270L;

	/** Max number of identity sources to return */
	private int limit = 0;
	
	/** The filter to query identitysource attributes */
	private Filter filter = Filter.empty();
	
	/** The identitySources found matching the specified criteria and scope */
	private IdentitySourceDTO[] identitySources = null;
	
	/** {@inheritDoc} */
	@Override
	protected byte getTxOption() {
		return 1;
	}

	/** {@inheritDoc} */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/** {@inheritDoc} */
	@Override
	public void execute() 
		throws InvalidArgumentException, DataNotFoundException,
		InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	/** {@inheritDoc} */
	@Override
	public void execute(CommandTarget cmdTarget) 
		throws InvalidArgumentException, DataNotFoundException, 
		InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(cmdTarget);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void performExecute() 
		throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException {

		try {
			IdentitySourceAdministration identSrcAdmin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
			// The limit is passed as is; since isReadyToCallExecute does not check it, a zero or
			// negative limit reaches the search.
			IdentitySource[] bizDTOs = 	identSrcAdmin.search(this.filter, this.limit );
	
			// One DTO per identity source in the search's order; if the search returns null this
			// line throws NullPointerException.
			this.identitySources = new IdentitySourceDTO[bizDTOs.length];
			for (int i = 0; i < bizDTOs.length; i++) {
				IdentitySourceDTO identitySource = Converter.convert(bizDTOs[i]);
				this.identitySources[i] = identitySource; 
			}
		} catch (com.rsa.common.DataNotFoundException de) {
			throw new DataNotFoundException(de);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		}

	}

	/** {@inheritDoc} */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only the filter is required; unlike the other searches there is no check on the limit.
		return (null != this.filter);
	}

	/** {@inheritDoc} */
	@Override
	protected void copyResult(TargetableCommand tc) {
		SearchIdentitySourcesCommand result = (SearchIdentitySourcesCommand) tc;
		this.identitySources = result.getIdentitySources();
		// The limit is copied back along with the results, so this instance takes the executed
		// copy's limit.
		this.limit = result.getLimit();
	}

	/**
	 * Clears the search criteria and results.
	 */
	public void reset() {
		this.identitySources = null;
		this.limit = 0;
		this.filter = Filter.empty();
	}
	
	/** 
	 * Gets the maximum number of identity sources to return.
	 * @return the number of identity sources to return.
	 */
	public int getLimit() {
		// Unlike the other searches this getter carries no range validator, so a limit below 1 is
		// accepted.
		return this.limit;
	}

	/**
	 * Sets the maximum number identity sources to return.
	 * 
	 * @param lim maximum number of identity sources to return.
	 */
	public void setLimit(int lim) {
		this.limit = lim;
	}
	
	/**
	 * The collection identity sources returned by the query.
	 * 
	 * @return The collection of for the identity sources returned by the query.
	 */
	public IdentitySourceDTO[] getIdentitySources() {
		return identitySources;
	}
	
	/**
	 * The collection of identity sources returned by the query.
	 * 
	 * @param idsrcDTOs The collection of for the identity sources returned by the query.
	 */
	public void setIdentitySources(IdentitySourceDTO[] idsrcDTOs) {
		this.identitySources = idsrcDTOs;
	}
	
	/** 
	 * Gets the filter.
	 * @return the filter.
	 */
	@NullValidator
	public Filter getFilter() {
		return this.filter;
	}
	
	/**
	 * Sets the filter to determine which identity sources will be
	 * included in the result set
	 * 
	 * @param argFilter the filter.
	 */
	public void setFilter(Filter argFilter) {
		this.filter = argFilter;
	}

	
}
