package com.rsa.ims.admin.handler.request;

import com.rsa.common.search.Filter;
import com.rsa.ims.admin.handler.ActionRequest;

import java.util.List;

/**
 * Request for a search that is more powerful than one that can be expressed with {@code HasDomainObjectGuids}.
 */
public class SearchRequest implements ActionRequest {

	/**
	 * The filter to apply.
	 */
	private final Filter filter;
	/**
	 * Fields to include.
	 */
	private final List<String> attributeMask;
	/**
	 * How many of the first matching objects to return
	 */
	private final int limit;

	/**
	 * Constructor.
	 *
	 * @param filter the filter to apply.
	 * @param attributeMask a list of the attributes to include
	 * @param limit how many of the first matching objects to return
	 */
	public SearchRequest(Filter filter, List<String> attributeMask, int limit) {
		// The filter and attribute list are stored as given, not copied, so the creator can still
		// change the list after construction.
		this.filter = filter;
		this.attributeMask = attributeMask;
		// No range check is made here; a zero or negative limit is passed on unchanged to whatever
		// handler reads it.
		this.limit = limit;

	}

	public final Filter getFilter() {
		return filter;
	}

	public final List<String> getAttributeMask() {
		return attributeMask;
	}

	public final int getLimit() {
		return limit;
	}
}
