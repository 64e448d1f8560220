/*
 * Administers RADIUS profiles kept in two stores: a database reached through AMRadiusProfileAccess
 * and a remote server reached through the XUI connection manager, which exchanges XML by URL.
 * Create and update validate attributes against check-list and return-list dictionaries fetched
 * from the remote server and cached by type, check authorization, then write both stores inside
 * one new Spring transaction. Delete and lookup start from the database row and address the remote
 * profile by its name. Synchronization matches both stores by name, can add remote-only profiles
 * to the database and reports or deletes database-only ones. Observers, injected by setter and
 * registered in init, hear of deletes.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.radius.data.NamedAttributeDTO;
import com.rsa.authmgr.admin.radius.data.RadiusAttributeDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileAttrDTO;
import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusCheckListConverter;
import com.rsa.authmgr.admin.radius.data.converter.RadiusProfileConverter;
import com.rsa.authmgr.admin.radius.data.converter.RadiusReturnListConverter;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.AMRadiusProfileAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.authmgr.internal.admin.radius.impl.exception.TransactionException;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusAuthzCheck;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.common.topology.TopologyHelper;
import com.rsa.authmgr.internal.radius.jaxb.checklists.CheckList;
import com.rsa.authmgr.internal.radius.jaxb.profiles.AuthenticationProfile;
import com.rsa.authmgr.internal.radius.jaxb.profiles.AuthenticationProfiles;
import com.rsa.authmgr.internal.radius.jaxb.returnlists.ReturnList;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIConnectionManager;
import com.rsa.authmgr.internal.radius.util.JAXBUtil;
import com.rsa.authmgr.internal.radius.util.SecurityDomainUtil;
import com.rsa.authmgr.internal.radius.util.SessionUtil;
import com.rsa.authmgr.internal.radius.util.XUIUrlBuilder;
import com.rsa.authmgr.internal.util.trusted.TrustedExecutor;
import com.rsa.authmgr.radius.common.CommonUtils;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.authmgr.radius.common.RadiusReasonKey;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Extends Observable so that deleteRadiusProfile can pass a RadiusProfileObserverArgs to each
 * registered Observer; every collaborator is set through a setter, and init must run after those
 * setters.
 */
public class RadiusProfileAdministrationImpl extends Observable implements RadiusProfileAdministration {
	/**
	 * Records success and failure of create, update and delete, and records unknown attribute
	 * types met during validation as failed system events.
	 */
	protected static AuditLog audit = AuditLogFactory
			.getLog(RadiusProfileAdministrationImpl.class);

	private static final TraceLog trace = TraceLog.getTraceLogger(RadiusProfileAdministrationImpl.class);

	/**
	 * Label passed to the JAXB helpers for profile XML and appended to error messages.
	 */
	private static final String DOMAIN_OBJECT = "RADIUS profiles";

	/**
	 * This and the two contexts below stay null until init runs initJAXBCtx; every marshal and
	 * unmarshal call depends on them.
	 */
	private JAXBContext m_jaxbContextCheckList;

	private JAXBContext m_jaxbContextReturnList;

	private JAXBContext m_jaxbCtxProfiles;

	private RadiusAuthzCheck authz;

	private AMRadiusProfileAccess amRadiuProfileAccess;

	private PlatformTransactionManager platformTransactionManager = null;

	private XUIConnectionManager xuiConnMgr;

	/**
	 * Holds the check-list and return-list dictionaries as maps from attribute id to
	 * RadiusAttributeDTO, keyed by the AttrList type strings. cacheRadiusAttrs skips caching when
	 * this is null, but initializeRadiusAttrCache calls it directly, so validating a non-empty
	 * attribute list requires it to be set.
	 */
	private IMSCacheManager cacheManager;
	
	/**
	 * Injected list that initObservers registers with the Observable; it must be non-null when
	 * init runs.
	 */
	private List<Observer> observers;
	
	/**
	 * Consulted in resolveOutOfSynch to decide whether this instance may add remote-only profiles
	 * to the database.
	 */
	private TopologyHelper topologyHelper = null;

	/**
	 * The two dictionary kinds; getType returns the string used as the cache key and in error
	 * messages.
	 */
	private enum AttrList {
		CHECK_LIST_ATTRS("CHECK_LIST_ATTRS"),
		RETURN_LIST_ATTRS("RETURN_LIST_ATTRS");

		private String type;

		AttrList(String p_type) {
			this.type = p_type;
		}

		public String getType() {
			return type;
		}
	}
	
	/**
	 * Builds the three JAXB contexts first, which throws SystemException on failure and then
	 * registers nothing, and only then registers the injected observers.
	 */
	public void init() {
		initJAXBCtx();
		initObservers();
	}

