/*
 * Holds the paging state that search requests and results share: an opaque cookie, a total, page
 * number and cursor, flags for more pages, LDAP search and direction, a sort order and two GUID
 * arrays. Each accessor reads or writes one field with no checks and no derived values, so callers
 * must keep the fields consistent. PagedSearchRequest and PagedSearchResult extend it with their
 * own fields.
 */
package com.rsa.admin.data.search;

import com.rsa.common.GUID;

import java.io.Serializable;

public class BasePagedSearchCriteria implements Serializable {
	private static final long serialVersionUID = -5793093121780658187L;
	/**
	 * Arrays here are stored and returned by reference, so changing an array after setCookie
	 * changes this object too.
	 */
	private byte[] cookie;
	private int total;
	private GUID[] processedObjectGUIDs;
	private int pageNumber;
	private int pageCursor;
	private boolean hasMore = false;
	private boolean ldapSearch = false;
	/**
	 * Starts as "asc"; setOrderBy takes any string, null included, without checking it.
	 */
	private String orderBy = "asc";
	/**
	 * Kept apart from processedObjectGUIDs; no accessor touches both arrays.
	 */
	private GUID[] guids = null;
	
	/**
	 * Starts true, while hasMore and ldapSearch start false.
	 */
	private boolean forward = true;
	
	
	/**
	 * @return the cookie
	 */
	public byte[] getCookie() {
		return cookie;
	}

	/**
	 * @param cookie
	 *         the cookie to set
	 */
	public void setCookie(byte[] cookie) {
		this.cookie = cookie;
	}

	/**
	 * @return the processedObjectGUIDs
	 */
	public GUID[] getProcessedObjectGUIDs() {
		return processedObjectGUIDs;
	}

	/**
	 * @param processedObjectGUIDs
	 *         the processedObjectGUIDs to set
	 */
	public void setProcessedObjectGUIDs(GUID[] processedObjectGUIDs) {
		this.processedObjectGUIDs = processedObjectGUIDs;
	}

	public String getOrderBy() {
		return orderBy;
	}

	
	public int getTotal() {
		return total;
	}

	
	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	
	public void setTotal(int total) {
		this.total = total;
	}

	
	public int getPageNumber() {
		return pageNumber;
	}

	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	
	public int getPageCursor() {
		return pageCursor;
	}

	
	public void setPageCursor(int pageCursor) {
		this.pageCursor = pageCursor;
	}

	
	public boolean isHasMore() {
		return hasMore;
	}

	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	
	public boolean isLdapSearch() {
		return ldapSearch;
	}

	
	public void setLdapSearch(boolean ldapSearch) {
		this.ldapSearch = ldapSearch;
	}


	public GUID[] getGuids() {
		return guids;
	}


	public void setGuids(GUID[] guids) {
		this.guids = guids;
	}
	
	

}
