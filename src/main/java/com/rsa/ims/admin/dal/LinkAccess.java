/*
 * Declares bulk operations on Link records: create takes a whole collection and returns GUIDs,
 * read runs a SearchRequest, and update and delete choose their targets with a Filter.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.handler.request.SearchRequest;

import java.util.Collection;

public interface LinkAccess
{
	public Collection<GUID> create(Collection<Link> links) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;
	public Collection<Link> read(SearchRequest request) throws DataNotFoundException, UnexpectedDataStoreException;
	/**
	 * Targets come from a Filter rather than GUIDs, and one Modification collection is applied
	 * with them.
	 */
	public int update(Filter linkFilter, Collection<Modification> modifications) throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException;
	public int delete(Filter linkFilterInput) throws DataNotFoundException, UnexpectedDataStoreException;
}
