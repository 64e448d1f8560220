/*
 * Declares the search entry points for agent instances: three search overloads that take a filter
 * and a result cap, two of which add a scope and sort field and one of which adds a starting
 * offset, plus a per-site instance count.
 */
package com.rsa.authmgr.internal.admin.agentinstancemgt;

import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.search.Filter;

/**
 * This is the facade for search agent details.
 */
public interface AgentInstanceAdministration {

	/**
	 * Public constant string that names this interface's bean.
	 */
	public static final String BEAN_NAME = "AgentInstanceAdministration";

	public com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance[] search(Filter filter, int maxResults)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			com.rsa.common.InvalidArgumentException;

	public com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance[] search(Filter filter, String scope,
			String sortField, int maxResults) throws InsufficientPrivilegeException,
			com.rsa.common.InvalidArgumentException;

	/**
	 * firstResult adds a starting offset, so callers can page through results together with
	 * maxResults.
	 */
	public com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance[] search(Filter filter, String scope,
			String sortField, int maxResults, int firstResult)
			throws InsufficientPrivilegeException,
			com.rsa.common.InvalidArgumentException;

	/**
	 * Takes a site GUID and returns a count; unlike the search methods it declares no checked
	 * exceptions.
	 */
	public int retrieveInstanceCount(GUID siteGuid);

}
