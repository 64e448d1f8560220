/*
 * Reads principal entries from a directory through JNDI and turns each search result into a
 * PrincipalAccessDTO. setupPrincipalSearchControls picks which physical attributes a search
 * returns. One performPrincipalSearch overload fills a list; the other also checks system lockout
 * and enabled filters and instance data, and fills a map keyed by GUID. Both build one LDAP filter
 * string, page through results with the paged-results control, and pass every entry to
 * loadPrincipalAccessDTO. That method sorts attributes into core fields, native enabled, lockout
 * and expiry flags, the external id, and typed extended attributes.
 */
package com.rsa.ims.admin.dal.directory;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.dal.AccessUtils;
import com.rsa.ims.admin.dal.NameHelper;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalAccessHelper;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.ldap.InvalidAttributeValueException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterIsEnabled;
import com.rsa.ims.common.search.FilterIsLockout;
import com.rsa.ims.common.search.FilterLDAP;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

/**
 * Holds no per-call state: the only fields are the injected AccessUtils and DTO factory, and both
 * search overloads need them set first.
 */
public class PrincipalAccessHelperImpl implements PrincipalAccessHelper {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrincipalAccessHelperImpl.class);
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(PrincipalAccessHelperImpl.class);

	/**
	 * Directory attributes that carry native enabled or lockout status. loadPrincipalAccessDTO
	 * keeps them out of the extended attributes and sends their values to the principal's native
	 * flags.
	 */
	public static final String SUNONE_USER_ACCOUNT_CONTROL_ATTR = "nsaccountlock";
	public static final String SUNONE_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR = "passwordLockout";
	public static final String OPENLDAP_USER_ACCOUNT_CONTROL_ATTR = "shadowExpire";
	public static final String OPENLDAP_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR = "pwdAccountLockedTime";
	public static final String AD_USER_ACCOUNT_CONTROL_ATTR = "userAccountControl";
	public static final String AD_MSDS_USER_ACCOUNT_CONTROL_COMPUTED_ATTR = "msds-user-account-control-computed";
	public static final String ADAM_USER_ACCOUNT_CONTROL_ATTR = "msDS-UserAccountDisabled";

	public static final String AD_USER_ACCOUNT_EXPIRED = "accountExpires";
	/**
	 * Page size sent with each paged-results request control. The number of principals returned is
	 * still set by the caller's limit.
	 */
	public static final int PAGED_RESULTS_SIZE = 500;

	/**
	 * Subtracted after the AD expiry value has been turned into milliseconds, which moves it onto
	 * the java.util.Date epoch.
	 */
	public static final long EPOCH_DIFF = 11644473600000L;
	/**
	 * An AD expiry equal to this value gets no expiration date, as does zero or any negative
	 * value.
	 */
	public static final long AD_NEVER_EXPIRES = Long.MAX_VALUE;

	/**
	 * Injected through the setters at the end of the class. The search methods use both
	 * collaborators without a null check, so they must be set before any search.
	 */
	private AccessUtils accessUtils;
	private PrincipalAccessDtoFactory dtoFactory;

	/**
	 * Builds the SearchControls for a principal search. The attribute list is built from the mask
	 * translated through mappings, which map logical names such as ENABLED_FLAG to physical
	 * attribute names.
	 */
	@Override
	public SearchControls setupPrincipalSearchControls(IdentitySource identitySource, boolean includeExtendedAttrs,
			PrincipalAccessAttributeMask mask, Map<String, String> mappings) {
		SearchControls sc = new SearchControls();
		// A count limit of 0 puts no count limit on the JNDI search, so result size is governed by
		// the caller's limit and paging.
		sc.setCountLimit(0);
		// The identity source's search limit is in seconds and JNDI wants milliseconds: a limit of
		// 30 becomes 30000.
		sc.setTimeLimit((identitySource.getSearchLimit() * 1000));
		sc.setSearchScope(identitySource.getPrincipalSearchScope());
		// With no mask, the default core fields are requested. A given mask is passed to the
		// constructor, so the local copy is what gets used here.
		PrincipalAccessAttributeMask attrMask = mask == null ? new PrincipalAccessAttributeMask(
				PrincipalAccessAttributeMask.DEFAULT_CORE_FIELDS) : new PrincipalAccessAttributeMask(mask);
		// TreeSet drops duplicates when a core and an extended mapping name the same physical
		// attribute, and keeps the list sorted.
		Set<String> attrsToFetch = new TreeSet<String>();
		if (attrMask.getCoreMask() != null) {
			attrsToFetch.addAll(Arrays.asList(attrMask.getMappedCoreMask(mappings)));
		}
		// Three cases: an extended mask adds its mapped attributes plus the enabled flag; no mask
		// with extended attributes requested adds every mapped non-core attribute; otherwise only
		// the enabled flag is added.
		if (attrMask.getExtendedMask() != null) {
			attrsToFetch.addAll(Arrays.asList(attrMask.getMappedExtendedMask(mappings)));
			addAttributeIfMapped(mappings, "ENABLED_FLAG", attrsToFetch);
		} else if (mask == null && includeExtendedAttrs) {
			// fetching all extended attributes: add every mapped attribute
			// that is not a core attribute
			Set<String> nonCoreAttrs = new TreeSet<String>();
			// Mapping values are physical names. If mappings hold {EMAIL=mail, DEPT=department}
			// and mail is core, only department is added here.
			nonCoreAttrs.addAll(mappings.values());
			nonCoreAttrs.removeAll(identitySource.getIsPrincipalCorePhysical());
			attrsToFetch.addAll(nonCoreAttrs);
		} else {
			addAttributeIfMapped(mappings, "ENABLED_FLAG", attrsToFetch);
		}

		// Lockout and external-id attributes are requested in every case whenever they are mapped.
		addAttributeIfMapped(mappings, "LOCKOUT_FLAG", attrsToFetch);
		addAttributeIfMapped(mappings, "EXUID", attrsToFetch);

		sc.setReturningAttributes(attrsToFetch.toArray(new String[0]));
		return sc;
	}

	/**
	 * Adds the physical name mapped to a logical name, and does nothing when the name has no
	 * mapping.
	 */
	private void addAttributeIfMapped(Map<String, String> mappings, String name, Set<String> attrsToFetch) {
		String flag = mappings.get(name);
		if (flag != null) {
			attrsToFetch.add(flag);
		}
	}

	/**
	 * Appends matching principals to the caller's list, stopping once the list holds limit
	 * entries; limit <= 0 means no limit. Closes ctx before returning, whether the search succeeds
	 * or fails.
	 */
	@Override
	public void performPrincipalSearch(IdentitySource identitySource, Filter filter, int limit,
			boolean includeExtendedAttrs, List<PrincipalAccessDTO> principals, Map<String, String> mappings,
			SearchControls sc, DirContext ctx, NameHelper nameHelper) throws InvalidArgumentException {
		NamingEnumeration<SearchResult> ne = null;
		// Stays empty unless extended attributes are requested. loadPrincipalAccessDTO then finds
		// no type for any non-core attribute and loads no extended attributes.
		Map<String, Object> physicalToType = Collections.emptyMap();
		Map<String, String> physicalToLogical = identitySource.getPrincipalReverseMappings();

		if (includeExtendedAttrs) {
			physicalToType = identitySource.getPrincipalTypes();
		}
		String objectClassFilter = accessUtils.buildObjectClassFilter(identitySource.getPrincipalObjectclass());
		// A null object-class filter is reported and rejected before the directory is touched.
		if (objectClassFilter == null) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.INVALID_PRINCIPAL_OBJECT_CLASSES, new String[] { identitySource.getGuid().toString(),
							identitySource.getPrincipalObjectclass() });
			throw new SystemException("Identity source " + identitySource.getName()
					+ " contains an invalid principal object class string");
		}

		String ldapFilter = null;
		try {
			// The parser is handed to FilterLDAP so it can parse DN values while turning the
			// generic filter into LDAP syntax.
			NameParser parser = ctx.getNameParser("");

			Name base = nameHelper.processName(identitySource.getPrincipalBaseDN());
			FilterLDAP filterLdap = new FilterLDAP(filter, parser, mappings, identitySource.getSrcType(),
					identitySource.isNativeEnable(), identitySource.isNativeLockout());

			// Joins the identity source's principal filter, the object-class filter and the
			// translated caller filter under one AND. With parts (a=b), (objectclass=x) and (c=d)
			// the result is (&(a=b)(objectclass=x)(c=d)).
			ldapFilter = "(&" + identitySource.getPrincipalFilter() + objectClassFilter + filterLdap.toString() + ")";

			// Only an LdapContext supports request controls. On other contexts no cookie is ever
			// read, so the do-while loop below runs once.
			if (ctx instanceof LdapContext) {
				((LdapContext) ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE,
						false) });
			}

			byte[] cookie = null;
			PrincipalAccessDTO p = null;
			// Each pass runs the same search again; after the first pass the paged-results control
			// set at the bottom of the loop carries the server's cookie for the next page.
			do {
				ne = ctx.search(base, ldapFilter, sc);

				try {
					boolean more = ne.hasMoreElements();
					// The inner loop fills a batch of up to limit entries and the outer loop
					// repeats while the caller's list is short. With limit 3 and two principals
					// already in the list, a batch of up to 3 is read but only one is added.
					while (((principals.size() < limit) || (limit <= 0)) && more == true) {
						ArrayList<PrincipalAccessDTO> princes = new ArrayList<PrincipalAccessDTO>();
						while (((princes.size() < limit) || (limit <= 0)) && more == true) {
							p = dtoFactory.createPrincipalAccessDTO();
							try {
								// A failure on one entry is audited and the entry skipped; reading
								// continues with the next result.
								SearchResult sr = ne.nextElement();
								Attributes attrs = sr.getAttributes();
								p.setGuid(nameHelper.getNewGUID(sr));
								loadPrincipalAccessDTO(p, attrs, identitySource, physicalToLogical, physicalToType);
								princes.add(p);
								more = ne.hasMoreElements();
							} catch (NamingException e) {
								AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
										ReasonKey.INVALID_CONDITION_EXCEPTION, e,
										new String[] { identitySource.getName(), ldapFilter });
								more = ne.hasMoreElements();
							} catch (InvalidAttributeValueException e) {
								AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
										ReasonKey.INVALID_ATTRIBUTE_VALUE, e, new String[] { identitySource.getName(),
												p.getGuid().getId(), p.getUserID(), ldapFilter });
								more = ne.hasMoreElements();
							} catch (NullPointerException e) {
								// skip the entry and re-check whether more results remain
								try {
									more = ne.hasMoreElements();
								} catch (Exception exc) {
									more = false;
								}
							}
						}
						// Copies the batch until the caller's limit is reached, so entries beyond
						// it are dropped.
						Iterator<PrincipalAccessDTO> iterator = princes.iterator();
						while (iterator.hasNext() && (principals.size() < limit || limit <= 0)) {
							principals.add(iterator.next());
						}
					}
				} catch (NullPointerException e) {
				}

				// Reads the paged-results cookie the server returned and sends it back with the
				// next request. The do-while ends when the cookie is null or the limit is reached.
				if (ctx instanceof LdapContext) {
					Control[] controls = ((LdapContext) ctx).getResponseControls();
					if (controls != null) {
						for (Control ctrl : controls) {
							if (ctrl instanceof javax.naming.ldap.PagedResultsResponseControl) {
								PagedResultsResponseControl prrc = (PagedResultsResponseControl) ctrl;
								cookie = prrc.getCookie();
							}
						}
					} else {
						cookie = null;
					}
					((LdapContext) ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE,
							cookie, false) });
				}
			} while ((cookie != null) && ((principals.size() < limit) || (limit <= 0)));
		} catch (PartialResultException prex) {
			// Partial and size-limit results are only audited as warnings, so the principals
			// collected so far stay in the caller's list.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, new String[] { identitySource.getName(), ldapFilter });
		} catch (SizeLimitExceededException slex) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.SIZE_LIMIT_EXCEEDED_EXCEPTION, slex, new String[] { identitySource.getName(), ldapFilter });
		} catch (TimeLimitExceededException tlex) {
			// A time-limit overrun is audited and then raised as a data-store error, unlike the
			// two warnings above.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.TIME_LIMIT_EXCEEDED_EXCEPTION, tlex, new String[] { identitySource.getName(), ldapFilter });
			throw new UnexpectedDataStoreException("PRINCIPAL_SEARCH_TIME_EXCEEDED");
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] { identitySource.getName(), ldapFilter });
			throw new UnexpectedDataStoreException("exception during principal search: " + ldapFilter, e);
		} catch (IOException e) {
			// IOException can come from building a PagedResultsControl.
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] { identitySource.getName(), ldapFilter });
			throw new UnexpectedDataStoreException("exception during principal search: " + ldapFilter, e);
		} finally {
			// The caller's context is always closed here, so the caller cannot reuse ctx after
			// this call. Closing the enumeration comes after it.
			accessUtils.closeContext(ctx);
			if (ne != null) {
				try {
					ne.close();
				} catch (NamingException e) {
					// OK to ignore
				}
			}
		}
	}

	/**
	 * Same paging and per-entry loading as the list overload. Each batch is also matched against
	 * instance data, checked against lockout and enabled flags in systemFilter, and converted into
	 * a Principal stored under its GUID. A repeated GUID overwrites the earlier entry, so the
	 * limit counts distinct GUIDs.
	 */
	@Override
	public void performPrincipalSearch(IdentitySource identitySource, Filter filter, Filter systemFilter, int limit,
			boolean includeExtendedAttrs, boolean excludeRegistered, InstanceFilter instanceFilter,
			Map<GUID, Principal> principals, Map<String, String> mappings, SearchControls sc, DirContext ctx,
			NameHelper nameHelper, PrincipalConverter converter) throws InvalidArgumentException {
		NamingEnumeration<SearchResult> ne = null;
		Map<String, Object> physicalToType = Collections.emptyMap();
		Map<String, String> physicalToLogical = identitySource.getPrincipalReverseMappings();

		if (includeExtendedAttrs) {
			physicalToType = identitySource.getPrincipalTypes();
		}
		// Both helpers read systemFilter. A flag that the filter does not use lets every principal
		// pass that check.
		FilterIsLockout lockoutFilter = new FilterIsLockout(systemFilter);
		FilterIsEnabled enabledFilter = new FilterIsEnabled(systemFilter);

		String objectClassFilter = accessUtils.buildObjectClassFilter(identitySource.getPrincipalObjectclass());
		if (objectClassFilter == null) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.INVALID_PRINCIPAL_OBJECT_CLASSES, new String[] { identitySource.getGuid().toString(),
							identitySource.getPrincipalObjectclass() });
			throw new SystemException("Identity source " + identitySource.getName()
					+ " contains an invalid principal object class string");
		}

		String ldapFilter = null;
		try {
			NameParser parser = ctx.getNameParser("");

			Name base = nameHelper.processName(identitySource.getPrincipalBaseDN());

			FilterLDAP filterLdap = new FilterLDAP(filter, parser, mappings, identitySource.getSrcType(),
					identitySource.isNativeEnable(), identitySource.isNativeLockout());

			ldapFilter = "(&" + identitySource.getPrincipalFilter() + objectClassFilter + filterLdap.toString() + ")";

			if (ctx instanceof LdapContext) {
				((LdapContext) ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE,
						false) });
			}

			byte[] cookie = null;
			PrincipalAccessDTO p = null;
			do {
				ne = ctx.search(base, ldapFilter, sc);

				try {
					boolean more = ne.hasMoreElements();
					while (((principals.size() < limit) || (limit <= 0)) && more == true) {
						ArrayList<PrincipalAccessDTO> princes = new ArrayList<PrincipalAccessDTO>();
						while (((princes.size() < limit) || (limit <= 0)) && more == true) {
							p = dtoFactory.createPrincipalAccessDTO();
							try {
								SearchResult sr = ne.nextElement();
								Attributes attrs = sr.getAttributes();
								p.setGuid(nameHelper.getNewGUID(sr));
								loadPrincipalAccessDTO(p, attrs, identitySource, physicalToLogical, physicalToType);
								princes.add(p);
								more = ne.hasMoreElements();
							} catch (NamingException e) {
								AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
										ReasonKey.INVALID_CONDITION_EXCEPTION, e,
										new String[] { identitySource.getName(), ldapFilter });
								more = ne.hasMoreElements();
							} catch (InvalidAttributeValueException e) {
								AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
										ReasonKey.INVALID_ATTRIBUTE_VALUE, e, new String[] { identitySource.getName(),
												p.getGuid().getId(), p.getUserID(), ldapFilter });
								more = ne.hasMoreElements();
							} catch (NullPointerException e) {
								// skip the entry and re-check whether more results remain
								try {
									more = ne.hasMoreElements();
								} catch (Exception exc) {
									more = false;
								}
							}

						}

						// Starts as an empty map, so with no instance filter, or a match that
						// fails with InvalidArgumentException, each principal has no matching
						// data.
						Map<GUID, PrincipalDataAccessDTO> principalData = new HashMap<GUID, PrincipalDataAccessDTO>();
						try {
							if (instanceFilter != null) {
								principalData = instanceFilter.matches(princes);
							}
						} catch (InvalidArgumentException iax) {
							// ignored; the principals are kept without matching data
						} catch (DataNotFoundException dnfx) {
							// A DataNotFoundException from matching ends the whole search as a
							// data-store error; ctx is still closed in the finally block.
							throw new UnexpectedDataStoreException("exception during principal search: " + ldapFilter,
									dnfx);
						}

						Iterator<PrincipalAccessDTO> iterator = princes.iterator();
						PrincipalAccessDTO principalAccess = null;
						while (iterator.hasNext() && (principals.size() < limit || limit <= 0)) {
							principalAccess = iterator.next();

							// Matching data, when present, marks the GUID as registered and
							// supplies the lockout and enabled flags checked below.
							PrincipalDataAccessDTO matchingData = principalData.get(principalAccess.getGuid());
							// determine if the principal has satisfied any
							// other filters we may have
							boolean principalSatisfiesLockoutFilter = false;
							// The lockout check only compares when matching data exists. With the
							// filter asking for locked-out principals, data showing not locked
							// excludes the principal, while a principal without data always
							// passes.
							if (lockoutFilter.isLockoutFlagUsed()) {
								boolean includeLockedout = lockoutFilter.getLockoutFlagValue();
								if (matchingData != null) {
									if (includeLockedout == matchingData.isLockoutFlag()) {
										principalSatisfiesLockoutFilter = true;
									}
								} else {
									principalSatisfiesLockoutFilter = true;
								}
							} else {
								principalSatisfiesLockoutFilter = true;
							}

							boolean principalSatisfiesEnabledFilter = false;
							// Same rule as the lockout check, applied to the enabled flag of the
							// matching data.
							if (enabledFilter.isEnabledFlagUsed()) {
								boolean includeEnabled = enabledFilter.enabledFlagValue();
								if (matchingData != null) {
									if (includeEnabled == matchingData.isEnabled()) {
										principalSatisfiesEnabledFilter = true;
									}
								} else {
									principalSatisfiesEnabledFilter = true;
								}
							} else {
								principalSatisfiesEnabledFilter = true;
							}

							// if we satisfy ALL criteria, include the
							// principal.
							if (principalSatisfiesLockoutFilter == true && principalSatisfiesEnabledFilter == true) {
								// A registered principal is added only when excludeRegistered is
								// false.
								if (matchingData != null) {
									// this guid is registered; skip it when
									// registered principals are excluded
									if (excludeRegistered == false) {
										principals.put(principalAccess.getGuid(),
												converter.convertPrincipal(matchingData, principalAccess));
									}
								} else {
									// An unregistered principal is always added, and the converter
									// receives null matching data for it.
									principals.put(principalAccess.getGuid(),
											converter.convertPrincipal(matchingData, principalAccess));
								}
							}
						}
					}
				} catch (NullPointerException e) {
				}

				if (ctx instanceof LdapContext) {
					Control[] controls = ((LdapContext) ctx).getResponseControls();
					if (controls != null) {
						for (Control ctrl : controls) {
							if (ctrl instanceof javax.naming.ldap.PagedResultsResponseControl) {
								PagedResultsResponseControl prrc = (PagedResultsResponseControl) ctrl;
								cookie = prrc.getCookie();
							}
						}
					} else {
						cookie = null;
					}
					((LdapContext) ctx).setRequestControls(new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE,
							cookie, false) });
				}
			} while ((cookie != null) && ((principals.size() < limit) || (limit <= 0)));
		} catch (PartialResultException prex) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, prex, new String[] { identitySource.getName(), ldapFilter });
		} catch (SizeLimitExceededException slex) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.SIZE_LIMIT_EXCEEDED_EXCEPTION, slex, new String[] { identitySource.getName(), ldapFilter });
		} catch (TimeLimitExceededException tlex) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN,
					ReasonKey.TIME_LIMIT_EXCEEDED_EXCEPTION, tlex, new String[] { identitySource.getName(), ldapFilter });
			throw new UnexpectedDataStoreException("PRINCIPAL_SEARCH_TIME_EXCEEDED");
		} catch (NamingException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] { identitySource.getName(), ldapFilter });
			throw new UnexpectedDataStoreException("exception during principal search: " + ldapFilter, e);
		} catch (IOException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
					ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] { identitySource.getName(), ldapFilter });
			throw new UnexpectedDataStoreException("exception during principal search: " + ldapFilter, e);
		} finally {
			accessUtils.closeContext(ctx);
			if (ne != null) {
				try {
					ne.close();
				} catch (NamingException e) {
					// OK to ignore
				}
			}
		}
	}

	/**
	 * Fills one DTO from an entry's attributes. It sets native status defaults for the directory
	 * type, then sends each attribute either to a core or status field or, when it has a known
	 * type, to a typed extended attribute. Extended attributes are appended to any the DTO already
	 * holds.
	 */
	@SuppressWarnings("unchecked")
	public void loadPrincipalAccessDTO(PrincipalAccessDTO principal, Attributes attrs, IdentitySource identitySource,
			Map<String, String> physicalToLogical, Map<String, Object> physicalToType) throws NamingException {

		ArrayList<Attribute> extendedAttrs = new ArrayList<Attribute>();

		// Defaults come first: when the directory's status attribute is missing, the principal
		// counts as enabled, and an attribute found later in the loop can still change it.
		if (identitySource.isSunOne() && attrs.get(SUNONE_USER_ACCOUNT_CONTROL_ATTR.toLowerCase()) == null) {
			principal.setNativeEnabled(true);
		}

		if (identitySource.isOpenLDAP()) {
			if (attrs.get(OPENLDAP_USER_ACCOUNT_CONTROL_ATTR.toLowerCase()) == null) {
				principal.setNativeEnabled(true);
			}
			// On OpenLDAP, a missing lockout-time attribute means not locked.
			if (attrs.get(OPENLDAP_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR) == null) {
				principal.setNativeLockout(false);
			}
		}

		if (identitySource.isADAM() && attrs.get(ADAM_USER_ACCOUNT_CONTROL_ATTR.toLowerCase()) == null) {
			principal.setNativeEnabled(true);
		}
		// NIS entries are always treated as natively enabled.
		if (identitySource.isNIS()) {
			principal.setNativeEnabled(true);
		}

		NamingEnumeration<?> ne = attrs.getAll();
		while (ne.hasMoreElements()) {
			javax.naming.directory.Attribute attr = (javax.naming.directory.Attribute) ne.nextElement();
			String attributeLower = attr.getID().toLowerCase();

			// Core physical attributes, the status attributes and the external-id attribute go to
			// the else branch below; every other attribute is a candidate extended attribute.
			if (!identitySource.isPrincipalCorePhysical(attributeLower)
					&& !attributeLower.equalsIgnoreCase(AD_USER_ACCOUNT_CONTROL_ATTR)
					&& !attributeLower.equalsIgnoreCase(AD_MSDS_USER_ACCOUNT_CONTROL_COMPUTED_ATTR)
					&& !attributeLower.equalsIgnoreCase(AD_USER_ACCOUNT_EXPIRED)
					&& !attributeLower.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_ATTR)
					&& !attributeLower.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR)
					&& !attributeLower.equalsIgnoreCase(OPENLDAP_USER_ACCOUNT_CONTROL_ATTR)
					&& !attributeLower.equalsIgnoreCase(OPENLDAP_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR)
					&& !attributeLower.equalsIgnoreCase(identitySource.getPrincipalMapExuid())) {
				Attribute imsAttr = new Attribute();
				imsAttr.setName(attributeLower);
				NamingEnumeration<Object> attrne = (NamingEnumeration<Object>) attr.getAll();
				// The map value is a sample object whose class selects the conversion; an
				// attribute with no type is skipped.
				Object type = physicalToType.get(imsAttr.getName());
				if (type != null) {
					List<String> values = new ArrayList<String>();
					while (attrne.hasMoreElements()) {
						Object val = attrne.nextElement();
						// Only String values are converted; binary or other values are dropped.
						if (val != null && val instanceof String) {
							values.add((String) val);
						}

					}
					Iterator<String> i = values.iterator();
					List<Object> typedVals = new ArrayList<Object>();
					// Each conversion branch audits and throws InvalidAttributeValueException on
					// the first value that cannot be parsed, which aborts the whole entry.
					if (type instanceof Date) {
						while (i.hasNext()) {
							Date date = null;
							try {
								date = TimestampHelper.denormalizeForLDAP(i.next());
							} catch (ParseException e) {
								logInvalidAttributeTypeAndThrow(attributeLower, type, e);
							}
							typedVals.add(date);
						}

						imsAttr.setValues(typedVals.toArray(new Date[0]));
					} else if (type instanceof Integer) {
						while (i.hasNext()) {
							try {
								typedVals.add(Integer.valueOf(i.next()));
							} catch (NumberFormatException nfe) {
								logInvalidAttributeTypeAndThrow(attributeLower, type, nfe);
							}
						}
						imsAttr.setValues(typedVals.toArray(new Integer[0]));
					} else if (type instanceof Boolean) {
						while (i.hasNext()) {
							// For AD only the first character decides: a value starting with T,
							// such as TRUE, gives true, and FALSE gives false.
							if (identitySource.isAD()) {
								String strVal = i.next();
								byte[] byteVal = strVal.getBytes();
								typedVals.add(byteVal[0] == 'T' ? Boolean.TRUE : Boolean.FALSE);
							} else {
								typedVals.add(Boolean.valueOf(i.next()));
							}
						}
						imsAttr.setValues(typedVals.toArray(new Boolean[0]));
					} else if (type instanceof Float) {
						while (i.hasNext()) {
							try {
								typedVals.add(Float.valueOf(i.next()));
							} catch (NumberFormatException nfe) {
								logInvalidAttributeTypeAndThrow(attributeLower, type, nfe);
							}
						}
						imsAttr.setValues(typedVals.toArray(new Float[0]));
					} else if (type instanceof String) {
						// A type whose class matches no branch sets no values, so the check below
						// drops the attribute.
						imsAttr.setValues(values.toArray(new String[0]));
					}

					if (imsAttr.getValues() != null) {
						extendedAttrs.add(imsAttr);
					}
				}
			} else {
				// Logical name of the physical attribute. The chain below replaces it for status
				// and external-id attributes so that the value dispatch matches them by their own
				// names.
				String mapValue = physicalToLogical.get(attributeLower);

				if (attributeLower.equalsIgnoreCase(AD_USER_ACCOUNT_CONTROL_ATTR)) {
					mapValue = AD_USER_ACCOUNT_CONTROL_ATTR.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(AD_MSDS_USER_ACCOUNT_CONTROL_COMPUTED_ATTR)) {
					mapValue = AD_MSDS_USER_ACCOUNT_CONTROL_COMPUTED_ATTR.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_ATTR)) {
					mapValue = SUNONE_USER_ACCOUNT_CONTROL_ATTR.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR)) {
					// The SunONE lockout attribute is mapped to its own key, so it is handled by
					// the lockout branch below.
					mapValue = SUNONE_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(OPENLDAP_USER_ACCOUNT_CONTROL_ATTR)) {
					mapValue = OPENLDAP_USER_ACCOUNT_CONTROL_ATTR.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(OPENLDAP_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR)) {
					mapValue = OPENLDAP_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(AD_USER_ACCOUNT_EXPIRED)) {
					mapValue = AD_USER_ACCOUNT_EXPIRED.toLowerCase();
				} else if (attributeLower.equalsIgnoreCase(identitySource.getPrincipalMapExuid())) {
					mapValue = attributeLower;
				}

				String val = null;
				NamingEnumeration<Object> attrne = (NamingEnumeration<Object>) attr.getAll();
				String pwd = null;
				String controlBits = null;
				// Every value of the attribute is read, and each overwrites the one before, so a
				// multi-valued attribute keeps only its last value.
				while (attrne.hasMoreElements()) {
					if (mapValue.equalsIgnoreCase(AD_USER_ACCOUNT_CONTROL_ATTR)
							|| mapValue.equalsIgnoreCase(AD_MSDS_USER_ACCOUNT_CONTROL_COMPUTED_ATTR)) {
						controlBits = (String) attrne.nextElement();
					} else if (mapValue.equalsIgnoreCase("PASSWORD")) {
						Object ldapPwd = attrne.nextElement();

						if (ldapPwd instanceof byte[]) {
							// Binary passwords are decoded with the platform default charset.
							pwd = new String((byte[]) ldapPwd);
						} else if (ldapPwd instanceof String) {
							pwd = (String) ldapPwd;
						} else if (ldapPwd != null) {
							pwd = ldapPwd.toString();
						}
					} else if (mapValue.equalsIgnoreCase(identitySource.getPrincipalMapExuid())) {

						Object exuid = attrne.nextElement();
						if (exuid != null) {
							if (exuid instanceof String) {
								// The external id is passed to guid2String as bytes; a String
								// value is first turned into bytes with the platform default
								// charset.
								val = accessUtils.guid2String(((String) exuid).getBytes());
							} else {
								byte[] buf = (byte[]) exuid;
								val = accessUtils.guid2String(buf);
							}
						}
					} else {
						try {
							// Any other mapped attribute must be a String; a binary value ends the
							// load with a data-store error.
							val = (String) attrne.nextElement();
						} catch (ClassCastException cce) {
							String message = "Class cast exception retrieving attribute " + "named '" + mapValue
									+ "' from identity source. Expected string " + "value.";
							TRACE_LOG.log(Level.WARN, message, cce);
							throw new UnexpectedDataStoreException(message, cce);
						}
					}
				}

				// Stores the collected value in the DTO field named by the logical name. With
				// email used as login id, the login id and email fields get the same value from
				// either attribute.
				if (mapValue.equalsIgnoreCase("LOGINUID")) {
					principal.setUserID(val);
					if (identitySource.isUseEmailAsLoginId()) {
						principal.setEmail(val);
					}
				} else if (mapValue.equalsIgnoreCase("FIRST_NAME")) {
					principal.setFirstName(val);
				} else if (mapValue.equalsIgnoreCase("MIDDLE_NAME")) {
					principal.setMiddleName(val);
				} else if (mapValue.equalsIgnoreCase("LAST_NAME")) {
					principal.setLastName(val);
				} else if (mapValue.equalsIgnoreCase("EMAIL")) {
					principal.setEmail(val);
					if (identitySource.isUseEmailAsLoginId()) {
						principal.setUserID(val);
					}
				} else if (mapValue.equalsIgnoreCase("PRINCIPAL_IS_DESCRIPTION")) {
					principal.setIdSourceDescription(val);
				} else if (mapValue.equalsIgnoreCase("CERT_DN")) {
					principal.setCertDN(val);
				} else if (mapValue.equalsIgnoreCase("PASSWORD")) {
					principal.setPassword(pwd);
				} else if (mapValue.equalsIgnoreCase(AD_USER_ACCOUNT_CONTROL_ATTR)) {
					// The control bits arrive as a decimal string; 514 parses to 0x202, whose 0x2
					// bit marks the user disabled.
					int iVal = Integer.parseInt(controlBits);
					principal.setNativeEnabled(isADUserEnabled(iVal));
				} else if (mapValue.equalsIgnoreCase(AD_MSDS_USER_ACCOUNT_CONTROL_COMPUTED_ATTR)) {
					int iVal = Integer.parseInt(controlBits);
					principal.setNativeLockout(isADUserLockout(iVal));
				} else if (mapValue.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_ATTR)) {
					// Boolean.valueOf ignores case, so nsaccountlock "true" or "TRUE" makes the
					// principal disabled, and any other value or none makes it enabled.
					principal.setNativeEnabled(!Boolean.valueOf(val));
				} else if (mapValue.equalsIgnoreCase(SUNONE_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR)) {
					principal.setNativeLockout(Boolean.valueOf(val));
				}

				else if (mapValue.equalsIgnoreCase(OPENLDAP_USER_ACCOUNT_CONTROL_LOCKOUT_ATTR)) {
					// Any value in the lockout-time attribute marks the principal locked out.
					if (val != null) {
						principal.setNativeLockout(true);
					}
				}

				else if (mapValue.equalsIgnoreCase(ADAM_USER_ACCOUNT_CONTROL_ATTR)) {
					principal.setNativeEnabled(!Boolean.valueOf(val));
				} else if (mapValue.equalsIgnoreCase(identitySource.getPrincipalMapExuid())) {
					principal.setExuid(val);
				} else if (mapValue.equalsIgnoreCase(AD_USER_ACCOUNT_EXPIRED)) {
					// The AD value is in 100-nanosecond units. Dividing by 10000 gives
					// milliseconds, and subtracting EPOCH_DIFF moves them to the Date epoch:
					// (EPOCH_DIFF + 1000) * 10000 becomes 1000 ms, one second after that epoch.
					long expirationMillis = Long.parseLong(val);
					if (expirationMillis > 0 && expirationMillis < AD_NEVER_EXPIRES) {
						expirationMillis = expirationMillis / 10000L;
						expirationMillis = expirationMillis - EPOCH_DIFF;
						principal.setNativeExpirationDate(new Date(expirationMillis));
					}
				}
			}
		}

		// New extended attributes go after any the DTO already holds, so loading the same entry
		// twice lists them twice.
		Attribute[] existingExtendedAttrs = principal.getExtendedAttributes();
		Attribute[] newExtendedAttrs = extendedAttrs.toArray(new Attribute[extendedAttrs.size()]);

		if (existingExtendedAttrs != null && existingExtendedAttrs.length > 0) {
			Attribute[] combinedExtendedAttrs = new Attribute[existingExtendedAttrs.length + newExtendedAttrs.length];
			System.arraycopy(existingExtendedAttrs, 0, combinedExtendedAttrs, 0, existingExtendedAttrs.length);
			System.arraycopy(newExtendedAttrs, 0, combinedExtendedAttrs, existingExtendedAttrs.length,
					newExtendedAttrs.length);
			principal.setExtendedAttributes(combinedExtendedAttrs);
		} else {
			principal.setExtendedAttributes(newExtendedAttrs);
		}
	}

	/**
	 * Enabled when bit 0x2 is clear: 512 gives true, 514 gives false.
	 */
	public boolean isADUserEnabled(final int bits) {
		return (bits & 0x2) <= 0;
	}

	/**
	 * Locked out when bit 0x10 is set: 16 gives true, 0 gives false.
	 */
	public boolean isADUserLockout(final int bits) {
		return (bits & 0x10) > 0;
	}

	/**
	 * Always throws after auditing, so a caller never reaches the statement after its call.
	 */
	private void logInvalidAttributeTypeAndThrow(String attributeLower, Object type, Exception e) {
		AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.INVALID_ATTRIBUTE_VALUE, e,
				new String[] { attributeLower });
		throw new InvalidAttributeValueException("Wrong attribute value type for Attribute " + attributeLower
				+ " Expected " + type.getClass() + " value", "COREMGT_INVALID_ATTRIBUTE_VALUE",
				attributeLower, type.getClass());
	}

	/**
	 * Must be called before either search method, which both call accessUtils right away.
	 */
	public void setAccessUtils(AccessUtils accessUtils) {
		this.accessUtils = accessUtils;
	}

	public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

}
