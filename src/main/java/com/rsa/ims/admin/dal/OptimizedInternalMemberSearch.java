package com.rsa.ims.admin.dal;

import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * a generic interface to various ways to perform recursive search for certain type of data
 */
public interface OptimizedInternalMemberSearch
{
	/**
	 * Returns group data found under the parent that also match the context filter.
	 */
	public ArrayList<GroupDataAccessDTO> search(IMSGUID parent, Filter filterForContext)  throws SQLException;
	/**
	 * This operation is an optimization to search for all group members (recursivetly) fo an internal group who are actually users.
	 * The input is the group guid, and parent identity source and output is collection of user objects.
	 * @param parentIdSource - only users with same identity source are returned
	 */
	public LinkedList<PrincipalDataKeysDTO> searchMemberUsersInInternalGroup(IMSGUID group, IMSGUID parentIdSource) throws SQLException;
}