	/**
	 * Each context is built from its JAXB package name; a failure in any of the three aborts with
	 * a SystemException wrapping the JAXBException.
	 */
	private void initJAXBCtx() {
		try {
			m_jaxbContextCheckList = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.checklists");
			m_jaxbContextReturnList = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.returnlists");
			m_jaxbCtxProfiles = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.profiles");
		} catch (JAXBException exp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, " [JAXB_ISSUE] Unable to instantiate JAXB context  - "
						+ DOMAIN_OBJECT, exp);
			}
			throw new SystemException("Unable to instantiate JAXB contexts - "
					+ DOMAIN_OBJECT, exp);
		}
	}
	
	/**
	 * A null observers list throws NullPointerException here. Observable.addObserver ignores an
	 * observer already registered, so a duplicate in the list is registered once.
	 */
	private void initObservers() {
		Iterator<Observer> iterator = observers.iterator();
		while(iterator.hasNext()) {
			this.addObserver(iterator.next());
		}
	}
	
	/**
	 * setChanged is needed first because Observable.notifyObservers does nothing unless the
	 * changed flag is set; notifyObservers then clears the flag and calls each observer's update
	 * with args.
	 */
	private void notifyAboutThisRadiusProfile(RadiusProfileObserverArgs args) {
		setChanged();
		notifyObservers(args);
	}

	public PlatformTransactionManager getPlatformTransactionManager() {
		return platformTransactionManager;
	}

	public void setPlatformTransactionManager(
			PlatformTransactionManager tm) {
		this.platformTransactionManager = tm;
	}

	public RadiusAuthzCheck getAuthz() {
		return authz;
	}

	public void setAuthz(RadiusAuthzCheck authz) {
		this.authz = authz;
	}

	public AMRadiusProfileAccess getAmRadiuProfileAccess() {
		return amRadiuProfileAccess;
	}

	public void setAmRadiuProfileAccess(
			AMRadiusProfileAccess amRadiuProfileAccess) {
		this.amRadiuProfileAccess = amRadiuProfileAccess;
	}

	public XUIConnectionManager getXuiConnMgr() {
		return xuiConnMgr;
	}

	public void setXuiConnMgr(XUIConnectionManager xuiConnMgr) {
		this.xuiConnMgr = xuiConnMgr;
	}

	public IMSCacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(IMSCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * Reads the check-list dictionary from the remote server, renames namedAttribute elements
	 * through formatXML so the XML unmarshals, converts the result to DTOs and replaces the cache
	 * entry with them.
	 */
	@Override
	public List<RadiusAttributeDTO> getCheckListAttributes(GUID p_sd)
			throws InsufficientPrivilegeException {
		// The license is checked before any remote call is made.
		RadiusLicenseCheck
				.checkRadiusLicense("Create Radius Profile");

		String getUrl = "/attributeDictionary/checkList/";
		String l_respXML = null;

		try {
			l_respXML = xuiConnMgr.getAccess().read(getUrl);
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						" [XUI_ISSUE] Unable to get checkList Attributes");
			}

			throw anyExp;
		}

		List<RadiusAttributeDTO> dtos = RadiusCheckListConverter
				.convertToCheckListRadiusAttrDTOs(convertToCheckList(formatXML(l_respXML)));
		// Refreshing the cache here lets later validations read this dictionary without another
		// remote call.
		cacheRadiusAttrs(dtos, AttrList.CHECK_LIST_ATTRS);
		return dtos;
	}

	/**
	 * Flushes the old entry before putting the new map. For a null or empty DTO list
	 * convertToHashMap returns null, so put is then called with a null map, which
	 * validateProfileAttrs later treats as missing data.
	 */
	private void cacheRadiusAttrs(List<RadiusAttributeDTO> dtos, AttrList attrs) {
		if (cacheManager != null) {
			cacheManager.flushEntry(attrs.getType());
			cacheManager.put(attrs.getType(), convertToHashMap(dtos));
		}
	}

	/**
	 * Indexes dictionary entries by getId so validation can look them up by a profile attribute's
	 * name; a later DTO with the same id replaces an earlier one. Null or empty input yields null,
	 * not an empty map.
	 */
	private Map<String, RadiusAttributeDTO> convertToHashMap(
			List<RadiusAttributeDTO> p_dtos) {
		Map<String, RadiusAttributeDTO> map = null;

		if ((p_dtos == null) || p_dtos.isEmpty()) {
			return map;
		}

		map = new HashMap<String, RadiusAttributeDTO>(p_dtos.size());

		for (RadiusAttributeDTO dto : p_dtos) {
			map.put(dto.getId(), dto);
		}

		return map;
	}

	/**
	 * Same sequence as getCheckListAttributes, using the return-list URL, converter and cache key.
	 */
	@Override
	public List<RadiusAttributeDTO> getReturnListAttributes(GUID p_sd)
			throws InsufficientPrivilegeException {
		RadiusLicenseCheck
				.checkRadiusLicense("Create Radius Profile");

		String getUrl = "/attributeDictionary/returnList/";
		String l_respXML = null;

		try {
			l_respXML = xuiConnMgr.getAccess().read(getUrl);
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						" [XUI_ISSUE] Unable to get ReturnList attributes");
			}

			throw anyExp;
		}

		List<RadiusAttributeDTO> dtos = RadiusReturnListConverter
				.convertToReturnListRadiusAttrDTOs(convertToreturnList(formatXML(l_respXML)));
		cacheRadiusAttrs(dtos, AttrList.RETURN_LIST_ATTRS);
		return dtos;
	}
	
	/**
	 * Builds audit details from the DTO's name, its id parsed with GUID.parse and its security
	 * domain parsed with GUID.parse2; an unrecognized GUID type becomes InvalidArgumentException
	 * with key UNKNOW_GUID_TYPE_EXP.
	 */
	private DomainObjectDetails fetchSimpleDomainObjectDetails(RadiusProfileDTO p_dto) throws InvalidArgumentException{
		try {
			return new SimpleDomainObjectDetails(RadiusDomainObjectType
					.RADIUS_PROFILE,
							p_dto.getName(), GUID
							.parse(p_dto.getId()), GUID
							.parse2(p_dto
							.getSecurityDomain()));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(
					"Invalid GUIDs",
					"UNKNOW_GUID_TYPE_EXP");
		}
	}

	/**
	 * Order is license, validation (which uppercases the name in the caller's DTO),
	 * security-domain conversion, authorization, then the two-store write. A false result from the
	 * write is audited as a failure with UNEXPECTED_EXCEPTION and returned, not thrown.
	 * Concurrent-update and not-found errors become SystemException, while DuplicateDataException
	 * reaches the caller unchanged.
	 */
	@Override
	public boolean createRadiusProfile(final RadiusProfileDTO p_dto)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException {
		RadiusLicenseCheck
				.checkRadiusLicense("Create Radius Profile");

		validateDTO(p_dto);

		GUID securityDomain = null;
		
		try {
			securityDomain = CommonUtils
					.convertStringToGuid(p_dto
							.getSecurityDomain());
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(
					"Invalid RadiusProfileDTO",
					"RADIUS_PROFILE_DTO_INVALID");
		}
		
		// Authorization comes after validation, so a malformed DTO fails with
		// InvalidArgumentException before any privilege check.
		authZCheck(AMAdminActionKey.AM_RADIUS_CREATE_PROFILE,
				securityDomain,
				p_dto.fetchSimpleDomainObjectDetails());

		boolean status = false;

		try {
			// isUpdate false makes the database step create a new row and take its id from the
			// database.
			status = createOrUpdateRadiusProfile(p_dto, false, securityDomain);

			if (status) {
				audit.logAdminEvent(
						AMAdminActionKey.AM_RADIUS_CREATE_PROFILE,
						fetchSimpleDomainObjectDetails(p_dto));
			} else {
				audit.logAdminEvent(
						AMAdminActionKey.AM_RADIUS_CREATE_PROFILE,
						Result.FAIL,
						AMReasonKey.UNEXPECTED_EXCEPTION,
						fetchSimpleDomainObjectDetails(p_dto), null);
			}

			return status;
		} catch (ConcurrentUpdateException concExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						new StringBuilder()
								.append(" [RADIUS_DAL_ISSUE] Unexpected issue while creating RADIUS profile - ")
								.append(p_dto).toString(), concExp);
			}

			throw new SystemException(new StringBuilder().append(
					"Unexpected issue while creating RADIUS profile - ")
					.append(p_dto).toString(), concExp);
		} catch (DataNotFoundException dnfExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						new StringBuilder()
								.append(" [RADIUS_DAL_ISSUE] Unexpected issue while creating RADIUS profile - ")
								.append(p_dto).toString(), dnfExp);
			}

			throw new SystemException(new StringBuilder().append(
					"Unexpected issue while creating RADIUS profile - ")
					.append(p_dto).toString(), dnfExp);
		}

	}

	/**
	 * Rejects a null DTO or blank name, uppercases the name in place, checks the security domain
	 * and, on update, the id. Both attribute lists are then checked against the cached
	 * dictionaries, which can also rewrite hex values in the DTO. It returns true or throws; it
	 * never returns false.
	 */
	private boolean validateDTO(RadiusProfileDTO p_dto, boolean isUpdate)
			throws InvalidArgumentException {
		if (p_dto == null) {
			throw new InvalidArgumentException("Invalid RadiusProfileDTO",
					"RADIUS_DTO_NULL");
		}

		final String name = p_dto.getName();
		// Whitespace-only names count as blank: "  " trims to length 0 and is rejected.
		if ((name == null) || ((name != null) && (name.trim().length() == 0))) {
			throw new InvalidArgumentException(
					"Invalid RadiusProfileDTO",
					"RADIUS_PROFILE_DTO_INVALID");
		}

		// The caller's DTO is changed: a name "vpn" becomes "VPN", and that uppercased name is
		// what both stores receive and what later lookups address.
		p_dto.setName(p_dto.getName().toUpperCase());
		
		GUID securityDomain = null;

		try {
			securityDomain = CommonUtils
					.convertStringToGuid(p_dto
							.getSecurityDomain());
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(
					"Invalid RadiusProfileDTO",
					"RADIUS_PROFILE_DTO_INVALID");
		}

		p_dto.setName(p_dto.getName().toUpperCase());
		SecurityDomainUtil.validateSecurityDomain(securityDomain);

		if (isUpdate) {
			// Only an update must carry an existing id; on create the database supplies it.
			RadiusValidators.validateGUIDObjects(new String[] { p_dto.getId() });
		}

		// Check list first, then return list; the first invalid attribute throws and stops all
		// further checks.
		validateCheckList(p_dto);
		validateReturnList(p_dto);

		return true;
	}

	/**
	 * Parses the security domain with GUID.parse2 so a dictionary reload can use it; an unknown
	 * GUID type becomes InvalidArgumentException.
	 */
	private void validateReturnList(RadiusProfileDTO p_dto)
			throws InvalidArgumentException {
		List<RadiusProfileAttrDTO> returnList = p_dto.getReturnLists();
		try {
			validateProfileAttrs(returnList, AttrList.RETURN_LIST_ATTRS, GUID.parse2(p_dto
					.getSecurityDomain()));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(
					"Invalid SecurityDomain GUID",
					"UNKNOW_GUID_TYPE_EXP");
		}
	}

	/**
	 * Same as validateReturnList but for the check-list attributes and dictionary.
	 */
	private void validateCheckList(RadiusProfileDTO p_dto)
			throws InvalidArgumentException {
		List<RadiusProfileAttrDTO> checkList = p_dto.getCheckLists();
		try {
			validateProfileAttrs(checkList, AttrList.CHECK_LIST_ATTRS, GUID.parse2(p_dto
					.getSecurityDomain()));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(
					"Invalid SecurityDomain GUID",
					"UNKNOW_GUID_TYPE_EXP");
		}
	}

	/**
	 * Create path: validation without the id check.
	 */
	private boolean validateDTO(RadiusProfileDTO p_dto)
			throws InvalidArgumentException {
		return validateDTO(p_dto, false);
	}

	/**
	 * A null or empty list passes without touching the cache. Otherwise the dictionary is loaded,
	 * possibly refreshed from the remote server, and each attribute is checked in order: its name
	 * must exist; unless echoed, a named attribute must match one of its enumerated values and any
	 * other is checked by type; an orderable attribute also needs a valid order.
	 */
	private boolean validateProfileAttrs(List<RadiusProfileAttrDTO> p_dtos,
			AttrList attrType, GUID p_sd) throws InvalidArgumentException {
		if ((p_dtos == null) || p_dtos.isEmpty()) {
			return true;
		}

		Map<String, RadiusAttributeDTO> map = initializeRadiusAttrCache(
				attrType, p_sd);

		// A null map means the cache could not be filled, for example an empty remote dictionary
		// or a failed reload; this is raised as a system fault, not as bad input.
		if (map == null) {
			throw new SystemException("RADIUS " + attrType.getType()
					+ " attribute data missing from cache");
		}

		for (RadiusProfileAttrDTO attrUnderValidation : p_dtos) {
			trace.log(Level.VERBOSE,
					"Validating the RADIUS profile atribute: \n"
							+ attrUnderValidation.getName() + "\nName : "
							+ attrUnderValidation.getName() + "\nValue :"
							+ attrUnderValidation.getValue());

			// The attribute name is looked up in the dictionary map. A name that is not there
			// gives a null attrDef and is rejected as an invalid argument.
			RadiusAttributeDTO attrDef = map.get(attrUnderValidation.getName());

			if (attrDef == null) {
				throw new InvalidArgumentException(
						"Invalid RadiusProfileDTO",
						"RADIUS_PROFILE_DTO_INVALID");
			}

			// Echo attributes skip value checks but still need a known name and, when orderable, a
			// valid order.
			if (!attrUnderValidation.isEcho()) {

				if (attrDef.isNamedAttribute()) {
					isValidNamedAttr(attrUnderValidation.getName(),
							attrDef.getNamedAttributes(),
							attrUnderValidation.getValue());
				} else {

					validateAttrValue(attrUnderValidation, attrDef);
				}
			}

			if (attrDef.isOrderable()) {
				RadiusValidators.isValidOrderValue(attrUnderValidation
						.getOrder());
			}

			trace.log(
					Level.VERBOSE,
					new StringBuilder(
							"Successfully validated the value of attribute :")
							.append(attrUnderValidation.getName()).toString());
		}

		trace.log(Level.VERBOSE,
				"Successful validation of all Radius profile attributes");

		return true;
	}

	/**
	 * Applies the 253-character cap first, then picks a check by the dictionary type. Integer and
	 * hex types pass the largest value for 1, 2 or 4 bytes: 255, 65535 and 4294967295. Types with
	 * no specific check fall back to the length cap; UNKNOWN_TYPE also writes a failed system
	 * audit event but accepts the value.
	 */
	private void validateAttrValue(RadiusProfileAttrDTO radiusAttr,
			RadiusAttributeDTO radiusAttrDef) throws InvalidArgumentException {
		String attrName = radiusAttr.getName();

		String attrValue = radiusAttr.getValue();

		performSanityValidationCheck(attrName, attrValue);

		RadiusAttributeTypes attrType = RadiusAttributeTypes
				.resolveEnum(radiusAttrDef.getType());
		
		// For hex types this rewrites the DTO value in place, so the padded form is what gets
		// stored.
		padHex(radiusAttr, attrType);

		switch (attrType) {
		case IP_ADDRESS_TYPE:
		case IP_ADDRESS_POOL_TYPE:
			RadiusValidators.validateIpV4AddressAttr(attrName, attrValue);
			break;
		case IPX_ADDRESS_TYPE:
		case IPX_ADDRESS_POOL:
		case IPX_ADDRESS_POOL_1:
			performSanityValidationCheck(attrName, attrValue);
			break;
		case IPV6_ADDR:
		case IPV6_PREFIX:
		case IPV6_INTERFACE:
		case IPV6_ADDRESS:
			RadiusValidators.validateIpV6AddressAttr(attrName, attrValue);
			break;
		case INTEGER_TYPE:
			// The bound 4294967295 is the largest unsigned 32-bit value, the same as for
			// INT4_TYPE.
			RadiusValidators.isNumeric(attrName, attrValue,
					4294967295L);
			break;

		case INT1_TYPE:
			RadiusValidators.isNumeric(attrName, attrValue,
					255L);
			break;
		case INT2_TYPE:
			RadiusValidators.isNumeric(attrName, attrValue,
					65535L);
			break;
		case INT4_TYPE:
			RadiusValidators.isNumeric(attrName, attrValue,
					4294967295L);
			break;
		case HEXADECIMAL_TYPE:
			// Same 4-byte bound as HEX4_TYPE, applied through the hex check.
			RadiusValidators.isHex(attrName, attrValue,
					4294967295L);
			break;
		case HEX1_TYPE:
			RadiusValidators.isHex(attrName, attrValue,
					255L);
			break;
		case HEX2_TYPE:
			RadiusValidators.isHex(attrName, attrValue,
					65535L);
			break;
		case HEX4_TYPE:
			RadiusValidators.isHex(attrName, attrValue,
					4294967295L);
			break;
		case STRING_TYPE:
		case STRINGNZ_TYPE:
			RadiusValidators.isValidStringAttr(attrName, attrValue);
			break;
		case TIME_TYPE:
			performSanityValidationCheck(attrName, attrValue);
			break;
		case CONSTANT:
			performSanityValidationCheck(attrName, attrValue);
			break;
		// An unknown type is accepted after the length check; the audit event records the
		// dictionary type, attribute name and value.
		case UNKNOWN_TYPE:
			performSanityValidationCheck(attrName, attrValue);
			// UNKNOWN_RADIUS_PROFILE_ATTR_TYPE
			audit.logSystemEvent(
					AMSystemActionKey.UNKNOWN_RADIUS_PROFILE_ATTR_TYPE, true,
					Result.FAIL,
					RadiusReasonKey.UNKNOWN_RADIUS_PROFILE_ATTR_TYPE_REASON,
					radiusAttrDef.getType(), attrName, attrValue);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes hex strings an even number of digits by prepending one zero: "ABC" becomes "0ABC",
	 * "AB" is unchanged. Other types are untouched. A null value for a hex type throws
	 * NullPointerException at the length call.
	 */
	private void padHex(RadiusProfileAttrDTO radiusAttr,
			RadiusAttributeTypes attrType) {
		switch (attrType) {
		case HEXADECIMAL_TYPE:
		case HEX1_TYPE:
		case HEX2_TYPE:
		case HEX4_TYPE:
			String hexValueInString = radiusAttr.getValue();

			if ((hexValueInString.length() % 2) != 0) {
				radiusAttr.setValue(new StringBuilder().append("0")
						.append(hexValueInString).toString());
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Values longer than 253 characters are rejected: 254 fails, 253 passes, and null passes. The
	 * name, value and limit go into the exception arguments.
	 */
	private void performSanityValidationCheck(String attrName, String attrValue)
			throws InvalidArgumentException {
		if ((attrValue != null)
				&& (attrValue.length() > 253)) {
			throw new InvalidArgumentException("Invalid attr length",
					"INVALID_STRING_ATTR_LENGTH", new Object[] { attrName,
							attrValue,
							Integer.valueOf(253) });
		}
	}

	/**
	 * Reads the dictionary map for the requested type. When the cache says the entry needs a
	 * refresh, both dictionaries are reloaded from the remote server regardless of which type was
	 * asked for, then the requested entry is read again. A cache or privilege error during reload
	 * is logged and null is returned; a remote failure propagates.
	 */
	private Map<String, RadiusAttributeDTO> initializeRadiusAttrCache(
			AttrList attrType, GUID p_sd) {
		Map<String, RadiusAttributeDTO> map = null;

		try {
			map = (Map<String, RadiusAttributeDTO>) cacheManager.get(attrType
					.getType());
		} catch (IMSCacheEntryNeedsRefreshException e) {
			// Stays true unless the second read succeeds, so finally cancels the pending update on
			// every failure path, including unchecked exceptions from the remote read.
			boolean doNeedToCancelUpdate = true;

			try {
				getCheckListAttributes(p_sd);
				// Return list
				getReturnListAttributes(p_sd);

				if (trace.isEnabled(Level.VERBOSE)) {
					trace.log(Level.VERBOSE, "RadiusAttrsCache is now initialized ");
				}

				map = (Map<String, RadiusAttributeDTO>) cacheManager.get(attrType
						.getType());
				doNeedToCancelUpdate = false;
			} catch (IMSCacheEntryNeedsRefreshException exp) {
				if (trace.isEnabled(Level.ERROR)) {
					trace.log(Level.ERROR,
							" [RADIUS_CACHE_ISSUE] Unexpected IMSCacheEntryNeedsRefreshException", exp);
				}
			} catch (InsufficientPrivilegeException inSuffExp) {
				if (trace.isEnabled(Level.ERROR)) {
					trace.log(Level.ERROR,
							" [RADIUS_CACHE_ISSUE] Unexpected InsufficientPrivilegeException",
							inSuffExp);
				}
			} finally {
				if (doNeedToCancelUpdate) {
					cacheManager.cancelUpdate(attrType.getType());
				}
			}
		}

		return map;
	}

	/**
	 * Linear search for an enumerated value equal to p_value by String.equals, so the match is
	 * case-sensitive. No match throws INVALID_NAMED_ATTR carrying the value; an empty list of
	 * named values rejects everything.
	 */
	private boolean isValidNamedAttr(String p_attName,
			List<NamedAttributeDTO> p_namedAttrs, String p_value)
			throws InvalidArgumentException {
		boolean found = false;

		for (NamedAttributeDTO dto : p_namedAttrs) {
			if (dto.getValue().equals(p_value)) {
				found = true;
				break;
			}
		}

		if (!found) {
			if (trace.isEnabled(Level.VERBOSE)) {
				trace.log(Level.VERBOSE, new StringBuilder()
						.append("Invalid Named attribute is found")
						.append("\nUser given invalid value :").append(p_value)
						.append("\nAcceptable values are : ")
						.append(p_namedAttrs.toString()).toString());
			}

			throw new InvalidArgumentException(
					"Invalid value for a named attribute",
					"INVALID_NAMED_ATTR", new Object[] { p_value });
		} else {
			return true;
		}
	}

	/**
	 * Runs the database write, then the remote write, in a new transaction; REQUIRES_NEW suspends
	 * any caller transaction. Checked data-access exceptions cannot leave the callback, so they
	 * travel wrapped in TransactionException and are unwrapped here into their original types; any
	 * other wrapped cause becomes SystemException. Returns true only when both writes report
	 * success.
	 */
	protected boolean createOrUpdateRadiusProfile(final RadiusProfileDTO p_dto,
			final boolean isUpdate, final GUID securityDomain)
			throws ConcurrentUpdateException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException {
		Boolean status = null;
		TransactionTemplate creatTransaction = new TransactionTemplate(
				this.getPlatformTransactionManager());
		creatTransaction.setPropagationBehavior(
				TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		try {
			status = (Boolean) creatTransaction
					.execute(new TransactionCallback() {
						@Override
						public Object doInTransaction(TransactionStatus status) {
							boolean amStatus = false;
							boolean sbrStatus = false;
							// Runs first so a database failure stops the operation before the
							// remote server is touched.
							final GUID guid = createorUpdateAMRadiusprofileInTransaction(
									p_dto, isUpdate);

							// A null id means the database step produced nothing; throwing a
							// runtime exception below makes Spring roll the transaction back.
							amStatus = (guid != null);

							if (!amStatus) {
								trace.log(
										Level.ERROR,
										new StringBuilder()
												.append(" [RADIUS_DAL_ISSUE] Unknow issue - unable to create/update")
												.append("RADIUS profile in AM database\nRADIUS profile :")
												.append(p_dto.toString())
												.toString());

								throw new SystemException(
										new StringBuilder()
												.append("Unknow issue - unable to create/update ")
												.append("RADIUS profile - ")
												.append(p_dto.toString())
												.toString());
							} else {
								if (trace.isEnabled(Level.VERBOSE)) {

									trace.log(
											Level.VERBOSE,
											" [RADIUS_DEBUG] Succesfully created/updated RADIUS profile in AM database");
								}
							}

							// The remote write comes last; a RadiusSystemException from it leaves
							// the callback, rolls back the database change and reaches the caller
							// unwrapped.
							sbrStatus = createOrUpdateRadiusProfileToSBRInTransaction(
									p_dto, securityDomain);

							return sbrStatus && amStatus;

						}
					});
		} catch (TransactionException transExp) {
			// Restores the original checked exception so callers can tell concurrency, duplicate
			// and not-found cases apart.
			if (transExp.getCause() instanceof ConcurrentUpdateException) {
				throw (ConcurrentUpdateException) transExp.getCause();
			}

			if (transExp.getCause() instanceof DuplicateDataException) {
				throw (DuplicateDataException) transExp.getCause();
			}

			if (transExp.getCause() instanceof DataNotFoundException) {
				throw (DataNotFoundException) transExp.getCause();
			}
			
			throw new SystemException(
					"Unexpected issue in creating/updating RADIUS profile",
					transExp);
		}

		return status;
	}

	/**
	 * Marshals the profile list with the profiles JAXB context built in init.
	 */
	private String convertToXml(AuthenticationProfiles p_profiles) {
		return JAXBUtil.convertFromObjectToXML(p_profiles,
				DOMAIN_OBJECT, m_jaxbCtxProfiles);
	}

	/**
	 * Loads the database row first for its name and audit details and authorizes against them. In
	 * a new transaction it deletes the row, notifies observers with the name and the row's
	 * security domain, then deletes the remote profile by name. The combined result is audited as
	 * success or failure and returned.
	 */
	@Override
	public boolean deleteRadiusProfile(final GUID p_profile, GUID p_sd)
			throws InsufficientPrivilegeException, ConcurrentUpdateException,
			DataNotFoundException {
		RadiusLicenseCheck
				.checkRadiusLicense("Delete Radius Profile");
		final RadiusProfilesHBM l_profile = amRadiuProfileAccess
				.load(p_profile);

		final String radiusProfilename = l_profile.getName();
		authZCheck(AMAdminActionKey.AM_RADIUS_DELETE_PROFILE,
				p_sd,
				l_profile.getSimpleDomainObjectDetails());

		TransactionTemplate deleteTransaction = new TransactionTemplate(
				this.getPlatformTransactionManager());
		deleteTransaction.setPropagationBehavior(
				TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		Boolean status = null;

		try {
			status = (Boolean) deleteTransaction
					.execute(new TransactionCallback() {
						@Override
						public Object doInTransaction(TransactionStatus status) {
							boolean amStatus = false;
							boolean sbrStatus = false;
							String l_profileName = l_profile.getName();

							try {
								// ConcurrentUpdateException is checked, so it is wrapped to leave
								// the callback and unwrapped by the catch below.
								amStatus = amRadiuProfileAccess
										.deleteRadiusProfile(p_profile);
							} catch (ConcurrentUpdateException concExp) {
								throw new TransactionException(concExp);
							}
							
							// notify all observers about this delete event
							notifyAboutThisRadiusProfile(new RadiusProfileObserverArgs(
									radiusProfilename, 
									l_profile.getSecurityDomainId()));
							
							// A false database result aborts with a runtime exception, rolling
							// back, before the remote delete is attempted.
							if (!amStatus) {
								throw new SystemException(
										"Unknow reason - failed to delete RADIUS  profile");
							}

							try {
								// The remote profile is addressed by name, not id, using the name
								// read from the loaded row.
								sbrStatus = xuiConnMgr.getAccess().delete(
										XUIUrlBuilder
												.buildDeleteRadiusProfileURL(l_profileName));

								return amStatus && sbrStatus;
							} catch (RadiusSystemException anyExp) {
								if (trace.isEnabled(Level.ERROR)) {
									trace.log(Level.ERROR,
											" [XUI_ISSUE] Unable to delete Radius profile");
								}

								throw anyExp;
							}
						}
					});
		} catch (TransactionException transExp) {
			// Only a concurrent update is restored to its own type; every other wrapped cause
			// becomes SystemException.
			if (transExp.getCause() instanceof ConcurrentUpdateException) {
				throw (ConcurrentUpdateException) transExp.getCause();
			}

			throw new SystemException(
					"Unexpected issue in deleting aRadius profile object",
					transExp);
		}

		if (status) {
			audit.logAdminEvent(
					AMAdminActionKey.AM_RADIUS_DELETE_PROFILE,
					l_profile.getSimpleDomainObjectDetails());

			return true;
		} else {
			audit.logAdminEvent(
					AMAdminActionKey.AM_RADIUS_DELETE_PROFILE,
					Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
					l_profile.getSimpleDomainObjectDetails(), null);

			return false;
		}
	}

	/**
	 * Delegates with an empty filter and limit 0.
	 */
	@Override
	public List<RadiusProfileDTO> getRadiusProfiles(GUID p_sd)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		return getRadiusProfiles(p_sd, com.rsa.common.search.Filter.empty(), 0);
	}

	/**
	 * Delegates with limit 0.
	 */
	@Override
	public List<RadiusProfileDTO> getRadiusProfiles(GUID p_sd, Filter filter)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		return getRadiusProfiles(p_sd, filter, 0);
	}

	/**
	 * License, GUID validation and READ authorization on the security domain as a whole, then the
	 * list is built from the database alone; only database fields are filled in.
	 */
	@Override
	public List<RadiusProfileDTO> getRadiusProfiles(GUID p_sd, Filter filter,
			int limit) throws InsufficientPrivilegeException,
			InvalidArgumentException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Profile");
		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });

		authZCheck(AMAdminActionKey.AM_RADIUS_VIEW_PROFILE,
				p_sd, new SimpleDomainObjectDetails(RadiusDomainObjectType
						.RADIUS_PROFILE, null, null, p_sd));

		return getRadiusProfileList(p_sd, filter, limit);
	}

	/**
	 * Only system or super administrators may run this, and that check precedes the license and
	 * argument checks. Reads the brief profile listing from the remote server and reconciles it
	 * with the database rows for p_sd. The returned list holds only profiles that were out of
	 * sync.
	 */
	@Override
	public List<RadiusProfileDTO> synchronizeRadiusProfiles(
			GUID p_sd, boolean deleteDangling)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException, ConcurrentUpdateException {
		if (!authz.getAuthz().isSystemOrSuperAdmin()) {
			throw new InsufficientPrivilegeException(
					"Unauthorized RADIUS synchronization attempted.", 
					"RADIUS_INSUFFICIENT_PRIVILEGE");
		}
		
		RadiusLicenseCheck.checkRadiusLicense("View Radius Profile");

		RadiusValidators.validateGUIDObjects(new GUID[] { p_sd });

		String l_respXML = null;

		try {
			l_respXML = xuiConnMgr.getAccess().read("/authenticationProfiles/brief=id&brief=description");
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						" [XUI_ISSUE] Unable to get RADIUS profiles", anyExp);
			}

			throw anyExp;
		}
		
		// A blank response returns an empty list at once, so database-only profiles are then
		// neither reported nor deleted.
		if(StringUtils.isBlank(l_respXML)) {
			return Collections.emptyList();
		}

		return convertFromJAXBPojoToProfileDTO(
				convertFromXML(l_respXML), p_sd, deleteDangling);
	}

	/**
	 * Copies database rows to DTOs field by field; null entries in the list are skipped. Filter
	 * and limit are passed to the data access layer as given.
	 */
	private List<RadiusProfileDTO> getRadiusProfileList(GUID p_sd,
			Filter filter, int limit) {
		List<RadiusProfilesHBM> amRadiusProfileList = (List<RadiusProfilesHBM>) amRadiuProfileAccess
				.getRadiusProfiles(p_sd, filter, limit);

		List<RadiusProfileDTO> finalList = new ArrayList<RadiusProfileDTO>(
				amRadiusProfileList.size());

		for (RadiusProfilesHBM amRadiusProfile : amRadiusProfileList) {
			RadiusProfileDTO dto = new RadiusProfileDTO();

			if (amRadiusProfile != null) {
				dto.setId(amRadiusProfile.getId().getTypedGuid());
				dto.setSecurityDomain(amRadiusProfile.getSecurityDomainId()
						.getTypedGuid());
				dto.setRowVer(amRadiusProfile.getRowVersion());
				dto.setDescription(amRadiusProfile.getDescription());
				dto.setName(amRadiusProfile.getName());
				dto.setLastUpdatedOn(amRadiusProfile.getLastUpdatedOn());
				dto.setLastUpdatedBy(amRadiusProfile.getLastUpdatedBy());
				finalList.add(dto);
			}
		}
		return finalList;
	}

	/**
	 * Unmarshals an AuthenticationProfiles document with the profiles JAXB context.
	 */
	@Override
	public AuthenticationProfiles convertFromXML(String p_xml) {
		return (AuthenticationProfiles) JAXBUtil
				.convertFromXMLToObject(p_xml,
						DOMAIN_OBJECT, m_jaxbCtxProfiles);
	}

	/**
	 * Matches remote and database profiles by exact name. Each match is removed from both lists,
	 * so remote {A,B} and database {B,C} leave remote {A} and database {C}. Matched profiles are
	 * not returned; only leftovers are resolved. With two database rows of one name, the map keeps
	 * the later row and the other stays as database-only.
	 */
	private List<RadiusProfileDTO> convertFromJAXBPojoToProfileDTO(
			AuthenticationProfiles p_profiles, GUID p_sd, boolean deleteDangling)
			throws DuplicateDataException, DataNotFoundException, ConcurrentUpdateException {
		List<RadiusProfileDTO> xuiRadiusProfileList = RadiusProfileConverter
				.getRadiusProfilesDTO(p_profiles);

		List<RadiusProfilesHBM> amRadiusProfileList = (List<RadiusProfilesHBM>) amRadiuProfileAccess
				.getRadiusProfiles(p_sd, null, 0);

		HashMap<String, RadiusProfilesHBM> map = new HashMap<String, RadiusProfilesHBM>();

		for (RadiusProfilesHBM tmp : amRadiusProfileList) {
			map.put(tmp.getName(), tmp);
		}

		Iterator<RadiusProfileDTO> iter = xuiRadiusProfileList.iterator();

		while (iter.hasNext()) {
			RadiusProfileDTO dto = iter.next();
			RadiusProfilesHBM amRadiusProfile = (RadiusProfilesHBM) map.get(dto
					.getName());

			if (amRadiusProfile != null) {
				dto.setId(amRadiusProfile.getId().getTypedGuid());
				dto.setSecurityDomain(amRadiusProfile.getSecurityDomainId()
						.getTypedGuid());
				dto.setRowVer(amRadiusProfile.getRowVersion());
				dto.setLastUpdatedOn(amRadiusProfile.getLastUpdatedOn());
				dto.setLastUpdatedBy(amRadiusProfile.getLastUpdatedBy());
				amRadiusProfileList.remove(amRadiusProfile);
				// Iterator.remove shrinks the remote list during the loop without a
				// ConcurrentModificationException.
				iter.remove();
			}
		}

		List<RadiusProfileDTO> updatedList = new ArrayList<RadiusProfileDTO>();

		if (needToResolveOutOfSynch(xuiRadiusProfileList, amRadiusProfileList)) {
			return resolveOutOfSynch(xuiRadiusProfileList, amRadiusProfileList,
					updatedList, p_sd, deleteDangling);
		}

		return updatedList;
	}

	/**
	 * True when either side has leftovers.
	 */
	private boolean needToResolveOutOfSynch(
			List<RadiusProfileDTO> xuiRadiusProfileList,
			List<RadiusProfilesHBM> amRadiusProfileList) {
		return ((xuiRadiusProfileList.size() > 0) || (amRadiusProfileList
				.size() > 0));
	}

	/**
	 * Remote-only profiles are added to the database only on the primary instance; elsewhere they
	 * are left out of the result. Database-only profiles are handled on every instance. Both
	 * passes append to the same updatedList, remote-derived entries first.
	 */
	private List<RadiusProfileDTO> resolveOutOfSynch(
			List<RadiusProfileDTO> xuiRadiusProfileList,
			List<RadiusProfilesHBM> amRadiusProfileList,
			List<RadiusProfileDTO> updatedList, GUID topLevelSD, boolean deleteDangling)
			throws DuplicateDataException, DataNotFoundException, ConcurrentUpdateException {
		trace.log(Level.ERROR, "RADIUS Profile are out of synch");
		
		// only the primary instance adds SBR-only profiles to the AM database
		if (xuiRadiusProfileList.size() > 0
				&& topologyHelper.isPrimaryInstance()) {
			resolveSBRDBOutOfSynch(xuiRadiusProfileList, updatedList, topLevelSD);
		}

		if (amRadiusProfileList.size() > 0) {
			resolveAMDbOutOfSynch(amRadiusProfileList, updatedList, deleteDangling);
		}

		return updatedList;
	}
	
	/**
	 * With deleteDangling each database-only row is deleted and audited, and not returned. Without
	 * it each row is returned as a DTO flagged dangling, with all database fields copied. A GUID
	 * parse failure only skips the audit entry.
	 */
	private void resolveAMDbOutOfSynch(
			List<RadiusProfilesHBM> amRadiusProfileList,
			List<RadiusProfileDTO> updatedList, boolean deleteDangling) throws ConcurrentUpdateException {	
		trace.log(
				Level.ERROR,
				"AM has dangling RADIUS profiles , which does not exists in SBR server");
		trace.log(Level.ERROR, new StringBuilder()
				.append("List of RADIUS profiles which exists in")
				.append("AM but not in SBR server")
				.append(amRadiusProfileList.size()).toString());
		trace.log(Level.ERROR, amRadiusProfileList.toString());

		for (RadiusProfilesHBM tmp : amRadiusProfileList) {
			if (deleteDangling) {
				// The row is deleted before the audit, so a GUID parse failure in the audit cannot
				// keep it.
				amRadiuProfileAccess.deleteRadiusProfile(tmp.getId());
				try {
					audit.logAdminEvent(
							AMAdminActionKey.AM_RADIUS_DELETE_CLIENT,
							new SimpleDomainObjectDetails(
									RadiusDomainObjectType.RADIUS_CLIENTS,
									tmp.getName(),
									
									GUID.parse(tmp.getId().getTypedGuid()),
									
									GUID.parse(tmp.getSecurityDomainId().getTypedGuid())));
				} catch (GUID.UnknownGUIDTypeException e) {
					trace.log(Level.ERROR, new StringBuilder()
						.append("Invalid GUID found when deleting client ")
						.append(tmp.getName()).append(" from database.").toString());
				}
				
				continue;
			}
			
			RadiusProfileDTO dto = new RadiusProfileDTO();
			dto.setId(tmp.getId().getTypedGuid());
			dto.setName(tmp.getName());
			dto.setDescription(tmp.getDescription());
			dto.setSecurityDomain(tmp.getSecurityDomainId().getTypedGuid());
			dto.setRowVer(tmp.getRowVersion());
			dto.setLastUpdatedOn(tmp.getLastUpdatedOn());
			dto.setLastUpdatedBy(tmp.getLastUpdatedBy());
			dto.setDangling(true);
			updatedList.add(dto);
		}
	}

	/**
	 * Creates a database row for each remote-only profile under the top-level security domain,
	 * stamped with the session principal and current time. The row is reloaded to copy id, domain,
	 * row version and update details into the DTO that is returned. A null reload is only logged
	 * and the profile omitted; the first duplicate or not-found error is logged and rethrown.
	 */
	private void resolveSBRDBOutOfSynch(List<RadiusProfileDTO> xuiRadiusProfileList,
		List<RadiusProfileDTO> updatedList, GUID topLevelSD) throws DuplicateDataException, DataNotFoundException {
		trace.log(Level.ERROR, "SBR has some RADIUS profiles out of synch with AM ");
		trace.log(Level.ERROR, new StringBuilder()
				.append("List of RADIUS profiles which exists in ")
				.append(" SBR but not in AM").append(xuiRadiusProfileList.size())
				.toString());
		trace.log(Level.ERROR, xuiRadiusProfileList.toString());

		GUID guid = null;
		RadiusProfilesHBM lookupObj = null;
		
		try {
			for (RadiusProfileDTO xuiObj : xuiRadiusProfileList) {
				RadiusProfilesHBM amObj = new RadiusProfilesHBM();
				amObj.setDescription(xuiObj.getDescription());
				amObj.setName(xuiObj.getName());
				amObj.setSecurityDomainId(topLevelSD);
				amObj.setLastUpdatedBy(SessionUtil.getPrincipalInSession());
				amObj.setLastUpdatedOn(new Date());
				guid = amRadiuProfileAccess.createRadiusProfile(amObj);
				// Reloading picks up values set by the database, such as the row version.
				lookupObj = amRadiuProfileAccess.load(guid);
				if (lookupObj != null) {
					xuiObj.setId(lookupObj.getId().getTypedGuid());
					xuiObj.setSecurityDomain(lookupObj.getSecurityDomainId()
							.getTypedGuid());
					xuiObj.setRowVer(lookupObj.getRowVersion());
					xuiObj.setLastUpdatedOn(lookupObj.getLastUpdatedOn());
					xuiObj.setLastUpdatedBy(lookupObj.getLastUpdatedBy());
					updatedList.add(xuiObj);
				} else {
					trace.log(
							Level.ERROR,
							"Failed to lookup an AM RADIUSprofile object which was just created"
									+ "before lookup");
				}
			}
		} catch (DuplicateDataException e) {
			trace.log(Level.ERROR,
					"Unexpected issue in resolving AMDB out-of-synch with SBR server's DB",
					e);
			throw e;
		} catch (DataNotFoundException e) {
			trace.log(Level.ERROR,
					"Unexpected issue in resolving AMDB out-of-synch with SBR server's DB",
					e);
			throw e;
		}
	}

	/**
	 * Uses the first remote profile if there is one; otherwise builds a dangling DTO from the
	 * database row with empty attribute lists. Either way id, security domain, version and update
	 * details come from the database row.
	 */
	private RadiusProfileDTO convertSingleJAXBPojoToProfileDTO(
			AuthenticationProfiles xuiProfiles,
			RadiusProfilesHBM amRadiusProfile) {
		List<RadiusProfileDTO> xuiRadiusProfileList = RadiusProfileConverter
				.getRadiusProfilesDTO(xuiProfiles);

		RadiusProfileDTO dto = null;

		if ((xuiRadiusProfileList != null) && !xuiRadiusProfileList.isEmpty()) {
			dto = xuiRadiusProfileList.get(0);
		} else {
			dto = new RadiusProfileDTO();
			dto.setName(amRadiusProfile.getName());
			dto.setDescription(amRadiusProfile.getDescription());
			dto.setDangling(true);
			dto.setCheckLists(Collections.EMPTY_LIST);
			dto.setReturnLists(Collections.EMPTY_LIST);
		}

		dto.setId(amRadiusProfile.getId().getTypedGuid());
		dto.setSecurityDomain(amRadiusProfile.getSecurityDomainId()
				.getTypedGuid());
		dto.setRowVer(amRadiusProfile.getRowVersion());
		dto.setLastUpdatedOn(amRadiusProfile.getLastUpdatedOn());
		dto.setLastUpdatedBy(amRadiusProfile.getLastUpdatedBy());

		return dto;
	}

	/**
	 * Null arguments fail with IllegalArgumentException before authorization. The database row
	 * supplies the name used to read the remote profile. A blank remote response returns null
	 * rather than a dangling DTO.
	 */
	@Override
	public RadiusProfileDTO lookupRadiusProfile(GUID p_profile, GUID p_sd)
			throws InsufficientPrivilegeException, DataNotFoundException {
		RadiusLicenseCheck.checkRadiusLicense("View Radius Profile");

		RadiusProfileDTO dto = null;

		if ((p_profile == null) || (p_sd == null)) {
			throw new IllegalArgumentException(
					"Valid RADIUS profile guid and"
							+ "valid top-level security domain guid are expected");
		}

		authZCheck(AMAdminActionKey.AM_RADIUS_VIEW_PROFILE,
				p_sd, new SimpleDomainObjectDetails(RadiusDomainObjectType
						.RADIUS_PROFILE, null, null, p_sd));
		
		RadiusProfilesHBM amObj = amRadiuProfileAccess.load(p_profile);
		// A null row from load becomes SystemException.
		if(amObj == null) {
			throw new SystemException("Unexpected issue - " +
					"Unable to get a Radius profile from AM datstore\n.");
		}
		
		String getUrl = XUIUrlBuilder.buildLookupRadiusProfileURL(amObj.getName());
		String respXML = null;
		
		try {
			respXML = xuiConnMgr.getAccess().read(getUrl);
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						" [XUI_ISSUE] Unable to list Radius profiles", anyExp);
			}

			throw anyExp;
		}
		
		if(StringUtils.isBlank(respXML)) {
			return dto;
		}
		
		// The remote reply is wrapped so it unmarshals as an AuthenticationProfiles root.
		respXML = formatProfileXML(respXML);
		return convertSingleJAXBPojoToProfileDTO(
				convertFromXML(respXML), amObj);
	}

	/**
	 * Trims, strips a leading declaration only if it matches xmlPI exactly, spacing included, then
	 * writes the declaration and the body inside authenticationProfiles tags. A body
	 * "<authenticationProfile/>" becomes the declaration followed by
	 * "<authenticationProfiles><authenticationProfile/></authenticationProfiles>". A declaration
	 * written differently is kept inside the wrapper.
	 */
	private String formatProfileXML(String p_origXML) {
		String xmlPI = "<?xml version = \"1.0\"?>";

		String tempXml = p_origXML.trim();

		if (tempXml.startsWith(xmlPI)) {
			tempXml = tempXml.substring(xmlPI.length(), tempXml.length());
		}

		StringBuilder buffer = new StringBuilder(p_origXML.length() + 50);
		buffer.append(xmlPI);
		buffer.append("<authenticationProfiles>");
		buffer.append(tempXml);
		buffer.append("</authenticationProfiles>");

		return buffer.toString();
	}

	/**
	 * Same sequence as create, but validation requires an id and the write updates the existing
	 * row. Unlike create, concurrent-update and not-found errors reach the caller unchanged.
	 */
	@Override
	public boolean updateRadiusProfile(RadiusProfileDTO p_dto)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			ConcurrentUpdateException, DuplicateDataException, DataNotFoundException {
		RadiusLicenseCheck
				.checkRadiusLicense("Update Radius Profile");
		validateDTO(p_dto, true);
		
		GUID securityDomain = null;

		try {
			securityDomain = CommonUtils
					.convertStringToGuid(p_dto
							.getSecurityDomain());
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(
					"Invalid RadiusProfileDTO",
					"RADIUS_PROFILE_DTO_INVALID");
		}
		
		authZCheck(AMAdminActionKey.AM_RADIUS_UPDATE_PROFILE,
				securityDomain,
				fetchSimpleDomainObjectDetails(p_dto));
		
		boolean success = createOrUpdateRadiusProfile(
				p_dto, true, securityDomain);
		
		if (success) {
			audit.logAdminEvent(
					AMAdminActionKey.AM_RADIUS_UPDATE_PROFILE,
					fetchSimpleDomainObjectDetails(p_dto));
		} else {
			audit.logAdminEvent(
					AMAdminActionKey.AM_RADIUS_UPDATE_PROFILE, Result.FAIL,
					AMReasonKey.UNEXPECTED_EXCEPTION,
					fetchSimpleDomainObjectDetails(p_dto), null);
		}
		
		return success;
	}

	/**
	 * Renames namedAttribute elements to namedAttributeE before the dictionaries are unmarshalled.
	 * The start pattern has no closing bracket, so any tag beginning with "<namedAttribute" is
	 * renamed, e.g. "<namedAttribute id=" becomes "<namedAttributeE id=". End tags start with "</"
	 * and are handled by the second replacement. replaceAll treats both patterns as regular
	 * expressions; neither has special characters.
	 */
	private String formatXML(String p_orig) {
		String oldStartPattern = "<namedAttribute";
		String newStartpattern = "<namedAttributeE";
		String oldEndPattern = "</namedAttribute>";
		String newEndPattern = "</namedAttributeE>";

		p_orig = p_orig.replaceAll(oldStartPattern, newStartpattern);
		p_orig = p_orig.replaceAll(oldEndPattern, newEndPattern);

		return p_orig;
	}

	/**
	 * Unmarshals the check-list dictionary with its own JAXB context.
	 */
	private CheckList convertToCheckList(String p_xml) {
		return (CheckList) JAXBUtil.convertFromXMLToObject(p_xml,
				"CheckLists", m_jaxbContextCheckList);
	}

	/**
	 * Unmarshals the return-list dictionary with its own JAXB context.
	 */
	private ReturnList convertToreturnList(String p_xml) {
		return (ReturnList) JAXBUtil.convertFromXMLToObject(p_xml,
				"ReturnLists", m_jaxbContextReturnList);
	}

	/**
	 * Maps the four profile action keys to CREATE, UPDATE, READ or DELETE and delegates to
	 * RadiusAuthzCheck with resource type RADIUS_PROFILE. Any other key is refused with
	 * InsufficientPrivilegeException before delegation.
	 */
	private void authZCheck(AdminActionKey p_actionKey, GUID p_sd,
			DomainObjectDetails p_domainObj) throws InsufficientPrivilegeException {
		String action = null;

		if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_CREATE_PROFILE)) {
			action = "CREATE";
		} else if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_UPDATE_PROFILE)) {
			action = "UPDATE";
		} else if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_VIEW_PROFILE)) {
			action = "READ";
		} else if (p_actionKey
				.equals(AMAdminActionKey.AM_RADIUS_DELETE_PROFILE)) {
			action = "DELETE";
		} else {
			throw new InsufficientPrivilegeException("Unknown operation");
		}

		authz.authzCheck(action, p_actionKey, "RADIUS_PROFILE", p_sd, p_domainObj);
	}

	/**
	 * Converts the DTO to one profile, wraps it in an AuthenticationProfiles list and sends it to
	 * the create URL built from the profile's id; updates go through this same create call. A
	 * RadiusSystemException is logged and rethrown, rolling back the surrounding transaction.
	 */
	private boolean createOrUpdateRadiusProfileToSBRInTransaction(
			RadiusProfileDTO p_dto, GUID securityDomain) {
		AuthenticationProfile l_profile = RadiusProfileConverter
				.createRadiusProfileFromDTO(p_dto);

		AuthenticationProfiles l_profiles = new AuthenticationProfiles();

		List<AuthenticationProfile> l_lists = l_profiles
				.getAuthenticationProfile();

		l_lists.add(l_profile);

		boolean sbrStatus = false;

		try {
			sbrStatus = xuiConnMgr
					.getAccess()
					.create(XUIUrlBuilder.buildCreateRadiusProfileURL(l_profile
							.getId()), convertToXml(l_profiles));
			return sbrStatus;
		} catch (RadiusSystemException anyExp) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						" [XUI_ISSUE] Unable to create Radius profile");
			}
			throw anyExp;
		}
	}

	/**
	 * Converts the DTO to a database object and either updates it, returning its own id, or
	 * creates it, returning the new id. Every checked failure, including an unknown GUID type in
	 * the DTO, is wrapped in TransactionException so it can leave the transaction callback.
	 */
	private GUID createorUpdateAMRadiusprofileInTransaction(
			RadiusProfileDTO p_dto, boolean isUpdate) {
		GUID guid = null;

		try {
			RadiusProfilesHBM amRadProfile = RadiusProfileConverter
					.createAMRadiusProfile(p_dto);

			if (isUpdate) {
				amRadProfile
						.setNotes("UPDATING RADIUS profile");

				amRadiuProfileAccess.updateRadiusProfile(amRadProfile);

				guid = amRadProfile.getId();
			} else {
				amRadProfile
						.setNotes("CREATING RADIUS profile");
				guid = amRadiuProfileAccess.createRadiusProfile(amRadProfile);
			}
		} catch (ConcurrentUpdateException conExp) {
			throw new TransactionException(conExp);
		} catch (DuplicateDataException dupExp) {
			throw new TransactionException(dupExp);
		} catch (DataNotFoundException dnfExp) {
			throw new TransactionException(dnfExp);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new TransactionException(e);
		}

		return guid;
	}
	
	public List<Observer> getObservers() {
		return observers;
	}

	/**
	 * Must be set before init, which registers each listed observer for delete events.
	 */
	public void setObservers(List<Observer> observersForDeleteEvents) {
		this.observers = observersForDeleteEvents;
	}


	public TopologyHelper getTopologyHelper() {
		return topologyHelper;
	}

	public void setTopologyHelper(TopologyHelper topologyHelper) {
		this.topologyHelper = (TopologyHelper) TrustedExecutor.trustedCall(topologyHelper);
	}
	
	/**
	 * Payload sent to observers on delete: the profile name read from the deleted row and that
	 * row's security domain id, held in realmGUID.
	 */
	public static class RadiusProfileObserverArgs {
		private String radiusProfileName;
		private GUID realmGUID;
		
		public RadiusProfileObserverArgs(String radiusProfileName, GUID realmGUID) {
			this.radiusProfileName = radiusProfileName;
			this.realmGUID = realmGUID;
		}
		
		public String getRadiusProfileName() {
			return radiusProfileName;
		}
		public void setRadiusProfileName(String radiusProfileName) {
			this.radiusProfileName = radiusProfileName;
		}
		public GUID getRealmGUID() {
			return realmGUID;
		}
		public void setRealmGUID(GUID realmGUID) {
			this.realmGUID = realmGUID;
		}
	}

}
