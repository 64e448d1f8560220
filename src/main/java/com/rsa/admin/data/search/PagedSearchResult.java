/*
 * Carries one page of search output: the inherited paging state plus the page's objects, their
 * GUIDs as strings, a page size and a separate array of visible GUIDs.
 */
package com.rsa.admin.data.search;

import com.rsa.common.GUID;

import java.io.Serializable;

public class PagedSearchResult extends BasePagedSearchCriteria implements Serializable {

	private static final long serialVersionUID = 348164546333245033L;
	private String[] objectGUIDs;
	private Object[] pagedObjects;
	/**
	 * Independent of any request's pageSize; nothing in this class copies one into the other.
	 */
	private int pageSize = 25;
	private GUID[] visibleGUIDs = null;

	public PagedSearchResult(int total, String[] objectGUID, Object[] objects) {
		super.setTotal(total);
		this.objectGUIDs = objectGUID;
	}

	/**
	 * Leaves every field at its default: total 0, arrays null and pageSize 25.
	 */
	public PagedSearchResult() {
	}

	/**
	 * @return the paged objects
	 */
	public Object[] getPagedResult() {
		// Returns the array last passed to setPagedResult, the same reference, or null if none was
		// set.
		return pagedObjects;
	}

	public void setPagedResult(Object[] pagedResult) {
		this.pagedObjects = pagedResult;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String[] getObjectGUIDs() {
		return objectGUIDs;
	}

	public void setObjectGUIDs(String[] objectGUIDs) {
		this.objectGUIDs = objectGUIDs;
	}

	public GUID[] getVisibleGUIDs() {
		return visibleGUIDs;
	}

	public void setVisibleGUIDs(GUID[] visibleGUIDs) {
		this.visibleGUIDs = visibleGUIDs;
	}
}
