package com.rsa.ims.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.List;
import java.util.Map;

import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * Helper operations for group access.
 */
public interface GroupAccessHelper {

	/**
	 * LDAP filter that ORs four groupType equality tests. The values must match exactly what is
	 * stored on the server.
	 */
	public static final String AD_GROUP_FILTER = "(|(groupType=-2147483640)(groupType=-2147483644)(groupType=-2147483646)(groupType=-2147483643))";

	/**
	 * Utility method to ensure that the group has a compatible objectclass value
	 *
	 * @param identitySource the identity source
	 * @param something the group GUID
	 * @param match the attributes of the group
	 *
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	public void checkGroupObjectClass(IdentitySource identitySource, GUID something, Attributes match)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Perform a search for groups given a set of search parameters.
	 *
	 * @param identitySource the identity source
	 * @param clause search filter
	 * @param objCount result limit
	 * @param list search results list
	 * @param aMap attribute mappings
	 * @param controls populated SearchControls object
	 * @param context the DirContext
	 * @param aHelper name helper
	 *
	 */
	public void performGroupSearch(IdentitySource identitySource, Filter clause, int objCount, List<GroupAccessDTO> list,
			Map<String, String> aMap, SearchControls controls, DirContext context, NameHelper aHelper);

	/**
	 * Many LDAP servers don't follow MEMBEROF backlinks, which means we have to iterate over the
	 * group attributes in old skool fashion and manually inspect for the presence of ourself.
	 *
	 * @param aSource the IdentitySource we're operating on
	 * @param aPerson our parent
	 */
	public void performGroupSearch(IdentitySource aSource, GUID aPerson, GroupAccessDTO obj,
			List<Attribute> requestedAttrs, DirContext ctx) throws DataNotFoundException;

	/**
	 * Searching for groups given a specified GroupDAO.
	 *
	 * @throws DataNotFoundException
	 */
	public GroupAccessDTO lookupGroup(IdentitySource anIdSource, GroupAccessDTO aGroup,
			GroupAccessDTO requestedAttrsDao, List<Attribute> requestedAttrs, Map<String, Object> mappingHash,
			String[] attrNames, DirContext ctx) throws DataNotFoundException;

	/**
	 * Checks to see if an identity group type is valid.
	 */
	public boolean isValidGroupType(String guid);

	/**
	 * Checks to see if an identity group type is valid for searching.
	 */
	public boolean isValidGroupTypeForSearch(String guid);

	/**
	 * Helper method to get group attribute values for a set of specified attributes (eg memberof
	 * queries for group membership without using the memberof attribute on a given LDAP server)
	 */
	public String[] getAttributeValues(IdentitySource aSource, GUID aPerson, String[] searchTags, DirContext ctx);

	/**
	 * Builds the SearchControls used by the group search methods.
	 */
	public SearchControls setupGroupSearchControls(IdentitySource group, int object);
}
