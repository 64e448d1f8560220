/*
 * Describes one paged search to run. On top of the inherited paging state it adds a page size, an
 * offset, a sort field, object GUIDs as strings and the current page's GUIDs. Each constructor
 * sets only the values it takes and leaves the other fields at their defaults, so new
 * PagedSearchRequest(10) has pageSize 25 and offset 10.
 */
package com.rsa.admin.data.search;

import com.rsa.common.GUID;

import java.io.Serializable;

public class PagedSearchRequest extends BasePagedSearchCriteria implements
		Serializable {
	private static final long serialVersionUID = -9210315204466808472L;
	private String[] objectGUIDs;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it without
	 * the accessors.
	 */
	int pageSize = 25;
	private int offset = 0;
	private String sortFieldName;
	private GUID[] currentPageGUID;

	public PagedSearchRequest() {
		super();
	}

	public PagedSearchRequest(int offset) {
		this.offset = offset;
	}

	public PagedSearchRequest(int size, int offset) {
		this.pageSize = size;
		this.offset = offset;
	}

	/**
	 * The total goes through the inherited setter because that field is private to the base class.
	 */
	public PagedSearchRequest(int total, String[] objectGUID, int offset) {
		super.setTotal(total);
		this.objectGUIDs = objectGUID;
		this.offset = offset;
	}

	/**
	 * Offset stays 0 and pageSize stays 25.
	 */
	public PagedSearchRequest(String[] objectGUID) {
		this.objectGUIDs = objectGUID;
	}

	public PagedSearchRequest(String[] objectGUID, int offset) {
		this.objectGUIDs = objectGUID;
		this.offset = offset;
	}

	/**
	 * @return the objectGUID
	 */
	public String[] getObjectGUID() {
		return objectGUIDs;
	}

	public int getOffset() {
		return offset;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getSortFieldName() {
		return sortFieldName;
	}

	public void setObjectGUID(String[] objectGUID) {
		this.objectGUIDs = objectGUID;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSortFieldName(String sortFieldName) {
		this.sortFieldName = sortFieldName;
	}

	/**
	 * Typed GUID, unlike the String array in objectGUIDs.
	 */
	public GUID[] getCurrentPageGUID() {
		return currentPageGUID;
	}

	public void setCurrentPageGUID(GUID[] currentPageGUID) {
		this.currentPageGUID = currentPageGUID;
	}
}
