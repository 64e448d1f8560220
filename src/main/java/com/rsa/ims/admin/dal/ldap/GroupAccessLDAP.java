/*
 * Creates, reads, updates, deletes and searches groups in an LDAP directory through JNDI, and
 * answers membership questions. Behaviour branches on the directory kind the identity source
 * reports: Active Directory, Sun ONE, ADAM or OpenLDAP. Each public operation takes a connection
 * from the identity source, writable for changes and read-only for lookups, works on its
 * DirContext and closes that context when done. Link and unlink are built on updateGroup as one
 * add or remove of the member attribute; on failure they read getDirectMembers to explain the
 * error. Membership queries choose among the mapped memberOf attribute, Active Directory
 * tokenGroups SIDs, ranged member reads and member-attribute searches, with DNs escaped by
 * escapeFilterValue before entering filters.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.admin.data.AttributeDTO;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupAccessHelper;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * UnexpectedDataStoreException is unchecked: linkMembers, getMemberOfGuids and the batch methods
 * throw it without declaring it, so any method here may raise it even where its signature lists
 * only checked exceptions.
 */
public class GroupAccessLDAP extends BaseAccessLDAP implements GroupAccess {
	/**
	 * Compared with the filter builder's capacity in the objectSID batching loops of
	 * getDNsFromGroupSIDs and getMemberGroupsInBatchByTokenGroup.
	 */
	private static final int SID_FILTER_SIZE = 200;
	//********* Dependancies *********
	private GroupAccessHelper groupAccessHelper;

