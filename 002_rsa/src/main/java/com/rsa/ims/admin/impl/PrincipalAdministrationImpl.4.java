package com.rsa.ims.admin.impl;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PrincipalAdministrationImpl implements PrincipalAdministration {

	// to log (trace) operation details
	protected static TraceLog traceLog = TraceLog
			.getTraceLogger(PrincipalAdministrationImpl.class);

	// authorization object
	private Authorization authz;

	// Admin object for attribute definitions
	private AttributeDefinitionAdministration attributeDefAdmin;

	// DAO object for principal CRUD operation on LDAP.
	private PrincipalAccess principalLDAPDAO;

	// DAO object for principal CRUD operation on SQL.
	private SystemISPrincipalAccess principalSQLDAO;

	// factory object to create PrincipalAccessDTO object.
	private PrincipalAccessDtoFactory dtoFactory;

	// admin object for identity source data.
	private IdentitySourceAdministration idsrcAdmin;

	// Encryption/Decryption.
	private KeyManager keyManager;

	// Handles password encryption and comparision
	private PasswordHandler passwordHandler;

	 // to log all audit and general log operations.
	private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);
	
		
	// Update stored PrincipalDataAccessDTO with data from latest LDAP
	// PrincipalAccessDTO.
	private PrincipalDataAccessDTO updateStoredLDAPAttrs(
			PrincipalAccessDTO ns_PAdto, PrincipalDataAccessDTO ou_PADatdto,
			IdentitySource ou_idsrc) throws ConcurrentUpdateException,
			InvalidArgumentException, DataNotFoundException {

		// Holds the names of the changed attributes; only its emptiness is used below, to decide
		// whether a write and an audit event are needed.
		String auditMsg = new String();

		//
		// System attributes...
		//

		// update userID
		if (!StringUtils.equalsIgnoreCase(ou_PADatdto.getUserID(), ns_PAdto.getUserID())) {
			ou_PADatdto.setUserID(ns_PAdto.getUserID());
			auditMsg += "userID ";
		}

		// Sync exuid only if user move detection is enabled for the source
		if (ou_idsrc.isLdapUserMoveEnabled()){
			// Don't keep with stored, exuid changes with a move.
			if (!StringUtils.equalsIgnoreCase(ou_PADatdto.getExuid(), ns_PAdto.getExuid())) {
				ou_PADatdto.setExuid(ns_PAdto.getExuid());
				auditMsg += "exuid ";
			}
		}
		
		// Nothing differed, so the stored row is returned unchanged with no SQL write and no audit
		// event.
		if (auditMsg.length() == 0)
			return ou_PADatdto;

		// update principal sql data
		principalSQLDAO.updatePrincipalData(ou_PADatdto);
		auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS, ReasonKey.UPDATE_LDAP_PRINCIPAL_SYSTEM_ATTRS, ns_PAdto.getGuid().toString(), ou_idsrc.getGuid().toString());

		// The row is read back after the update so the caller gets the stored state, including any
		// values the data store sets on write, rather than the modified input object.
		return principalSQLDAO.lookupPrincipalData(ou_PADatdto.getGuid(), null);
	}

	private void identsrcMatch(GUID rtis_guid, GUID pa_rtis_guid)
			throws DataNotFoundException {

		//
		// Don't do any validations if RT is null.
		//

		if (rtis_guid == null)
			return;

		//
		// guid in PrincipalDataAccessDTO and input guid don't match?
		//

		if (rtis_guid.equals(pa_rtis_guid)) // => they do match.
			return;

		//
		// getting here => guids don't match.
		//

		// A mismatch is only allowed if the input guid is a runtime only
		// source referenced by the principal's identity source.
		//
		IdentitySource in_ids = idsrcAdmin.trustedLookup(rtis_guid);
		// A mismatch between the requested source and the principal's stored source is tolerated
		// only when the requested source is runtime only and is the runtime source that the stored
		// source refers to; every other mismatch is reported as not found.
		if (in_ids.isRuntimeOnly() == false)
			throw new DataNotFoundException(
					"identity source key doesn't match "
							+ "principal data identity source key. Input: "
							+ rtis_guid.getId() + " principalData.is = "
							+ pa_rtis_guid.getId(),
					"PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE", 
					pa_rtis_guid.getId(), 
			new String[] {rtis_guid.getId(), pa_rtis_guid.getId()});

		// Only reached for a runtime-only input source; the principal's own source must name it as
		// its runtime source.
		IdentitySource ef_ids = idsrcAdmin.trustedLookup(pa_rtis_guid);

		// now the guid of in_ids must match ef_ids.getRuntimeSource()
		if (in_ids.getGuid().equals(ef_ids.getRuntimeSource()) == false)
			throw new DataNotFoundException(
					"Specified RT identity source:" + rtis_guid.getId()
							+ " doesn't match user RT identity source ref: "
							+ ef_ids.getRuntimeSource(),
					"PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE",
					new String[] {rtis_guid.getId(), pa_rtis_guid.getId()});
	}

	/**
	 * convenient method to look up a principal by its guid, determining the
	 * runtime identity source from the guid where possible.
	 * 
	 * @param pa_guid
	 * @throws DataNotFoundException
	 */
	public Principal trustedRuntimeLookup(GUID pa_guid)
			throws DataNotFoundException {
		return trustedRuntimeLookup(null, pa_guid);
	}

	public Principal trustedRuntimeLookup(GUID rtis_guid, GUID pa_guid)
			throws DataNotFoundException {

		// If runtime identity source is null and pa_guid is DNGUID, try to
		// determine runtime identity source.
		if (rtis_guid == null && pa_guid instanceof DNGUID) {
			// A DN-based guid can identify its identity source, so the runtime source is resolved
			// from it; other guid types keep a null runtime source, which skips the source match
			// check.
			rtis_guid = idsrcAdmin
					.trustedGetIdentitySourceWithDN((DNGUID) pa_guid);
		}

		// call trustedLookup() as a runtime lookup.
		return trustedLookup(rtis_guid, pa_guid, true, false);
	}

	
	public Collection<Principal> findOrphanedPrincipals(GUID ou_is_guid)
			throws DataNotFoundException, InvalidArgumentException,
			InsufficientPrivilegeException {

		// check access.
		IdentitySource ou_ids = idsrcAdmin.trustedLookup(ou_is_guid);

		ResourceData rd = new ResourceData();
		rd.setSecurityDomain(ou_ids.getSecurityDomainGuid());
		rd.setIdentitySource(ou_is_guid);
		rd.setAdminResource("PRINCIPAL");

		if (!authz.checkAccess("READ", rd)) {
			auditLog.logAdminEvent(AdminActionKey.FIND_ORPHANED_PRINCIPALS,
					Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, ou_ids.getDomainObjectDetails(), null);
			throw new InsufficientPrivilegeException(
					"Unauthorized Principal action attempted.");
		}

		return lookupPrincipalData(trustedFindOrphanedPrincipals(ou_is_guid),
				null);
	}

	/**
	 * This api finds orphaned users in given identity source. It should find
	 * users in DB which are not present in LDAP based on dn or exuid.
	 */
	public Collection<GUID> trustedFindOrphanedPrincipals(GUID rtis_guid)
			throws DataNotFoundException, InvalidArgumentException {

		// Internal sources have no orphans; non LDAP or runtime only sources
		// fail the operation
		IdentitySource rtis = idsrcAdmin.trustedLookup(rtis_guid);
		if (rtis.isInternal()) {
			return Collections.emptyList();
		}

		if (!rtis.isLDAP()) {
			throw new InvalidArgumentException(
					"Invalid indentitySrc type for reconcile",
					"PRINCIPAL_INVALID_IDENTSRC_TYPE_FOR_RECONCILE");
		}

		if (rtis.isRuntimeOnly()) {
			throw new InvalidArgumentException(
					"The specified identity source is runtime only : "
							+ rtis.getGuid().getId(),
					"IDENTITY_SOURCE_IS_RTONLY");
		}

		// Search all stored principals of this identity source.
		Filter filter = Filter.equal("IDENTITY_SRC_ID", rtis_guid.getId());

		int offset = 0;
		List<PrincipalDataKeysDTO> pkeys = principalSQLDAO
				.searchPrincipalDataKeys(filter, offset);
		// No stored principals for the source means nothing can be orphaned, so LDAP is never
		// queried.
		if (pkeys.size() == 0) {
			return Collections.EMPTY_LIST;
		}

		Collection<GUID> guids = new ArrayList<GUID>();

		// If a security domain is defined, search LDAP for the stored users
		// and compare the results against the users found in the source
		if (rtis.getSecurityDomainGuid() != null) {

			// One LDAP search is issued per stored principal, so the cost grows with the number of
			// stored rows.
			batchSearchMissingPrincipals(rtis, pkeys, guids);
		}

		// if no security domain is defined, every stored principal of the
		// source is reported as orphaned
		else {
			// Without a security domain no LDAP comparison is made, so every stored principal of
			// the source is returned as orphaned.
			for (PrincipalDataKeysDTO key : pkeys) {
				guids.add(key.getGuid());
			}
		}

		return guids;
	}

	// iterate through all principals in identity DB and look for any that are
	// not in ldap, by searching ldap for each principal by dn or exuid
	private void batchSearchMissingPrincipals(IdentitySource idsrc,
			List<PrincipalDataKeysDTO> principalData, Collection<GUID> guids) {

		for (int i = 0; i < principalData.size(); i++) {

			// build search filter
			Filter filter = buildBatchFilter(principalData.get(i), idsrc);

			// search LDAP
			List<PrincipalAccessDTO> pads = principalLDAPDAO.searchPrincipal(
					idsrc, filter, 0, false, null, null, null);

			if (pads.size() == 0) {
				// user is not in LDAP, add it to list of orphaned users
				guids.add(principalData.get(i).getGuid());
			} else {
				boolean found = false;
				String userguid = principalData.get(i).getIdentitySourceKey();
				String exuid = principalData.get(i).getExuid();

				if (traceLog.isEnabled(Level.VERBOSE)) {
					traceLog.log(Level.VERBOSE,
							"Found internal User: " + userguid
									+ " with exuid: " + exuid);
				}

				// check if users found by filter are really in ldap
				for (int j = 0; j < pads.size(); j++) {
					PrincipalAccessDTO pad = pads.get(j);
					String padguid = DNGUID.normalize(pad.getGuid().getId());
					String padexuid = pad.getExuid();
					
					if (traceLog.isEnabled(Level.VERBOSE)) {
						traceLog.log(Level.VERBOSE,
								"Found external User: " + padguid
										+ " with " + idsrc.getPrincipalMapExuid() 
										+ ": " + padexuid);
					}
			
					// A stored row counts as present when either its identity source key matches
					// the entry's normalized DN or its exuid matches the entry's mapped exuid
					// attribute; both are compared ignoring case. A null stored identity source key
					// throws here, since equalsIgnoreCase is called on it; a null stored exuid never matches.
					if (userguid.equalsIgnoreCase(padguid) || (exuid != null && exuid.equalsIgnoreCase(padexuid))) {
						found = true;
						// Removing the matched entry means it cannot also satisfy a later stored
						// principal; the break is required because removing inside the index loop
						// would otherwise shift the next element into position j and skip it.
						pads.remove(j);
						break;
					}					
				}

				if (!found) {

					if (traceLog.isEnabled(Level.VERBOSE)) {
						traceLog.log(Level.VERBOSE,
								"Adding user: "
										+ principalData.get(i)
												.getIdentitySourceKey()
										+ " to orphaned users list.");
					}

					// add the id to the list of orphaned
					// users if it was not found in ldap
					guids.add(principalData.get(i).getGuid());
				}
			}
		}
	}

	// builds a filter to search ldap by dn or exuid
	private Filter buildBatchFilter(PrincipalDataKeysDTO pdkey,
			IdentitySource idsrc) {
		Filter filter = null;

		String ldapExuid = idsrc.getPrincipalMapExuid();

		String guid = pdkey.getIdentitySourceKey();
		String exuid = pdkey.getExuid();
		
		// filter is always null at this point, so only the first branch ever runs and the result
		// is a single OR of a dn match and an exuid match for one principal.
		if (filter == null) {
			filter = Filter.or(Filter.equal("dn", guid), Filter.equal(ldapExuid, exuid));
		} else {
			filter = Filter.or(filter, Filter.or(Filter.equal("dn", guid), Filter.equal(ldapExuid, exuid)));
		}			

		return filter;
	}

	// Lookup and return a collection of Principal objects for the
	// specified collection of principal guids.
	private Collection<Principal> lookupPrincipalData(Collection<GUID> guids,
			PrincipalAccessAttributeMask pm) throws DataNotFoundException,
			InvalidArgumentException {

		Collection<Principal> coll = new ArrayList<Principal>(guids.size());

		for (GUID guid : guids) {
			PrincipalDataAccessDTO dto = principalSQLDAO
					.lookupPrincipalData(guid, pm);
			coll.add(convertPrincipal(dto, null, null, idsrcAdmin
					.trustedGetInternalIdentitySource()));
		}
		return coll;
	}

	/**
	 * To clean orphaned users from database. Returns a collection of deleted
	 * principals.
	 * 
	 * @param rtis_guid
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 */
	public Collection<GUID> trustedDeleteOrphanedPrincipals(GUID rtis_guid)
			throws DataNotFoundException, InvalidArgumentException {

		IdentitySource ids = idsrcAdmin.trustedLookup(rtis_guid);
		Collection<GUID> guids = trustedFindOrphanedPrincipals(rtis_guid);
		Iterator<GUID> iter = guids.iterator();
		
		// The audit event must be written before any deletion; if logging fails nothing is
		// deleted.
		if (!auditLog.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_PRINCIPALS, ids.getDomainObjectDetails()))
			throw new AuditLogFailureException();
		
		// Deletions run one by one and are not rolled back, so an exception part way leaves
		// earlier principals deleted.
		while (iter.hasNext())
			trustedDeleteOrphanedPrincipal(iter.next(), ids);

		return guids;
	}

	// Load PrincipalAccessDTO and set extended attributes if needed.
	private PrincipalAccessDTO loadAccessDTO(GUID id_is_guid, GUID pa_guid,
			boolean eti_flag) throws DataNotFoundException {

		// lookup identity source first.
		IdentitySource ids = null;

		ids = idsrcAdmin.trustedLookup(id_is_guid);
		PrincipalAccessDTO pad = dtoFactory.createPrincipalAccessDTO();
		PrincipalAccess pa = null;
		if (eti_flag) {
			AttributeDefinition[] ad_ary = attributeDefAdmin
					.trustedGetAttributesForIdentitySource(id_is_guid,
							"PRINCIPAL", true);
			ArrayList<Attribute> alist = new ArrayList<Attribute>();
			for (AttributeDefinition ad : ad_ary) {
				// Each definition name is mapped to the source's attribute name so the lookup asks
				// the source for its own attribute names; an unmapped definition yields an
				// Attribute with a null name.
				String attName = (String) ids.getPrincipalMappings().get(
						ad.getName());
				alist.add(new Attribute(attName));
			}
			pad.setExtendedAttributes(alist.toArray(new Attribute[alist.size()]));
		}
		pad.setGuid(pa_guid);
		// lookupPrincipal in PA might throw DataNotFoundException
		pa = getPrincipalAccess(ids);

		pad = pa.lookupPrincipal(ids, pad);

		// Unset extended attribute if eti flag is not set.
		if (eti_flag == false) {
			// Extended attributes are cleared when not requested, so the result never carries
			// attributes the caller did not ask for.
			pad.setExtendedAttributes(null);
		}
		return pad;
	}

	// Map identity source attribute names back to attribute definition
	// names. Attributes without values or without a known definition are
	// skipped; returns null if nothing is left.
	private Attribute[] unmapAttributeNames(Attribute[] attrs, IdentitySource ids) {

		Map reverseMappings = ids.getPrincipalReverseMappings();
		ArrayList<Attribute> alist = new ArrayList<Attribute>();
		Map defs = attributeDefAdmin.trustedGetAttributesForIdentitySourceAsDict(
				ids.getGuid(), "PRINCIPAL", true, true);

		if (null != attrs) {
			for (Attribute attr : attrs) {
				Object[] values = attr.getValues();
				if (null != values && values.length != 0) {
					String attName = attr.getName();
					// non SQL sources use lower case attribute names
					if (!ids.isSQL()) {
						// Reverse mapping keys for non-SQL sources are lower case, so the name is
						// lowered before lookup; SQL names are matched as given.
						attName = attName.toLowerCase();
					}
					String defName = (String) reverseMappings.get(attName);
					if (defName != null) {
						AttributeDefinition ad = (AttributeDefinition) defs.get(defName);
						if (ad != null) {
							Attribute unmapped = new Attribute(defName);
							unmapped.setValues(values);
							alist.add(unmapped);
						}
					}
				}
			}
		}

		if (alist.isEmpty()) {
			return null;
		}
		return alist.toArray(new Attribute[alist.size()]);
	}

	/**
	 * Search principals by login uid in the given identity source. If the
	 * principal is not stored and searchSource is set, the identity source
	 * itself is searched.
	 */
	public Principal[] trustedSearchByUID(String uid, GUID is_guid,
			boolean searchSource) throws DataNotFoundException,
			InvalidArgumentException {

		ArrayList<Principal> plist = new ArrayList<Principal>();
		IdentitySource ids = idsrcAdmin.trustedLookup(is_guid);
		if (ids.isRuntimeOnly()) {
			throw new InvalidArgumentException(
					"A runtime identity source cannot be used as a search parameter.",
					"IDENTITY_SOURCE_IS_RTONLY");
		}

		List pdas = principalSQLDAO.searchPrincipalData(Filter.and(
				Filter.equal("LOGINUID", uid),
				Filter.equal("IDENTITY_SRC_ID", is_guid.getId())), 1, null);
		// Only one row is requested, so a size above one is not expected from this call; the
		// stored principal is then resolved through a runtime lookup.
		if (pdas.size() == 1) {
			plist.add(trustedRuntimeLookup(is_guid,
					((PrincipalDataAccessDTO) pdas.get(0)).getGuid()));
		} else if (pdas.size() > 1) {
			throw new DataNotFoundException(
					"Invalid configuration. Multiple userids in same identity source. Loginuid: "
							+ uid + " identity source: ", ids.getName());
		}

		try {
			// The source itself is searched only when no stored principal was found.
			if (searchSource && pdas.size() < 1) {
				List<PrincipalAccessDTO> pads = searchPrincipalAccess(
						Filter.equal("LOGINUID", uid), ids, null);
				if (pads.size() > 1) {
					throw new DataNotFoundException(
							"Invalid configuration. Multiple userids in same identity source. Loginuid: "
									+ uid + " identity source: ", ids.getName());
				}
				if (pads.size() == 1) {
					IdentitySource internal_ids = idsrcAdmin
							.trustedGetInternalIdentitySource();
					PrincipalAccessDTO pad = pads.get(0);
					Principal user = convertPrincipal(null, pad, ids, internal_ids);
					// A source that does not manage enablement natively has its unstored users
					// treated as enabled; lockout flags are cleared because no stored lockout
					// state exists for them.
					if (!ids.isNativeEnable()) {
						user.setEnabled(true);
					}
					user.setLockoutFlag(false);
					user.setEmergencyLockoutFlag(false);
					user.setIdentitySource(ids.getGuid());
					user.setSecurityDomain(ids.getSecurityDomainGuid());
					user.setIdentitySourceKey(pad.getGuid().getId());
					user.setGuid(pad.getGuid());
					plist.add(user);
				}
			}
		} catch (ConnectionManagerException e) {
			// A connection failure while searching the source is audited and swallowed, so the
			// caller receives whatever was already found, possibly an empty array.
			auditLog.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_EXCEPTION, e, uid, is_guid.getId());
		}

		return plist.toArray(new Principal[0]);
	}

	public Principal[] trustedSearchByUID(String uid, GUID is_guid)
			throws DataNotFoundException, InvalidArgumentException {
		return trustedSearchByUID(uid, is_guid, true);
	}

	/**
	 * Search principals by login uid in all identity sources. Without
	 * searchSources only registered stored principals are returned.
	 */
	public Principal[] trustedSearchByUID(String uid, boolean searchSources)
			throws DataNotFoundException {

		ArrayList<Principal> plist = new ArrayList<Principal>();
		HashSet<GUID> foundSources = new HashSet<GUID>();
		IdentitySource[] sources = idsrcAdmin.trustedGetIdentitySources(false);

		List pdas = principalSQLDAO.searchPrincipalData(
				Filter.equal("LOGINUID", uid), sources.length, null);
		for (int i = 0; i < pdas.size(); i++) {
			PrincipalDataAccessDTO pda = (PrincipalDataAccessDTO) pdas.get(i);
			Principal user = trustedRuntimeLookup(
					new IMSGUID(pda.getIdentitySourceId()), pda.getGuid());
			if (searchSources || user.isRegistrationFlag()) {
				plist.add(user);
			}
			// Sources are marked even when the user is filtered out as unregistered, so they are
			// not searched again below.
			foundSources.add(user.getIdentitySource());
		}

		if (searchSources) {
			// search the sources that had no stored principal
			for (IdentitySource ids : sources) {
				// Only non-SQL, non-runtime-only sources with a security domain are searched
				// directly; sources that already produced a stored match are skipped.
				if (!foundSources.contains(ids.getGuid()) && !ids.isSQL()
						&& ids.getSecurityDomainGuid() != null
						&& !ids.isRuntimeOnly()) {
					try {
						Principal[] users = trustedSearchByUID(uid, ids.getGuid(), true);
						if (users.length > 1) {
							throw new DataNotFoundException(
									"Invalid configuration. Multiple userids in same identity source. Loginuid: "
											+ uid + " identity source: ", ids.getName());
						}
						if (users.length == 1) {
							plist.add(users[0]);
						}
					} catch (InvalidArgumentException e) {
						// skip sources that cannot be searched
					}
				}
			}
		}

		return plist.toArray(new Principal[0]);
	}

	/**
	 * Method for changing a principals password
	 * 
	 * @param user
	 *            the Principal for which the password is to be changed
	 * @param password
	 *            the new password
	 * @exception DataNotFoundException
	 *                no user with the given uid/identity serves founds
	 * @exception ConcurrentUpdateException
	 *                concurrent update exception detected
	 */
	public void trustedChangePassword(Principal user, String password)
			throws DataNotFoundException, ConcurrentUpdateException {

		String oldPassword = user.getPassword();
		// The old password is kept first because for SQL sources its salt is reused when hashing
		// the new one.
		user.setPassword(password);
		user.setChangePasswordFlag(false);
		user.setChangePasswordDate(new Date());
		GUID guid = user.getIdentitySource();

		try {
			// Lookup attribute definition by ident source guid, then look up
			// identity source object by if ident source guid.
			// Attribute definition is needed to locate attribute type by ident
			// source's principal mapping.
			AttributeDefinition adef = this.attributeDefAdmin
					.trustedLookup(guid, "PRINCIPAL", "PASSWORD");

			IdentitySource ids = idsrcAdmin.trustedLookup(guid);
			if (ids.isRuntimeOnly()) {
				throw new InvalidArgumentException(
						"The specified identity source is runtime only: "
								+ ids.getGuid().getId(),
						"IDENTITY_SOURCE_IS_RTONLY");
			}

			// Get password attribute name from Ident source's principle
			// mapping.
			String ipwavn = (String) ids.getPrincipalMappings().get(
					adef.getName());

			// key of the user in its identity source.
			IMSGUID ikey = new IMSGUID(user.getIdentitySourceKey());

			if (ids.isSQL()) {
				if (null != user.getPassword()) {
					byte[] salt = null;
					if (null != oldPassword) {						
						// Reusing the previous salt keeps the salt stable across changes; with no
						// old password a null salt is passed to the hasher.
						salt = passwordHandler.getAlgorithmAndPassword(oldPassword).getSalt();
					}
					String encrypted = passwordHandler.hashPassword(user.getPassword(),
							salt, "SSHA256", keyManager);
					PrincipalAccess pa = getPrincipalAccess(ids);
					pa.updatePrincipal(ids, ikey, new Modification[] { Modification
							.replace(ipwavn, encrypted) });
					// The hashed value replaces the plain text on the Principal so the later
					// authentication data update stores the hash, not the clear password.
					user.setPassword(encrypted);
				}
			} else {
				PrincipalAccess pa = getPrincipalAccess(ids);
				// Non-SQL sources receive the password unhashed; any hashing is left to the
				// source.
				pa.updatePrincipal(ids, ikey, new Modification[] { Modification
						.replace(ipwavn, user.getPassword()) });
			}

		} catch (DataNotFoundException e) {
			auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.NOT_FOUND, e, user.getUserID());
			throw new UnexpectedDataStoreException(e);
		} catch (InvalidArgumentException e) {
			auditLog.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, user.getUserID());
			throw new UnexpectedDataStoreException(e);
		}finally {
			// The cache entry is flushed whether or not the update succeeded, so later lookups
			// reread the data store.
			flushEntry(user.getGuid().getId());
		}

		try {
			// Authentication data is updated only after the source update succeeded, since
			// failures above rethrow before reaching here.
			updateAuthnData(user, user.getUserID());
		} catch (InvalidArgumentException e) {
			throw new UnexpectedDataStoreException(e);
		}

	}
	
    /**
     * Update login failure information for the principal in the data store
     * and flush its cache entry. Returns the result of the data store update.
     * 
     * @param guid
     *            the Principal for which the login failure is to be recorded
     */
	public boolean trustedRecordLoginFailure(GUID guid, boolean failureLockoutThresholdPresent,
			Integer failureLockoutCount, 
			Long failureLockoutCountThreshold, Date failureLockoutTimeout, boolean lockoutFlag) throws DataNotFoundException {
		boolean success = this.principalSQLDAO.recordLoginFailure(guid, failureLockoutThresholdPresent, failureLockoutCount, 
				failureLockoutCountThreshold, failureLockoutTimeout, lockoutFlag);
		// The cache entry is flushed after recording so the next lookup sees the new failure count
		// and lockout state, whatever the update returned.
		flushEntry(guid.getId());
		return success;
	}

}