	/**
	 * Lookup group
	 *
	 * @param identitySource
	 * @param group
	 * @return the group data
	 * @throws DataNotFoundException
	 */
	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GUID group) throws DataNotFoundException {
		GroupAccessDTO groupDTO = new GroupAccessDTO();
		List<Attribute> extendedAttrs = new ArrayList<Attribute>();

		// obtain ldap connection to the public interface of identity source
		// get the DirContext of the connection
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();

		// performs the group search and set the groupDTO object with these attributes and values.
		groupAccessHelper.performGroupSearch(identitySource, group, groupDTO, extendedAttrs, ctx);
		// set the guid into the group dto
		groupDTO.setGuid(new DNGUID(group.getId()));

		return groupDTO;
	}

	public GUID addGroup(IdentitySource identitySource, GroupAccessDTO group)
		throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
		// Checked before any attribute is built or connection taken, so a source without a group
		// pool fails without a directory call.
		if (identitySource.getGroupPoolName() == null) { 
			throw new UnexpectedDataStoreException(
			  "identity source group pool name = null");
		}
		BasicAttribute objclassSet = new BasicAttribute("objectclass");
		// The configured objectclass list is split on commas. For example 'top,group' gives one
		// objectclass attribute holding 'top' and 'group'. StringTokenizer does not trim, so 'top,
		// group' yields the value ' group'.
		StringTokenizer st = new StringTokenizer(identitySource.getGroupObjectclass(), ",");
		while (st.hasMoreTokens()) {
			objclassSet.add(st.nextToken());
		}
		// Because ids ignore case, a later put with the same id in other letter case replaces the
		// earlier attribute instead of adding a second one.
		BasicAttributes attrs = new BasicAttributes(true);  // Case ignore
		attrs.put(objclassSet);

		// Both null and the empty string are rejected, and the error is an
		// UnexpectedDataStoreException rather than an InvalidArgumentException.
		if (group.getName() == null || group.getName().equals("")) {
			throw new UnexpectedDataStoreException("Name required for group create");
		}
		// core attributes - name
		attrs.put(identitySource.getGroupMapName(),
			group.getName());
		// An explicit groupType on the DTO wins. Only when it is null or empty does the identity
		// source default apply. Neither is used outside Active Directory, and the helper validates
		// whichever value is chosen before it is stored.
		if (group.getADGroupType() != null && (!group.getADGroupType().equals(""))
				&& identitySource.isAD()) {
			if (!groupAccessHelper.isValidGroupType(group.getADGroupType())) {
				throw new InvalidArgumentException("An invalid group type was specified.",
					"GROUP_TYPE_INVALID_LDAP_ARG");
			}
			attrs.put("groupType", group.getADGroupType());
		} else if (identitySource.isAD() && identitySource.getDefaultADGroupType() != null && (!identitySource.getDefaultADGroupType().equals(""))) {
			if (!groupAccessHelper.isValidGroupType(identitySource.getDefaultADGroupType())) {
				throw new InvalidArgumentException("An invalid default group type is set in the identity source.",
					"GROUP_TYPE_INVALID_LDAP_ARG");
			}
			attrs.put("groupType", identitySource.getDefaultADGroupType());
		}
		// required attributes with same value
		if (identitySource.getGroupRequiredAttribute() != null
			&& identitySource.getGroupRequiredAttributeValue() != null) {
			Object val;
			try {
				// val is the value already stored under the attribute named by the
				// required-attribute value. With samaccountname mapped from cn, that is the cn
				// value just put, which is the group name. It is used only as a parameter of the
				// length error below.
				val = attrs.get(identitySource.getGroupRequiredAttributeValue()).get();
			} catch (NamingException ne) {
				throw new UnexpectedDataStoreException(ne);
			}
			if (identitySource.isAD() && identitySource.getGroupRequiredAttribute().equalsIgnoreCase("samaccountname")
				&& identitySource.getGroupRequiredAttributeValue().equalsIgnoreCase("cn")) {
				// The samaccountname is limited to 20 chars here.
				// Object names cannot contain certain characters: / \ [ ] : ; | = , + * ? < >
				if (group.getName().length() > 20) {
					throw new InvalidArgumentException("samaccountname attribute limited to 20 characters", 
							"GROUP_SAMACCOUNTNAME_LENGTH", new Object[] {val});
				}
				// The pattern matches any name containing one of / \ [ ] : ; | = , + * ? < >. For
				// example 'Sales/East' is rejected and 'Sales-East' passes.
				if (group.getName().matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>].*")) {
					throw new InvalidArgumentException(
							"Group samaccountname attribute cannot contain these chars: /++ [ ] : ; | = , + * ? < >", 
							"GROUP_SAMACCOUNTNAME_BADCHARS", new Object[] {group.getName()});
				}
			}

			// The required attribute always receives the group name itself, whatever attribute the
			// required value names.
			attrs.put(identitySource.getGroupRequiredAttribute(), group.getName());
		}
		// set extended attributes
		Attribute[] extendedAttributes = group.getAttributes();

		// Each extended attribute is filtered value by value. Nulls and empty strings are dropped,
		// and other types are converted by typedValToString. An attribute left with no values is
		// not put at all, so values {'', null} add nothing to the entry.
		if (null != extendedAttributes) {
			for (Attribute attr : extendedAttributes) {
				if (attr.getValues() != null) {
					Object[] vals = attr.getValues();
					BasicAttribute extAttr = new BasicAttribute(attr.getName());
					for (int j = 0; j < vals.length; j++) {
						if (vals[j] != null) {
							if (vals[j] instanceof String) {
								if (!vals[j].equals("")) {
									extAttr.add(vals[j]);
								}
							} else {
								extAttr.add(typedValToString(vals[j]));
							}
						}
					}
					if (extAttr.size() > 0) {
						attrs.put(extAttr);
					}
				}
			}
		}
		// add the static attribute name value map. if there is one
		if (identitySource.getGroupFixedAttribute() != null
			&& identitySource.getGroupFixedAttributeValue() != null) {
			// A fixed attribute is put unless it is groupType. A fixed groupType only replaces a
			// groupType that is already set, so it never adds one on its own. Because ids ignore
			// case, it overwrites an extended or required attribute of the same name.
			if ((!identitySource.getGroupFixedAttribute().equalsIgnoreCase("groupType")) || attrs.get("groupType") != null) {
				attrs.put(identitySource.getGroupFixedAttribute(),
					identitySource.getGroupFixedAttributeValue());
			}
		}
		// The new entry's DN is the RDN attribute set to the escaped name, under the group base
		// DN, e.g. 'cn=Sales,ou=Groups,dc=example,dc=com'. This same string is returned as the
		// GUID, so later calls address the group by it.
		String dnString = identitySource.getGroupMapRDN() + "="
			+ DNHelper.escapeDNAttributeValue(group.getName()) + "," + identitySource.getGroupBaseDN();
		LdapConnection ldapConn = null;
		// A writable connection is required. A read-only source is reported as an invalid argument
		// naming the source, before any entry is built in the directory.
		try {
			ldapConn = getGroupConnection(identitySource, true);
		} catch (ReadOnlyConnectionException e) {
			throw new InvalidArgumentException("Read only identity source.", 
				"READ_ONLY_IDENTITY_SOURCE", new Object[] {identitySource.getName()});
		}
		DirContext ctx = ldapConn.getDirContext();
		DirContext grpCtx = null;
		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(dnString);
			// createSubcontext adds the entry and returns a context for it, which must be closed
			// below. A DN already in use arrives as NameAlreadyBoundException and becomes
			// GROUP_DUPLICATE without an audit entry.
			grpCtx = ctx.createSubcontext(dn, attrs);
		} catch (NameAlreadyBoundException e) {
			throw new DuplicateDataException("duplicate group", "GROUP_DUPLICATE");
		} catch (OperationNotSupportedException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_GROUP, Result.FAIL,
			ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getName());
			// After auditing, an unsupported-operation failure on Active Directory is reported as
			// an invalid argument that points to directory restrictions. Elsewhere it is an
			// unexpected store error.
			if (identitySource.isAD()) {
				throw new InvalidArgumentException("An error occured on group add. " + 
					"Please consult Windows Active Directory documentation for restrictions on this operation.",
					"GROUP_AD_CREATE_ERROR");
			}
			throw new UnexpectedDataStoreException(e);
		} catch (NamingException ne) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_GROUP, Result.FAIL,
			ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), group.getName());
			throw new UnexpectedDataStoreException(ne);
		} finally {
			// The subcontext is closed before the parent context. A failure while closing it is
			// only audited, so the original result or exception still stands.
			try {
				if (grpCtx != null) {
					grpCtx.close();
				}
			} catch (NamingException ne) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne);
			}
			getAccessUtils().closeContext(ctx);
		}
		return new DNGUID(dnString);
	}

	public void updateGroup(IdentitySource identitySource, GUID group, Modification[] mods, 
		long lastUpdatedOn)
		throws UnexpectedDataStoreException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException,
		DuplicateDataException {
		// Records whether any modification touches groupType, so a later Active Directory
		// rejection is reported as GROUP_AD_UPDATE_ERROR instead of an unexpected store error.
		boolean groupTypeUpdated = false;
		// An empty modification array is rejected before a connection is taken.
		if (mods.length == 0) {
			throw new InvalidArgumentException("group update requires at" + " least one modification",
				"GROUP_UPDATE_EMPTY_MODIFICATION_SET");
		}
		// Sized for the worst case. count tracks the slots actually filled, and Arrays.copyOf
		// trims the rest before sending, so skipped modifications leave no null entries.
		ModificationItem[] ldapMods = new ModificationItem[mods.length];
		LdapConnection ldapConn = null;
		try {
			ldapConn = getGroupConnection(identitySource, true);
		} catch (ReadOnlyConnectionException e) {
			throw new InvalidArgumentException("Read only identity source.", 
				"READ_ONLY_IDENTITY_SOURCE", new Object[] {identitySource.getName()});
		}
		DirContext ctx = ldapConn.getDirContext();
		try {
			// get modification Item set
			int count = 0;
			// All checks run inside this loop before modifyAttributes is called. A bad
			// modification anywhere in the array therefore rejects the whole update, and nothing
			// is sent to the directory.
			for (int i = 0; i < mods.length; i++) {
				if (mods[i].getName().equals("dn")) {
					throw new InvalidArgumentException("Can't update distinguished name.",
						"GROUP_CANT_UPDATE_DN");
				}
				if (mods[i].getName().equals("groupType")) {
					groupTypeUpdated = true;
					if (!identitySource.isAD()) {
						throw new InvalidArgumentException("The group type attribute is only valid for Active Directory groups.",
							"GROUP_TYPE_ONLY_AD");
					}
					// The cast assumes a groupType modification carries a String value.
					if (!groupAccessHelper.isValidGroupType((String) mods[i].getValue())) {
						throw new InvalidArgumentException("An invalid group type was specified.",
							"GROUP_TYPE_INVALID_LDAP_ARG");
					}
				}
				String rdnAttr = identitySource.getGroupMapRDN();
				// The RDN comparison ignores case. With RDN 'cn', a modification named 'CN' is
				// also refused, because changing it would require renaming the entry.
				if (mods[i].getName().toLowerCase().equals(rdnAttr.toLowerCase())) {
					throw new InvalidArgumentException(
						"The value of attribute " + rdnAttr + " is the group's RDN and cannot be modified",
						"GROUP_CANT_UPDATE_RDN", new Object[] {rdnAttr});
				}
				if (identitySource.isAD() && mods[i].getName().toLowerCase().equals("samaccountname")) {
					// See comment in addGroup() -- we make sure the samaccountname is not too long/contains bad chars
					if (((String) mods[i].getValue()).length() > 20) {
						throw new InvalidArgumentException("samaccountname attribute limited to 20 characters", 
								"GROUP_SAMACCOUNTNAME_LENGTH", new Object[] {mods[i].getValue()});
					}
					if (((String) mods[i].getValue()).matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>].*")) {
						throw new InvalidArgumentException(
								"Group samaccountname attribute cannot contain these chars: /++ [ ] : ; | = , + * ? < >", 
								"GROUP_SAMACCOUNTNAME_BADCHARS", new Object[] {mods[i].getValue()});
					}
				}
				Object [] vals = mods[i].getValues();
				// A modification is built when its first value is non-null, or when it is a
				// REPLACE or REMOVE. A REPLACE or REMOVE with no values clears the attribute.
				if ((null != vals && vals.length > 0 && null != vals[0]) || (mods[i].getOperation() == DirContext.REPLACE_ATTRIBUTE)
					|| (mods[i].getOperation() == DirContext.REMOVE_ATTRIBUTE)) {
					// Values are filtered as in addGroup. For example, ADD member with {'cn=a',
					// '', null} sends the single value 'cn=a'.
					BasicAttribute attrs = new BasicAttribute(mods[i].getName());
					if (vals != null) {
						for (int j = 0; j < vals.length; j++) {
							if (vals[j] != null) {
								if (vals[j] instanceof String) {
									if (!vals[j].equals("")) {
										attrs.add(vals[j]);
									}
								} else {
									attrs.add(typedValToString(vals[j]));
								}
							}
						}
					}
					ldapMods[count++] = new ModificationItem(mods[i].getOperation(), attrs);
					if (vals != null && vals.length > 1) {
						for (int j = 0; j > vals.length; j++) {
							attrs.clear();
						}
					}
				} else {
					// skip a modification without values
					continue;
				}
			}
			// The group id is its DN string, parsed with the context's own parser. All collected
			// modifications go in one modifyAttributes request, which LDAP applies as a whole or
			// not at all.
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(group.getId());
			ctx.modifyAttributes(dn, Arrays.copyOf(ldapMods, count));
		} catch (NameAlreadyBoundException nab) {
			throw new DuplicateDataException("Group update, duplicate attribute: " + group.getId(),
				"GROUP_INVALID_ATTRIBUTE", nab.getMessage());
		} catch (IllegalArgumentException iae) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, iae, identitySource.getName(), group.getId());
            		throw new UnexpectedDataStoreException(iae);
		} catch (AttributeInUseException ae) {
			throw new DuplicateDataException("Group update, duplicate attribute: " + group.getId(),
				"GROUP_INVALID_ATTRIBUTE", ae.getMessage());
		} catch (NameNotFoundException nfe) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, identitySource.getName(), group.getId());
			throw new UnexpectedDataStoreException(nfe);
		} catch (OperationNotSupportedException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getId());
			if (identitySource.isAD() && groupTypeUpdated) {
				throw new InvalidArgumentException("An error occured on group edit. " + 
					"Please consult Windows Active Directory documentation for restrictions on this operation.",
					"GROUP_AD_UPDATE_ERROR");
			}
			throw new UnexpectedDataStoreException(e);
		} catch (javax.naming.directory.InvalidAttributeValueException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getId());
			if (identitySource.isAD() && groupTypeUpdated) {
				throw new InvalidArgumentException("An error occured on group edit. " + 
					"Please consult Windows Active Directory documentation for restrictions on this operation.",
					"GROUP_AD_UPDATE_ERROR");
			}
			throw new UnexpectedDataStoreException(e);
		} catch (NoSuchAttributeException e) {
			// Not audited for Sun ONE sources, where unlinkMembers treats this cause as a possible
			// non-member case. The exception is wrapped either way, so its cause stays visible to
			// that check.
			if (!identitySource.isSunOne()) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getId());
			}
			throw new UnexpectedDataStoreException(e);
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getId());
		    throw new UnexpectedDataStoreException(e);
		} finally {
			// The context is closed on every path, including the validation exceptions thrown
			// inside the loop.
			getAccessUtils().closeContext(ctx);
		}
	}

	public void deleteGroup(IdentitySource identitySource, GUID group)
		throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException {
		// obtain ldap connection to the public interface of identity source
		// get the DirContext
		LdapConnection ldapConn = null;
		try {
			ldapConn = getGroupConnection(identitySource, true);
		} catch (ReadOnlyConnectionException e) {
			throw new InvalidArgumentException("Read only identity source.", 
				"READ_ONLY_IDENTITY_SOURCE", new Object[] {identitySource.getName()});
		}
		DirContext ctx = ldapConn.getDirContext();

		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(group.getId());
			// destroySubcontext removes the entry named by the group's DN. A DN that names no
			// entry maps to GROUP_NOT_FOUND_LDAP, with the GUID's string form as its parameter.
			ctx.destroySubcontext(dn);
		} catch (NameNotFoundException nfe) {
			throw new DataNotFoundException("", "GROUP_NOT_FOUND_LDAP", new Object[] {group.toString()});
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getId());
            		throw new UnexpectedDataStoreException(e);
		} finally {
			getAccessUtils().closeContext(ctx);
		}
	}

	public GroupAccessDTO[] searchGroup(IdentitySource identitySource, Filter filter, int limit)
		throws UnexpectedDataStoreException {
		List<GroupAccessDTO> groups = new ArrayList<GroupAccessDTO>();
	
		// add identity source specific mappings to the group mappings used for the search
		Map<String, String> mappings = identitySource.getGroupMappings();
		// Adds identity source specific entries to the mapping before its values become the list
		// of attributes the search returns.
		injectISSpecificMappingsForSearch(identitySource, mappings);

		SearchControls sc = new SearchControls();
		// The caller's limit becomes the count limit, and in JNDI a count limit of 0 means no
		// limit.
		sc.setCountLimit(limit);
		// the search limit is stored in seconds, SearchControls expects millis
		sc.setTimeLimit(identitySource.getSearchLimit() * 1000);
		// Scope comes from the identity source configuration.
		sc.setSearchScope(identitySource.getGroupSearchScope());
		sc.setReturningAttributes(collectionToStrings(mappings.values()));

		// obtain ldap connection to the public interface of identity source
		// get the DirContext
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();

		// performs the group search and set the groupDTO object with these attributes and values.
		groupAccessHelper.performGroupSearch(identitySource, filter, limit, groups, 
				mappings, sc, ctx, getNameHelper());
		return groups.toArray(new GroupAccessDTO[groups.size()]);
	}

	public void linkPrincipals(IdentitySource identitySource, GUID group, GUID[] principals)
		throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
		// Principals and nested groups share one path and differ only in error codes and audit
		// keys.
		linkMembers(identitySource, group, principals, true);
	}

	public void linkGroups(IdentitySource identitySource, GUID parent, GUID[] children)	
		throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
		try {
			linkMembers(identitySource, parent, children, false);
		}
		catch (UnexpectedDataStoreException e) {
			// Only Active Directory failures caused by an unsupported operation get the extra
			// ERROR_LINK_AD_GROUPS audit entry. Every UnexpectedDataStoreException is rethrown
			// unchanged.
			if (identitySource.isAD() && e.getCause() instanceof OperationNotSupportedException) {
				AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
					ReasonKey.ERROR_LINK_AD_GROUPS, e, identitySource.getName(), parent.getId());
			}
			throw e;
		}
	}
	
	/**
	 * A common method that links principals or nested groups to a group.
	 *
	 * @param is the identity source.
	 * @param group unique identifier of a group.
	 * @param members identifier of principals or nested groups.
	 * @param isPrincipal flag to indicate a the member to be linked is a principal, or a nested group.
	 * @throws DuplicateDataException if the member is already a member of the group.
	 * @throws DataNotFoundException if can not find the members and/or the group.
	 * @throws InvalidArgumentException if any member or group not exists.
	 */
	private void linkMembers(IdentitySource is, GUID group, GUID[] members, 
			boolean isPrincipal) throws DuplicateDataException, 
			DataNotFoundException, InvalidArgumentException {
		// Member ids are the members' DN strings. They are sent as one ADD of the mapped member
		// attribute, so all members are added in a single request; the timestamp passed is the
		// current time.
		String[] memberIds = new String[members.length];
		SystemActionKey action = (isPrincipal) ? SystemActionKey.LINK_GROUP_PRINCIPAL 
				: SystemActionKey.LINK_GROUP_GROUP;
		
		for (int i = 0; i < members.length; i++) {
			memberIds[i] = members[i].getId();
		}
		try {
			updateGroup(is, group, new Modification[] {
				Modification.add(is.getGroupMapMember(), memberIds)
			}, new Date().getTime());
		} catch (InvalidArgumentException e) {
			AUDIT_LOG.logSystemEvent(action, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, is.getName(), group.getId());
			throw e;
		} catch (ConcurrentUpdateException e) {
			// A concurrent-update failure is audited and turned into the unchecked store error,
			// since this method does not declare it.
			AUDIT_LOG.logSystemEvent(action, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, is.getName(), group.getId());
			throw new UnexpectedDataStoreException(e);
		} catch (DuplicateDataException dde) {
			// the add failed with a duplicate error,
			// check whether the members really are already members
			GUID[] currentMembers = getDirectMembers(is, group);
			// The first requested member found among the current direct members decides the error.
			// For example, linking [u1, u2] when only u2 is present reports u2. Members are
			// matched by GUID.equals.
			for (GUID member : members)	{ 
				for (GUID curr : currentMembers) {
					if (curr.equals(member)) {
						String[] params = {group.getId(), member.getId()};
						throw new DuplicateDataException("The " + (isPrincipal?"principal":"group") + 
								"is already a member of the group",
								(isPrincipal?"GROUP_CANT_LINK_DUPLICATE_PRINCIPAL":"GROUP_CANT_LINK_DUPLICATE_GROUP"),
								params);
					}
				}
			}
			// no match so re-throw dde
			throw dde;
		}
	}

	public void unlinkPrincipals(IdentitySource identitySource, GUID group,
		GUID[] principals) throws DataNotFoundException {
		unlinkMembers(identitySource, group, principals, true);
	}
	
	public void unlinkGroups(IdentitySource identitySource, GUID parent, GUID[] children) 
			throws DataNotFoundException {
		unlinkMembers(identitySource, parent, children, false);
	}
	
	/**
	 * A common method that unlinks a principal or a nested group from a group.
	 *
	 * @param is the identity source.
	 * @param group unique identifier of a group.
	 * @param members identifier of principals or nested groups.
	 * @param isPrincipal flag to indicate the member is a principal, or a nested group.
	 * @throws DataNotFoundException if not find the member and/or the group.
	 */
	private void unlinkMembers(IdentitySource is, GUID group, GUID[] members, boolean isPrincipal) throws DataNotFoundException {
		// Same shape as linkMembers but with one REMOVE modification. Removing values that are not
		// present fails differently on each server kind, which the catch below sorts out.
		String[] memberIds = new String[members.length];
		SystemActionKey action = (isPrincipal) ? SystemActionKey.LINK_GROUP_PRINCIPAL 
				: SystemActionKey.LINK_GROUP_GROUP;
		for (int i = 0; i < members.length; i++) {
			memberIds[i] = members[i].getId();
		}
		try {
			updateGroup(is, group, new Modification[] {
				Modification.remove(is.getGroupMapMember(), memberIds)
			}, new Date().getTime());
		} catch (UnexpectedDataStoreException ue) {
			Throwable cause = ue.getCause();
			// different servers fail in different way when attribute not exist or already removed
			if (cause instanceof OperationNotSupportedException && is.isAD()
				|| cause instanceof NoSuchAttributeException && is.isSunOne()
				|| cause instanceof NoSuchAttributeException && is.isADAM()
				|| cause instanceof NoSuchAttributeException && is.isOpenLDAP()) {
				// Each requested member is looked for among the current direct members, and the
				// first one missing is reported as DataNotFoundException. If every member is still
				// present, absence does not explain the failure, so the original error is
				// rethrown.
				GUID[] currentMembers = getDirectMembers(is, group);
				for (GUID member : members) {
					boolean found = false;
					for (GUID curr : currentMembers) {
						if (curr.equals(member)) {
							found = true;
							break;
						}
					}
					if (!found) {
						throw new DataNotFoundException("Cannot remove from group when not a member", 
							(isPrincipal?"GROUP_CANT_UNLINK_PRINCIPAL":
								"GROUP_CANT_UNLINK_GROUP"), new Object[] {group.getId(), member.getId()});
					}
				}
				throw ue;
			} else {
				throw ue;
			}	
        } catch (InvalidArgumentException e) {
            // Checked failures are audited and converted, so callers see only
            // DataNotFoundException or the unchecked UnexpectedDataStoreException.
            AUDIT_LOG.logSystemEvent(action, Result.FAIL,
                ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, is.getName(), group.getId());
			throw new UnexpectedDataStoreException(e);
        } catch (ConcurrentUpdateException e) {
            AUDIT_LOG.logSystemEvent(action, Result.FAIL,
                ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, is.getName(), group.getId());
			throw new UnexpectedDataStoreException(e);
        } catch (DuplicateDataException e) {
            AUDIT_LOG.logSystemEvent(action, Result.FAIL,
                ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, is.getName(), group.getId());
			throw new UnexpectedDataStoreException(e);
        }
	}

	public GUID[] getDirectMembers(IdentitySource identitySource, GUID group)
		throws DataNotFoundException, UnexpectedDataStoreException {
		List<GUID> memberGuids = new ArrayList<GUID>();
		// ensure group exists
		lookupGroup(identitySource, group);
		// do the processing for getting the direct members of a group. If it is AD, different processing is done
		if (identitySource.isAD()) {
			try {
				return getADMembers(identitySource, group);
			} catch (NamingException ne) {
				throw new UnexpectedDataStoreException(ne);
			}
		} 
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();

		try {
			NameParser parser = ctx.getNameParser("");
			Name dn = parser.parse(group.getId());
			// All attributes of the entry are read. The values of the one whose id equals the
			// mapped member attribute, ignoring case, are kept, and each value is taken as a
			// member DN string. A group without a member attribute yields an empty array.
			Attributes attrs = ctx.getAttributes(dn);
			NamingEnumeration<? extends javax.naming.directory.Attribute> ne = attrs.getAll();
			String memberAttributeName = identitySource.getGroupMapMember();
			while (ne.hasMoreElements()) {
				javax.naming.directory.Attribute attr = ne.nextElement();
				String attributeLower = attr.getID().toLowerCase();
				if (attributeLower.equals(memberAttributeName.toLowerCase())) {
					NamingEnumeration<?> attrne = attr.getAll();
					while (attrne.hasMoreElements()) {
						memberGuids.add(new DNGUID((String) attrne.nextElement()));
					}
				}
			}
		} catch (NameNotFoundException nfe) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nfe, identitySource.getName(), group.getId());
			throw new UnexpectedDataStoreException(nfe);
		} catch (NamingException ne) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), group.getId());
			throw new UnexpectedDataStoreException(ne);
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return memberGuids.toArray(new DNGUID[memberGuids.size()]);
	}

	/**
	 * Reads the named attributes of the given entry through the helper. Callers check the result
	 * for both null and empty.
	 */
	private String[] getAttrVals(IdentitySource identitySource, GUID group, String[] returnAttrs) {
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		return groupAccessHelper.getAttributeValues(identitySource, group, returnAttrs, ctx);
	}

	public Set<DNGUID> getMemberOfGuids(IdentitySource identitySource, GUID entity) {
		Set<DNGUID> dnGuids = new HashSet<DNGUID>();
		// Returns null rather than an empty set when the memberOf mapping is absent or disabled,
		// or when the entity has no values for it. isDirectMember treats null as a signal to use
		// another method, while an empty set would mean a member of nothing.
		if (identitySource.getGroupMapMemberOf() != null && identitySource.isGroupMemberOfEnabled()) {
			LdapConnection ldapConn = getGroupConnection(identitySource, false);
			DirContext ctx = ldapConn.getDirContext();
			try {
				String [] dn = getAttrVals(identitySource, entity, new String[] {
					identitySource.getGroupMapMemberOf()});
				if (dn == null || dn.length == 0) {
					return null;
				}
				// Each memberOf value is taken as a group DN.
				for (String group : dn) {
					dnGuids.add(new DNGUID(group));
				}
			} finally {
				getAccessUtils().closeContext(ctx);
			}
			return dnGuids;
		} else {
			return null;
		}
	}

	public GUID[] getMemberOfGroups(IdentitySource identitySource, GUID entity)
			throws UnexpectedDataStoreException {
		// On Active Directory with memberOf enabled, the tokenGroups route answers directly. A
		// null result, for any other source or after a tokenGroups read failure, falls back to
		// searching for groups whose member attribute holds the entity.
		Set<DNGUID> groupGuids = getAllGroupGuids(identitySource, entity);
		if (groupGuids != null) {
			return groupGuids.toArray(new DNGUID[0]);
		}
		Set<GUID> groups = new HashSet<GUID>();
		SearchControls sc = groupAccessHelper.setupGroupSearchControls(identitySource, 0);
		String ldapFilter = "";
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		try {
			Name base = getNameHelper().processName(identitySource.getGroupBaseDN());
			// With group filter '(objectclass=groupOfNames)' and member attribute 'member', entity
			// 'cn=u1,o=x' gives '(&(objectclass=groupOfNames)(member=cn=u1,o=x))'.
			ldapFilter = "(&" + identitySource.getGroupFilter() + "(" + identitySource.getGroupMapMember() + "="
					+ escapeFilterValue(entity.getId()) + "))";
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, "LDAP Search filter: "
						+ ldapFilter);
			}
			// The controls come from the helper with limit 0. Each matching entry's full DN
			// becomes a GUID.
			NamingEnumeration<SearchResult> ne = ctx.search(base, ldapFilter, sc);
			while (ne.hasMoreElements()) {
				SearchResult sr = ne.next();
				String dn = sr.getNameInNamespace();
				groups.add(new DNGUID(dn));
			}
		} catch (PartialResultException prex) {
			//Log a warning and return the matched groups.
			AUDIT_LOG.logSystemEvent( SystemActionKey.READ_GROUP , Result.WARN ,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION , prex  ,
					identitySource.getName() ,
					ldapFilter);
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL ,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION , e ,
				identitySource.getName() ,
				entity.getId());
			// The message carries the filter that failed, built before the search so it is set
			// even when the search itself throws.
			throw new UnexpectedDataStoreException("exception during group search: " + ldapFilter + ": " + e.getMessage());
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return groups.toArray(new DNGUID[0]);
	}

	public GroupAccessDTO lookupGroup(IdentitySource identitySource, GroupAccessDTO group)
		throws DataNotFoundException, UnexpectedDataStoreException {
		GroupAccessDTO groupDTO = new GroupAccessDTO();
		List<Attribute> extendedAttrs = new ArrayList<Attribute>();
		Attribute[] getTheseAttrs = group.getAttributes();
		Map<String, Object> attrTypes = new HashMap<String, Object>();
		Map <String, Object> typeMap = identitySource.getGroupTypes();
		List<String> attributesList = new ArrayList<String>();
		// objectclass is always requested in addition to the caller's attributes.
		attributesList.add("objectclass");
		for (Attribute attr : getTheseAttrs) {
			// Names are lowercased so they match the lowercased keys of the type map;
			// 'Description' looks up 'description'. An attribute with no configured type gets a
			// null entry in attrTypes.
			attrTypes.put(attr.getName().toLowerCase(), typeMap.get(attr.getName().toLowerCase()));
			attributesList.add(attr.getName().toLowerCase());
		}	
		String [] attributesArray = attributesList.toArray(new String [attributesList.size()]);
		// obtain ldap connection to the public interface of identity source
		// get the DirContext of the connection
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		// The helper reads the listed attributes and converts each by its type in attrTypes.
		return groupAccessHelper.lookupGroup(identitySource, group, groupDTO, extendedAttrs, attrTypes, attributesArray, ctx);
	}

	public boolean isDirectMember(IdentitySource identitySource, GUID group, GUID member)
		throws DataNotFoundException, UnexpectedDataStoreException {
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		String ldapFilter = null;
		try {
			NameParser parser = ctx.getNameParser("");
			// Looking the group up first makes a missing group fail before membership is checked.
			// grp's GUID also supplies the search base below.
			GroupAccessDTO grp = lookupGroup(identitySource, group);
			Set<DNGUID> memberOfguids = getMemberOfGuids(identitySource, member);
			if (memberOfguids != null) {
				Iterator iterator = memberOfguids.iterator();
				// compare all the guids with the given group guid. If there is a match then the given group is a direct member of the group.
				while (iterator.hasNext()) {
					DNGUID guid = (DNGUID) iterator.next();
					// DNs are compared as parsed Names rather than raw strings. A match is then
					// confirmed by looking the listed group up.
					if (parser.parse(guid.getId()).equals(parser.parse(group.getId()))) {
						return lookupGroup(identitySource, guid) != null;
					}
				}
				// When memberOf values are available they decide the answer: no listed group equal
				// to this one means not a member.
				return false;
			} else if (identitySource.isAD()) {
				try {
					// Active Directory without memberOf scans the group's member attribute range
					// by range for this one DN.
					return isADMember(identitySource, group, member);
				} catch (NamingException ne) {
					throw new UnexpectedDataStoreException(ne);
				}
			} else {
				// Object scope on the group's own entry, with filter member=<dn>, makes the search
				// act as a compare. The entry is returned only if it holds that value, e.g.
				// 'member=cn=u1,ou=People,dc=example,dc=com', and only objectclass is fetched to
				// keep the reply small.
				String [] attrs = new String [] {
					"objectclass" };
				SearchControls sc = new SearchControls();
				sc.setCountLimit(5);
				sc.setTimeLimit(identitySource.getSearchLimit() * 1000);
				sc.setSearchScope(SearchControls.OBJECT_SCOPE); // for compare / filter equals
				sc.setReturningAttributes(attrs);
				Name base = parser.parse(grp.getGuid().getId());
				ldapFilter = identitySource.getGroupMapMember() + "="
					+ escapeFilterValue(parser.parse(member.getId()).toString());
				if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
					TRACE_LOG.log(Level.VERBOSE, "LDAP Search filter: "
						+ ldapFilter);
				}
				NamingEnumeration<SearchResult> ne = ctx.search(base, ldapFilter, sc);
				if (ne.hasMoreElements()) { // a single match is enough
					return true;
				} else {
					return false;
				}
			}
		} catch (PartialResultException prex) {
			// log a warning and return false
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, identitySource.getName(), ldapFilter);
			return false;
		} catch (SizeLimitExceededException slex) {
			// treated as no match
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
				ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, identitySource.getName(), group.getId(), member.getId());
			throw new UnexpectedDataStoreException("exception during group search: ", e);
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return false;
	}

	private boolean isADMember(IdentitySource identitySource, GUID group, GUID member) throws NamingException {
		// With a member given, getADMembers returns at most the one matching DN, so a non-empty
		// array means membership.
		if (getADMembers(identitySource, group, member).length > 0) {
			return true;
		}
		return false;
	}		

	private DNGUID [] getADMembers(IdentitySource identitySource, GUID group) throws NamingException {
		// A null member makes the range loop collect every value instead of stopping at a match.
		return getADMembers(identitySource, group, null);
	}

	private DNGUID [] getADMembers(IdentitySource identitySource, GUID group, GUID member) throws NamingException {
		// Active Directory returns a large member attribute in slices, so values are requested by
		// range: 'member;Range=0-999', then 1000-1999, and so on. The server marks the last slice
		// with an attribute id ending in '*', e.g. 'member;range=1000-*', which ends the loop. An
		// entry that returns no attributes also ends it.
		int start = 0;
		int step = 1000;
		int finish = 999;
		boolean finished = false;
		List<GUID> memberGuids = new ArrayList<GUID>();
		LdapConnection ldapConn = getGroupConnection(identitySource, false);
		DirContext ctx = ldapConn.getDirContext();
		try {
			while (!finished) {
				SearchControls searchCtls = new SearchControls();
				searchCtls.setTimeLimit(identitySource.getSearchLimit() * 1000);
				searchCtls.setSearchScope(SearchControls.OBJECT_SCOPE);
				String range = start + "-" + finish;
				String returnedAtts[] = { identitySource.getGroupMapMember() + ";Range=" + range };
				searchCtls.setReturningAttributes(returnedAtts);
				NameParser parser = ctx.getNameParser("");
				NamingEnumeration<SearchResult> answer = ctx.search(
					parser.parse(group.getId()), "(objectclass=*)", searchCtls);
				while (answer.hasMoreElements() && !finished) {
					SearchResult sr = answer.next();
					Attributes attrs = sr.getAttributes();
					if (attrs != null) {
						NamingEnumeration<? extends javax.naming.directory.Attribute> ae = attrs.getAll();
						if (!ae.hasMoreElements()) {
							finished = true;
						}
						while (ae.hasMoreElements()) {
							javax.naming.directory.Attribute attr = (javax.naming.directory.Attribute) ae.nextElement();
							if (attr.getID().endsWith("*")) {
								// This is the final range of values
								finished = true;
							}
							NamingEnumeration<?> e = attr.getAll();
							while (e.hasMoreElements()) {
								DNGUID gpMember = new DNGUID((String) e.nextElement());
								// Without a member every value is collected. With one, scanning
								// stops at the first value whose parsed DN equals it, and only
								// that value is returned.
								if (member == null) {
									memberGuids.add(gpMember);
								} else if (parser.parse(gpMember.getId()).equals(parser.parse(member.getId()))) {
									finished = true;
									memberGuids.add(gpMember);
									// break leaves only the value loop; finished stops the outer
									// loops as well.
									break;
								}
							}
						}
						// The window moves on by step after each result, so the next request
						// starts right after this slice: 0-999 becomes 1000-1999.
						start += step;
						finish += step;
					}
				}
			}
		} catch (PartialResultException prex) {
			// log a warning and return the results found
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, identitySource.getName(), group.getId());
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return memberGuids.toArray(new DNGUID[memberGuids.size()]);
	}

	private Set<DNGUID> getAllGroupGuids(IdentitySource identitySource, GUID entity) {
		// Returns null when the tokenGroups route does not apply (no memberOf mapping, memberOf
		// disabled, or not Active Directory) or when reading SIDs fails, so getMemberOfGroups
		// falls back. Returns an empty set when the entity has no group SIDs.
		if (identitySource.getGroupMapMemberOf() == null || 
				!identitySource.isGroupMemberOfEnabled() || !identitySource.isAD()) {
			return null;
		}
		
		Set<String> sidSet;
		try {
			sidSet = getMemberGroupSidsForUserOrGroup(identitySource, entity.getId());
		} catch (NamingException ne) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL, 
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, identitySource.getName(), entity.getId());
			return null;
		}
		Set<DNGUID> groups = new HashSet<DNGUID>();
		if (sidSet == null || sidSet.isEmpty()) {
			return groups;
		}
		// The SIDs are turned into group DNs by searching the group base for entries with those
		// objectSID values.
		groups.addAll(getDNsFromGroupSIDs(identitySource, sidSet));
		return groups;
	}

	private Set<String> getMemberGroupSidsForUserOrGroup(IdentitySource is, String dn)
			throws NamingException {

		Set<String> sids = new HashSet<String>();
		// The user connection is used because the entity may be a user. tokenGroups is read at
		// object scope on the entity's own entry.
		LdapConnection conn = getUserConnection(is, false);
		DirContext ctx = conn.getDirContext();
		try {
			SearchControls sc = new SearchControls();
			sc.setTimeLimit(is.getSearchLimit() * 1000);
			sc.setSearchScope(SearchControls.OBJECT_SCOPE);
			sc.setReturningAttributes(new String[] { "tokenGroups" });
			// Adding the DN as one CompositeName component passes it through unsplit, so slashes
			// inside a DN are not taken as name separators.
			Name n = new CompositeName().add(dn);
			NamingEnumeration<SearchResult> ne = ctx.search(n,
					"(objectClass=*)", sc);
			byte[] tokenGroupVal = null;
			while (ne.hasMoreElements()) {
				SearchResult sr = ne.next();
				Attributes attrs = sr.getAttributes();
				if (attrs != null) {
					javax.naming.directory.Attribute groups = attrs.get("tokenGroups");
					if (groups != null) {
						NamingEnumeration<?> groupsne = groups.getAll();
						while (groupsne.hasMoreElements()) {
							// Each tokenGroups value is binary and is turned into its text form
							// for objectSID filters. Duplicates collapse in the set.
							tokenGroupVal = (byte[]) groupsne.next();
							sids.add(sid2String(tokenGroupVal));
						}
					}
				}
			}
		} catch (PartialResultException prex) {
			//Log a warning and return the matched groups.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, is.getName(), dn);
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return sids;
	}

	private Set<DNGUID> getDNsFromGroupSIDs(IdentitySource is, Set<String> sids)	{
		Set<DNGUID> dns = new HashSet<DNGUID>();
		LdapConnection conn = getGroupConnection(is, false);
		DirContext ctx = conn.getDirContext();

		try {
			StringBuilder str = new StringBuilder(4096);
			SearchControls searchControls = new SearchControls();
			searchControls.setTimeLimit(is.getSearchLimit() * 1000);
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// An empty returning-attributes array asks for no attributes, since only each entry's
			// DN is used.
			searchControls.setReturningAttributes(new String[] {});
			try {
				Name base = getNameHelper().processName(is.getGroupBaseDN());
				Iterator<String> iterator = sids.iterator();
				// Each pass builds one OR filter of objectSID clauses, such as
				// '(|(objectSID=<sid1>)(objectSID=<sid2>))'. It searches the whole group subtree
				// and collects full DNs, and passes repeat while SIDs remain.
				do {
					str.delete(0, 4096);
					str.append("(|");
					while (str.capacity() > SID_FILTER_SIZE && iterator.hasNext()) {
						str.append("(objectSID=").append(iterator.next())
							   .append(")");
					}
					str.append(")");
					NamingEnumeration<SearchResult> searchResults = ctx.search(
						base, str.toString(), searchControls);
					while (searchResults.hasMoreElements()) {
						dns.add(new DNGUID(searchResults.next()
							.getNameInNamespace()));
					}
				} while (iterator.hasNext());
			} catch (PartialResultException prex) {
				TRACE_LOG.log(Level.ERROR, "Error getting DNs for SIDs: " + sids, prex);
				AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, is.getName());
			} catch (NamingException ne) {
				TRACE_LOG.log(Level.ERROR, "Error getting DNs for SIDs: "
						+ sids, ne);
				AUDIT_LOG.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, is.getName());
			}
		} finally {
			getAccessUtils().closeContext(ctx);
		}
		return dns;
	}

	private static String sid2String(byte[] sid)  {
		// Builds the text form 'S-' followed by dash-separated numbers: byte 0, then an authority
		// assembled from the bytes from index 4, shifted in eight bits at a time. Then come count
		// sub-values, with count read from bytes 1 and 2, each assembled from four bytes taking
		// the highest-indexed byte first. Masking with 0xFF treats the bytes as unsigned.
		StringBuilder strSID = new StringBuilder("S-").append((long) sid[0]);
		long authority = sid[4];
		for (int i = 0; i < 4; i++) {
			authority <<= 8;
			authority += sid[4 + i] & 0xFF;
		}
		strSID.append("-").append(authority);
		long count = sid[2];
		count <<= 8;
		count += sid[1] & 0xFF;
		for (int j = 0; j < count; j++) {
			long rid = sid[11 + (j * 4)] & 0xFF;
			for (int k = 1; k < 4; k++) {
				rid <<= 8;
				rid += sid[11 - k + (j * 4)] & 0xFF;
			}
			strSID.append("-").append(rid);
		}
		return strSID.toString();
	}

	/**
	 * Must be called before any method that reaches the helper.
	 */
	public void setGroupAccessHelper(GroupAccessHelper groupAccessHelper) {
		this.groupAccessHelper = groupAccessHelper;
	}

	public Set<Group> getMemberOfGroupsInBatch(IdentitySource identitySource, GUID principal, Set<com.rsa.ims.admin.Attribute> getTheseAttrs) {
		// Active Directory resolves nested groups through tokenGroups. Other directories walk the
		// member attribute upward one nesting level at a time.
		if (identitySource.isAD())
			return getMemberGroupsInBatchByTokenGroup(identitySource, principal, getTheseAttrs);
		else
			return getMemberGroupsInBatchByMemberAttribute(identitySource, principal, getTheseAttrs);
	}

	/**
	 * Consumes exactly one result from the enumeration with nextElement, so the caller's
	 * hasMoreElements loop decides how many groups are built.
	 */
	private Group transformGroup(NamingEnumeration<SearchResult> sr, IdentitySource identitySource, Set<com.rsa.ims.admin.Attribute> getTheseAttrs) throws NamingException {
		Group group = new Group();
		group.setSecurityDomain(identitySource.getSecurityDomainGuid());
		group.setIdentitySourceGuid(identitySource.getGuid());
		
		SearchResult result = sr.nextElement();
		group.setGuid(new DNGUID(result.getNameInNamespace()));

		Map<String, Object> attrTypes = new HashMap<String,Object>();
		Map<String, Object> typeMap = identitySource.getGroupTypes();
		List<String> attributesList = new ArrayList<String>();
		attributesList.add("objectclass");
		// Requested names are lowercased to match both the type map keys and the lowercased ids
		// compared below.
		for (com.rsa.ims.admin.Attribute attr : getTheseAttrs) {
			attrTypes.put(attr.getName().toLowerCase(), typeMap.get(attr.getName().toLowerCase()));
			attributesList.add(attr.getName().toLowerCase());
		}
		List<AttributeDTO> extendedAttrs = new ArrayList<AttributeDTO>();
		NamingEnumeration<? extends javax.naming.directory.Attribute> ne = result.getAttributes().getAll();
		while (ne.hasMoreElements()) {
			javax.naming.directory.Attribute attr = (javax.naming.directory.Attribute) ne.nextElement();
			String attributeLower = attr.getID().toLowerCase();
			// On Active Directory only the first groupType value is kept, and the attribute is not
			// copied into the extended attributes.
			if (identitySource.isAD() && attributeLower.equalsIgnoreCase("groupType")) {
				NamingEnumeration<?> attrne = attr.getAll();
				String val = (String) attrne.nextElement();
				group.setADGroupType(val);
				continue;
			}
			// core attributes
			if (identitySource.isGroupCorePhysical(attributeLower)) {
				NamingEnumeration<?> attrne = attr.getAll();
				String val = (String) attrne.nextElement();
				if (attributeLower.equals(identitySource.getGroupMapName()))
					group.setName(val);
				continue;
			}
			// Only attributes the caller asked for that have a configured type are kept. The type
			// map holds sample objects whose class picks the conversion: an Integer entry turns
			// '42' into 42, and a Date entry parses the LDAP timestamp string.
			Object type = attrTypes.get(attributeLower);
			if (type != null) {
				Object[] values = null;
				// handle the usual types
				if (type instanceof Date) {
					List<Object> typedVals = new ArrayList<Object>();
					NamingEnumeration<?> attrne = attr.getAll();
					while (attrne.hasMoreElements()) {
						try {
							Date date = TimestampHelper
							.denormalizeForLDAP((String) attrne.nextElement());
							typedVals.add(date);
						} catch (ParseException e) {
							// One date that fails to parse aborts the whole transform with the
							// unchecked store exception.
							throw new UnexpectedDataStoreException("Failed to parse date string", e);
						}
					}
					values = typedVals.toArray(new Date[typedVals.size()]);                                    
				} else if (type instanceof Integer) {
					List<Object> typedVals = new ArrayList<Object>();
					NamingEnumeration<?> attrne = attr.getAll();
					while (attrne.hasMoreElements()) {
						typedVals.add(Integer.valueOf((String) attrne.nextElement()));
					}
					values = typedVals.toArray(new Integer[typedVals.size()]);
				} else if (type instanceof Boolean) {
					List<Object> typedVals = new ArrayList<Object>();
					NamingEnumeration<?> attrne = attr.getAll();
					while (attrne.hasMoreElements()) {
						typedVals.add(Boolean.valueOf((String) attrne.nextElement()));
					}
					values = typedVals.toArray(new Boolean[typedVals.size()]);
				} else if (type instanceof Float) {
					List<Object> typedVals = new ArrayList<Object>();
					NamingEnumeration<?> attrne = attr.getAll();
					while (attrne.hasMoreElements()) {
						typedVals.add(Float.valueOf((String) attrne.nextElement()));
					}
					values = typedVals.toArray(new Float[typedVals.size()]);
				} else if (type instanceof String) {
					List<Object> typedVals = new ArrayList<Object>();
					NamingEnumeration<?> attrne = attr.getAll();
                                        while (attrne.hasMoreElements()) {
                                                typedVals.add(attrne.nextElement());
                                        }
                                        values = typedVals.toArray(new String[typedVals.size()]);
				}
				
				// values stays null when the type's class is none of the five handled ones, and
				// then the attribute is dropped.
				if (values != null) {
					AttributeDTO imsAttr = new AttributeDTO();
					imsAttr.setName(attributeLower);
					imsAttr.setValues(values);
					extendedAttrs.add(imsAttr);
				}
			}
		}			
		group.setAttributes(extendedAttrs.toArray(new Attribute[extendedAttrs.size()]));
		
		return group;
	}

	
	private Set<Group> getMemberGroupsInBatchByTokenGroup(IdentitySource identitySource, GUID principal, Set<com.rsa.ims.admin.Attribute> getTheseAttrs) throws UnexpectedDataStoreException {
		Set<String> groupSids;
		try {
			// Failure to read the principal's tokenGroups is fatal here, unlike getAllGroupGuids,
			// which returns null and lets the caller fall back.
			groupSids = getMemberGroupSidsForUserOrGroup(identitySource, principal.getId());
		} catch (NamingException ne) {
			throw new UnexpectedDataStoreException("Failed to get group sids for principal", ne);
		}
		Name base;
		try {
			base = getNameHelper().processName(identitySource.getGroupBaseDN());
		} catch (NamingException baseGroupBaseDN) {
			throw new UnexpectedDataStoreException("Failed to parse the group base DN", baseGroupBaseDN);
		}
		Set<Group> groups = new HashSet<Group>(groupSids.size());
		Iterator<String> groupSidIterator = groupSids.iterator();
		// With no SIDs an empty set is returned without opening a group connection.
		if (!groupSidIterator.hasNext()) {
			return groups;
		}
		SearchControls sc = groupAccessHelper.setupGroupSearchControls(identitySource, 0);
		StringBuilder sb = new StringBuilder(4096);

		while (groupSidIterator.hasNext()) {
			sb.delete(0, 4096);

			// need to build following LDAP query:
			// (&(|(groupType=-2147483640)(groupType=-2147483644)(groupType=-2147483646)(groupType=-2147483643))(|
			sb.append("(&(|(groupType=-2147483640)(groupType=-2147483644)(groupType=-2147483646)(groupType=-2147483643))(|");
			while (sb.capacity() > SID_FILTER_SIZE && groupSidIterator.hasNext()) {
				sb.append("(objectSID=" + groupSidIterator.next() + ")");
			}
			sb.append("))");

			// A fresh connection is taken for each filter batch and closed in finally.
			LdapConnection ldapConn = getGroupConnection(identitySource, false);
			DirContext ctx = ldapConn.getDirContext();
			try {
				NamingEnumeration<SearchResult> ne = ctx.search(base, sb.toString(), sc);
				while (ne.hasMoreElements()) {
					// Each result is converted with the requested attributes. The set gathers
					// groups across all batches.
					groups.add(transformGroup(ne, identitySource, getTheseAttrs));
				}
			} catch (NamingException neGroup) {
				// Unlike getDNsFromGroupSIDs, a search failure here aborts the whole call.
				throw new UnexpectedDataStoreException("Failed to obtain all attributes requested for group", neGroup);
			} finally {
				try {
					ctx.close();
				} catch (NamingException ne) {
					AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
						ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne);
				}
			}
		}
		return groups;
	}
	
	private Set<Group> getMemberGroupsInBatchByMemberAttribute(IdentitySource identitySource, GUID entity, Set<com.rsa.ims.admin.Attribute> getTheseAttrs) {
		SearchControls sc = groupAccessHelper.setupGroupSearchControls(identitySource, 0);
		DirContext ctx = getGroupConnection(identitySource, false).getDirContext();
		Set<Group> groups;
		try {
			Name base;
			try {
				base = getNameHelper().processName(identitySource.getGroupBaseDN());
			} catch (NamingException e) {
				throw new UnexpectedDataStoreException("Failed to parse the group base DN", e);
			}
			NameParser parser;
			try {
				parser = ctx.getNameParser("");
			} catch (NamingException e) {
				throw new UnexpectedDataStoreException("Failed to get a NameParser from the context", e);
			}
			
			// The walk starts from the principal's own DN. groups collects every group found and
			// is shared with findGroupsWithFilter, which adds to it.
			List<String> entities = Arrays.asList(entity.getId());
			groups = new HashSet<Group>();

			// Each round replaces the entity list with the DNs of the groups newly found. The walk
			// therefore ends once a round finds no group not seen before.
			do {
				// For user u in g1, g1 in g2 and g2 in g1: round one finds g1, round two finds g2,
				// and round three finds g1 already seen, so it returns nothing and the loop stops.
				// Tracking seen DNs makes nested cycles end.
				entities = findParentGroups(ctx, sc, parser, base, identitySource, entities, getTheseAttrs, groups);
			} while (!entities.isEmpty());
			
			return groups;
		} finally {
			try {
				// Errors while closing are ignored, so they never hide the result or the exception
				// already on its way out.
				ctx.close();
			} catch (NamingException e) {

			}
		}
	}
	
	private List<String> findParentGroups(DirContext ctx, SearchControls sc, NameParser parser, Name base, IdentitySource identitySource, List<String> entities, Set<com.rsa.ims.admin.Attribute> getTheseAttrs, Set<Group> groups) throws UnexpectedDataStoreException {
		List<String> found;
		// One entity gets a single equality filter. Several are combined into OR filters by
		// findMultipleEntitiesParentGroups.
		if (entities.size() == 1) {
			found = findSingleEntityParentGroups(ctx, sc, parser, base, identitySource, getTheseAttrs, groups, entities.get(0));
		} else {
			found = findMultipleEntitiesParentGroups(ctx, sc, parser, base, identitySource, getTheseAttrs, groups, entities);
		}
		return found;
	}
	
	private List<String> findMultipleEntitiesParentGroups(DirContext ctx, SearchControls sc, NameParser parser, Name base, IdentitySource identitySource, Set<com.rsa.ims.admin.Attribute> getTheseAttrs, Set<Group> groups, List<String> entities) {
		try {
			String memberAttr = identitySource.getGroupMapMember();
			StringBuilder sb = new StringBuilder(4096);
			setupFilterStart(identitySource, sb);
			
			List<String> found = new ArrayList<String>(10);
			for (String entity : entities) {
				// Each DN is normalised by parsing and escaped, then added as one (member=dn)
				// clause. Two entities give
				// '(&(objectclass=group)(|(member=cn=a,o=x)(member=cn=b,o=x)))' once closed with
				// '))'.
				entity = escapeFilterValue(parser.parse(entity).toString());
				if (sb.capacity() < entity.length() + 5) {
					sb.append("))");
					found.addAll(findGroupsWithFilter(ctx, sc, base, identitySource, getTheseAttrs, groups, sb.toString()));
					setupFilterStart(identitySource, sb);
				}
				sb.append('(').append(memberAttr).append('=').append(entity).append(')');
			}
			if (sb.length() > 0) {
				sb.append("))");
				// The remaining clauses are closed and searched. Its new groups join those of any
				// earlier batch.
				found.addAll(findGroupsWithFilter(ctx, sc, base, identitySource, getTheseAttrs, groups, sb.toString()));
			}
			return found;
		} catch (NamingException e) {
			// Only DN parsing throws the checked NamingException here; it is reported as an
			// unchecked store error.
			throw new UnexpectedDataStoreException("Failed to parse the entity DN specified", e);
		}
	}

	private void setupFilterStart(IdentitySource identitySource, StringBuilder sb) {
		// Clears the builder and opens '(&<groupFilter>(|'. Callers close it with '))' after the
		// member clauses.
		sb.setLength(0);
		sb.append("(&").append(identitySource.getGroupFilter()).append("(|"); // group filter and or clause
	}
	
	private List<String> findSingleEntityParentGroups(DirContext ctx, SearchControls sc, NameParser parser, Name base, IdentitySource identitySource, Set<com.rsa.ims.admin.Attribute> getTheseAttrs, Set<Group> groups, String entity) {
		// The filter is searched once, and only groups not seen before are returned for the next
		// round.
		String ldapFilter = generateSingleEntityFilter(parser, identitySource, entity);
		return findGroupsWithFilter(ctx, sc, base, identitySource, getTheseAttrs, groups, ldapFilter);
	}

	/**
	 * Adds every group not yet in the shared result set to it and returns their DNs, which become the next
	 * round's search targets. The enumeration is closed even if transforming a result fails.
	 */
	private List<String> findGroupsWithFilter(DirContext ctx, SearchControls sc, Name base, IdentitySource identitySource, Set<com.rsa.ims.admin.Attribute> getTheseAttrs, Set<Group> groups, String ldapFilter) {
		try {
			List<String> found = new ArrayList<String>(10);
			NamingEnumeration<SearchResult> ne = ctx.search(base, ldapFilter, sc);
			try {
				while (ne.hasMoreElements()) {
					Group group = transformGroup(ne, identitySource, getTheseAttrs);
					// Duplicates are detected by exact DN string via containsGroup, which keeps a
					// nesting cycle from returning the same group again.
					if (!containsGroup(groups, group.getGuid().getId())) {
						groups.add(group);
						found.add(group.getGuid().getId());
					}
				}
			} finally {
				// Closing the enumeration here releases the search even when transforming a result
				// throws.
				ne.close();
			}
			return found;
		} catch (NamingException e) {
			throw new UnexpectedDataStoreException("Failed to obtain all attributes requested for group", e);
		}
	}

	private static boolean containsGroup(Set<Group> groups, String dn) {
		// Linear scan comparing DN strings exactly, letter case included, so its cost grows with
		// the number of groups already found.
		for (Group g : groups) {
			if (g.getGuid().getId().equals(dn)) {
				return true;
			}
		}
		return false;
	}

	private String generateSingleEntityFilter(NameParser parser, IdentitySource identitySource, String entity) {
		try {
			// Parsing normalises the entity DN before escaping, so the filter uses the parser's
			// form of it.
			Name entityDN = parser.parse(entity);
			String ldapFilter = "(&" + identitySource.getGroupFilter() + "("
					+ identitySource.getGroupMapMember() + "=" + escapeFilterValue(entityDN.toString())
					+ "))";
			// A filter longer than 4096 characters is refused with the unchecked store exception
			// instead of being sent.
			if (ldapFilter.length() > 4096) {
				throw new UnexpectedDataStoreException("Failed to build LDAP query.  Query length exceeds maximum allowed.");
			}
			return ldapFilter;
		} catch (NamingException e) {
			throw new UnexpectedDataStoreException("Failed to parse the entity DN specified", e);
		}
	}

	private static String escapeFilterValue(String value) {
		// Escapes the characters that are special in LDAP filter values as a backslash and two hex
		// digits. For example 'cn=a\,b (x*)' becomes 'cn=a\5c,b \28x\2a\29'. Each input character
		// is handled once, so the backslashes added here are never escaped again.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
