package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PasswordRegistryHelper;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.rba.DeviceBindingAdministration;
import com.rsa.ims.rba.RBALicenseChecker;
import com.rsa.ims.rba.UserBehaviorListener;
import com.rsa.ims.security.utils.PasswordHandler;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Required;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.ConnectionException;
import com.rsa.common.NameValuePair;
import com.rsa.common.PasswordPolicyViolationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.And;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Simple;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.InstanceFilter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.PrincipalConverter;
import com.rsa.ims.admin.SearchFilterHandler;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataKeysDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.common.NISGUID;
import com.rsa.ims.common.SQLGUID;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.common.search.FilterAttributes;
import com.rsa.ims.common.search.FilterIsEnabled;
import com.rsa.ims.common.search.FilterIsLockout;
import com.rsa.ims.common.search.FilterPhysical;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import java.lang.reflect.InvocationTargetException;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import org.apache.commons.lang.StringUtils;
import com.rsa.command.InvalidSessionException;
import com.rsa.common.IterativeSearchException;
import com.rsa.ims.admin.SearchContext;

/**
 * Besides serving principal administration calls, the class is an event listener: setEventRegister
 * subscribes it, and onApplicationEvent reloads two configuration values when the container starts
 * or their sections change.
 */
public class PrincipalAdministrationImpl
	implements PrincipalAdministration, ConfigurationChangeListener, IMSStartStopListener {

	/** Batch size used when searching principals. */
	private static final int PRINCIPAL_SEARCH_BATCH_SIZE = 100;
	
	/** The name of the admin max batch size config parameter */
	private static final String IMS_ADMIN_MAX_BATCH_SIZE = "ims.admin.max_batch_size";
    
	/** Name of config key for the "allow multiple principals across identity sources" parameter. */
	private static final String IMS_AUTHENTICATION_USER_ALLOW_MULTIPLES = "ims.authentication.user.allow_multiples_across";

	//  Logger
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(PrincipalAdministrationImpl.class);

	/**
	 * Initial value of maxBatchSize and the default handed to the configuration action, so
	 * getMaxBatchSize returns 50 until a container start or configuration event has been handled.
	 */
	private static final int DEFAULT_MAX_BATCH_SIZE = 50;
	
	//  The set of read-only attribute names
	private static final Set<String> READ_ONLY_SET = new HashSet<String>();

	//  The set of internal data attribute name to setter method mapping 
	private static final Map<String, Method> DATA_ATTRS_MAP = new HashMap<String, Method>(); 

	//  The set of core attribute names
	private static final Map<String, Integer> CORE_ATTRS_MAP = new HashMap<String, Integer>();

	//  The set of allowed batch updatable attributes
	private static final Set<String> ALLOWED_BATCH_UPDATE_SET = new HashSet<String>();
	
	//  The set of system IS attribute names
	private static final Set<String> SYSTEM_ATTR_SET = new HashSet<String>();
	
	//  The set of all security questions related attribute names
	private static final Set<String> ALL_SECURITY_QUESTIONS_ATTRS = new HashSet<String>();
	
	private static final String EQUAL = "=";
	private static final String COMMA = ",";
	
    /**
     * Assigned as the last step of the static block, after the attribute tables are filled.
     */
    private static final AuditLog AUDIT_LOG;
	
	//  The Security Domain Administration impl
	private SecurityDomainAdministration securityDomainAdmin;
    
	//  The Authorization
	private Authorization authz;

	//  The Core Validator
	private CoreValidator validator;

	// Attribute definition administration    
	private AttributeDefinitionAdministration attributeDefAdmin;

	// Event Publisher
	private Publisher publisher;

	//  The LDAP DAO 
	private PrincipalAccess principalLDAPDAO;

	//  The SQL DAO 
	private SystemISPrincipalAccess principalSQLDAO;

	//  The NIS DAO 
	private PrincipalAccess principalNISDAO;

	//  The LIS DAO 
	private PrincipalAccess principalLISDAO;

	//  The factory to build principal access related data transfer objects.
	private PrincipalAccessDtoFactory dtoFactory;

	/**
	 * Used by trustedDelete to find and unlink the groups a principal belongs to, and by
	 * searchMemberPrincipalsPaged to list group members.
	 */
	private GroupAdministration groupAdministration;
	/** The paged principal searches, kept in the session note "principalSearchContext" */
	private final PagedSearches<Principal> pagedSearches = new PagedSearches<Principal>("principalSearchContext");
	/** Limit of the search behind a paged search: all its results */
	private static final int SEARCH_ALL = Integer.MAX_VALUE;
	
	//Risk-Based Authentication::
    private UserBehaviorListener userBehaviorListener;
    
    // License Layer to access License info
    private RBALicenseChecker rbaLicenseChecker;
    
    /**
     * trustedUnregisterExplicit passes the principal to it so that its device bindings are removed
     * along with its roles.
     */
    private DeviceBindingAdministration dbAdmin;
    //Risk-Based Authentication::
	
	// Identity source administration
	private IdentitySourceAdministration idsrcAdmin;

	/**
	 * Supplies the default authenticator for an identity source, whose index is switched on for
	 * principals with a password, and the list used to build the native authenticator mask.
	 */
	private AuthenticatorAdministration authnAdmin;
	
	/**
	 * Read only by passwordMatches, which needs the security domain's lockout policy to record a
	 * failed password comparison.
	 */
	private LockoutPolicyAdministration lockoutPolicyAdministration;
		
	// the administration cache
	private IMSCacheManager adminCache;
	
	// The runtime cache
	private IMSCacheManager runtimeCache;
	
	/**
	 * A third cache, flushed separately from the admin and runtime caches by the delete,
	 * unregister and orphan-removal paths; flushEntry does not touch it.
	 */
	private IMSCacheManager daCache;

	/**
	 * Encodes passwords with the identity source's algorithm and salt size before they are stored
	 * in a SQL source, and compares passwords in passwordMatches.
	 */
	private PasswordHandler passwordHandler;

	/**
	 * Checks, encrypts and serializes security question answers in updateSecurityQuestions and is
	 * handed to every PrincipalConverterImpl built here.
	 */
	private SecurityQuestionsHelper securityQuestionsHelper = null;
	
	/**
	 * Gives the realm's security questions policy, whose required answer counts are copied onto
	 * each new data row.
	 */
	private SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration = null;

	
	//  The PasswordPolicyEvaluator
    private PasswordValidator policyEvaluator = null;
    
    /**
     * Fetched by bean name on first use in registerPasswordHistory unless
     * setPasswordRegistryHelper has injected it.
     */
    private PasswordRegistryHelper passwordRegistryHelper = null;
    
    //  Whether the deployment allows multiple loginuids for a principal across identity sources,
    //  which defaults to false
    private boolean multiplesAcrossISAllowed = false;
    
    /**
     * Refreshed from configuration in onApplicationEvent and only read through getMaxBatchSize.
     */
    private int maxBatchSize = DEFAULT_MAX_BATCH_SIZE;
	
    /**
     * Built in setConfigurationService; stays null if that setter is never called, and
     * onApplicationEvent then leaves multiplesAcrossISAllowed at false.
     */
    private ConfigurationAccessAction<Boolean> multiplesAcrossISAllowedAction;
    
    /**
     * Built in setConfigurationService with a validator; null keeps maxBatchSize at its default.
     */
    private ConfigurationAccessAction<Integer> maxBatchSizeAction; 

    
    /**
     * When false, trustedRecordLoginSuccess skips writing the last login date even if the caller
     * asks for it.
     */
    private boolean trackUserLastLoginDate;
    
    static {
		// The setters of Principal are found by reflection once, when the class loads; these
		// arrays are the parameter type lists for getMethod.
		Class<Principal> c = Principal.class;
		Class<?>[] string = {String.class};
		Class<?>[] date = {Date.class};
		Class<?>[] bool = {boolean.class};
		Class<?>[] guid = {GUID.class};
		Class<?>[] authBitSet = {AuthenticatorBitSet.class};
		Class<?>[] map = {Map.class};
		Class<?>[] integer = {Integer.class};
		// getMethod matches the exact declared parameter types, so each array must match the
		// setter's signature: for example setLastUsedSecondaryAuth is looked up with primitive
		// int, not Integer.
		try {
			// DATA_ATTRS_MAP maps each system attribute name to the Principal setter that update
			// invokes when no special branch handles the name; update also uses membership in this
			// map to route a modification to the internal data row.
			DATA_ATTRS_MAP.put("OWNER_ID", c.getMethod("setSecurityDomain", guid));
			DATA_ATTRS_MAP.put("START_DATE", c.getMethod("setStartDate", date));
			DATA_ATTRS_MAP.put("EXPIRATION_DATE", c.getMethod("setExpirationDate", date));
			DATA_ATTRS_MAP.put("REGISTRATION_FLAG", c.getMethod("setRegistrationFlag", bool));
			DATA_ATTRS_MAP.put("LOGINUID", c.getMethod("setUserID", string));
			DATA_ATTRS_MAP.put("ENABLE_FLAG", c.getMethod("setEnabled", bool));
			DATA_ATTRS_MAP.put("IMPERSONATABLE_FLAG", c.getMethod("setImpersonatableFlag", bool));
			DATA_ATTRS_MAP.put("IMPERSONATOR_FLAG", c.getMethod("setImpersonatorFlag", bool));
			DATA_ATTRS_MAP.put("CHANGE_PASSWORD_FLAG", c.getMethod("setChangePasswordFlag", bool));
			DATA_ATTRS_MAP.put("LOCKOUT_FLAG", c.getMethod("setLockoutFlag", bool));
			DATA_ATTRS_MAP.put("EMERGENCY_LOCKOUT_FLAG", c.getMethod("setEmergencyLockoutFlag", bool));
			DATA_ATTRS_MAP.put("NOTES", c.getMethod("setNotes", string));
			DATA_ATTRS_MAP.put("AUTHENTICATOR_BIT_FLAGS", c.getMethod("setAuthenticators", authBitSet));
			// PROXIED_AUTHENTICATORS shares the setter of AUTHENTICATOR_BIT_FLAGS; update gives
			// both names their own branches and only stores the merged bit set.
			DATA_ATTRS_MAP.put("PROXIED_AUTHENTICATORS", c.getMethod("setAuthenticators", authBitSet));
			DATA_ATTRS_MAP.put("SECURITY_QUES_ANSWERS", c.getMethod("setSecurityQuestionsAnswers", map));
			DATA_ATTRS_MAP.put("SECURITY_QUES_REQUIRED_AUTHN",
					c.getMethod("setSecurityQuestionsRequiredAuthn", integer));
			DATA_ATTRS_MAP.put("SECURITY_QUES_RESET", c.getMethod("setSecurityQuestionsReset", bool));
			DATA_ATTRS_MAP.put("SECURITY_QUES_REQUIRED_REG", c.getMethod("setSecurityQuestionsRequiredReg", integer));
			DATA_ATTRS_MAP.put("SECURITY_QUES_LANGUAGE", c.getMethod("setSecurityQuestionsLocaleLanguage", string));
			DATA_ATTRS_MAP.put("SECURITY_QUES_COUNTRY", c.getMethod("setSecurityQuestionsLocaleCountry", string));
			DATA_ATTRS_MAP.put("SECURITY_QUES_VARIANT", c.getMethod("setSecurityQuestionsLocaleVariant", string));
			DATA_ATTRS_MAP.put("FIRST_RBA_AUTHENTICATION_DATE", c.getMethod("setFirstRBAuthenticationDate", date));
			DATA_ATTRS_MAP.put("LAST_USED_SECONDARY_AUTH", c.getMethod("setLastUsedSecondaryAuth", int.class));
			// ENABLED_FOR_RBA has a setter here so update treats it as a system attribute, but
			// update handles it by flipping authenticator bit 6 instead of calling this setter.
			DATA_ATTRS_MAP.put("ENABLED_FOR_RBA", c.getMethod("setEnabledForRBA", bool));
		} catch (NoSuchMethodException e) {
			// A setter missing from Principal makes class initialization fail with an Error, so
			// the class cannot be used at all rather than failing later in update.
			throw new Error("Static initializer of PrincipalAdministraionImpl.", e);
		}
		// CORE_ATTRS_MAP gives each core logical attribute the slot index that add passes to
		// PrincipalAccessDTO.setCoreMap together with its physical mapping; for example EMAIL goes
		// into slot 1.
		CORE_ATTRS_MAP.put("CERT_DN", new Integer(0));
		CORE_ATTRS_MAP.put("EMAIL", new Integer(1));
		CORE_ATTRS_MAP.put("FIRST_NAME", new Integer(2));
		CORE_ATTRS_MAP.put("MIDDLE_NAME", new Integer(3));
		CORE_ATTRS_MAP.put("LAST_NAME", new Integer(4));
		CORE_ATTRS_MAP.put("LOGINUID", new Integer(5));
		CORE_ATTRS_MAP.put("PASSWORD", new Integer(6));
		CORE_ATTRS_MAP.put("PRINCIPAL_IS_DESCRIPTION", new Integer(7));
		// READ_ONLY_SET names attributes that update rejects before any other handling, even those
		// that also appear in DATA_ATTRS_MAP, such as the RBA dates and the security question
		// counts.
		READ_ONLY_SET.add("ADMINISTRATOR_FLAG");
		READ_ONLY_SET.add("CHANGE_PASSWORD_DATE");
		READ_ONLY_SET.add("FAIL_EMERGENCY_COUNT");
		READ_ONLY_SET.add("FAIL_EMERGENCY_DATE");
		READ_ONLY_SET.add("FAIL_PASSWORD_COUNT");
		READ_ONLY_SET.add("FAIL_PASSWORD_DATE");
		READ_ONLY_SET.add("IDENTITY_SOURCE");
		READ_ONLY_SET.add("LAST_UPDATED_BY");
		READ_ONLY_SET.add("LAST_UPDATED_ON");
		READ_ONLY_SET.add("LOGIN_DATE");
		READ_ONLY_SET.add("FIRST_RBA_AUTHENTICATION_DATE");
		READ_ONLY_SET.add("LAST_USED_SECONDARY_AUTH");
		READ_ONLY_SET.add("SECURITY_QUES_REQUIRED_AUTHN");
		READ_ONLY_SET.add("SECURITY_QUES_REQUIRED_REG");
		READ_ONLY_SET.add("SECURITY_QUES_RESET");
		// ALLOWED_BATCH_UPDATE_SET lists what batchUpdate accepts besides the two lockout flags,
		// which it checks separately because it only allows them to be cleared.
		ALLOWED_BATCH_UPDATE_SET.add("NOTES");
		ALLOWED_BATCH_UPDATE_SET.add("ENABLE_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("EXPIRATION_DATE");
		ALLOWED_BATCH_UPDATE_SET.add("IMPERSONATABLE_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("IMPERSONATOR_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("LOCKOUT_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("EMERGENCY_LOCKOUT_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("START_DATE");
		ALLOWED_BATCH_UPDATE_SET.add("ENABLED_FOR_RBA");
		// ALL_SECURITY_QUESTIONS_ATTRS selects the modifications that updateSecurityQuestions
		// turns into one consistent set of security question changes.
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_ANSWERS");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_LANGUAGE");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_COUNTRY");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_VARIANT");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_RESET");
		// SYSTEM_ATTR_SET holds the data access layer's system attribute names plus ID;
		// searchSingleIS treats these as the names that may appear in a system filter when
		// translating it to physical columns.
		String[] sysAttrs = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES;
		for (String element : sysAttrs) {
			SYSTEM_ATTR_SET.add(element);
		}
		SYSTEM_ATTR_SET.add("ID");
		AUDIT_LOG = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);
    }
    
    @Required
    public void setTrackUserLastLoginDate(boolean trackUserLastLoginDate) {
    	this.trackUserLastLoginDate = trackUserLastLoginDate;
    }
    
	public void setPasswordHandler(PasswordHandler passwordHandler) {
		this.passwordHandler = passwordHandler;
	}
	
	/**
	 * Sets up the configuration access actions for the multiples-across flag
	 * and the max batch size.
	 */
	
	public void setConfigurationService(ConfigurationService configurationService) {
		// Reads the deployment-wide flag with a default of false and no validator; the action is
		// only run by onApplicationEvent.
		multiplesAcrossISAllowedAction = new ConfigurationAccessAction<Boolean>(configurationService,
				IMSGUID.DEPLOYMENT_ID.getId(), IMS_AUTHENTICATION_USER_ALLOW_MULTIPLES, Boolean.FALSE, null);

		// Accepts only configured values above 5, so a batch size of 5 or less does not pass the
		// validator.
		ConfigValidator<Integer> validator = new ConfigValidator<Integer>() {
			public boolean validateValue(Integer integer) {
				return integer > 5;
			}
		};
		// The batch size is read for the current home instance, not deployment-wide, with 50 as
		// the default.
		maxBatchSizeAction = new ConfigurationAccessAction<Integer>(configurationService,
				HomeInstanceID.get().getId(), IMS_ADMIN_MAX_BATCH_SIZE, DEFAULT_MAX_BATCH_SIZE, validator);

	}

	/**
	 * Returns the value cached by onApplicationEvent; checkforMultipleUsersWithSameUserid reads it
	 * to decide whether login ids must be unique across all identity sources or only within one.
	 */
	public boolean isMultiplePrincipalAcrossSourcesAllowed() {
		return multiplesAcrossISAllowed;
	}

	public int getMaxBatchSize() {
		return maxBatchSize;
	}
	
	public void setPublisher(Publisher pub) {
		publisher = pub;
	}
	
	/**
	 * Sets the lockoutPolicyAdministration.
	 * @param lockoutPolicyAdministration The lockoutPolicyAdministration to set.
	 */
	public void setLockoutPolicyAdministration(
			LockoutPolicyAdministration lockoutPolicyAdministration) {
		this.lockoutPolicyAdministration = lockoutPolicyAdministration;
	}

	/**
	 * @param newAuthz the authz to set
	 */
	public void setAuthorization(Authorization newAuthz) {
		this.authz = newAuthz;
	}


	/**
	 * Sets the validator.
	 * @param validator The validator to set.
	 */
	public void setValidator(CoreValidator validator) {
		this.validator = validator;
	}


	/**
	 * Sets the attributeDefinitionAdministration.
	 * @param admin The attributeDefinitionAdministration to set.
	 */
	public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration admin) {
		this.attributeDefAdmin = admin;
	}
	
	/**
    *  Set IdentitySourceAdministration
    */
   public void setIdentitySourceAdministration(IdentitySourceAdministration idsrcAdmin) {
       this.idsrcAdmin = idsrcAdmin;
   }


	/**
	 * Sets the securityDomainAdmin.
	 * @param securityDomainAdmin The securityDomainAdmin to set.
	 */
	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdmin) {
		this.securityDomainAdmin = securityDomainAdmin;
	}

	/**
	 * Sets the LDAP principalDAO.
	 * @param ldap The principalDAO to set.
	 */
	public void setPrincipalAccessLDAP(PrincipalAccess ldap) {
		this.principalLDAPDAO = ldap;
	}

	/**
	 * Sets the NIS principalDAO.
	 * @param nisAccess The principalDAO to set.
	 */
	public void setPrincipalAccessNIS(PrincipalAccess nisAccess) {
		this.principalNISDAO = nisAccess;
	}

	/**
	 * Sets the LIS principalDAO.
	 * @param lisAccess The principalDAO to set.
	 */
	public void setPrincipalAccessLocalIS(PrincipalAccess lisAccess) {
		this.principalLISDAO = lisAccess;
	}

	/**
	 * Sets the SQL principalDAO.
	 * @param sql The principalDAO to set.
	 */
	public void setPrincipalAccessSQL(SystemISPrincipalAccess sql) {
		this.principalSQLDAO = sql;
	}

	/**
	 * @return the dtoFactory
	 */
	public PrincipalAccessDtoFactory getDtoFactory() {
		return dtoFactory;
	}

	/**
	 * @param dtoFactory the dtoFactory to set
	 */
	public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}
	
	/**
	 * @param newGroupAdministration the GroupAdministration to set
	 */
	public void setGroupAdministration(GroupAdministration newGroupAdministration) {
		this.groupAdministration = newGroupAdministration;
	}
    
    //Risk-Based Authentication
    public void setUserBehaviorListener(UserBehaviorListener userBehaviorListener) {
		this.userBehaviorListener = userBehaviorListener;
	}
		
	public void setRbaLicenseChecker(RBALicenseChecker licenseChecker) {
		this.rbaLicenseChecker = licenseChecker;
	}
	
	public void setDeviceBindingAdministration(DeviceBindingAdministration dbAdmin) {
		this.dbAdmin = dbAdmin;
	}
	//Risk-Based Authentication

	/**
	 * @see com.rsa.ims.admin.PrincipalAdministration
	 * #add(com.rsa.common.GUID, com.rsa.common.GUID, com.rsa.ims.admin.Principal)
	 */
	public GUID add(GUID securityDomain, GUID identitySource, Principal principal)
		throws InsufficientPrivilegeException,
		InvalidArgumentException, DuplicateDataException, DataNotFoundException, ObjectInUseException {
		// Keeps the required attribute check on; the other overloads that reach the four-argument
		// add may turn it off.
		return add(securityDomain, identitySource, principal, false);
	}
	


	/**
	 * @see com.rsa.ims.admin.PrincipalAdministration#add(com.rsa.common.GUID,
	 *      com.rsa.common.GUID, com.rsa.ims.admin.Principal, boolean)
	 */
	public GUID add(GUID securityDomain, GUID identitySource,
			Principal principal, boolean skipAttrCheck)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException,
			ObjectInUseException
	{
		// add runs its checks in a fixed order before writing anything: security domain, password
		// policy, core validation, authorization, RBA license, identity source type and last name,
		// absence of security question data, required attributes, realm match and unique login id.
		// Only then does it create the identity source entry and afterwards the internal data row.
		try
		{
			securityDomainAdmin.trustedLookup(securityDomain);
		} catch (DataNotFoundException e)
		{
			throw new InvalidArgumentException(
					"Could not find security domain with GUID: "
							+ securityDomain,
					"PRINCIPAL_SECURITYDOMAIN_NOT_FOUND");
		}				

		// password policy checks
		if (principal.getPassword() != null)
		{
		    // The policy evaluator is fetched by bean name on first use unless setPolicyEvaluator
		    // injected one; the new user has no GUID yet, so null is passed in its place.
		    if (policyEvaluator == null)
			policyEvaluator = (PasswordValidator) ComponentUtils.getBean("PolicyEvaluator");
	
                    PolicyEvaluationResponse response = policyEvaluator.adminCheckPasswordPolicyNewUser(principal.getSecurityDomain(), 
                                                                                                        null, 
                                                                                                        principal.getPassword(), 
                                                                                                        false, 
                                                                                                        0);
			
                    if (!response.isPolicySatisfied())
                    {
                        throw new PasswordPolicyViolationException("Password policy not satisfied", 
		                                                            response.getReasonKey(), 
                                                                    response.getMessageParameters());
                    }
		}
		
		// Core validation runs before the domain and identity source are set on the principal, so
		// it sees the values the caller supplied.
		validator.validate(principal);
		// configure for attrdef lookup
		principal.setSecurityDomain(securityDomain);
		principal.setIdentitySource(identitySource);
		// The authorization resource is built from the principal's own security domain and
		// identity source, which is why both were set on it just above.
		authzCheck(principal, "CREATE", AdminActionKey.CREATE_PRINCIPAL);
		// Only principals created with RBA enabled need an RBA license check; the check may throw
		// and stop the creation.
		if (principal.isEnabledForRBA())
		{
			rbaLicenseChecker.adminLicenseCheck(AdminActionKey.CREATE_PRINCIPAL, principal);
		}
		// Stays null until the data row is written; the finally block below uses that to tell
		// whether the directory entry must be removed again.
		GUID guidPrincipalData = null;
		// Keeps the caller's plain password, because the local password is replaced by its encoded
		// form for SQL sources while the password history needs the original.
		String newPassword = principal.getPassword();
		IdentitySource is;
		try
		{
			is = idsrcAdmin.trustedLookup(identitySource);
		} catch (DataNotFoundException e)
		{
			throw new InvalidArgumentException(
					"Could not find identity source with GUID: "
							+ identitySource.getId(),
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
		}
		
		// set salt size of new user same as Identity Source
		principal.setSaltSize(is.getSaltSize());
		// set algorithm of new user same as Identity Source
		principal.setAlgorithm(is.getAlgorithm());
		// A runtime-only identity source only refers to other sources, so principals cannot be
		// created in it.
		if (is.isRuntimeOnly())
		{
			throw new InvalidArgumentException(
					"The specified identity source is runtime only : "
							+ identitySource.getId(),
					"IDENTITY_SOURCE_IS_RTONLY");
		}
		// Directory sources need a non-empty last name; an empty string is rejected just like
		// null.
		if (is.isLDAP()
				&& (principal.getLastName() == null || principal.getLastName()
						.length() == 0))
		{
			throw new InvalidArgumentException(
					"The last name of the principal is required on LDAP",
					"PRINCIPAL_LASTNAME_REQUIRED_LDAP");
		}
	
		// Security question data may not be given at creation; any one of these six values being
		// set sends control to the else branch at the end, which rejects the request.
		if (principal.getSecurityQuestionsAnswers() == null &&
		    principal.getSecurityQuestionsLocaleCountry() == null &&
		    principal.getSecurityQuestionsLocaleLanguage() == null &&
		    principal.getSecurityQuestionsLocaleVariant() == null &&
		    principal.getSecurityQuestionsRequiredAuthn() == null &&
		    principal.getSecurityQuestionsRequiredReg() == null)
		{
		    // skipAttrCheck skips only the required attribute validation; the realm and login id
		    // checks that follow always run.
		    if (skipAttrCheck == false)
		    {
                final String[] identitySourceRequiredAttributes = 
	                               principalSQLDAO.getRequiredAttributes(principal.getIdentitySource());
                validateAttributes(principal,
	                           is,
	                           identitySourceRequiredAttributes);
	    	}
	    	GUID realm;
			try
			{
				// The principal's security domain must lie in the realm that owns the identity
				// source; a missing domain is reported as an invalid argument.
				realm = securityDomainAdmin.getSecurityDomainRootId(securityDomain);
				// make sure the given ID source has the same 
				//root as the root of the new principal.
				if(!realm.equals(is.getSecurityDomainGuid())){
					throw new InvalidArgumentException(
							"Identity source not associated with security domain",
							"PRINCIPAL_BAD_PARENT");
				}
			} catch (DataNotFoundException exc){
					throw new InvalidArgumentException(
							"Security domain not found:"+exc.getMessage(),
							"PRINCIPAL_SECURITYDOMAIN_NOT_FOUND");
			}
			// May throw DuplicateDataException, and as a side effect removes data rows whose
			// identity source entries no longer exist.
			checkforMultipleUsersWithSameUserid(principal.getUserID(), principal.getIdentitySource(), realm);
			// create principal data dto
			PrincipalDataAccessDTO principalData = dtoFactory.createPrincipalDataAccessDTO();
			// create principal access dto
			PrincipalAccessDTO principalAccess = dtoFactory.createPrincipalAccessDTO();
			// create collections
			List<Attribute> extendedCol = new ArrayList<Attribute>();
			// extendedCol collects attributes written to the identity source entry, intrinsicCol
			// those stored in the internal data row.
			List<Attribute> intrinsicCol = new ArrayList<Attribute>();
			// get only enabled attribute definitions for the given identity
			// source
			AttributeDefinition[] attrDefs = attributeDefAdmin
					.trustedGetAttributesForIdentitySource(identitySource,
							"PRINCIPAL", true);
			// Every enabled core attribute of the source must have a physical mapping; a
			// definition without one aborts the creation before anything is written.
			for (AttributeDefinition attr : attrDefs)
			{
				if (!attr.isCoreAttribute())
				{
					continue;
				}
				String physicalMapping = is.getPrincipalMappings().get(
						attr.getName());
				if (null == physicalMapping)
				{
					throw new InvalidArgumentException(
							"No mapping for logical mapping "
									+ attr.getName() + " on IS: "
									+ identitySource,
							"PRINCIPAL_BAD_ATTRIBUTE_NAME", new Object[]
							{ attr.getName() });
				}
				Integer index = CORE_ATTRS_MAP.get(attr.getName());
				principalAccess.setCoreMap(index.intValue(), physicalMapping);
			}
			// For directory sources, attributes the directory does not map are looked up in the
			// internal source's intrinsic mappings instead.
			IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
			Attribute[] attrs = principal.getAttributes();
			if(attrs != null)
			{
				// Routing of caller attributes: for a directory the source's own mapping wins and
				// the intrinsic mapping is the fallback; for other sources the intrinsic mapping
				// wins and the source's mapping is the fallback. An attribute with neither mapping
				// is dropped silently. For example, a TELEPHONE attribute mapped by the directory
				// goes to extendedCol under its physical name.
				for (Attribute attr : attrs)
				{
					if (attr.getName() == null){
						continue;
					}
					// case for LDAP
					if (is.isLDAP()){
						String physicalMapping = is.getPrincipalMappings()
						                                .get(attr.getName());
						// first check LDAP extended attrs, e.g. telephone number and
						// others...
						if (physicalMapping != null){
							Attribute a = new Attribute(physicalMapping);
							a.setValues(attr.getValues());
							extendedCol.add(a);
						} else {
							// now check the system intrinsics - not extended.
							physicalMapping = systemIS
									.getPrincipalIntrinsicMappings().get(attr.getName());
							if (physicalMapping != null){
								Attribute a = new Attribute(physicalMapping);
								a.setValues(attr.getValues());
								intrinsicCol.add(a);
							}
						}
					} else {
						// case for non-LDAP identity sources
						String physicalMapping = is
								.getPrincipalIntrinsicMappings().get(attr.getName());
						if (physicalMapping != null){
							Attribute a = new Attribute(physicalMapping);
							a.setValues(attr.getValues());
							intrinsicCol.add(a);
						} else {
							physicalMapping = is.getPrincipalMappings()
									.get(attr.getName());
							if (physicalMapping != null){
								Attribute a = new Attribute(physicalMapping);
								a.setValues(attr.getValues());
								extendedCol.add(a);
							}
						}
					}
				}
			}
			// Extended attributes are only set when there is at least one, leaving the DTO's value
			// untouched otherwise.
			if (!extendedCol.isEmpty())
			{
				Attribute[] extended = extendedCol
						.toArray(new Attribute[extendedCol.size()]);
				principalAccess.setExtendedAttributes(extended);				
			}
	
			principalAccess.setCertDN(principal.getCertDN());
			principalAccess.setEmail(principal.getEmail());
			principalAccess.setFirstName(principal.getFirstName());
			principalAccess.setLastName(principal.getLastName());
			principalAccess.setUserID(principal.getUserID());
			principalAccess.setMiddleName(principal.getMiddleName());
			principalAccess
					.setIdSourceDescription(principal.getIdSourceDescription());
			// Only sources that keep the enabled state themselves receive it in the entry; for the
			// others it lives only in the data row.
			if (is.isNativeEnable()){
				principalAccess
						.setNativeEnabled(principal.isEnabled()); 
			}
	
			String password = principal.getPassword();
			// A missing password is allowed only for the principal whose exuid is "solution", or
			// in an internal source with principal passwords disabled; every other case is
			// rejected.
			if (password == null
					&& !"solution".equals(principal.getExuid())
					&& (!is.isInternal() || !is.isPrincipalPasswordDisabled()))
			{
				throw new InvalidArgumentException("No password was specified " +
						"when adding user to identity source: "+identitySource,
						"PRINCIPAL_BAD_LDAP_PASSWORD");
			}
	
			AuthenticatorBitSet authns = principal.getAuthenticators();
			if (authns == null)
			{
				authns = new AuthenticatorBitSet();
			}
			// Bit 6 is the RBA authenticator index; a principal created with RBA enabled gets it
			// set in its authenticator flags.
			if (principal.isEnabledForRBA())
			{
				// RBA authenticator index
				authns.set(6);
			}
			
			// One timestamp is shared by the password change date and the last updated date so
			// both show the same moment.
			Date now = new Date();
			if (password != null)
			{
				// SQL sources get the password encoded with the source's algorithm and salt size;
				// other sources receive the plain password and handle it themselves.
				if (is.isSQL())
				{
					password = passwordHandler.encode(password,
							is.getAlgorithm(), is.getSaltSize());
				}
				// Only a principal created with a password gets a change date and the source's
				// default authenticator bit.
				principalData.setChangePasswordDate(now);
				// password passed, configure authenticator bit set
				authns.set(authnAdmin.trustedGetDefaultAuthenticator(is)
						.getIndex());
			}
			principalAccess.setPassword(password);
			// end password
	
			principalData.setChangePasswordFlag(principal.isChangePasswordFlag());
			principalData.setEnabled(principal.isEnabled());
			principalData.setExpirationDate(principal.getExpirationDate());
			principalData.setExpireEmergencyLockoutDate(principal
					.getExpireEmergencyLockoutDate());
			principalData.setExpireLockoutDate(principal.getExpireLockoutDate());
			principalData.setLastLogin(principal.getLastLogin());
			principalData
					.setEmergencyLockoutFlag(principal.isEmergencyLockoutFlag());
			principalData.setFailEmergencyCount(principal.getFailEmergencyCount());
			principalData.setFailEmergencyDate(principal.getFailEmergencyDate());
			principalData.setFailPasswordCount(principal.getFailPasswordCount());
			principalData.setFailPasswordDate(principal.getFailPasswordDate());
			principalData.setIdentitySourceId(is.getGuid().getId());
			principalData.setImpersonatableFlag(principal.isImpersonatableFlag());
			principalData.setImpersonatorFlag(principal.isImpersonatorFlag());
			// The current caller's name is recorded as the last updater.
			principalData.setLastUpdatedBy(getAdminName());
			principalData.setLastUpdatedOn(now);
			principalData.setLockoutFlag(principal.isLockoutFlag());
			principalData.setUserID(principal.getUserID());
			// owner id = security domain id
			principalData.setOwnerId(securityDomain.getId());
			// A principal created here is registered immediately, unlike principals that exist
			// only in an external directory.
			principalData.setRegistrationFlag(true);
			principalData.setStartDate(principal.getStartDate());
			principalData.setNotes(principal.getNotes());
			principalData.setExuid(principal.getExuid());
			// Stores the number of answers the realm's policy requires for authentication and for
			// registration, taken at creation time.
			recordSecurityQuestionsRequirements(realm, principalData);
			if (!intrinsicCol.isEmpty())
			{
				Attribute[] intrinsic = intrinsicCol
						.toArray(new Attribute[intrinsicCol.size()]);
				principalData.setExtendedAttributes(intrinsic);				
			}
			principalData.setAuthenticators(authns);
			// add the principal to the principal source. 
			// Retrieve a guid that the data layer can 
			// reference the principal by.
			GUID guidPrincipal = getPrincipalAccess(is).addPrincipal(is, principalAccess);
			// Directory keys are stored normalized, matching the normalization getIMSGUID applies
			// before it searches IDENTITY_SRC_KEY, so later lookups by DN find the row.
			if (is.isLDAP()){
				principalData.setIdentitySourceKey(com.rsa.ims.common.DNGUID
						.normalize(guidPrincipal.getId()));
			} else {
				principalData.setIdentitySourceKey(guidPrincipal.getId());
			}
                        if (is.isLDAP())
                        {
                                try
                                {
                                    // The external identifier comes from the directory; if reading
                                    // it fails, a warning is logged and the exuid given by the
                                    // caller, set earlier, is kept.
                                    String exuid = idsrcAdmin.getExternalIdentifierForDN(is, guidPrincipal.getId());
                                    principalData.setExuid(exuid);
                                } 
                                catch (Exception e)
                                {
									AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.WARN, 
																ReasonKey.UNEXPECTED_LDAP_EXCEPTION, 
																e, 
																new String[]
                                                                { is.getName(), 
																	guidPrincipal.getId(),
																 	principalData.getUserID() });
	
                                }
                        }
			// The finally block undoes the directory entry when the data row could not be written,
			// so a failed creation does not leave a directory user with no data row. Because the
			// GUID is set before the audit call, an audit failure does not trigger that removal.
			try
			{
				guidPrincipalData = principalSQLDAO.addPrincipalData(principalData);
				principal.setGuid(guidPrincipalData);
				auditLog(principal, AdminActionKey.CREATE_PRINCIPAL);
			} finally
			{
				/*
				 * If the user is ldap and IMS principal id is null,
				 * delete LDAP user created above.
				 */
				if (is.isLDAP() && guidPrincipalData == null)
				{
					// A failure to remove the directory entry is only logged, so the original
					// exception from the data row insert is the one that reaches the caller.
					try	{
						getPrincipalAccess(is).deletePrincipal(is, guidPrincipal);
					} catch (Exception e) {
						AUDIT_LOG.logSystemEvent(
							SystemActionKey.CREATE_PRINCIPAL,
							Result.FAIL,
							ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
							e, new String[]
							{ 
								is.getName(), 
								guidPrincipal.getId(),
								principalData.getUserID() });
					}
				}
			}
			// Password history is written only after the data row exists, using the plain
			// password; updatePasswordHistory checks the policy again against the stored
			// principal.
			if (newPassword != null){
				updatePasswordHistory(is, principal, newPassword, null);
			}
			return guidPrincipalData;
		} else {
			// While creating a principal security question data should not be
			// present
			throw new InvalidArgumentException("Security question data present "
					+ "during principal creation",
					"PRINCIPAL_SECURITY_QUESTIONS_ATTR_PRESENT");
		}
	}
	
	
	/**
	 * Used by trustedCheckPrincipalInLinkedIS; turns a missing identity source into
	 * InvalidArgumentException with the source's id in the message.
	 */
	private IdentitySource lookupIdentitySource(GUID identitySource)
			throws InvalidArgumentException {
		IdentitySource is = null;
		try {
			is = idsrcAdmin.trustedLookup(identitySource);
		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException(
					"Could not find identity source with GUID = "
							+ identitySource.getId(),
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
		}
		return is;
	}

	/**
	 * Copies the realm policy's answer counts onto the data row; add and internalRegister both
	 * call it just before the row is written.
	 */
	private void recordSecurityQuestionsRequirements(GUID realm,
			PrincipalDataAccessDTO principalData)
			throws InvalidArgumentException {

		RuntimeSecurityQuestionsPolicy securityQuestionsPolicy = securityQuestionsPolicyAdministration
				.findRealmPolicy(realm);

		principalData.setSecurityQuestionsRequiredAuthn(
				securityQuestionsPolicy.getAnswersRequiredForAuthentication());
		principalData
				.setSecurityQuestionsRequiredReg(securityQuestionsPolicy.getAnswersRequiredForRegistration());
	}

	/**
	 * Removes the principal data record of a principal whose identity source
	 * record no longer exists.
	 */
	private void trustedDeleteOrphanedPrincipal(GUID principal, IdentitySource is)
			throws DataNotFoundException
	{
		// make sure the principal data record exists
		principalSQLDAO.lookupPrincipalData(principal, null);
		// Cache entries are flushed before the delete, so even when the delete fails below, no
		// stale cached copy remains.
		flushEntry(principal.getId());
		// A row that other data still depends on is not removed: the failure is logged and the
		// method returns without broadcasting or auditing.
		try
		{
			principalSQLDAO.deletePrincipalData(principal);
		} catch (ObjectInUseException e)
		{
			AUDIT_LOG.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.FAIL, 
														ReasonKey.UNEXPECTED_EXCEPTION, 
														e, 
														new String[]{ "PRINCIPAL_DATA_DEPENDENCY_VIOLATION" });
			return;
		}
		// The daCache entry is only flushed once the row is really gone.
		daCache.flushEntry(principal.getId());

		// Delete events use type 11 here, as in trustedDelete and trustedUnregister.
		DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, 
															"Principal", 
															principal.getId(), 
															System.currentTimeMillis());
		try
		{
			publisher.broadcast(deleteEvent);
		} catch (PublicationException e)
		{
			AUDIT_LOG.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.FAIL, 
														ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, 
														e, 
														new String[]{ is != null ? is.getGuid().getId() : null });
		}
		// is may be null, in which case the audit record carries no domain object details; a
		// failed audit write is raised as AuditLogFailureException after the row is already
		// deleted.
		if (!AUDIT_LOG.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_PRINCIPALS,
				is != null ? is.getDomainObjectDetails() : null, new String[0]))
		{
			throw new AuditLogFailureException();
		}
	}

	/**
	 * @see com.rsa.ims.admin.PrincipalAdministration#trustedDelete(com.rsa.common.GUID,
	 *      com.rsa.common.GUID)
	 */
	public void trustedDelete(GUID identitySource, GUID principalID)
			throws DataNotFoundException, InvalidArgumentException,ObjectInUseException
	{
		// check identity source.
		IdentitySource is;
		// trustedDelete first rejects runtime-only sources, then finds the principal even when
		// only its data row is left, unlinks it from its groups, deletes the data row and the
		// identity source entry in an order that depends on the source type, and finally
		// broadcasts and audits.
		try
		{
			is = idsrcAdmin.trustedLookup(identitySource);
			// This InvalidArgumentException is not caught below, so it reaches the caller
			// unchanged; only a missing source is reported as DataNotFoundException.
			if (is.isRuntimeOnly())
			{
				throw new InvalidArgumentException(
						"The specified identity source is runtime only : "
								+ is.getGuid().getId(),
						"IDENTITY_SOURCE_IS_RTONLY");
			}
		} catch (DataNotFoundException e)
		{
			throw new DataNotFoundException(
					"Could not find identity source with GUID",
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
		}
		// lookUpPossibleOrphan also flushes all three cache entries for the principal whatever the
		// outcome.
		Principal principal = lookUpPossibleOrphan(identitySource, principalID);
		
		// Remember which groups the principal was a member of so the group
		// links can be removed, leaving out the local OS groups.
		Set<Group> groups = SecurityContext.doAsSystem(
				new PrivilegedAction<Set<Group>>()
				{
					public Set<Group> run()
					{
						try
						{
							return groupAdministration.getMemberOfGroupsForPrincipalAsSet(identitySource, principalID, false);
						}
						catch (InsufficientPrivilegeException e)
						{
							return Collections.emptySet();
						}
						catch (DataNotFoundException e)
						{
							return Collections.emptySet();
						}
					}
				});
		
		final GUID[] principalGuidArray = {principalID};
		// Local OS groups are left out because principals cannot be unlinked from them.
		final Set<Group> groupsWithoutLocalOS = pruneLocalOSGroupsFromResults(groups);
		for (final Group group : groupsWithoutLocalOS)
		{
			// Each unlink runs with system rights; its exceptions are ignored so that one group
			// cannot stop the delete.
			SecurityContext.doAsSystem(new PrivilegedAction<Object>()
			{
				public Object run()
				{
					try
					{
						groupAdministration.unlinkPrincipals(group.getIdentitySourceGuid(),
								group.getGuid(), principalGuidArray, true);
					}
					catch (InsufficientPrivilegeException e)
					{
						// The user might not have any links that need to be removed.  This exception isn't something we care about.
					}
					catch (DataNotFoundException e)
					{
						// We only call this API after looking up the principal to verify their existence so this exception
						// will probably never be thrown.
					}
					catch (InvalidArgumentException e)
					{
						// Empty principal list wasn't specified above so this exception is also not thrown.
					}
					return null;
				}
			});
		}

		// For directory and external SQL sources the data row goes first and the external entry
		// second, and an entry that is already gone is accepted; other sources delete the entry
		// first and the row afterwards.
		if (is.isLDAP() || is.isExternalSQL())
		{
			// Looks the principal up again after the unlinking, which also flushes its cache
			// entries once more.
			principal = lookUpPossibleOrphan(identitySource, principalID);

			// delete the SQL record first, then the identity source record
			principalSQLDAO.deletePrincipalData(principal.getGuid());

			try {
				// The stored key is wrapped as a DNGUID for both directory and external SQL
				// sources.
				getPrincipalAccess(is).deletePrincipal(is,
						new DNGUID(principal.getIdentitySourceKey()));
			}
			
			// LDAP record already deleted
			catch (DataNotFoundException e)
			{
			}
		} else {
			getPrincipalAccess(is).deletePrincipal(is,
					new IMSGUID(principal.getIdentitySourceKey()));
			
			principalSQLDAO.deletePrincipalData(principal.getGuid());

		}
		
		// Publish a DomainObjectEvent. Broadcaster will publish onto the topic.
		DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, 
															"Principal", 
															principal.getGuid().getId(), 
															System.currentTimeMillis());
		try
		{
			publisher.broadcast(deleteEvent);
		} catch (PublicationException e)
		{
			AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_PRINCIPAL, Result.FAIL, 
														ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, 
														e, 
														new String[]{ identitySource.getId() });
		}
		// The exuid is passed as the audit argument, so the record names the external identity of
		// the removed principal.
		auditLog(principal, AdminActionKey.DELETE_PRINCIPAL, principal.getExuid());
	}
	
	
	/**
	 * Remove the local OS groups from query results since we can't
	 * unlink principals from them.
	 * @param groups  contains the groups to prune.
	 * @return the groups that are not in the local OS identity source
	 */
	private Set<Group> pruneLocalOSGroupsFromResults(Set<Group> groups)
	{

		// Returns the input set itself, not a copy, when no local OS identity source exists.
		Set<Group> groupsWithoutLocalOS = new HashSet<Group>();

		IdentitySource localIS = getLocalOsIdentitySource();
		if (localIS != null)
		{
			for (Group g : groups)
			{
				// Groups are compared by the GUID of their identity source, so only groups held in
				// the local OS source are dropped.
				if (!localIS.getGuid().equals(g.getIdentitySourceGuid()))
				{
					groupsWithoutLocalOS.add(g);
				}
			}

			return groupsWithoutLocalOS;
		}
		
		return groups;
	}
	
	/**
	 * Finds a principal through the normal lookup, or, when its identity source entry is gone,
	 * through its data row alone, and flushes its admin, runtime and daCache entries in every
	 * case.
	 */
	private Principal lookUpPossibleOrphan(GUID identitySource, GUID principalID) throws DataNotFoundException, InvalidArgumentException
	{
		Principal principal;
		try
		{
			principal = trustedLookup(identitySource, principalID);
		} 
		catch (DataNotFoundException e)
		{
			// The principal may only exist as a principal data record, so look it up there.
			PrincipalDataAccessDTO dto = principalSQLDAO.lookupPrincipalData(principalID, null);
			// The converter gets no access DTO and no identity source, so the result carries only
			// what the data row holds.
			principal = convertPrincipal(dto, null, null, null);
			
			// An orphan row that belongs to a different identity source counts as not found, and
			// the original lookup exception is rethrown.
			if (!principal.getIdentitySource().equals(identitySource))
			{
				throw e;
			}
			return principal;
		}
		finally
		{
			// The finally block runs on both success and failure, so a delete that follows always
			// reads fresh data.
			flushEntry(principalID.getId());
			daCache.flushEntry(principalID.getId());
		}

		return principal;
	}
	

	/**
	 * Flushes every entry of all three caches, not just one principal.
	 */
	public void flushCaches() {
		
		// Flush the Cache.
		adminCache.flushAll();
		runtimeCache.flushAll();
		
	    daCache.flushAll();
	}

	public void pullOutOfBandUpdates() throws UnexpectedDataStoreException, InvalidArgumentException {
        principalSQLDAO.pullOutOfBandUpdates();
		// Any cached principal may be stale after external changes are pulled in, so all caches
		// are flushed.
		flushCaches();
	}

	/**
	 * Flushes only the admin and runtime caches; callers that also hold device authentication data
	 * flush daCache themselves.
	 */
	public void flushEntry(String identifier) {
		adminCache.flushEntry(identifier);
		runtimeCache.flushEntry(identifier);
	}
	
    /**
     * Deletes a Principal from the IMS.
     * 
     * @param identitySource the identity source holding the principal.
     * 
     * @param principalID the unique identifier to delete.
     * 
     * @throws InsufficientPrivilegeException if the caller is not authorised to carry out this operation.
     * 
     * @throws DataNotFoundException if no data exists in IMS for the given unique identifier
     * 
     * @throws InvalidArgumentException if an invalid unique identifier is passed.
     */
    public void delete(GUID identitySource, GUID principalID) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ObjectInUseException {
        
        // Get the object from the specified identity source
        Principal principal = trustedLookup(identitySource, principalID);
        
        // Check whether the caller is authorised to carry out this operation.
        authzCheck(principal, "DELETE", AdminActionKey.DELETE_PRINCIPAL);

        // Delete it
        trustedDelete(identitySource, principalID);
	}

    /**
     * {@inheritDoc}
     */
    public void update(GUID identitySource, long version, GUID principalID, Modification[] modifications)
		throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException  {

        // Keeps the required attribute checks on.
        update(identitySource, version, principalID, modifications, false);
	}

	/**
	 * Sorts the modifications of one update into the kinds the helpdesk permissions cover;
	 * authzCheckUpdate reads these flags when the caller lacks the general UPDATE right.
	 */
	static class UpdateModsAuthzTracker {
		/**
		 * Set by any modification outside the helpdesk kinds; once true, authzCheckUpdate skips
		 * the helpdesk fallback and needs the full UPDATE right.
		 */
		boolean nonHelpdeskMods = false;
		boolean lockoutMods = false;
		boolean passwordChanged = false;
		boolean enableChanged = false;
		boolean rbaStatusChanged = false;

		/**
		 * Each modification sets exactly one flag. For example, PASSWORD and LOCKOUT_FLAG set
		 * passwordChanged and lockoutMods, while NOTES sets nonHelpdeskMods.
		 */
		void recordModification(Modification mod) {

			String attrName = mod.getName();
			if (attrName.equals("ENABLE_FLAG"))
				enableChanged = true;
			else if (attrName.equals("LOCKOUT_FLAG") || attrName.equals("EMERGENCY_LOCKOUT_FLAG"))
				lockoutMods = true;
			else if (attrName.equals("ENABLED_FOR_RBA"))
				rbaStatusChanged = true;
			else if (attrName.equals("CHANGE_PASSWORD_FLAG") || attrName.equals("PASSWORD"))
				passwordChanged = true;
			else
				nonHelpdeskMods = true;

		}
	}

	/**
	 * update validates the modifications, registers a directory or external SQL principal that has
	 * never been stored, sorts each modification into system data, intrinsic, core or extended
	 * changes, checks authorization, writes the data row and then the identity source, and finally
	 * broadcasts, audits and notifies the user behavior listener.
	 */
	@Override
	public void update(GUID identitySource, long rowVersion, GUID principalID, Modification[] mods, boolean skipAttrCheck)
			throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
			ConcurrentUpdateException, DuplicateDataException {
		String identitySourceRequiredAttributes[];

		// An empty modification array is rejected before any lookup or cache flush.
		if (mods.length < 1)
			throw new InvalidArgumentException("Principal update requires a non-empty modset",
					"PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET");
		Principal principal = trustedLookup(identitySource, principalID);
		// The cache entry is flushed before any change so that concurrent readers reload instead
		// of keeping the old state.
		flushEntry(principal.getGuid().getId());
		// Throws DataNotFoundException if the source is gone, although the principal was just
		// found in it.
		IdentitySource is = this.idsrcAdmin.trustedLookup(identitySource);

		if (is.isRuntimeOnly()) {
			throw new InvalidArgumentException(
					"The specified identity source is runtime only : " + identitySource.getId(),
					"IDENTITY_SOURCE_IS_RTONLY");
		}
		if (!skipAttrCheck) {
			identitySourceRequiredAttributes = this.principalSQLDAO.getRequiredAttributes(principal
					.getIdentitySource());
			// Checks each modification against the required attribute list and that security
			// question answers and language are changed together.
			validateAttributes(mods, identitySourceRequiredAttributes);

			// Checks that, once the modifications are applied, every required attribute is still
			// present on the principal.
			validateAttributesForUpdate(mods, principal, identitySourceRequiredAttributes);
		}

		// A DN or SQL principal that was never updated has no IMS mapping yet:
		// register it first, then continue with the registered principal.
		if (principal.getLastUpdatedOn() == null && (principalID instanceof DNGUID || principalID instanceof SQLGUID)) {

			// A principal never updated before and named by DN or SQL key has no internal GUID; it
			// is registered first, and the update goes on against the registered principal and its
			// new GUID.
			try {
				// Finding an existing internal GUID here means the principal is already registered
				// under this key, which this path treats as an error.
				GUID imsGuid = getIMSGUID(identitySource, principalID);
				if (imsGuid != null) {
					throw new InvalidArgumentException(
							"Error during update principal: register failed principal DN / identity source combination already exists.",
							"PRINCIPAL_UPDATE_REGISTER_FAILED", new Object[] { principal.getGuid() });
				}
				// A DN principal is registered with no domain so its owner is derived from its DN;
				// an external SQL principal is owned by the source's domain.
				GUID secDomainGuid = null;
				if (principalID instanceof SQLGUID) {
					secDomainGuid = is.getSecurityDomainGuid();
				}
				GUID newGuid = this.trustedRegister(secDomainGuid, identitySource, principalID);
				principal = this.trustedLookup(identitySource, newGuid);
				principalID = principal.getGuid();
			} catch (InvalidArgumentException e) {

				// A duplicate login id keeps its own key so callers can tell it apart; any other
				// failure is reported as a failed registration.
				if ("PRINCIPAL_USERID_EXISTS_IN_REALM".equals(e.getMessageKey())) {
					throw e;
				} else {
					throw new InvalidArgumentException(
							"Error during update principal: register principal failed with InvalidArgumentException. "
									+ e.getLocalizedMessage(), "PRINCIPAL_UPDATE_REGISTER_FAILED",
							new Object[] { principal.getGuid() });
				}
			}
		}

		// Records that ENABLED_FOR_RBA was handled earlier in this same list, so a later
		// PROXIED_AUTHENTICATORS change keeps treating bit 6 as supplied by its delta; the order
		// of the modifications therefore matters.
		boolean enabledForRBASet = false;
		// Collects the previous values of changed attributes, such as "ENABLE_FLAG=true,", and is
		// passed to the audit record when non-empty.
		StringBuilder notes = new StringBuilder();
		// Core and extended changes go to the identity source entry, intrinsic changes to the
		// internal data row.
		List<Modification> principalCoreMods = new ArrayList<Modification>();
		List<Modification> principalExtendedMods = new ArrayList<Modification>();
		List<Modification> principalIntrinsicMods = new ArrayList<Modification>();
		boolean passwordChanged = false;
		boolean passwordChangedToNull = false;
		// GUIDs of the extended attributes being changed, checked by authzCheckUpdate.
		List<GUID> principalExtendedGUIDs = new ArrayList<GUID>();
		// Events are sent to the user behavior listener only after all writes and the audit record
		// succeed.
		List<UserBehaviorEvent> events = new ArrayList<UserBehaviorEvent>();
		UpdateModsAuthzTracker authzTracker = new UpdateModsAuthzTracker();
		GUID sourceDomain = principal.getSecurityDomain();
		GUID targetDomain = null;
		Date now = new Date();
		// Keyed by attribute name, so a later change to the same name replaces the earlier one
		// while keeping the first position; for example, PASSWORD and ENABLED_FOR_RBA both write
		// AUTHENTICATOR_BIT_FLAGS, and the final bit set is what gets stored.
		Map<String, Modification> principalSystemAttribsMods = new LinkedHashMap<String, Modification>();

		// handle security questions separately to avoid duplication of
		// code from user specified mods
		List<Modification> securityQuestionsMod = updateSecurityQuestions(principal, mods);
		// add the resultant modification
		for (Modification mod : securityQuestionsMod) {
			// The security question changes go in first, so later entries in this loop that write
			// AUTHENTICATOR_BIT_FLAGS replace the bit set they produced.
			principalSystemAttribsMods.put(mod.getName(), mod);
		}

		for (Modification mod : mods) {
			String attrName = mod.getName();
			// Every modification is tracked before any check, so the tracker reflects the whole
			// list even when authorization fails later.
			authzTracker.recordModification(mod);

			if (READ_ONLY_SET.contains(attrName)) {
				throw new InvalidArgumentException("Can't change read only attributes:" + attrName,
						"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", new Object[] { attrName });
			}
			// Sources that keep the enabled state themselves take ENABLE_FLAG as a core change
			// under the name enabledFlag; for other sources it is a system attribute handled
			// below.
			if (attrName.equals("ENABLE_FLAG") && is.isNativeEnable()) { // core attribute
				mod.setName("enabledFlag");
				principalCoreMods.add(mod);
			} else {
				// Names in DATA_ATTRS_MAP are system attributes stored in the data row; the
				// branches below handle those needing more than a plain setter.
				if (DATA_ATTRS_MAP.containsKey(attrName)) { // system attribute
					Object arguments[] = mod.getValues();

					// Locking is reserved for the login failure path: an administrator can only
					// clear the flag, which also resets the failure count and sets the lockout
					// expiry to now.
					if (attrName.equals("LOCKOUT_FLAG")) {
						if (arguments != null && Boolean.TRUE.equals(arguments[0])) {
							throw new InvalidArgumentException("Only the system can lockout principals.",
									"PRINCIPAL_CANT_LOCK_BY_UPDATE");
						}
						events.add(UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
						principal.setLockoutFlag(false);
						principal.setFailPasswordCount(0);
						principal.setExpireLockoutDate(now);
						principalSystemAttribsMods.put("LOCKOUT_FLAG",
								Modification.replace("LOCKOUT_FLAG", Boolean.FALSE));
						principalSystemAttribsMods.put("FAIL_PASSWORD_COUNT",
								Modification.replace("FAIL_PASSWORD_COUNT", new Integer(0)));
						principalSystemAttribsMods.put("EXPIRE_LOCKOUT_DATE",
								Modification.replace("EXPIRE_LOCKOUT_DATE", now));
					} else if (attrName.equals("EMERGENCY_LOCKOUT_FLAG")) {
						// Emergency lockout follows the same rule with its own counter and expiry
						// date.
						if (arguments != null && Boolean.TRUE.equals(arguments[0])) {
							throw new InvalidArgumentException("Only the system can set emergency lockout.",
									"PRINCIPAL_CANT_LOCK_BY_UPDATE");
						}
						events.add(UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
						principal.setEmergencyLockoutFlag(false);
						principal.setFailEmergencyCount(0);
						principal.setExpireEmergencyLockoutDate(now);
						principalSystemAttribsMods.put("EMERGENCY_LOCKOUT_FLAG",
								Modification.replace("EMERGENCY_LOCKOUT_FLAG", Boolean.FALSE));
						principalSystemAttribsMods.put("FAIL_EMERGENCY_COUNT",
								Modification.replace("FAIL_EMERGENCY_COUNT", new Integer(0)));
						principalSystemAttribsMods.put("EXPIRE_EMERGENCY_LOCKOUT_DATE",
								Modification.replace("EXPIRE_EMERGENCY_LOCKOUT_DATE", now));
					} else if (arguments != null && attrName.equals("START_DATE")) {
						// A start date in the future makes the account unusable for now, so an
						// expired event is queued; a null start date clears it without an event.
						Date start = (Date) arguments[0];
						if (start != null && now.before(start)) {
							events.add(UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
						}
						principal.setStartDate(start);
						principalSystemAttribsMods.put("START_DATE", Modification.replace("START_DATE", start));
					} else if (arguments != null && attrName.equals("EXPIRATION_DATE")) {
						// An expiration date that has already passed queues an expired event, e.g.
						// setting it to yesterday.
						Date exp = (Date) arguments[0];
						if (exp != null && now.after(exp)) {
							events.add(UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
						}
						principal.setExpirationDate(exp);
						principalSystemAttribsMods.put("EXPIRATION_DATE", Modification.replace("EXPIRATION_DATE", exp));
					} else if (arguments != null && attrName.equals("ENABLE_FLAG")) {
						// The value must be a Boolean; the previous state is recorded in notes
						// before it is overwritten.
						boolean enabled = ((Boolean) arguments[0]).booleanValue();
						notes.append("ENABLE_FLAG").append("=").append(principal.isEnabled()).append(",");
						principal.setEnabled(enabled);
						principalSystemAttribsMods.put("ENABLE_FLAG", Modification.replace("ENABLE_FLAG", enabled));
						if (enabled) {
							events.add(UserBehaviorEvent.USER_ENABLED);
						} else {
							events.add(UserBehaviorEvent.USER_DISABLED);
						}
					} else if (arguments != null && attrName.equals("OWNER_ID")) {
						// The new owner comes as a string id; moving into the same domain is
						// rejected, and the target must belong to the realm of the principal's
						// identity source.
						targetDomain = new IMSGUID((String) arguments[0]);
						if (sourceDomain.equals(targetDomain)) {
							throw new InvalidArgumentException("Target domain is same as the source domain",
									"PRINCIPAL_TRANSFER_SAME_OWNER", new Object[] { "new domain owner cannot be original owner:"
											+ attrName });
						}

						GUID topLevel = this.securityDomainAdmin.getSecurityDomainRootId(targetDomain);
						if (!is.getSecurityDomainGuid().equals(topLevel)) {
							throw new InvalidArgumentException("PRINCIPAL_BAD_PARENT", targetDomain.getId());

						}
						principal.setSecurityDomain(targetDomain);
						principalSystemAttribsMods.put("OWNER_ID",
								Modification.replace("OWNER_ID", targetDomain.getId()));
					} else if (arguments != null && attrName.equals("AUTHENTICATOR_BIT_FLAGS")) {
						// For AUTHENTICATOR_BIT_FLAGS, operation 1 adds the given bits, operation
						// 3 removes them and any other operation replaces the set. For example,
						// current {0,2} with delta {3} and operation 1 gives {0,2,3}.
						AuthenticatorBitSet bitset = principal.getAuthenticators();
						AuthenticatorBitSet delta = (AuthenticatorBitSet) arguments[0];

						switch (mod.getOperation()) {
						case 1:
							bitset = bitset.or(delta);
							break;
						case 3:
							bitset = bitset.andNot(delta);
							break;
						default:
							bitset = delta;
							break;
						}

						// The source's default authenticator is switched back on, except for an
						// internal source whose principal has password authentication disabled.
						if((is.isInternal() && !principal.isPasswordAuthenticationDisabled()) || !is.isInternal()){
							bitset.set(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex()); // ensure default is always on
						}
						principal.setAuthenticators(bitset);
						principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS",
								Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
					} else if (arguments != null && attrName.equals("PROXIED_AUTHENTICATORS")) {
						// PROXIED_AUTHENTICATORS may only change non-native authenticators: native
						// bits are removed from the delta, and a replace keeps the native bits
						// already set. For example, with native mask {0}, current {0,5} and delta
						// {7}, a replace yields {0,7}.
						AuthenticatorBitSet bitset = principal.getAuthenticators();
						AuthenticatorBitSet delta = (AuthenticatorBitSet) arguments[0];

						// remove all native methods from the delta
						AuthenticatorBitSet nativeMask = getNativeAuthenticatorMask();
						// With bit 6 taken out of the mask, bit 6 is treated like a proxied
						// authenticator and follows the delta.
						if (enabledForRBASet) {
							// the RBA bit was already set by an ENABLED_FOR_RBA modification
							nativeMask.clear(6);
						}
						delta = delta.andNot(nativeMask);

						switch (mod.getOperation()) {
						case 1:
							bitset = bitset.or(delta);
							break;
						case 3:
							bitset = bitset.andNot(delta);
							break;
						default:
							// replace: remove all proxied authenticators, then OR
							// proxied with native
							bitset = delta.or(bitset.and(nativeMask));
							break;
						}
						// Unlike the branch above, the default authenticator is switched on here
						// without regard to the source type.
						bitset.set(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex()); // ensure default is always on
						principal.setAuthenticators(bitset);
						principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS",
								Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
					} else if (arguments != null && attrName.equals("ENABLED_FOR_RBA")) {
						// A license check is only needed when enabling; disabling just clears bit
						// 6.
						boolean doEnable = Boolean.TRUE.equals(arguments[0]);
						if (doEnable) {
							rbaLicenseChecker.adminLicenseCheck(AdminActionKey.UPDATE_PRINCIPAL, principal);
						}
						AuthenticatorBitSet bitset = principal.getAuthenticators();
						if (doEnable) {
							bitset.set(6);
						} else {
							bitset.clear(6);
						}
						principal.setAuthenticators(bitset);
						enabledForRBASet = true;
						principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS",
								Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
					} else if (attrName.equals("SECURITY_QUES_ANSWERS") || attrName.equals("SECURITY_QUES_COUNTRY")
							|| attrName.equals("SECURITY_QUES_LANGUAGE") || attrName.equals("SECURITY_QUES_VARIANT")
							|| attrName.equals("SECURITY_QUES_REQUIRED_REG") || attrName.equals("SECURITY_QUES_REQUIRED_AUTHN")) {
						// security question values were handled by updateSecurityQuestions
						if (attrName.equals("SECURITY_QUES_ANSWERS"))
							events.add(UserBehaviorEvent.CHANGE_LIFE_QUESTIONS);
					} else {
						// The remaining system attributes are set through the reflective setter; a
						// change of CHANGE_PASSWORD_FLAG also triggers the counter reset that a
						// password change gets.
						if ("CHANGE_PASSWORD_FLAG".equals(attrName)) {
							passwordChanged = true;
						}
						Method method = DATA_ATTRS_MAP.get(attrName);
						try {
							// With no values, the setter is called with a single null argument;
							// for a setter taking a primitive such as boolean, reflection rejects
							// that and the error below turns it into InvalidArgumentException.
							if (arguments != null)
								method.invoke(principal, arguments);
							else
								method.invoke(principal, new Object[1]);
							// The caller's modification is stored unchanged for the data row,
							// keyed by its logical name.
							principalSystemAttribsMods.put(attrName, mod);
						} catch (InvocationTargetException e) {
							AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
									ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { identitySource.getId(),
									principalID.getId() });

							throw new InvalidArgumentException(
									"Unexpected InvocationTargetException exception during method.invoke()", method
											.toString(), e, new Object[0]);
						} catch (Exception e) {
							AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
									ReasonKey.UNEXPECTED_EXCEPTION, e, new String[] { identitySource.getId(),
									principalID.getId() });
							throw new InvalidArgumentException("Unexpected update exception during method.invoke()", method
									.toString(), e, new Object[0]);
						}
					}
				} else {
					// A non-system attribute goes through mapping below; EMAIL and PASSWORD only
					// add their side effects first.
					if ("EMAIL".equals(attrName)) {
						events.add(UserBehaviorEvent.CHANGE_EMAIL);
					} else if ("PASSWORD".equals(attrName)) {
						passwordChanged = true;
						// The plain password is kept before the modification may be replaced by
						// its encoded form, since history and policy checks need it.
						String newPassword = (String) mod.getValue();
						// A null password is allowed under the same conditions as in add: the
						// "solution" principal, or an internal source with principal passwords
						// disabled.
						if (mod.getValue() == null) {
							// a null password is allowed only for the "solution" user or for an
							// internal identity source with principal passwords disabled
							if (!"solution".equals(principal.getExuid())) {
								if (!is.isInternal() || !is.isPrincipalPasswordDisabled()) {
									throw new InvalidArgumentException(
											"Password cannot be null for user in identity source: " + identitySource,
											"PRINCIPAL_BAD_LDAP_PASSWORD");
								}
							}

							// the default authenticator bit is cleared below
							passwordChangedToNull = true;
						} else {
							// For SQL sources the modification's value is replaced in place by the
							// encoded password, so the identity source stores only the encoded
							// form.
							if (is.isSQL()) {
								mod.setValue(this.passwordHandler.encode((String) mod.getValue(), is.getAlgorithm(), is
										.getSaltSize()));
							}
						}

						// update the password history
						if (mod.getValue() != null) {
							// Checks the password policy and records history before anything is
							// written, so a policy violation leaves the principal unchanged; the
							// old password passed is the currently stored one.
							updatePasswordHistory(is, principal, newPassword, principal.getPassword());
						}

					}

					// Intrinsic attributes are renamed to their physical column and stored in the
					// data row; everything else is resolved through its attribute definition for
					// the identity source.
					Map<String, String> intrinsicAttrMap = getIntrinsicMap();
					if (intrinsicAttrMap.containsKey(attrName)) {
						String physicalMapping = intrinsicAttrMap.get(attrName);
						mod.setName(physicalMapping);
						principalIntrinsicMods.add(mod);
					} else {
						AttributeDefinition attrDef = attributeDefAdmin.trustedLookup(identitySource,
								"PRINCIPAL", attrName);
						// Read-only and external attributes may not be changed through update,
						// even when not in READ_ONLY_SET.
						if (attrDef.isReadOnly() || attrDef.isExternalAttribute()) {
							throw new InvalidArgumentException("Can't change read-only or external attribute:" + attrName,
									"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", new Object[] { attrName });
						}
						String physicalMapping = is.getPrincipalMappings().get(attrDef.getName());
						mod.setName(physicalMapping);

						// Core attributes go with core changes; extended ones also record their
						// definition GUID for the authorization check.
						if (attrDef.isCoreAttribute()) {
							principalCoreMods.add(mod);
						} else {
							principalExtendedGUIDs.add(attrDef.getGuid());
							principalExtendedMods.add(mod);
						}
					}
				}
				// LOGINUID is also in DATA_ATTRS_MAP, so the reflective branch above has already
				// put the new value on the principal; the uniqueness check therefore sees the new
				// login id. The same modification is then renamed to its physical name and queued
				// for the identity source as well.
				if ("LOGINUID".equals(attrName)) {
					checkforMultipleUsersWithSameUserid(principal.getUserID(), principal.getIdentitySource(), principal
							.getSecurityDomain());
					AttributeDefinition attrDef = attributeDefAdmin.trustedLookup(identitySource, "PRINCIPAL", attrName);
					if (attrDef.isReadOnly() || attrDef.isExternalAttribute()) {
						throw new InvalidArgumentException("Can't change read-only or external attribute: " + attrName,
								"PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE", new Object[] { attrName });
					}
					String physicalMapping = is.getPrincipalMappings().get(attrDef.getName());
					mod.setName(physicalMapping);
					principalCoreMods.add(mod);
				}
			}

		}

		// Authorization runs after all changes are collected but before any write, so a refusal
		// leaves the stores untouched; only the in-memory copy of the principal has been modified.
		authzCheckUpdate(principal, sourceDomain, targetDomain, principalExtendedGUIDs, authzTracker);

		// reset counters and flags
		if (passwordChanged) {
			// Any password change, including a change of CHANGE_PASSWORD_FLAG, resets the failure
			// counters and clears an ordinary lockout.
			events.add(UserBehaviorEvent.CHANGE_PASSWORD);
			if (principal.isLockoutFlag()) { // was locked, now unlocked
				events.add(UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
			}
			// The failure date and lockout expiry are removed rather than set, and the counter
			// goes back to 0.
			principal.setChangePasswordDate(now);
			principal.setLockoutFlag(false);
			principal.setFailPasswordCount(0);
			principal.setFailPasswordDate(null);
			principal.setExpireLockoutDate(null);
			principalSystemAttribsMods.put("CHANGE_PASSWORD_DATE", Modification.replace("CHANGE_PASSWORD_DATE", now));
			principalSystemAttribsMods.put("LOCKOUT_FLAG", Modification.replace("LOCKOUT_FLAG", Boolean.FALSE));
			principalSystemAttribsMods.put("FAIL_PASSWORD_COUNT", Modification
					.replace("FAIL_PASSWORD_COUNT", new Integer(0)));
			principalSystemAttribsMods.put("FAIL_PASSWORD_DATE", Modification.remove("FAIL_PASSWORD_DATE", null));
			principalSystemAttribsMods.put("EXPIRE_LOCKOUT_DATE", Modification.remove("EXPIRE_LOCKOUT_DATE", null));

			// clear the default authenticator bit when the password was set to
			// null, otherwise make sure it is set
			AuthenticatorBitSet bitSet = principal.getAuthenticators();
			// Setting the password to null switches off the default authenticator; any other
			// password change switches it on.
			if (passwordChangedToNull) {
				bitSet.clear(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex());
			} else {
				bitSet.set(this.authnAdmin.trustedGetDefaultAuthenticator(is).getIndex());
			}
			principal.setAuthenticators(bitSet);
			principalSystemAttribsMods.put("AUTHENTICATOR_BIT_FLAGS", Modification.replace("AUTHENTICATOR_BIT_FLAGS",
					bitSet));
		}

		// The row version from the caller is set on the principal so the write below can detect a
		// concurrent change.
		principal.setLastUpdatedOn(now);
		principal.setLastUpdatedBy(getAdminName());
		principal.setRowVersion(rowVersion);

		// Arrays stay null when nothing of their kind changed.
		Modification msIntrinsic[] = null;
		if (!principalIntrinsicMods.isEmpty()) {
			msIntrinsic = principalIntrinsicMods.toArray(new Modification[principalIntrinsicMods.size()]);
		}

		// The system changes are passed in the map's insertion order.
		Modification systemAttribs[] = null;
		if (!principalSystemAttribsMods.isEmpty()) {
			systemAttribs = new Modification[principalSystemAttribsMods.size()];
			int i = 0;
			for (Modification mod : principalSystemAttribsMods.values()) {
				systemAttribs[i++] = mod;
			}
		}
		// The internal data row is written before the identity source; if this write fails, the
		// identity source is not touched.
		this.principalSQLDAO.updatePrincipalData(principalID, systemAttribs, msIntrinsic, now, getAdminName(),
				rowVersion, true);

		if (!principalCoreMods.isEmpty() || !principalExtendedMods.isEmpty()) {
			// SQL sources take core and extended changes as two separate arrays through the SQL
			// access object.
			if (is.isSQL()) {// all updates must be done to the SQL identity
								// source
				Modification msCore[] = null;
				Modification msExtended[] = null;
				if (!principalCoreMods.isEmpty())
					msCore = principalCoreMods.toArray(new Modification[principalCoreMods.size()]);
				if (!principalExtendedMods.isEmpty())
					msExtended = principalExtendedMods.toArray(new Modification[principalExtendedMods.size()]);
				this.principalSQLDAO.updatePrincipal(is, new IMSGUID(principal.getIdentitySourceKey()), msCore,
						msExtended, now, true);

			} else {
				// core and extended modifications go to the LDAP profile together
				principalCoreMods.addAll(principalExtendedMods);
				// Every other source type gets one combined array through principalLDAPDAO.
				Modification[] ms = new Modification[principalCoreMods.size()];
				if (principalCoreMods.size() > 0) {
					principalCoreMods.toArray(ms);
				}
				this.principalLDAPDAO.updatePrincipal(is, new IMSGUID(principal.getIdentitySourceKey()), ms, null, now,
						false);

			}

		}

		// The update event uses type 12, as in trustedTransferDomainPrincipals; a publishing
		// failure is only logged.
		try { // publish the update event
			DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 12, "Principal",
					principal.getGuid().getId(), System.currentTimeMillis());

			this.publisher.broadcast(updateEvent);

		} catch (PublicationException e) {
			AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL,
					ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[] { identitySource.getId(),
					principalID.getId() });
		}
		// Flushed again after the writes so the next read loads the stored state.
		flushEntry(principalID.getId());
		if (notes.length() != 0) {
			auditLog(principal, AdminActionKey.UPDATE_PRINCIPAL, notes.toString());
		} else {
			auditLog(principal, AdminActionKey.UPDATE_PRINCIPAL);
		}

		// Behavior events go out last, one per queued event, in the order the modifications
		// produced them.
		for (UserBehaviorEvent e : events) {
			userBehaviorListener.notify(principalID, e);
		}

	}

  /**
   * Turns the security question modifications into one consistent set of data row changes and
   * applies them to the principal; returns an empty list when none are present.
   */
  private List<Modification> updateSecurityQuestions(Principal principal, Modification[] mods)
      throws InvalidArgumentException
  {
    Map<String, Modification> sqMods = new HashMap<String, Modification>();
    Map<String, Object> sqValues = new HashMap<String, Object>();
    for (Modification mod : mods)
    {
      // Only the last modification per name is kept, and only the first value of each.
      if (ALL_SECURITY_QUESTIONS_ATTRS.contains(mod.getName()))
      {
        sqMods.put(mod.getName(), mod);
        Object[] values = mod.getValues();
        if (values != null)
        {
          sqValues.put(mod.getName(), values[0]);
        }
      }
    }

    // Stays 0 when no security question modification is present, which matches neither branch
    // below.
    int operation = 0;

    List<Modification> sqValuesList = new ArrayList<Modification>(sqMods.values());
    // Every security question modification must use the same operation; the map order does not
    // matter because all operations must be equal.
    for (int i = 0; i < sqValuesList.size(); i++)
    {
      Modification mod = sqValuesList.get(i);
      if (i == 0)
      {
        // the first one will tell the kind of operation
        operation = mod.getOperation();
      }
      if (operation != mod.getOperation())
      {
        throw new InvalidArgumentException("Inconsistent update operations specified for security questions", "SECURITY_QUESTIONS_UPDATE_INCONSISTENT_OPERATIONS");
      }
    }
    AuthenticatorBitSet bitset = principal.getAuthenticators();
    List<Modification> secQuestionsMod = new ArrayList<Modification>();
    // operation 3 removes the security questions, operation 1 registers them
    if (operation == 3)
    {
      // nullify all internal state
      principal.setSecurityQuestionsAnswers(null);
      principal.setSecurityQuestionsLocaleLanguage(null);
      principal.setSecurityQuestionsLocaleCountry(null);
      principal.setSecurityQuestionsLocaleVariant(null);
      principal.setSecurityQuestionsReset(false);

      // Removal clears answers and locale, resets the reset flag and switches off authenticator
      // bit 4, which marks security questions as an authentication method.
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_ANSWERS", null));
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_COUNTRY", null));
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_LANGUAGE", null));
      secQuestionsMod.add(Modification.remove("SECURITY_QUES_VARIANT", null));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_RESET", Boolean.FALSE));

      bitset.clear(4);
      principal.setAuthenticators(bitset);
      secQuestionsMod.add(Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
    }
    else if (operation == 1)
    {
      // Registration takes the locale from the modifications; a locale part not supplied stays
      // null.
      String language = (String) sqValues.get("SECURITY_QUES_LANGUAGE");
      String country = (String) sqValues.get("SECURITY_QUES_COUNTRY");
      String variant = (String) sqValues.get("SECURITY_QUES_VARIANT");

      principal.setSecurityQuestionsReset(false);

      NameValuePair[] answerArray = (NameValuePair[]) sqValues
          .get("SECURITY_QUES_ANSWERS");

      Map<String, String> answers;
      try
      {
        // The answers array must hold string pairs; anything else is reported as a generic
        // security questions error.
        answers = NameValuePair.toMap(answerArray, String.class, String.class);
      }
      catch (ClassCastException cce)
      {
        throw new InvalidArgumentException("Error while processing security questions",
            "SECURITY_QUESTIONS_ERROR");
      }
      // The helper decides whether the answers suffice for registration in this locale; a refusal
      // gives the same generic error.
      if (!securityQuestionsHelper.checkAnswersForRegistration(principal, answers, language,
          country, variant))
      {
        throw new InvalidArgumentException("Error while processing security questions",
            "SECURITY_QUESTIONS_ERROR");
      }
      // Only the encrypted answers are kept on the principal and, serialized to a string, in the
      // data row.
      Map<String, String> encryptedAnswers = securityQuestionsHelper.normalizeEncryptAndEncode(
        answers);

      principal.setSecurityQuestionsAnswers(encryptedAnswers);
      principal.setSecurityQuestionsLocaleLanguage(language);
      principal.setSecurityQuestionsLocaleCountry(country);
      principal.setSecurityQuestionsLocaleVariant(variant);

      secQuestionsMod.add(Modification.replace("SECURITY_QUES_ANSWERS", securityQuestionsHelper
          .securityQuestionsMapToString(encryptedAnswers)));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_COUNTRY", country));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_LANGUAGE", language));
      secQuestionsMod.add(Modification.replace("SECURITY_QUES_VARIANT", variant));

      // Add the authenticator bitStat for security questions
      bitset.set(4);
      principal.setAuthenticators(bitset);
      // Registration switches on bit 4 and stores the whole resulting bit set.
      secQuestionsMod.add(Modification.replace("AUTHENTICATOR_BIT_FLAGS", bitset));
    }
    return secQuestionsMod;
  }

  /**
   * {@inheritDoc}
   */
  public Principal lookup(GUID principalGuid)
      throws InsufficientPrivilegeException, DataNotFoundException
  {
    // A null identity source makes the lookup resolve the source from the principal itself.
    return lookup(null, principalGuid);
  }

  /**
   * {@inheritDoc}
   */
  public Principal lookup(GUID identitySource, GUID principalGuid)
      throws InsufficientPrivilegeException, DataNotFoundException
  {
    // The principal is loaded with all attributes and then checked for READ before anything is
    // returned.
    Principal principal = trustedLookup(identitySource, principalGuid);
    this.authzCheck(principal, "READ", AdminActionKey.READ_PRINCIPAL);

    final GUID idSourceToPass;
    if (identitySource != null)
    {
      idSourceToPass = identitySource;
    }
    else
    {
      idSourceToPass = principal.getIdentitySource();
    }

    // The caller must be an RSAPrincipal, as the cast requires.
    RSAPrincipal rsaPrincipal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();

    // Someone reading another principal, or an administrator, gets the attribute filter applied
    // with their own rights; a non-administrator reading their own record has the source lookup
    // and filter run as the system.
    if ((! principalGuid.equals(rsaPrincipal.getGuid())) || authz.isAdmin())
    {
      return filterVisibleAttr(principal, idsrcAdmin.lookup(idSourceToPass));
    }
    else
    {
      try
      {
        return SecurityContext.doAsSystem(new PrivilegedExceptionAction<Principal>()
        {
          /**
           * {@inheritDoc}
           */
          public Principal run()
              throws Exception
          {
            return filterVisibleAttr(principal, idsrcAdmin.lookup(idSourceToPass));
          }
        });
      }
      catch (DataNotFoundException e)
      {
        throw e;
      }
      catch (SystemException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new SystemException(e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedLookup(GUID principalGuid)
      throws DataNotFoundException
  {
    // Passing a null identity source lets the source be derived from the GUID's type.
    return trustedLookup(null, principalGuid);
  }

  /**
   * Looks up the IMSGUID in the principalData table registered for the passed in external guid.
   * Without an identity source, returns null if no match or more than one match is found;
   * otherwise returns the first match, or null if there is none.
   *
   * @param is The identity source guid. If null, look in the whole principal data table, otherwise
   *          look in this identity source or, if it is runtime only, in its referrals.
   * @param extISGUID The guid to check. If it is an IMSGUID, the same is returned. Otherwise, look
   *          for the external guid in the principalData table.
   * @throws DataNotFoundException thrown if the identity source is not found.
   */
  private GUID getIMSGUID(GUID is, GUID extISGUID)
      throws DataNotFoundException
  {
    // An internal GUID is returned as is, without checking that a row exists for it.
    if (extISGUID instanceof IMSGUID)
    {
      return extISGUID;
    }

    String idSrcDn = extISGUID.getId();
    if (extISGUID instanceof DNGUID)
    {
      // Directory keys are normalized the same way they were when stored, so the text search
      // matches.
      idSrcDn = DNGUID.normalize(extISGUID.getId());
    }
    PrincipalAccessAttributeMask mask = new PrincipalAccessAttributeMask(new String[] { "LOGINUID" });
    // With no identity source the whole table is searched for up to 10 rows, and only a single
    // match counts; the same DN registered in two sources gives null.
    if (is == null)
    {
      List<PrincipalDataAccessDTO> pData = principalSQLDAO.searchPrincipalData(
        Filter.equal("IDENTITY_SRC_KEY", idSrcDn), 10, mask);
      if (pData.size() != 1)
      {
        return null;
      }
      else
      {
        return pData.get(0).getGuid();
      }
    }
    else
    {
      IdentitySource identitySource = idsrcAdmin.trustedLookup(is);

      // An empty filter combined with the key filter below means that a runtime-only source whose
      // referrals cannot be read searches rows in every source.
      Filter f = Filter.empty();

      // If the identity source is not runtime only, look for the principal in that identity
      // source, otherwise look in the identity sources it refers to.
      if (!identitySource.isRuntimeOnly())
      {
        f = Filter.equal("IDENTITY_SRC_ID", is.getId());
      }
      else
      {
        try
        {
          GUID[] referral = idsrcAdmin.getRTIdentitySourceReferrals(is);
          f = Filter.inGuidArray("IDENTITY_SRC_ID", referral);
        }
        catch (InvalidArgumentException e)
        {
          // DO NOTHING
        }
      }
      f = Filter.and(f, Filter.equal("IDENTITY_SRC_KEY", idSrcDn));

      // With a source given, the first of at most two matches is returned.
      List<PrincipalDataAccessDTO> pData = principalSQLDAO.searchPrincipalData(f, 2, mask);
      if (pData.size() > 0)
      {
        return pData.get(0).getGuid();
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedLookup(GUID identitySource, GUID principalGuid)
      throws DataNotFoundException
  {
    // An administrative lookup: it uses the admin cache and includes attributes.
    return trustedLookup(identitySource, principalGuid, false, true);
  }

  /**
   * Builds the map from logical name to physical mapping for the internal source's principal
   * mappings whose names are intrinsic attributes; returns null when the internal source has no
   * principal mappings.
   */
  private Map<String, String> getIntrinsicMap()
      throws DataNotFoundException
  {
    Map<String, String> newMap = null;
    IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    if (systemIS.getPrincipalMappings() != null)
    {
      Map<String, String> prinAttrs = systemIS.getPrincipalMappings();
      AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetIntrinsicAttributes(systemIS
          .getSecurityDomainGuid());
      HashMap<String, String> intrinsicMap = new HashMap<String, String>(attrDefs.length);
      for (AttributeDefinition attr : attrDefs)
      {
        // An intrinsic attribute counts only if it has a mapping for the internal source.
        intrinsicMap.put(attr.getName(), attributeDefAdmin.trustedGetMappings(attr.getGuid()).get(
          systemIS.getGuid()));
      }

      // keep only the principal mappings that have an intrinsic attribute mapping
      Iterator<Map.Entry<String, String>> it = prinAttrs.entrySet().iterator();
      // The physical name kept is the one from the source's principal mappings, not from the
      // attribute definition's mappings.
      newMap = new HashMap<String, String>(10);
      while (it.hasNext())
      {
        Map.Entry<String, String> pairs = it.next();
        if (intrinsicMap.get(pairs.getKey()) != null)
        {
          newMap.put(pairs.getKey(), pairs.getValue());
        }
      }
    }
    return newMap;
  }

  /**
   * Updates the LOGINUID stored in the internal DB when it differs from the one in the external
   * store.
   */
  private PrincipalDataAccessDTO updateStoredExternalAttrs(PrincipalAccessDTO principalAccessDto,
      PrincipalDataAccessDTO principalDataDto, IdentitySource is)
      throws ConcurrentUpdateException, InvalidArgumentException, DataNotFoundException
  {
    // if LOGINUID are equal, do nothing
    if (StringUtils.equalsIgnoreCase(principalDataDto.getUserID(),
      principalAccessDto.getUserID()))
    {
      // Login ids are compared case-insensitively, so "JSmith" against "jsmith" causes no write.
      return principalDataDto;
    }

    // Operation 2 is the operation used here to write the directory's login id into the data row.
    Modification mod = new Modification(2, "LOGINUID",
        principalAccessDto.getUserID());
    principalSQLDAO.updatePrincipalData(principalDataDto.getGuid(), new Modification[]
    { mod }, null, new Date(), getAdminName(), principalDataDto.getRowVersion(), true);
    AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS,
        ReasonKey.UPDATE_LDAP_PRINCIPAL_SYSTEM_ATTRS, new String[]
        { principalAccessDto.getGuid().toString(), is.getGuid().toString() });
    // The row is read again so that the caller gets the new row version with the new login id.
    return principalSQLDAO.lookupPrincipalData(principalDataDto.getGuid(), null);
  }

  /**
   * Throws DataNotFoundException when the requested identity source does not fit the one recorded
   * for the principal; a null request or an exact match is accepted.
   */
  private void identsrcMatch(GUID identitySource, GUID userIdentSrc)
      throws DataNotFoundException
  {
    if (identitySource == null)
    {
      return;
    }
    if (!identitySource.equals(userIdentSrc))
    {
      IdentitySource is = idsrcAdmin.trustedLookup(identitySource);

      // A lookup through the internal source also accepts principals held in directory, NIS or
      // local OS sources.
      if (is.isInternal())
      {
        IdentitySource ids = idsrcAdmin.trustedLookup(userIdentSrc);
        if (ids.isLDAP() || ids.isNIS() || ids.isLocalIS())
        {
          return;
        }
      }

      // A non-runtime source that differs is a mismatch.
      if (!is.isRuntimeOnly())
      {
        throw new DataNotFoundException("Identity source key doesn't match "
            + "principal data identity source key. Input: " + identitySource.getId()
            + " principalData.is: " + userIdentSrc.getId(),
            "PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE", new Object[]
            { userIdentSrc.getId(), new String[]
              { identitySource.getId(), userIdentSrc.getId() }
            });
      }
      else
      {
        // A runtime source matches when the principal's source names it as its runtime source; for
        // example, a lookup through runtime source R finds a principal in source S only if S
        // refers to R.
        IdentitySource userIS = idsrcAdmin.trustedLookup(userIdentSrc);
        if (!is.getGuid().equals(userIS.getRuntimeSource()))
        {
          throw new DataNotFoundException("Specified RT identity source:" + identitySource.getId()
              + " doesn't match user RT identity source ref: " + userIS.getRuntimeSource(),
              "PRINCIPAL_LOOKUP_IDENTITYSOURCES_DISAGREE",
              new Object[]
                  { identitySource.getId(), userIdentSrc.getId() });
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedRuntimeLookup(GUID principalGuid)
      throws DataNotFoundException
  {
    // Uses the runtime cache and loads no attributes.
    return trustedRuntimeLookup(null, principalGuid);
  }

  /**
   * {@inheritDoc}
   */
  public Principal trustedRuntimeLookup(GUID identitySource, GUID principalGuid)
      throws DataNotFoundException
  {
    return trustedLookup(identitySource, principalGuid, true, false);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Principal> findOrphanedPrincipals(GUID identSrc)
      throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    // Needs READ on principals of the source's security domain; on refusal an audit record is
    // written before the exception.
    IdentitySource is = idsrcAdmin.trustedLookup(identSrc);
    ResourceData userResource = new ResourceData();
    userResource.setSecurityDomain(is.getSecurityDomainGuid());
    userResource.setIdentitySource(identSrc);
    userResource.setAdminResource("PRINCIPAL");

    if (!authz.checkAccess("READ", userResource))
    {
      AUDIT_LOG.logAdminEvent(AdminActionKey.FIND_ORPHANED_PRINCIPALS, Result.FAIL,
          ReasonKey.INSUFFICIENT_PRIVILEGE, is.getDomainObjectDetails(), null, new String[] {});
      throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
    }

    Collection<GUID> orphanedPrincipals = this.trustedFindOrphanedPrincipals(identSrc);
    // Orphans are returned as data-row-only principals, since their identity source entries no
    // longer exist.
    return lookupPrincipalData(orphanedPrincipals, null);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<GUID> trustedFindOrphanedPrincipals(GUID identSrc)
      throws DataNotFoundException, InvalidArgumentException
  {
    // Finds orphans without fixing rows of directory users that have moved.
    return trustedFindUpdateOrphanedPrincipals(identSrc, false);
  }

  /**
   * Returns the GUIDs of data rows in an external source whose entries can no longer be found
   * there; update is passed on to the per-user search.
   */
  private Collection<GUID> trustedFindUpdateOrphanedPrincipals(GUID identSrc, boolean update)
      throws DataNotFoundException, InvalidArgumentException
  {
    IdentitySource is = idsrcAdmin.trustedLookup(identSrc);

    // no need to reconcile principals from the internal IS
    if (is.isInternal())
    {
      // Internal sources hold their principals themselves, so they have no orphans.
      return Collections.emptyList();
    }

    // check identsrc
    if (!is.isLDAP() && !is.isExternalSQL())
    {
      throw new InvalidArgumentException("Invalid indentitySrc type for reconcile",
          "PRINCIPAL_INVALID_IDENTSRC_TYPE_FOR_RECONCILE");
    }

    // check runtime identsrc
    if (is.isRuntimeOnly())
    {
      throw new InvalidArgumentException("The specified identity source is runtime only : "
          + is.getGuid().getId(), "IDENTITY_SOURCE_IS_RTONLY");
    }

    Filter isFilter = Filter.equal("IDENTITY_SRC_ID", identSrc.getId());
    // Fetches only the key columns of every row in this source.
    List<PrincipalDataKeysDTO> users = principalSQLDAO.searchPrincipalDataKeys(isFilter, 0);
    if (users.size() == 0)
    {
      return Collections.emptyList();
    }
    Collection<GUID> orphanedUsers = new ArrayList<GUID>();
    // without a security domain, every registered user is orphaned
    if (is.getSecurityDomainGuid() == null)
    {
      // Retrieve all guids
      for (PrincipalDataKeysDTO user : users)
      {
        orphanedUsers.add(user.getGuid());
      }
      return orphanedUsers;
    }

    batchSearchMissingPrincipals(is, users, orphanedUsers, update);

    // orphanedUsers now holds the users that were not found in the external store
    return orphanedUsers;
  }

  /**
   * Despite its name, it searches the identity source once per registered user and adds the GUID
   * of each user it cannot match to orphanedUsers.
   */
  private void batchSearchMissingPrincipals(IdentitySource is, List<PrincipalDataKeysDTO> users,
      Collection<GUID> orphanedUsers, boolean update)
      throws InvalidArgumentException
  {
    for (int i = 0; i < users.size(); i++)
    {
      // The filter looks for the stored key, and for directories with user moves enabled also for
      // the stored exuid.
      Filter searchFilter = buildBatchFilter(users.get(i), is);
      List<PrincipalAccessDTO> foundUsers = null;
      foundUsers = getPrincipalAccess(is).searchPrincipal(is, false, searchFilter, 0, null);

      // this is not found in either DN or EXUID
      if (foundUsers.size() == 0)
      {
        orphanedUsers.add(users.get(i).getGuid());
        continue;
      }

      // now, after we found something for the DN, EXUID search, we gotta check if we found
      // the same User registered with the identity source. Try DN, then try EXUID.
      String internalDNKey = users.get(i).getIdentitySourceKey();
      // Stored keys were normalized when written, so only the external key needs normalizing
      // before comparison.
      String internalEXUID = users.get(i).getExuid();

      boolean found = false;
      if (TRACE_LOG.isEnabled(Level.VERBOSE))
      {
        TRACE_LOG.log(Level.VERBOSE, "Found internal User: " + internalDNKey + " with exuid: "
            + internalEXUID);
      }
      for (int j = 0; j < foundUsers.size(); j++)
      {
        PrincipalAccessDTO foundUser = foundUsers.get(j);
        String externalDNKey = DNGUID.normalize(foundUser.getGuid().getId());
        // Use the EXUID
        String externalEXUID = foundUser.getExuid();

        if (TRACE_LOG.isEnabled(Level.VERBOSE))
        {
          TRACE_LOG.log(Level.VERBOSE, "Found external User: " + externalDNKey + " with "
              + is.getPrincipalMapExuid() + ": " + externalEXUID);
        }

        // DN and EXUID are compared case-insensitively, and the first candidate matching on either
        // ends the search for this user. A null stored EXUID never matches.
        if (internalDNKey.equalsIgnoreCase(externalDNKey)
            || (internalEXUID != null && internalEXUID.equalsIgnoreCase(externalEXUID)))
        {
          found = true;
          // we found PID in external store, remove it from the foundUsers list
          foundUsers.remove(j);
          break;
        }
        else
        {
          // If no match, plus the DNs differ but the EXUID match, then the user
          // registered with the IDS was just moved. Update it's DNKEY
          if (internalEXUID != null && internalEXUID.equalsIgnoreCase(externalEXUID)
              && !internalDNKey.equalsIgnoreCase(externalDNKey) && update)
          {
            try
            {
              checkForMovedLDAPUser(foundUser, is);
            }
            catch (ConcurrentUpdateException cue)
            {
              // the moved principal is left as it is if it cannot be updated
            }
          }
        }
      }

      // None of the results matched the stored key or exuid, so the user counts as an orphan even
      // though the search returned something.
      if (!found)
      {
        if (TRACE_LOG.isEnabled(Level.VERBOSE))
        {
          TRACE_LOG.log(Level.VERBOSE, "Adding user: " + users.get(i).getIdentitySourceKey()
              + " to orphaned users list.");
        }
        orphanedUsers.add(users.get(i).getGuid());
      }
    }
  }

  /**
   * Builds the search filter for one registered user: directories search by DN, and also by exuid
   * when user moves are enabled and an exuid attribute is mapped; external SQL sources search by
   * ID. Other source types get a null filter.
   */
  private Filter buildBatchFilter(PrincipalDataKeysDTO user, IdentitySource is)
  {
    // batch search mode.
    boolean moveEnabled = is.isLdapUserMoveEnabled() && (is.getPrincipalMapExuid() != null);
    String dnKey = user.getIdentitySourceKey();
    Filter f = null;
    if (is.isLDAP())
    {
      if (moveEnabled)
      {
        f = Filter.or(Filter.equal("dn", dnKey),
            Filter.equal(is.getPrincipalMapExuid(), user.getExuid()));
      }
      else
      {
        f = Filter.equal("dn", dnKey);
      }
    }
    else if (is.isExternalSQL())
    {
      f = Filter.equal("ID", dnKey);
    }
    return f;
  }

  /**
   * Reads each data row with the given mask and converts it with the internal source only, one
   * lookup per GUID.
   */
  private Collection<Principal> lookupPrincipalData(Collection<GUID> users,
      PrincipalAccessAttributeMask mask)
      throws DataNotFoundException, InvalidArgumentException
  {
    Collection<Principal> principalData = new ArrayList<Principal>(users.size());

    IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    for (GUID userGuid : users)
    {
      PrincipalDataAccessDTO userData = principalSQLDAO.lookupPrincipalData(userGuid, mask);
      principalData.add(convertPrincipal(userData, null, null, systemIS));
    }
    return principalData;
  }

  /**
   * Orphans are found with update set, the audit record for the whole run is written once, and
   * each orphan is then removed with its own event and audit record.
   */
  public Collection<GUID> trustedDeleteOrphanedPrincipals(GUID identSrc)
      throws DataNotFoundException, InvalidArgumentException, ObjectInUseException
  {
    IdentitySource is = idsrcAdmin.trustedLookup(identSrc);
    Collection<GUID> orphanedUsers = trustedFindUpdateOrphanedPrincipals(identSrc, true);
    AUDIT_LOG.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_PRINCIPALS, is
        .getDomainObjectDetails(), new String[0]);
    for (GUID principal : orphanedUsers)
    {
      trustedDeleteOrphanedPrincipal(principal, is);
    }
    return orphanedUsers;
  }

    
    /**
     * Reads one principal's entry from its identity source; with getExtendedAttributes it first
     * lists one empty attribute per enabled definition, named by its physical mapping, so the
     * access object knows which values to fetch.
     */
    private PrincipalAccessDTO loadAccessDTO(IdentitySource is, GUID principalKey, boolean getExtendedAttributes ) throws DataNotFoundException{
        PrincipalAccessDTO principalAccessDto = null;
        PrincipalAccessDTO princ = dtoFactory.createPrincipalAccessDTO();
        if(getExtendedAttributes){
            /* Request the extended attributes by their physical mappings in the identity source. */
            AttributeDefinition[] attrDefs= attributeDefAdmin.trustedGetAttributesForIdentitySource(is.getGuid(), "PRINCIPAL", true);
            List<Attribute> extendedCol = new ArrayList<Attribute>();   
            for(AttributeDefinition attr : attrDefs){
                Attribute extAttr = new Attribute(is.getPrincipalMappings().get(attr.getName()));
                extendedCol.add(extAttr);
            }        
            Attribute[] extended = extendedCol.toArray(new Attribute[extendedCol.size()]);
            princ.setExtendedAttributes(extended);
        }
        princ.setGuid(principalKey);
        principalAccessDto = getPrincipalAccess(is).lookupPrincipal(is, princ);
        // Extended attributes returned anyway by the access object are cleared when they were not
        // requested.
        if(!getExtendedAttributes){
            //clear it when we are done
            principalAccessDto.setExtendedAttributes(null);
            return principalAccessDto;
        }
        
        return principalAccessDto;
            
    }

    @Override
    public Principal[] trustedSearchByUID(String loginUID, GUID identitySource, boolean includeUnregistered) throws DataNotFoundException, InvalidArgumentException
    {
        return trustedSearchByUID(loginUID, identitySource, includeUnregistered, null);
    }
    
    @Override
    public Principal[] trustedSearchByUID(String loginUID, GUID identitySource)
        throws DataNotFoundException, InvalidArgumentException
    {
        // Includes unregistered principals.
        return trustedSearchByUID(loginUID, identitySource, true);
    }

    @Override
    public Principal[] trustedSearchByUID(String loginUID, boolean includeUnregistered) throws DataNotFoundException
    {
        // Passes no attribute mask.
        return trustedSearchByUID(loginUID, includeUnregistered, null);
    }

    /**
     * Writes the new password to the identity source and then clears CHANGE_PASSWORD_FLAG and sets
     * the change date in the data row; no password policy check is done here.
     */
    @Override
    public void trustedChangePassword(Principal principal, String password)
            throws DataNotFoundException, ConcurrentUpdateException
    {
        Date changePasswordDate = new Date();
        Modification[] systemAttrsMod = new Modification[2];
        principal.setPassword(password);
        principal.setChangePasswordFlag(false);
        systemAttrsMod[0] = Modification.replace("CHANGE_PASSWORD_FLAG", Boolean.FALSE);
        principal.setChangePasswordDate(changePasswordDate);
        systemAttrsMod[1] = Modification.replace("CHANGE_PASSWORD_DATE", changePasswordDate);

        GUID idsrc = principal.getIdentitySource();
        try {
            AttributeDefinition attrDef = attributeDefAdmin.trustedLookup(idsrc, "PRINCIPAL", "PASSWORD");
            IdentitySource is = idsrcAdmin.trustedLookup(idsrc);
            if (is.isRuntimeOnly())
            {
                throw new InvalidArgumentException("The specified identity source is runtime only: "+ is.getGuid().getId(), "IDENTITY_SOURCE_IS_RTONLY");                
            }
            String physicalMapping = is.getPrincipalMappings().get(attrDef.getName());
            // The stored key is wrapped as an internal GUID whatever the source type.
            IMSGUID principalKey = new IMSGUID(principal.getIdentitySourceKey());

            if (is.isSQL())
            {
                // For SQL sources the password is encoded before it is written, and the principal
                // keeps the encoded value; a null password on a SQL source writes nothing to the
                // source.
                if (principal.getPassword() != null)
                {
                    String hashedPassword = passwordHandler.encode(principal.getPassword(), is.getAlgorithm(), is.getSaltSize());
                    getPrincipalAccess(is).updatePrincipal(is, principalKey, new Modification[]{Modification.replace(physicalMapping, hashedPassword)}, null, changePasswordDate, true);
                    principal.setPassword(hashedPassword);
                }
            }
            else
            {
                // Other sources receive the plain password.
                getPrincipalAccess(is).updatePrincipal(is, principalKey, new Modification[]{Modification.replace(physicalMapping, principal.getPassword())}, null, changePasswordDate, true);
            }
        }catch(DataNotFoundException e) {
            // Lookup and argument failures are logged and turned into
            // UnexpectedDataStoreException.
            AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.NOT_FOUND, e, new String[]{principal.getUserID()});
            throw new UnexpectedDataStoreException(e);
        } catch (InvalidArgumentException e){
            AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[]{principal.getUserID()});
            throw new UnexpectedDataStoreException(e);
        }finally {
            // The cache entry is flushed whether or not the write succeeded.
            flushEntry(principal.getGuid().getId());
        }

        try{
            // The principal's own login id is recorded as the last updater, not the caller's name.
            updateAuthnData(principal, systemAttrsMod, principal.getUserID());
            userBehaviorListener.notify(principal.getGuid(), UserBehaviorEvent.CHANGE_PASSWORD);
        }catch(InvalidArgumentException e){
            throw new UnexpectedDataStoreException(e);
        }
    }
    
    @Override
    public void trustedEnableForRBA(Principal principal) throws UnexpectedDataStoreException
    {
        // Already enabled principals are left alone, so no second audit record is written.
        if(principal.isEnabledForRBA()) return;
        
        // Bit 6 is the RBA authenticator; only the authenticator column is written.
        AuthenticatorBitSet authenticators = principal.getAuthenticators();
        // RBA authenticator bit
        authenticators.set(6);
        principalSQLDAO.updateAuthenticators(principal.getGuid(), authenticators);

        auditLog(principal, AdminActionKey.ENABLE_PRINCIPAL_FOR_RBA);
        
        flushEntry(principal.getGuid().getId());
    }
    
    @Override
    public void trustedSetFirstRBAuthenticationDate(Principal principal) throws UnexpectedDataStoreException
    {
        // Only a registered principal gets the date, and only the first time; later calls leave it
        // unchanged.
        if(principal.getGuid()!= null && principal.getFirstRBAuthenticationDate() == null)
        {
            principalSQLDAO.updateFirstRBAuthenticationDate(principal.getGuid(), new Date());
            flushEntry(principal.getGuid().getId());
        }
    }

    @Override
    public void trustedSetLastUsedSecondaryAuth(Principal principal, int index) throws UnexpectedDataStoreException
    {
        // Writes only when the index changes.
        if(principal.getGuid()!= null && principal.getLastUsedSecondaryAuth() != index)
        {
            principalSQLDAO.updateLastUsedSecondaryAuth(principal.getGuid(), index);
            flushEntry(principal.getGuid().getId());
            // A change event is sent only when the stored value was above -1: changing from -1 to
            // 2 writes without an event, from 2 to 3 sends one. Listener errors are ignored.
            if(principal.getLastUsedSecondaryAuth() > -1)
            {
                try
                {
                    userBehaviorListener.notify(principal.getGuid(), UserBehaviorEvent.CHANGE_CHALLENGE_METHOD);
                }catch(InvalidArgumentException e){}
            }
        }
    }

    /**
     * Counts one failed login, locks the principal when the threshold is reached within the
     * failure window and returns whether it is now locked; emergency authentication uses its own
     * counter, date and expiry.
     */
    @Override
    public boolean trustedRecordLoginFailure(GUID principalGuid, boolean lockoutEnabled, Integer lockoutThreshold,
        Long failureWindowSec, Date lockoutExpiration, boolean emergencyAuthentication)
            throws DataNotFoundException {
        Principal principalDto = trustedRuntimeLookup(principalGuid);
        PrincipalDataAccessDTO principal = convertToDataAccessDTO(principalDto);
        Date now = new Date();
        boolean lockedOut = false;
        int failureCount;
        Date expireLockoutDate;
        Date failureDate;

        if (emergencyAuthentication) {
            expireLockoutDate = principal.getExpireEmergencyLockoutDate();
            failureDate = principal.getFailEmergencyDate();
            failureCount = principal.getFailEmergencyCount();
        } else {
            expireLockoutDate = principal.getExpireLockoutDate();
            failureDate = principal.getFailPasswordDate();
            failureCount = principal.getFailPasswordCount();
        }

        if (lockoutEnabled) {
            // A failure window that began before the last recorded failure's date resets the
            // count. For example, with a 300 second window and a last failure 10 minutes ago, the
            // count goes back to 0 before this failure is added.
            Date failureWindowStart = new Date(now.getTime() - (failureWindowSec * 1000));
            if (failureDate != null && failureDate.before(failureWindowStart)) {
                failureCount = 0;
            }
        }

        // The failure date is set only on the first failure of a window, so the window is measured
        // from that first failure.
        failureCount++;
        if (failureCount == 1) {
            failureDate = now;
        }

        // For example, with a threshold of 3, the third failure inside the window locks the
        // principal until lockoutExpiration. When lockout is disabled, the count still grows but
        // never locks.
        if (lockoutEnabled && (failureCount >= lockoutThreshold)) {
            lockedOut = true;
            expireLockoutDate = lockoutExpiration;
        }

        // The row version guards the write; a concurrent change is raised as
        // UnexpectedDataStoreException.
        try {
            principalSQLDAO.updateLoginFailureCountAndLockoutStatus(principal.getGuid(),
                    principal.getRowVersion(), now, lockedOut, failureCount,
                    failureDate, expireLockoutDate, emergencyAuthentication, true);
        } catch (ConcurrentUpdateException e) {
            //Should never happen here.
            throw new UnexpectedDataStoreException("ConcurrentUpdateException should never be thrown here", e);
        }
        flushEntry(principalGuid.getId());

        // Only a new lockout is reported to the behavior listener; its errors are ignored.
        if(lockedOut)
        {
            try
            {
                userBehaviorListener.notify(principalGuid, UserBehaviorEvent.USER_LOCKED_OUT);
            }catch(InvalidArgumentException e){}            
        }
        
        return lockedOut;
    }

    @Override
    public void trustedRecordLoginSuccess(GUID principalGuid, boolean updateLoginDate, boolean emergencyAuthentication)
            throws DataNotFoundException, UnexpectedDataStoreException{
        Principal principalDto = trustedRuntimeLookup(principalGuid);
        PrincipalDataAccessDTO principal = convertToDataAccessDTO(principalDto);
        Date now = new Date();
        // The last login date is written only when tracking is configured and the caller asks for
        // it.
        if (trackUserLastLoginDate && updateLoginDate) {
            principalSQLDAO.updateLastLoginDate(principalGuid, now);
        }
        
        int count = emergencyAuthentication ? principal.getFailEmergencyCount(): principal.getFailPasswordCount();
        // The counter is reset only when there was an earlier failure, so a clean login writes
        // nothing more.
        if (count != 0) {
            // If principal has had a previous failed login then reset the
            // principal's failed login count.
            try {
                principalSQLDAO.resetPrincipalFailedAuthenticationCount(principalGuid,
                        principal.getRowVersion(), emergencyAuthentication, now, true);
            } catch (ConcurrentUpdateException e) {
                //Should never happen here.
                throw new UnexpectedDataStoreException("ConncurrentUpdateException should never be thrown here", e);
            }
            flushEntry(principalGuid.getId());
        }
    }

    @Override
    public boolean trustedCheckLockout(GUID principal, boolean isEmergencyAuthentication)
            throws DataNotFoundException
    {
        // Reports whether the principal is locked, and clears a lockout whose expiry has passed.
        Principal user = trustedRuntimeLookup(principal);
        boolean lockoutFlag;
        Date lockoutExpiry;
        if (isEmergencyAuthentication) {
            lockoutFlag = user.isEmergencyLockoutFlag();
            lockoutExpiry =  user.getExpireEmergencyLockoutDate();
        } else {
            lockoutFlag = user.isLockoutFlag();
            lockoutExpiry = user.getExpireLockoutDate();
        }
        
        // A lockout with no expiry stays in force until it is cleared by an update.
        if (lockoutFlag && (lockoutExpiry != null)) {
            Date now = new Date();
            if (now.after(lockoutExpiry)) {
                try
                {
                    // If the store did not clear the flag, the principal is reported as still
                    // locked.
                    boolean updatedFlag =
                    principalSQLDAO.clearLockoutFlag(principal, 
                        user.getRowVersion(), now, isEmergencyAuthentication, true);
                    if (!updatedFlag)
                        return lockoutFlag;
                    flushEntry(principal.getId());
    
                    //user got unlocked, fire rba notification!
                    try
                    {
                        userBehaviorListener.notify(user.getGuid(), UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
                    }catch(InvalidArgumentException e){}
                    
                    // The lockout had expired and is now cleared, so the principal counts as
                    // unlocked.
                    return false;
                } catch (ConcurrentUpdateException e) {
                    throw new SystemException("ConcurrentUpdateException should not be thrown here", e);
                }
            }
        }
        return lockoutFlag;
    }

    @Override
    public void trustedSetAdministratorFlag(GUID principal, boolean isAdmin)
            throws DataNotFoundException
    {
        // Records the current caller as the one who changed the flag.
        principalSQLDAO.setAdministratorFlag(principal, getAdminName(), isAdmin, new Date());
        flushEntry(principal.getId());
    }

    /**
     * Updates the stored principal data and the cache with the new Principal
     * @param principal Principal to update
     * @param systemAttrs Modifications to modify
     * @param adminNameOverride name recorded as last updater; the current admin name is used when null
     * @throws ConcurrentUpdateException A concurrent update occured
     */
    private void updateAuthnData(final Principal principal, Modification[] systemAttrs, String adminNameOverride)
            throws ConcurrentUpdateException, InvalidArgumentException, UnexpectedDataStoreException{
        // The data row is written only on the path where the admin cache signals that the entry
        // needs refreshing; there the entry is flushed, the row updated, and the updated principal
        // put back into the cache.
        final String cacheKey = principal.getGuid().getId();
        final String lastUpdatedBy = (adminNameOverride == null) ? getAdminName() : adminNameOverride;
        final Date lastUpdatedOn = new Date();
        final long rowVersion = principal.getRowVersion();
        try {
            adminCache.get(cacheKey, 0);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            boolean cancel = true;

            flushEntry(cacheKey);
            try {
                principalSQLDAO.updatePrincipalData(principal.getGuid(), systemAttrs,
                        null, lastUpdatedOn, lastUpdatedBy, rowVersion, true);

                // The principal's row version is advanced by one and its update metadata set, so
                // the cached copy matches the written row.
                principal.setRowVersion(1 + rowVersion);
                principal.setLastUpdatedOn(lastUpdatedOn);
                principal.setLastUpdatedBy(lastUpdatedBy);
                adminCache.put(cacheKey, principal);
                cancel = false;
            } finally {
                // If the write fails, the pending cache update is cancelled instead of leaving it
                // open.
                if (cancel) {
                    adminCache.cancelUpdate(cacheKey);
                }
            }
        }
    }

    /**
     * @param principals the GUIDs of the principals to update
     * @param mod the modification applied to every principal
     * @throws InsufficientPrivilegeException The caller does not have enough privileges to perform the operation
     * @throws InvalidArgumentException The attribute can't be batch updated or the modification value is invalid
     */
    public void batchUpdate(GUID[] principals, Modification mod)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
        // Null unless the batch sets ENABLED_FOR_RBA; then it selects the dedicated RBA write
        // below.
        Boolean rbaEnabled = null;
        // The lockout flags may only be cleared; every other name must be in
        // ALLOWED_BATCH_UPDATE_SET.
        if (mod.getName().equals("LOCKOUT_FLAG") ||
                mod.getName().equals("EMERGENCY_LOCKOUT_FLAG")){
            if(Boolean.TRUE.equals(mod.getValue()))//can't set lockout to true directly
                throw new InvalidArgumentException("Can't directly lockout principals.", "PRINCIPAL_CANT_LOCK_BY_UPDATE");
        }else if (! ALLOWED_BATCH_UPDATE_SET.contains(mod.getName())){
            throw new InvalidArgumentException("Can't batch update " + mod.getName(), "INVALID_BATCH_UPDATE_ATTRIBUTE", new Object[]{mod.getName()});
        }else{
            if("ENABLED_FOR_RBA".equals(mod.getName()))
            {
                rbaEnabled = (Boolean)mod.getValue();
                // ENABLED_FOR_RBA needs a value, since the batch write takes a primitive choice.
                if(rbaEnabled == null) 
                {
                    throw new InvalidArgumentException("Modification value is not set","INVALID_ARGUMENT");
                }
                if(rbaEnabled){
                    rbaLicenseChecker.adminLicenseCheck(AdminActionKey.ENABLE_PRINCIPALS_FOR_RBA, null);
                }
            }
        }
        // One tracker serves the whole batch, since every principal gets the same modification.
        UpdateModsAuthzTracker authzTracker = new UpdateModsAuthzTracker();
        authzTracker.recordModification(mod);
        Principal[] prinObjs = new Principal[principals.length];
        // Every principal is looked up and authorized before any write, so one refusal stops the
        // whole batch.
        for(int i = 0; i< principals.length; i++){
            prinObjs[i] = trustedLookup(null, principals[i]);

            authzCheckUpdate(prinObjs[i], prinObjs[i].getSecurityDomain(), null, new ArrayList<GUID>()/*need at least an empty array*/, authzTracker);

            // A principal given by DN or SQL key that has no data row yet is registered, and its
            // array slot is replaced by the new internal GUID; the caller's array is changed.
            if(principals[i] instanceof DNGUID || principals[i] instanceof SQLGUID){
                // Need to convert to IMSGUIDs... and if they don't exist, register the principal.
                GUID imsGuid = getIMSGUID(null, principals[i]);
                if (imsGuid == null) {
                    GUID identitySource = null;
                    if (principals[i] instanceof DNGUID) {
                        identitySource = idsrcAdmin.trustedGetIdentitySourceWithDN((DNGUID) principals[i]);                            
                    } else {
                        identitySource = getExtSQLIDS();
                    }
                    
                    IdentitySource is = idsrcAdmin.trustedLookup(identitySource);
                    // Only directory and external SQL sources are registered here; other
                    // principals keep the GUID they came with.
                    if (is.isLDAP() || is.isExternalSQL()) {
                        GUID secDomainGuid = null;
                        if (is.isExternalSQL()) {
                            secDomainGuid = is.getSecurityDomainGuid();
                        }
                        try {
                            principals[i] = trustedRegister(secDomainGuid, identitySource, principals[i]);
                        } catch (ConcurrentUpdateException e) {
                            throw new UnexpectedDataStoreException(e);
                        }
                    }
                }
            }
        }

        // RBA status is written through its own batch call; all other attributes go through the
        // generic batch update.
        if(rbaEnabled!= null)
        {
            principalSQLDAO.batchUpdateRBAStatus(principals, rbaEnabled, getAdminName());
        }else{
            principalSQLDAO.batchUpdatePrincipals(principals, mod, getAdminName());
        }
        // Cache flush and audit record are done per principal after the batch write.
        for(int i = 0; i< principals.length; i++){
            flushEntry(principals[i].getId());
            auditLog(prinObjs[i], AdminActionKey.UPDATE_PRINCIPAL);
        }

        // Behavior events mirror those of update: enable or disable, a future start date or a past
        // expiration as expired, and lockout changes as unlocked; null dates send nothing.
        for (GUID principal : principals) {
            if("ENABLE_FLAG".equals(mod.getName()))
            {
                if(Boolean.TRUE.equals(mod.getValue()))
                {
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ENABLED);
                }else{
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_DISABLED);
                }
            }
            else if("START_DATE".equals(mod.getName()))
            {
                Date start = (Date)mod.getValue();
                if(start == null) continue;
                if(new Date().before(start))
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
            }
            else if("EXPIRATION_DATE".equals(mod.getName()))
            {
                Date exp = (Date)mod.getValue();
                if(exp == null) continue;
                if(new Date().after(exp))
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ACCOUNT_EXPIRED);
            }
            else if("LOCKOUT_FLAG".equals(mod.getName()) || 
                    "EMERGENCY_LOCKOUT_FLAG".equals(mod.getName()))
            {
                    userBehaviorListener.notify(principal, UserBehaviorEvent.USER_ACCOUNT_UNLOCKED);
            }
        }
    }


    /**
     *
     * Unregisters or deletes the principals of a top level security domain in an identity source.
     *
     * @param domainId         the security domain to dereference
     * @param identSrcId       the identity source in which the dereference operation is issued.
     * @param delFlag          forces deletion of the principals instead of unregistering them.
     *
     */
    public void dereferenceTopLevelDomain(GUID domainId, GUID identSrcId,
                                          boolean delFlag)
            throws DataNotFoundException,
            InsufficientPrivilegeException,
            ConcurrentUpdateException, UnexpectedDataStoreException, InvalidArgumentException, ObjectInUseException
    {
        // dereferenceTopLevelDomain works only on top-level domains; subdomains are rejected at
        // the end.
        SecurityDomain domain = securityDomainAdmin.trustedLookup(domainId) ;
        if ( domain.isTopLevel() )
        {

            // Needs the DELETE right on domains; the helper logs and throws on refusal.
            if (! authz.checkAccess("DELETE", "DOMAIN")) {
                unauthorizedDeferenceError(domain);
            }

            IdentitySource identSrc = idsrcAdmin.trustedLookup( identSrcId );
            // Runtime-only sources hold no principals of their own, so the call does nothing.
            if(identSrc.isRuntimeOnly()){
                return;
            }
            // Principals of a non-internal identity source are only unregistered,
            // unless delFlag forces their deletion.
            if ( ! identSrc.isInternal() && ! delFlag )
            {
                // Principals of external sources are only unregistered unless delFlag asks for
                // deletion; internal sources always delete.
                unregisterDomainPrincipals(domainId, identSrcId);
            }
            else
            {
                deleteDomainPrincipals(domainId, identSrcId);
            }

        }
        else
        {
            Object[] params = { domain.getKey().getTypedGuid(), domain.getName()};
            throw new InvalidArgumentException("Invalid action for a subdomain",
                                               "TOPLEVEL_SECURITY_DOMAIN_REQ",
                                               params);
        }
    }


    /**
     * Writes the failed audit record for the domain and throws; it never returns normally.
     */
    private void unauthorizedDeferenceError(SecurityDomain domain)
            throws InsufficientPrivilegeException {
        AUDIT_LOG.logAdminEvent(AdminActionKey.DEREFERENCE_REALM, Result.FAIL,
                ReasonKey.INSUFFICIENT_PRIVILEGE, domain.getDomainObjectDetails(), null, new String[0]);
        throw new InsufficientPrivilegeException(
            "Unauthorized Principal action attempted.",
            "INSUFFICIENT_PRIVILEGE");
    }

    @Override
    public void trustedTransferDomainPrincipals(GUID destDomain, GUID srcDomain)
            throws UnexpectedDataStoreException, ConcurrentUpdateException {
        // Moving principals into the same domain is a no-op.
        if (destDomain.equals(srcDomain)) {
            return;
        }
        Filter filter = Filter.equal("OWNER_ID", srcDomain.getId());
        List<PrincipalDataAccessDTO> principals;

        int limit = 10000;

        GUID principalKey;
        // One Principal object is reused for the audit record of every moved principal, with only
        // its keys and domain filled in.
        Principal logPrincipal = new Principal();
        // Each round fetches up to 10000 rows still owned by the source domain; every processed
        // row gets the new owner and so drops out of the next search, and the loop stops when a
        // search returns none.
        do {
            principals = principalSQLDAO.searchPrincipalData(filter, limit, null);

            for (PrincipalDataAccessDTO transfered : principals) {
                principalKey = transfered.getGuid();
                Modification[] mod = new Modification[1];
                mod[0] = Modification.replace("OWNER_ID", destDomain.getId());
                try {
                    // A row changed concurrently makes the row version check fail and ends the
                    // transfer with the rows processed so far moved.
                    principalSQLDAO.updatePrincipalData(principalKey, mod, null, new Date(), PrincipalAdministrationImpl.getAdminName(), transfered.getRowVersion(), true);
                }
                catch (InvalidArgumentException e) {
                    throw new UnexpectedDataStoreException(e);
                }

                flushEntry(principalKey.getId());
                logPrincipal.setGuid(principalKey);
                logPrincipal.setIdentitySource(new IMSGUID(transfered.getIdentitySourceId()));
                logPrincipal.setIdentitySourceKey(transfered.getIdentitySourceKey());
                logPrincipal.setSecurityDomain(destDomain);

                // broadcast the update of the principal
                try {
                    DomainObjectEvent updateEvent = new DomainObjectEvent((byte) 12, "Principal", principalKey.getId(), System.currentTimeMillis());
                    publisher.broadcast(updateEvent);
                }
                catch (PublicationException e) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{destDomain.getId(), srcDomain.getId()});
                }

                auditLog(logPrincipal, AdminActionKey.UPDATE_PRINCIPAL);
            }
        } while (principals.size() > 0);
    }

    /**
     * Unregisters the principals of an identity source in every security
     * domain related to the given top level domain.
     *
     * @param topLevelDomainId id of the top level domain
     * @param identSrcId id of the identity source
     * @throws DataNotFoundException if its unable to find principals for specified securityDomain
     * @throws ObjectInUseException if principal dependencies exist
     */
    private void unregisterDomainPrincipals(GUID topLevelDomainId, GUID identSrcId) throws
            DataNotFoundException, ObjectInUseException {
        // The top-level domain's relations give the domains to process; each search fetches the
        // rows still present, and unregistering deletes them, so the inner loop ends when none are
        // left.
        Collection<GUID> domainLst = securityDomainAdmin.trustedGetRelations(topLevelDomainId);

        for (Iterator<GUID> itr = domainLst.iterator(); itr.hasNext();) {
            GUID secDomainId = itr.next();
            List<PrincipalDataKeysDTO> principalDataLst = null;
            Filter filter = Filter.and(Filter.equal("OWNER_ID", secDomainId.getId()),
                    Filter.equal("IDENTITY_SRC_ID", identSrcId.getId()));
            do {
                principalDataLst = principalSQLDAO.searchPrincipalDataKeys(filter, 0);
                for (int i = 0; i < principalDataLst.size(); i++) {
                    trustedUnregister(principalDataLst.get(i).getGuid());
                }
            } while (principalDataLst.size() > 0);
        }
    }

    /**
     * Deletes all the principals belonging to a identitysource which belong
     * to a particular security domain or the whole realm
     */
    private void deleteDomainPrincipals(GUID topLevelDomainId, GUID identSrc) throws DataNotFoundException, InvalidArgumentException,
            ObjectInUseException {
        // A null identity source deletes the domain's principals from every source; each row is
        // removed through trustedDelete, so the search finds fewer rows each round.
        Collection<GUID> domainLst = securityDomainAdmin.trustedGetRelations(topLevelDomainId);

        for (Iterator<GUID> itr = domainLst.iterator(); itr.hasNext();) {
            GUID secDomainId = itr.next();
            List<PrincipalDataKeysDTO> principalDataLst = null;
            Filter filter;
            if (null == identSrc) {
                filter = Filter.equal("OWNER_ID", secDomainId.getId());
            } else {
                filter = Filter.and(Filter.equal("OWNER_ID", secDomainId.getId()),
                        Filter.equal("IDENTITY_SRC_ID", identSrc.getId()));
            }
            do {
                principalDataLst = principalSQLDAO.searchPrincipalDataKeys(filter, 0);
                for (int i = 0; i < principalDataLst.size(); i++) {
                    trustedDelete(principalDataLst.get(i).getIdentitySourceId(), principalDataLst.get(i).getGuid());
                }
            } while (principalDataLst.size() > 0);
        }
    }

    @Override
    public GUID register(GUID securityDomain, GUID identitySource, GUID principal)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {
        // The principal is looked up first so that UPDATE can be checked against its current
        // domain.
        Principal prince = trustedLookup(identitySource,
                principal);
        authzCheck(prince, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

        // The principal is registered in the identity source it was found in, which may differ
        // from the one given when that one was null or runtime-only.
        return trustedRegister(securityDomain, prince.getIdentitySource(), principal);
    }

    @Override
    public GUID trustedRegister(GUID securityDomain, GUID identitySource, GUID principal)
            throws InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {

        // trustedRegister either completes the registration of an existing data row, or creates
        // one from the principal's identity source entry.
        GUID reg = null;
        IdentitySource is;
        Principal prince;
        GUID imsGuid;
        try {
            is = idsrcAdmin.trustedLookup(identitySource);
            prince = null;
            imsGuid = null;
        }
        catch (DataNotFoundException e) {
            throw new InvalidArgumentException("Could not find identity source with GUID: " + identitySource.getId(), "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
        }
        // See if this guy already exist.
        try {
            // A failed lookup of an existing row is treated as no registration.
            imsGuid = getIMSGUID(identitySource, principal);
            if (imsGuid != null) {
                prince = trustedLookup(imsGuid);
            }
        }
        catch (DataNotFoundException dnf) {
        }
        // See if the principal exists in the identity source.
        Principal passedPrince = trustedLookup(identitySource, principal);

        // Make sure user id isn't null.
        if (passedPrince.getUserID() == null) {
            // Audit a fail with reason No User Id and not principal.
            AUDIT_LOG.logAdminEvent(AdminActionKey.REGISTER_PRINCIPAL, Result.FAIL,
                    ReasonKey.NO_USER_ID,
                    passedPrince.getDomainObjectDetails(),
                    null,
                    new String[0]);
            // A principal without a login id cannot be registered; a failed audit record is
            // written before the exception.
            throw new InvalidArgumentException(
                    "User ID cannot be null",
                    "NO_USER_ID",
                    new Object[]{principal});
        }
        // If the prince is currently in the DB and references the same id source,
        // complete the user's registration
        if (imsGuid != null && prince != null) {
            // An existing row is marked registered and enabled again through updateAuthnData.
            Modification[] systemAttrsMod = new Modification[2];

            prince.setRegistrationFlag(true);
            systemAttrsMod[0] = Modification.replace("REGISTRATION_FLAG", Boolean.TRUE);
            prince.setEnabled(true);
            systemAttrsMod[1] = Modification.replace("ENABLE_FLAG", Boolean.TRUE);

            updateAuthnData(prince, systemAttrsMod, null);
            reg = prince.getGuid();

        }
        else {
            // A new registration needs the principal's identity source entry; for a runtime-only
            // source, the administrative source holding the DN is found first.
            PrincipalAccessDTO principalAccess = null;
            IdentitySource destIdentSrc = null;
            // If the source searches across multiple directories, find the one holding the principal
            if (is.isRuntimeOnly()) {
                String principalDN = DNGUID.normalize(principal.getId());
                GUID[] adminSource = idsrcAdmin.getRTIdentitySourceReferrals(is.getGuid());
                for (int i = 0; i < adminSource.length; i++) {
                    IdentitySource domainControllerIS = idsrcAdmin.trustedLookup(adminSource[i]);
                    String baseDN = DNGUID.normalize(domainControllerIS.getPrincipalBaseDN());
                    // A source matches when its normalized base DN appears anywhere in the
                    // normalized principal DN; for example "ou=people,dc=x" matches
                    // "uid=a,ou=people,dc=x". The first matching source that has the entry wins,
                    // and sources where the lookup fails are skipped.
                    if (principalDN.indexOf(baseDN) >= 0) {
                        try {
                            principalAccess = loadAccessDTO(domainControllerIS, principal, true);
                            destIdentSrc = domainControllerIS;
                            break;
                        }
                        catch (DataNotFoundException de) {
                        }
                    }
                }
                // No administrative source of the realm holds this DN.
                if (principalAccess == null || destIdentSrc == null) {
                    throw new InvalidArgumentException(
                            "Principal DN doesn't map to any of the realm's administrative identity sources",
                            "PRINCIPAL_DN_DOESNT_MAP_TO_REALM_IDENTITYSRCS",
                            new Object[]{principalDN});
                }
            }
            else {
                principalAccess = loadAccessDTO(is, principal, true);
                destIdentSrc = is;
            }

            // internalRegister creates the data row and returns the converted principal.
            prince = internalRegister(securityDomain, destIdentSrc, principalAccess, null);
            reg = prince.getGuid();
        }
        // Both branches end with the same registration audit record.
        auditLog(prince, AdminActionKey.REGISTER_PRINCIPAL);

        return reg;
    }

    /**
     * Creates and stores the data row for a principal read from its identity source, with default
     * flags, and returns it converted with both the row and the entry.
     */
    private Principal internalRegister(GUID securityDomain, IdentitySource is, PrincipalAccessDTO principalAccess, PrincipalAccessAttributeMask mask) throws
            DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException {
        PrincipalDataAccessDTO principalData = dtoFactory.createPrincipalDataAccessDTO();

        // Before doing any work, check to ensure that no other user exists
        // in the destination realm with the same userid.
        try {
            // The login id must be unique in the realm of the source's security domain; a
            // duplicate is reported with the key PRINCIPAL_USERID_EXISTS_IN_REALM, which update
            // passes on unchanged.
            GUID topLevel = securityDomainAdmin.trustedLookup(is.getSecurityDomainGuid()).getTopLevelId();
            checkforMultipleUsersWithSameUserid(principalAccess.getUserID(), is.getGuid(), topLevel);
        }
        catch (DuplicateDataException e) {
            throw new InvalidArgumentException("Principal with userid already exists:" + principalAccess.getUserID(), "PRINCIPAL_USERID_EXISTS_IN_REALM", new Object[]{principalAccess.getUserID()});
        }

        Date nullDate = null;
        Date now = new Date();

        // A new registration starts enabled and registered, with no failures, a start date of now
        // and lockout expiries of now, so no lockout is in force.
        principalData.setAdministrator(false);
        principalData.setChangePasswordFlag(false);
        principalData.setStartDate(now);
        principalData.setRegistrationFlag(true);
        principalData.setLockoutFlag(false);
        principalData.setEmergencyLockoutFlag(false);
        principalData.setImpersonatableFlag(false);
        principalData.setImpersonatorFlag(false);
        principalData.setLastUpdatedOn(now);
        principalData.setLastUpdatedBy(getAdminName());
        principalData.setEnabled(true);
        principalData.setExpirationDate(nullDate);
        principalData.setFailEmergencyDate(nullDate);
        principalData.setFailEmergencyCount(0);
        principalData.setFailPasswordDate(nullDate);
        principalData.setFailPasswordCount(0);
        principalData.setLastUpdatedOn(now);
        principalData.setChangePasswordDate(nullDate);
        principalData.setExpireLockoutDate(now);
        principalData.setExpireEmergencyLockoutDate(now);

        // Directory keys are stored normalized so that getIMSGUID can find them.
        if (is.isLDAP()) {
            principalData.setIdentitySourceKey(DNGUID.normalize(principalAccess.getGuid().getId()));
        }
        else {
            principalData.setIdentitySourceKey(principalAccess.getGuid().getId());
        }
        principalData.setIdentitySourceId(is.getGuid().getId());
        principalData.setUserID(principalAccess.getUserID());

        // Only the source's default authenticator is switched on.
        AuthenticatorBitSet authenticators = new AuthenticatorBitSet();
        authenticators.set(authnAdmin.trustedGetDefaultAuthenticator(is).getIndex());
        principalData.setAuthenticators(authenticators);

        // For directories the exuid is read from the directory; if that fails, a warning is logged
        // and the row is stored without one.
        if (is.isLDAP()) {

            try {
                String exuid = idsrcAdmin.getExternalIdentifierForDN(is, principalAccess.getGuid().getId());
                principalData.setExuid(exuid);
            }
            catch (Exception e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, Result.WARN,
                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION,
                        e,
                        new String[]{is.getName(), principalAccess.getGuid().getId(), principalData.getUserID()});
            }
        }

        // Sets the owner and returns the realm, whose security questions policy provides the
        // required answer counts.
        GUID realmGuid = setOwnerIdForRegistration(securityDomain, is, principalData);
        recordSecurityQuestionsRequirements(realmGuid, principalData);

        // Add the DTO into the database.
        principalData = addRegistrationData(principalData, mask);

        // The principal is converted from the row read back after the insert, so it carries the
        // stored GUID and row version.
        IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
        Principal prince = convertPrincipal(principalData, principalAccess, is, systemIS);
        return prince;
    }

    /**
     * Sets the owner of a new registration and returns the realm used for policy lookup.
     */
    private GUID setOwnerIdForRegistration(GUID securityDomain, IdentitySource is, PrincipalDataAccessDTO principalData) throws DataNotFoundException, InvalidArgumentException {

        GUID realmGuid = is.getSecurityDomainGuid();
        if (securityDomain == null) {
            // Without a given domain, a directory principal's owner is the domain its DN maps to,
            // and any other principal's owner is the source's domain.
            if (is.isLDAP()) {
                GUID sd = idsrcAdmin.getMappedSecurityDomain(is, principalData.getIdentitySourceKey());
                principalData.setOwnerId(sd.getId());
            }
            else {
                principalData.setOwnerId(is.getSecurityDomainGuid().getId());
            }
        }
        else {
            // Make sure identity source is in the same realm as the security domain
            realmGuid = securityDomainAdmin.trustedLookup(securityDomain).getTopLevelId();
            // A given domain must be in the same realm as the source; then it becomes the owner
            // and its top-level id is returned.
            if (!realmGuid.equals(is.getSecurityDomainGuid())) {
                throw new InvalidArgumentException("Identity source not linked to realm of security domain specified.", "PRINCIPAL_IDENTITYSOURCE_NOT_LINKED");
            }
            principalData.setOwnerId(securityDomain.getId());
        }
        return realmGuid;
    }

    /**
     * Inserts the data row and reads it back with the mask, so the caller gets the stored GUID and
     * row version.
     */
    private PrincipalDataAccessDTO addRegistrationData(PrincipalDataAccessDTO pData, PrincipalAccessAttributeMask mask) throws
            ConcurrentUpdateException, InvalidArgumentException,
            DataNotFoundException {
        GUID guidPrincipalData;
        try {
            // A duplicate insert means another registration of the same principal won the race, so
            // it is reported as a concurrent update.
            guidPrincipalData = principalSQLDAO.addPrincipalData(pData);
        }
        catch (DuplicateDataException e1) {
            throw new ConcurrentUpdateException("DuplicateDataException on register: principal exists." + "Concurrent modification exception with user: ", "CONCURRENT_UPDATE_ROW_VERSION");
        }
        return principalSQLDAO.lookupPrincipalData(guidPrincipalData, mask);
    }

    @Override
    public void trustedUnregister(GUID principal)
            throws DataNotFoundException, ObjectInUseException {
        // Deletes the data row of a registered principal, leaving its identity source entry in
        // place.
        PrincipalDataAccessDTO prinData = principalSQLDAO.lookupPrincipalData(principal, null);
        IdentitySource is = null;
        Principal result = null;

        // The principal is converted before the delete because the audit record needs its details
        // after the row is gone.
        try {
            is = idsrcAdmin.trustedLookup(new IMSGUID(prinData.getIdentitySourceId()));
            // If the identity source lookup fails, DataNotFoundException is passed on and the row
            // is left in place.
            result = convertPrincipal(prinData, null, is, null);
        }
        catch (DataNotFoundException e) {
            throw e;
        }
        catch (InvalidArgumentException e) {
            throw new DataNotFoundException("An unexpected error occurred while reading principal data",
                    "PRINCIPAL_UNEXPECTED_ERROR", e, new Object[]{});
        }

        // The admin and runtime cache entries are flushed before the delete and daCache after it.
        flushEntry(principal.getId());
        principalSQLDAO.deletePrincipalData(principal);

        //also delete the entry from the Device authentication cache
        daCache.flushEntry(principal.getId());

        DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, "Principal", principal.getId(), System.currentTimeMillis());
        try {
            publisher.broadcast(deleteEvent);
        }
        catch (PublicationException e) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.UNREGISTER_PRINCIPAL, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{principal.getId()});
        }
        auditLog(result, AdminActionKey.UNREGISTER_PRINCIPAL);

    }

    @Override
    public void unregister(GUID principal) throws InsufficientPrivilegeException,
            DataNotFoundException, ObjectInUseException {
        // The principal must exist and the caller needs UPDATE on it.
        Principal prince = trustedLookup(principal);
        authzCheck(prince, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

        trustedUnregister(principal);

    }

    @Override
    public void unregisterExplicit(GUID principal)
            throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException {
        // Same rights as unregister, but the row is kept and only marked.
        Principal prince = trustedLookup(principal);
        authzCheck(prince, "UPDATE", AdminActionKey.UPDATE_PRINCIPAL);

        trustedUnregisterExplicit(principal);
    }

    @Override
    public void trustedUnregisterExplicit(GUID principal)
            throws DataNotFoundException, ConcurrentUpdateException {

        // Keeps the data row but marks it unregistered and disabled, removes role assignments and
        // device bindings, and moves the owner back to the source's domain for non-directory
        // sources; an already unregistered and disabled principal is left alone.
        Principal prince = trustedLookup(principal);
        if (prince.isRegistrationFlag() || prince.isEnabled()) {
            List<Modification> systemAttrsMod = new ArrayList<Modification>();

            prince.setEnabled(false);
            systemAttrsMod.add(Modification.replace("ENABLE_FLAG", Boolean.FALSE));
            prince.setRegistrationFlag(false);
            systemAttrsMod.add(Modification.replace("REGISTRATION_FLAG", Boolean.FALSE));

            GUID isGUID = prince.getIdentitySource();
            IdentitySource is = idsrcAdmin.trustedLookup(isGUID);

            // Directory principals keep their owner; other principals go back to their source's
            // domain.
            if (!is.isLDAP()) {
                prince.setSecurityDomain(is.getSecurityDomainGuid());
                systemAttrsMod.add(Modification.replace("OWNER_ID", is.getSecurityDomainGuid().getId()));
            }

            // Delete Role Assignment Data
            principalSQLDAO.unassignPrincipalRoles(principal);

            // Delete Device Binding
            Collection<GUID> list = new ArrayList<GUID>();
            list.add(principal);
            // Device bindings are removed before the flags are written.
            dbAdmin.trustedUnbind(list);

            // Update Authentication Data
            try {
                // The flags are written through updateAuthnData; whatever happens, the caches are
                // flushed in finally.
                updateAuthnData(prince,
                        systemAttrsMod.toArray(new Modification[systemAttrsMod.size()]),
                        null);
            }
            catch (InvalidArgumentException e) {
                // We have done this for a user in the DB
                // to get here. Nothing bad caused this otherwise.
                throw new UnexpectedDataStoreException(e);
            }
            finally {
                flushEntry(principal.getId());

                //also delete the entry from the cache
                daCache.flushEntry(principal.getId());
            }
            auditLog(prince, AdminActionKey.UNREGISTER_PRINCIPAL);
        }
    }

    /**
     * Builds a new converter on every call, with is and systemIS possibly null, and converts the
     * row and entry into one Principal.
     */
    private Principal convertPrincipal(PrincipalDataAccessDTO principalDataDTO, PrincipalAccessDTO principalAccessDTO, IdentitySource is, IdentitySource systemIS) throws
            InvalidArgumentException {

        PrincipalConverter converter = new PrincipalConverterImpl(securityQuestionsHelper, authnAdmin, attributeDefAdmin, idsrcAdmin, securityDomainAdmin, is, systemIS);

        return converter.convertPrincipal(principalDataDTO, principalAccessDTO);
    }

    // Builds the bit set of the indexes of all native authenticators (type 1)
    private AuthenticatorBitSet getNativeAuthenticatorMask() {
        // Authenticators of type 1 are native, as the comment above the method says; their indexes
        // form the mask.
        List<Authenticator> authenticators = authnAdmin.trustedGetAuthenticators();
        AuthenticatorBitSet bitSet = new AuthenticatorBitSet();
        Authenticator auth;
        for (int i = 0, n = authenticators.size(); i < n ;i++) {
            auth = authenticators.get(i);
            if (auth.getType() == 1) {
                bitSet.set(auth.getIndex());
            }
        }

        return bitSet;
    }

    private PrincipalDataAccessDTO convertToDataAccessDTO(Principal principal) {
        // Turns a Principal back into a data row DTO for the login failure and success paths.
        return dtoFactory.convertToPrincipalDataAccessDTO(principal);
    }

    @Override
    public Principal[] search(GUID identitySource, Filter filter, Filter systemFilter, int limit, String[] attributeMask) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // Searches from the source's top-level domain including subdomains, with registered and
        // unregistered principals.
        return search(getTopLevelSecurityDomain(identitySource), true, identitySource, filter, systemFilter, limit, attributeMask);
    }

    @Override
    public Principal[] searchRegistered(GUID identitySource,
            Filter filter, Filter systemFilter, int limit,
            String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        // The registered variant adds REGISTRATION_FLAG = true to the system filter.
        return search(getTopLevelSecurityDomain(identitySource), true, identitySource,
                filter, Filter.and(systemFilter, Filter.equal("REGISTRATION_FLAG", true)),
                false, limit, attributeMask);
    }

    @Override
    public Principal[] searchRegistered(GUID identitySource,
            Filter filter, Filter systemFilter, GUID[] withPrincipals,
            int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {

        return searchRegistered(getTopLevelSecurityDomain(identitySource), true, identitySource, filter, systemFilter, withPrincipals, limit, attributeMask);
    }

    @Override
    public Principal[] searchUnregistered(GUID identitySource,
            Filter filter, Filter systemFilter, int limit,
            String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
        // excludeRegistered set keeps registered principals out of the result.
        return search(getTopLevelSecurityDomain(identitySource), true, identitySource,
                filter, systemFilter,
                true, limit, attributeMask);
    }

  /**
   * {@inheritDoc}
   */
  public Principal[] search(GUID securityDomain, boolean searchSubDomain,
      GUID identitySource, Filter filter, Filter systemFilter,
      int limit, String[] attributeMask) throws InsufficientPrivilegeException,
      InvalidArgumentException, DataNotFoundException {
    // Includes registered and unregistered principals.
    return search(securityDomain, searchSubDomain, identitySource, filter, systemFilter, false, limit, attributeMask);
  }

  /**
   * {@inheritDoc}
   */
  public Principal[] searchRegistered(GUID securityDomain,
      boolean searchSubDomain, GUID identitySource,
      Filter filter, Filter systemFilter, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
    // Registered principals only, through the system filter.
    return search(securityDomain, searchSubDomain, identitySource, filter,
        Filter.and(systemFilter, Filter.equal("REGISTRATION_FLAG", true)), false, limit, attributeMask);
  }

  /**
   * {@inheritDoc}
   */
  public Principal[] searchRegistered(GUID securityDomain,
      boolean searchSubDomain, GUID identitySource,
      Filter filter, Filter systemFilter, GUID[] withPrincipals, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
    // Searches registered principals among the given GUIDs, split into ID filters of
    // PRINCIPAL_SEARCH_BATCH_SIZE entries; the results of all batches are appended.
    if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    } else {
      List<Principal> principals = new ArrayList<Principal>();
      // principal ids are queried in batches of at most 100
      Collection<String> batch = new HashSet<String>(PRINCIPAL_SEARCH_BATCH_SIZE);
      for (int i = 0; i < withPrincipals.length; i++) {
        batch.add(withPrincipals[i].getId());
        // A batch is searched when it is full or at the last GUID. For example, 250 GUIDs give
        // three searches of 100, 100 and 50. Each batch is searched with the full limit, and an
        // empty GUID array gives no search and an empty result.
        if ((batch.size() >= PRINCIPAL_SEARCH_BATCH_SIZE) || (i >= withPrincipals.length - 1)) {
          Filter criteriaId = Filter.in("ID", batch);
          batch.clear();
          criteriaId = Filter.and(systemFilter, criteriaId);
          criteriaId = Filter.and(criteriaId, Filter.equal("REGISTRATION_FLAG", true));
          Principal[] princes;
          if (identitySource != null) {
            princes = search(securityDomain, searchSubDomain,
                                      identitySource, filter, criteriaId, false, limit, attributeMask);
          } else {
            // Without an identity source, the cross-source search over data rows is used; the ID
            // filter gives it the non-empty system filter it requires.
            princes = search(securityDomain, searchSubDomain, filter, criteriaId, false, limit, attributeMask);
          }
          principals.addAll(Arrays.asList(princes));
        }
      }
      return principals.toArray(new Principal[principals.size()]);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Principal[] searchUnregistered(GUID securityDomain,
      boolean searchSubDomain, GUID identitySource,
      Filter filter, Filter systemFilter, int limit, String[] attributeMask)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException {
    // Includes only principals that are not registered.
    return search(securityDomain, searchSubDomain, identitySource, filter, systemFilter, true, limit, attributeMask);
  }

  /**
   * Checks the arguments, expands ALL_IDENTITY_SOURCES_ID to the domain's sources, searches each
   * one and merges the results by GUID.
   */
  private Principal[] search(GUID securityDomain, boolean searchSubDomain,
      GUID identitySource, Filter filter, Filter systemFilter, boolean excludeRegistered,
      int limit, String[] attributeMask) throws InvalidArgumentException,
          DataNotFoundException, UnexpectedDataStoreException {
    if (limit <= 0) {
      throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
    } else if (securityDomain == null) {
      throw new InvalidArgumentException("Security domain required for principal search",
                                         "SEARCH_MISSING_SECURITY_DOMAIN");
    } else if (identitySource == null) {
      throw new InvalidArgumentException("Identity source required for principal search",
                                         "SEARCH_MISSING_IDENTITY_SOURCE");
    } else if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    }

    // A system filter cannot be applied across several sources at once.
    if (!systemFilter.checkEmpty() && IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)) {
      throw new InvalidArgumentException("System filter not supported when searching multiple identity sources",
          "PRINCIPAL_SEARCH_UNSUPPORTED_COMBINATION");
    }

    IdentitySource[] identitySources = null;
    if (IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySource)) {
      identitySources = idsrcAdmin.getIdentitySources(securityDomain, true);
    } else {
      identitySources = new IdentitySource[] { idsrcAdmin.trustedLookup(identitySource) };
    }

    // Keyed by GUID, so a principal found in two sources appears once.
    Map<GUID, Principal> results = new HashMap<GUID, Principal>();
    ConnectionException ce = null;

    for (IdentitySource is : identitySources) {
      // Stops asking further sources once the limit is reached.
      if (results.size() >= limit) {
        break;
      }

      try {
        Map<GUID, Principal> singleISMap = searchSingleIS(securityDomain, searchSubDomain,
            is, filter, systemFilter, excludeRegistered, limit, attributeMask);
        Iterator<Map.Entry<GUID, Principal>> it = singleISMap.entrySet().iterator();
        while (it.hasNext() && (results.size() <= limit)) {
          Map.Entry<GUID, Principal> pairs = it.next();
          results.put(pairs.getKey(), pairs.getValue());
        }
      } catch (ConnectionException e) {
        AUDIT_LOG.logAdminEvent(AdminActionKey.LOOKUP_PRINCIPALS, Result.WARN, ReasonKey.LDAP_CONNECTION_FAILED, is.getDomainObjectDetails(), null);
        ce = e;
      }
    }
    if (results.size() == 0 && ce != null) {
      throw ce;
    }

    return results.values().toArray(new Principal[results.size()]);
  }

  /**
   * Searches one identity source and returns its matches keyed by GUID, restricted to domains
   * where the caller may see principals and all filter attributes.
   */
  private Map<GUID, Principal> searchSingleIS(GUID securityDomain, boolean searchSubDomain,
      IdentitySource is, Filter filter, Filter systemFilter, boolean excludeRegistered,
      int limit, String[] attributeMask) throws InvalidArgumentException,
          DataNotFoundException, UnexpectedDataStoreException {
    if (limit <= 0) {
      throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
    } else if (securityDomain == null) {
      throw new InvalidArgumentException("Security domain required for principal search",
                                         "SEARCH_MISSING_SECURITY_DOMAIN");
    } else if (is == null) {
      throw new InvalidArgumentException("Identity source required for principal search",
                                         "SEARCH_MISSING_IDENTITY_SOURCE");
    } else if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    } else if (is.isRuntimeOnly()) {
      throw new InvalidArgumentException("A runtime identity source cannot be used as a search parameter.",
                                         "IDENTITY_SOURCE_IS_RTONLY");
    }

    IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    // A source not in the domain's realm has nothing to contribute, so the result is empty rather
    // than an error.
    if (!securityDomainAdmin.getSecurityDomainRootId(securityDomain).equals(is.getSecurityDomainGuid())) {
      return Collections.emptyMap();
    }

    AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetAttributesForSecurityDomain(
        securityDomainAdmin.getSecurityDomainRootId(securityDomain), false);

    // The GUIDs of the definitions named in the filter are collected for the visibility check;
    // slots for names with no definition stay null.
    List<String> filterAttrNames = new FilterAttributes(filter).getFilterAttributes();
    GUID[] filterAttrDefs = new GUID[filterAttrNames.size()];

    int j = 0;
    for (int i = 0; i < attrDefs.length; i++) {
      if (filterAttrNames.contains(attrDefs[i].getName())) {
        filterAttrDefs[j++] = attrDefs[i].getGuid();
      }
    }

    // An empty result means the caller may not see principals, or one of the filter's attributes,
    // in any of the domains.
    GUID[] securityDomains = findAuthorizedSecurityDomains(securityDomain, searchSubDomain, is, filterAttrDefs);

    if (securityDomains.length <= 0) {
      return Collections.emptyMap();
    }

    // Restricts the data row search to this source; used only on the registered-only path.
    Filter identitySourceFilter = Filter.equal("IDENTITY_SRC_ID",
                                       is.getGuid().getId());
    Map<GUID, Principal> principals = new HashMap<GUID,Principal>();
    Set<String> coreAttrs = new HashSet<String>();
    coreAttrs.addAll(is.getPrincipalCoreLogical());
    // SQL sources can also be searched by ID.
    if (is.isSQL()) {
      coreAttrs.add("ID");
    }

    // SearchFilterHandlerImpl reassembles the two filters according to whether the source keeps
    // the enabled and lockout state itself; its core and system filters are used for the rest of
    // the search.
    SearchFilterHandler searchFilterHandler = new SearchFilterHandlerImpl(filter, systemFilter);
    searchFilterHandler.reassembleSearchFilters(is.isNativeEnable(), is.isNativeLockout());
    Filter specialFilter = searchFilterHandler.getCoreFilter();

    Filter specialSystemFilter = searchFilterHandler.getSystemFilter();

   // Decides whether the search starts from the directory or from the data rows.
   boolean searchRegisteredUsersOnly = searchRegisteredUsersOnly(is, specialSystemFilter);

    // Only attribute definitions the caller may see are passed into the attribute mask.
    Set<AttributeDefinition> aAttrDefs = getAuthorizedExtendedAttributeDefs(is.getGuid(), securityDomain);
    aAttrDefs.addAll(getAuthorizedIntrinsicAttributeDefs(securityDomain));

    // The mask always includes the attributes needed to match and convert a principal.
    final String[] adjustedAttributeMask = fillRequiredAttrs(attributeMask);

    PrincipalAccessAttributeMask mask =
      new PrincipalAccessAttributeMask(adjustedAttributeMask, aAttrDefs);

    mask.setIntrinsicMappings(getIntrinsicMap());

    HashSet<String> domainSet = buildSecurityDomainSet(securityDomains);

    // The core filter is translated to the source's physical names, the system filter to the
    // internal source's names.
    Filter physicalFilter = new FilterPhysical(specialFilter, coreAttrs, is.getPrincipalMappings()).getFilter();

    FilterPhysical physicalSysFilterTemp = new FilterPhysical(specialSystemFilter, SYSTEM_ATTR_SET,
        systemIS.getPrincipalMappings());
    Filter physicalSysFilter = physicalSysFilterTemp.getFilter();

    PrincipalConverter principalConverter = new PrincipalConverterImpl(
      securityQuestionsHelper, authnAdmin, attributeDefAdmin, idsrcAdmin, securityDomainAdmin, is, systemIS);

    // Extended attributes are fetched for every source except internal ones.
    boolean includeExtendedAttrs = !is.isInternal();
    // Directory-first path: the source is searched, and the instance filter joins each hit with
    // its data row, domain and registration state.
    if (!searchRegisteredUsersOnly) {
      //search the underlying directory
      InstanceFilter principalAccessInstanceFilter = new PrincipalAccessInstanceFilterImpl(principalSQLDAO,
          limit, mask, specialSystemFilter, is, domainSet, idsrcAdmin, excludeRegistered, securityDomain);
      principals = getPrincipalAccess(is).searchPrincipal(is, physicalFilter,
          physicalSysFilter, limit, includeExtendedAttrs, excludeRegistered, principalAccessInstanceFilter, mask, principalConverter);
    } else if (!excludeRegistered) {
      //search in the PRINCIPAL tables
      Filter visibleFilter = Filter.inGuidArray("OWNER_ID", securityDomains);
      Map<String, String> intrinsicMap = getIntrinsicMap();
      mask.setIntrinsicMappings(intrinsicMap);
      InstanceFilter principalDataAccessInstanceFilter =
        new PrincipalDataAccessInstanceFilterImpl(principalSQLDAO, getPrincipalAccess(is), limit, mask,
                                                  specialFilter, is, domainSet);
      principals = principalSQLDAO.searchPrincipalData(
          specialFilter,
          Filter.and(physicalSysFilter, visibleFilter, identitySourceFilter), limit, principalDataAccessInstanceFilter, mask, getPrincipalAccess(is), principalConverter);
    }

    return principals;
  }

  /**
   * A non-empty system filter means only registered principals can match, since system attributes
   * live in the data rows; an enabled or lockout test on a source that does not keep that state
   * itself changes the decision.
   */
  private boolean searchRegisteredUsersOnly(IdentitySource is,
      Filter specialSystemFilter) {
    // by default, search on directory first and then join with the registered user table
    boolean searchRegisteredUsersOnly = !specialSystemFilter.checkEmpty();
    // Enabled state kept only in the data rows: testing for enabled principals searches the
    // directory first, testing for disabled ones searches rows only. For example, ENABLE_FLAG =
    // true gives false here.
    if (searchRegisteredUsersOnly && !is.isNativeEnable()) {
      FilterIsEnabled enabledFlag = new FilterIsEnabled(specialSystemFilter);
      if (enabledFlag.isEnabledFlagUsed()) {
        searchRegisteredUsersOnly = !enabledFlag.enabledFlagValue();
      }
    }

    // Lockout kept only in the data rows: the lockout value tested decides, so LOCKOUT_FLAG = true
    // searches rows only.
    if (searchRegisteredUsersOnly && !is.isNativeLockout()) {
      FilterIsLockout lockoutFlag = new FilterIsLockout(specialSystemFilter);
      if (lockoutFlag.isLockoutFlagUsed()) {
        searchRegisteredUsersOnly = lockoutFlag.getLockoutFlagValue();
      }
    }
    return searchRegisteredUsersOnly;
  }

  /**
   * Collects the domain ids as strings for the instance filters, which compare owner ids as text.
   */
  private HashSet<String> buildSecurityDomainSet(
      GUID[] securityDomains) {
    HashSet<String> domainSet = new HashSet<String>(securityDomains.length);
    for (GUID sd: securityDomains) {
      domainSet.add(sd.getId());
    }
    return domainSet;
  }

  /**
   * Returns the domains the caller may search: with subdomains, every related domain where all
   * filter attributes are visible; otherwise the given domain alone, or none when an attribute is
   * hidden there.
   */
  private GUID[] findAuthorizedSecurityDomains(GUID securityDomain,
      boolean searchSubDomain, IdentitySource is, GUID[] filterAttrDefs) {
    GUID[] securityDomains;
    if (searchSubDomain) {
      Collection<GUID> sdGuids = securityDomainAdmin.trustedGetRelations(securityDomain);
      List<GUID> searchableDomains = new LinkedList<GUID>();
      for (GUID domain : sdGuids) {
        // A domain where even one filter attribute is hidden is skipped. For example, a filter on
        // two attributes in a domain that shows only one of them.
        if (authz.filterVisibleAttributes("PRINCIPAL", is.getGuid(),
            domain, filterAttrDefs).length != filterAttrDefs.length) {
          continue;
        }
        searchableDomains.add(domain);
      }
      securityDomains = authz.filterVisibleDomains("PRINCIPAL", is.getGuid(),
          searchableDomains.toArray(new GUID[searchableDomains.size()]));
    } else {
      GUID[] visibleAttr = authz.filterVisibleAttributes("PRINCIPAL", is.getGuid(),
          securityDomain, filterAttrDefs);
      if (visibleAttr.length != filterAttrDefs.length) {
        return new GUID[0];
      }
      securityDomains = authz.filterVisibleDomains("PRINCIPAL", is.getGuid(),
          new GUID[] { securityDomain });
    }
    return securityDomains;
  }

  /**
   * Searches data rows across all identity sources and confirms each row against its own source; a
   * non-empty system filter is required, as it narrows the rows by GUID.
   */
  private Principal[] search(GUID securityDomain, boolean searchSubDomain,
      Filter filter, Filter systemFilter, boolean excludeRegistered,
      int limit, String[] attributeMask) throws InvalidArgumentException,
          DataNotFoundException {
    if (limit <= 0) {
      throw new InvalidArgumentException("Search limit must be greater than zero.", "SEARCH_INVALID_LIMIT");
    } else if (securityDomain == null) {
      throw new InvalidArgumentException("Security domain required for principal search",
                                         "SEARCH_MISSING_SECURITY_DOMAIN");
    } else if (filter == null || systemFilter == null) {
      throw new InvalidArgumentException("Search filter cannot be null.", "SEARCH_FILTER_REQUIRED");
    } else if (systemFilter.checkEmpty()) {
      throw new InvalidArgumentException("Search filter cannot be empty. GUIDs must be specified for this search.",
                                         "SEARCH_FILTER_GUID_REQUIRED");
    }

    AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetAttributesForSecurityDomain(
        securityDomainAdmin.getSecurityDomainRootId(securityDomain), false);

    List<String> filterAttrNames = new FilterAttributes(filter).getFilterAttributes();
    GUID[] filterAttrDefs = new GUID[filterAttrNames.size()];

    int j = 0;
    for (int i = 0; i < attrDefs.length; i++) {
      if (filterAttrNames.contains(attrDefs[i].getName())) {
        filterAttrDefs[j++] = attrDefs[i].getGuid();
      }
    }

    // Visibility here is checked for the domain alone, without an identity source.
    GUID[] securityDomains = authz.filterVisibleDomains("PRINCIPAL",
        new GUID[] { securityDomain });

    if (securityDomains.length <= 0) {
      return new Principal[0];
    }

    final PrincipalAccessAttributeMask mask =
      new PrincipalAccessAttributeMask(attributeMask);

    final Map<GUID, Principal> principals = new HashMap<GUID,Principal>();
    // One physical filter per identity source name, since each source maps attributes differently.
    final HashMap<String,Filter> physicalFilters = new HashMap<String,Filter>();
    IdentitySource[] identitySources = idsrcAdmin.getIdentitySources();
    for (IdentitySource ids : identitySources) {
      physicalFilters.put(ids.getName(), new FilterPhysical(filter,
          ids.getPrincipalCoreLogical(),ids.getPrincipalMappings()).getFilter());
    }
    Filter visibleFilter = Filter.inGuidArray("OWNER_ID", securityDomains);

    final IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    // looks up each registered principal in its identity source and collects the matches
    InstanceFilter applyPhysicalFilter = new InstanceFilter() {

      public boolean matches(Object object)
          throws InvalidArgumentException {
        if (!(object instanceof PrincipalDataAccessDTO)) {
          return false;
        }

        PrincipalDataAccessDTO principalData =
          (PrincipalDataAccessDTO) object;
        String principalKey = principalData.getIdentitySourceKey();

        String isKey = principalData.getIdentitySourceId();
        GUID isGUID = new IMSGUID(isKey);

        IdentitySource is;

        try {
          is = idsrcAdmin.trustedLookup(isGUID);
        } catch (DataNotFoundException de) {
          AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN, ReasonKey.MISSING_PRINCIPAL_REGISTRATION, de,
              securityDomain.getId(), isKey, FilterPrinter.toString(filter), FilterPrinter.toString(systemFilter));
          return false;
        }

        PrincipalAccess access = getPrincipalAccess(is);

        Filter keyFilter;

        // The key attribute depends on the type: DN for directories, uid for NIS, ID otherwise.
        if (is.isLDAP()) {
          keyFilter = Filter.and(physicalFilters.get(is.getName()),
              Filter.equal("DN", principalKey));
        } else if (is.isNIS()) {
          keyFilter = Filter.and(physicalFilters.get(is.getName()),
              Filter.equal("uid", principalKey));
        } else {
          keyFilter = Filter.and(physicalFilters.get(is.getName()),
              Filter.equal("ID", principalKey));
        }
        PrincipalConverter converter = new PrincipalConverterImpl(
            securityQuestionsHelper, authnAdmin, attributeDefAdmin, idsrcAdmin,
            securityDomainAdmin, is, systemIS);
        Map<GUID, Principal> results = access.searchPrincipal(is, keyFilter,
            100, true, mask, converter);
        // Directory hits are accepted only when a returned DN equals the stored key
        // case-insensitively after normalization; other sources need exactly one hit.
        if (is.isLDAP()) {
          for (Map.Entry<GUID, Principal> m : results.entrySet()) {
            GUID guid = m.getKey();
            Principal p = m.getValue();
            if (principalKey.equalsIgnoreCase(
                DNHelper.normalize(guid.getId()))) {
              principals.put(guid, p);
              return true;
            }
          }
        } else {
          if (results.size() == 1) {
            Map.Entry<GUID,Principal> m = results.entrySet().iterator().next();
            principals.put(m.getKey(), m.getValue());
            return true;
          }
        }

        return false;
      }

      // The batch and pairwise matches are not used by this search.
      public Map<GUID, PrincipalDataAccessDTO> matches(
          List<PrincipalAccessDTO> objects)
          throws InvalidArgumentException, DataNotFoundException {
        // no support
        return null;
      }

      public boolean matches(Object cachedObject, Object accessDto)
          throws InvalidArgumentException {
        // no support
        return false;
      }

    };

    // FilterSpecial rewrites lockout tests so that expired lockouts count as unlocked.
    Filter searchFilter = Filter.and(visibleFilter,
        new FilterSpecial(systemFilter).getFilter());
    // The matches are collected in the map by the instance filter; the DAO's own result is not
    // used.
    principalSQLDAO.searchPrincipalData(
        searchFilter, limit, applyPhysicalFilter, mask);

    return principals.values().toArray(new Principal[principals.size()]);
  }

	/**
	 * Select the principal access object for the given identity source type
	 * @param is the identity source to get a PrincipalAccess for
	 * @return appropriate <code>PrincipalAccess</code> implementation for the given identity source type.
	 */
	protected PrincipalAccess getPrincipalAccess(IdentitySource is) {
		PrincipalAccess pa;
		// A null source is given the SQL access object; SQL is tested first, so any source
		// reporting SQL uses it.
		if(is == null) {
			pa = principalSQLDAO;
		} else if (is.isSQL()) {
			pa = principalSQLDAO;
		} else if (is.isNIS()) {
			pa = principalNISDAO;
		} else if (is.isLocalIS()) {
			pa = principalLISDAO;
		} else if (is.isLDAP()) {
			pa = principalLDAPDAO;
		} else {
			// None of the known identity source types matched
			throw new SystemException("Invalid identity source type requested.");
		}

		return pa;
	}

	/**
	 * Writes a failed audit record for the principal and then throws; it never returns normally.
	 */
	protected void logPermissionError(AdminActionKey action, Principal principal) throws InsufficientPrivilegeException {
		// Log the failure
		AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, principal.getDomainObjectDetails(), null, new String[0]);

		// Throw the exception
		throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.", "INSUFFICIENT_PRIVILEGE");
	}

	/**
	 * Authorize the action and principal passed in to see whether or not the currently logged
	 * in administrator is allowed to perform this action on the <code>Principal</code> passed.
	 * @param principal Principal for whom the action is affecting
	 * @param authAction action being performed
	 * @param action audit key that will be logged if this check failes
	 *
	 * @throws InsufficientPrivilegeException
	 */
	private void authzCheck(Principal principal, String authAction, AdminActionKey action) throws InsufficientPrivilegeException {
		// The resource describes the principal's current domain, source and GUID, together with
		// its values for value-based rules.
		ResourceData resourceData = new ResourceData("PRINCIPAL", principal.getSecurityDomain(), principal.getIdentitySource(), principal.getGuid(),
				new PrincipalValues(principal) );

		// A refusal is audited with the given action key before the exception.
		if( ! authz.checkAccess(authAction, resourceData)) {
			AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, principal.getDomainObjectDetails(), null, new String[0]);

			throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
		}
	}


	/**
	 * Handles the trickiness of performing security authorization on Principal updates. Based on the
	 * principal and its state along with information on the modifications actually performed
	 * this method will perform the appropriate authorization checks for the update.
	 *
	 * @param principal the principal being updated
	 * @param sourceDomain security domain principal is in before update
	 * @param targetDomain security domain after the update - current if there is not a change
	 * @param attrGuid list of attribute guids that will need authorization for the edit
	 * @param modTracker object gathering various state about all of the modifications to perform
	 */
	private void authzCheckUpdate(Principal principal, GUID sourceDomain, GUID targetDomain, List<GUID> attrGuid, UpdateModsAuthzTracker modTracker) throws InsufficientPrivilegeException {
		// Starts with the target domain, which is null when the domain is not changing.
		ResourceData resourceData = new ResourceData("PRINCIPAL", targetDomain, principal.getIdentitySource(), principal.getGuid(),
				new PrincipalValues(principal) );

		boolean authzFailed = true;
		GUID[] attributes = attrGuid.toArray(new GUID[attrGuid.size()]);
		// A domain change first needs UPDATE on the changed attributes in the target domain.
		if(targetDomain != null) {
			authzFailed =  ! authz.checkAccess("UPDATE", resourceData, attributes);
			if(authzFailed) {
				// Reset the principal back to its source domain for auditing
				principal.setSecurityDomain(sourceDomain);
				logPermissionError(AdminActionKey.UPDATE_PRINCIPAL, principal);
			}
		}

		// Reached whenever the target check passed or was not needed, since a failed target check
		// has already thrown.
		if(targetDomain == null || ( targetDomain != null && !authzFailed ) ) {
			// Now check against current security domain
			resourceData.setSecurityDomain(sourceDomain);
			// The current domain needs UPDATE on the same attributes.
			if(authz.checkAccess("UPDATE", resourceData, attributes)) {
				authzFailed = false;
			}


			// Without UPDATE, helpdesk rights may suffice when every change was of a helpdesk
			// kind. For example, PASSWORD and LOCKOUT_FLAG need both RESET_PASSWORD and
			// LOCK_ACCOUNT; lacking one, the update is refused.
			if(authzFailed && !modTracker.nonHelpdeskMods) {
				/*
				 * Run through helpdesk priviliges if necessary and possible. All the
				 * modifications that we have tracked only touched helpdesk attributes
				 * so checking against the helpdesk table is valid.
				 */

				boolean helpdeskFailed = false;
				// If password was changed check for Password Reset
				if(modTracker.passwordChanged) {
					// Each needed right that fails sets helpdeskFailed, and once set it stays set.
					helpdeskFailed |=  ! authz.checkAccess("RESET_PASSWORD", resourceData);
				}

				if(modTracker.lockoutMods || modTracker.enableChanged) {
					helpdeskFailed |=  ! authz.checkAccess("LOCK_ACCOUNT", resourceData);
				}

				// ENABLED_FOR_RBA was changed check for Manage RBA Enablement
				if(modTracker.rbaStatusChanged) {
					helpdeskFailed |=  ! authz.checkAccess("MANAGE_RBA_ENABLEMENT", resourceData);
				}
				authzFailed = helpdeskFailed;
			}

			if(authzFailed) {

				// Reset the principal back to its source domain for auditing
				principal.setSecurityDomain(sourceDomain);

				AUDIT_LOG.logAdminEvent(AdminActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, principal.getDomainObjectDetails(), null, new String[0]);

				throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
			}
		}
	}

	/**
	 * Attempts to log the given admin event. If the audit logging fails an
	 * <code>AuditLogFailureException</code> is thrown - on success this method
	 * will return silently.
	 *
	 * @param principal principal the admin action is performed on
	 * @param actionKey admin action being logged
	 * @throws AuditLogFailureException if the log process fails
	 */
	private void auditLog(Principal principal, AdminActionKey actionKey) throws AuditLogFailureException {
		// Returns silently on success; a failed write raises AuditLogFailureException even after
		// the change itself is done.
		if(!AUDIT_LOG.logAdminEvent(actionKey, principal.getDomainObjectDetails(), new String[0])) {
			throw new AuditLogFailureException();
		}
	}
	/**
	 * Same as the two-argument form, with one argument recorded, such as notes or an exuid.
	 */
	private void auditLog(Principal principal, AdminActionKey actionKey, String arg1) throws AuditLogFailureException {
		if(!AUDIT_LOG.logAdminEvent(actionKey, principal.getDomainObjectDetails(), new String[]{arg1})) {
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Returns a total count of <code>Principal</code>s marked
	 * as registered via the "REGISTRATION_FLAG" attribute.
	 *
	 * This method is peformed via a <code>SystemISPrincipalAccess</code> call and will
	 * return it's data as a single number.
	 *
	 * This method does not perform any security authorization.
	 *
	 * @return count of registered principals
	 */
	public int trustedGetRegisteredPrincipalCount() {
		// Pass to the SQL DAO to return a single number to us
		return principalSQLDAO.countPrincipalData(Filter.equal("REGISTRATION_FLAG", true));
	}


	/**
	 * Recorded as the last updater; it requires a principal in the current security context.
	 */
	private static String getAdminName() {
		return SecurityContext.getCurrentPrincipal().getName();
	}

	/**
	 * Spring setter for IMSCacheManager instance to be used for the Admin cache.
	 * @param imsCacheMgr IMSCacheManager instance.
	 */
	public void setCache(IMSCacheManager imsCacheMgr){

		// This cache is used by administrative lookups and by updateAuthnData.
		this.adminCache = imsCacheMgr;
	}

	/**
	 * Spring setter for IMSCacheManager instance to be used for the Runtime cache.
	 * @param imsCacheMgr IMSCacheManager instance.
	 */
	public void setRuntimeCache(IMSCacheManager imsCacheMgr){

		// Runtime lookups use this cache instead of the admin cache.
		this.runtimeCache = imsCacheMgr;
	}

	/**
	 * Spring setter for the daCache instance.
	 * @param daCache instance.
	 */
	public void setDaCache(IMSCacheManager daCache) {
		this.daCache = daCache;
	}
	
	/**
	 * Spring setter for the SecurityQuestionsHelper instance.
	 * @param securityQuestionsHelper instance.
	 */
	public void setSecurityQuestionsHelper(SecurityQuestionsHelper securityQuestionsHelper) {
		this.securityQuestionsHelper = securityQuestionsHelper;
	}

	/**
	 * Spring setter for the SecurityQuestionsPolicyAdministration instance.
	 * @param securityQuestionsPolicyAdministration instance.
	 */
	public void setSecurityQuestionsPolicyAdministration(SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration) {
		this.securityQuestionsPolicyAdministration = securityQuestionsPolicyAdministration;
	}

	/**
	 * Translates the logical filter to the source's physical names and asks its access object for
	 * one result.
	 */
	private List<PrincipalAccessDTO> searchPrincipalAccess(Filter filter, IdentitySource is,
			PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException, InvalidArgumentException {

		// Convert the filter to be physical
		Filter physicalFilter = new FilterPhysical(filter,
				is.getPrincipalCoreLogical(),
				is.getPrincipalMappings()).getFilter();

		PrincipalAccess dao = getPrincipalAccess(is);
		return dao.searchPrincipal(is, false, physicalFilter, 1, mask);
	}

	/**
	 * Setter for the Authenticator Administration object.
	 * @param authnAdmin the Authenticator Administration object to use.
	 */
	public void setAuthenticatorAdministration(AuthenticatorAdministration authnAdmin) {
		this.authnAdmin = authnAdmin;
	}


	/**
	 * Validates the attributes if requiredAttribute is defined for the identity source.
	 * @param is the identity source.
	 * @throws InvalidArgumentException the exception thrown if required attribute is missing.
	 */
	private void validateAttributes(Principal principal, IdentitySource is, String [] identitySourceRequiredAttributes) throws InvalidArgumentException {

		// Checks the source's own required-attribute setting first: when both the attribute and
		// its value are configured, the value's lowercase form must be in the source's reverse
		// mappings.
		String requiredAttributeValue = is.getPrincipalRequiredAttributeValue();
		if(requiredAttributeValue != null && is.getPrincipalRequiredAttribute() != null &&
				is.getPrincipalReverseMappings().get(requiredAttributeValue.toLowerCase()) == null) {
			throw new InvalidArgumentException("No value was provided for the attribute " +
					requiredAttributeValue + " which is required by this identity source.",
					"IDENTITY_SOURCE_ATTR_REQUIRED",
					new Object[]{requiredAttributeValue});
		}

		// Each required attribute must then be present on the principal with non-empty values; a
		// principal with no attributes is rejected naming the first required one.
		Attribute[] principalAttributes = principal.getAttributes();
		if(identitySourceRequiredAttributes != null && identitySourceRequiredAttributes.length > 0) {
			if(principalAttributes == null || principalAttributes.length == 0) {
				throw new InvalidArgumentException("No value specified for required attribute " +
						"for add/update of a Principal", "PRINCIPAL_REQ_ATTRIBUTE",
						new Object[] {identitySourceRequiredAttributes[0]});
			}

			for(String identitySourceRequiredAttribute : identitySourceRequiredAttributes)
				validateRequiredAttributesForPrincipal(identitySourceRequiredAttribute,
						principalAttributes);
		}
	}

	/**
	 * Checks if the required attributes are set to something non-empty for the
	 * principalAttributes sent for update. This function adds to the set of required attributes
	 * which are either a part of the existing set of principal attributes or getting added as
	 * a part of the update. It then checks to see if there are any attributes remaining in
	 * the required attribute set other than the existing principal attributes. If yes, it is
	 * a required attribute being reset in the update.
	 * @param mods the collection of modifications (attributes and operations)
	 * @param principal the principal object (along with the existing attributes)
	 * @param identitySourceRequiredAttributes the set of attributes that are required by an identity source
	 * @throws InvalidArgumentException if a required attribute is being reset in ths principal update.
	 */

	private void validateAttributesForUpdate(Modification[] mods, Principal principal,
			String[] identitySourceRequiredAttributes) throws InvalidArgumentException {
		// Builds the set of attribute names the principal will have after the update and checks
		// that every required name is still in it. For example, required {EMAIL}, present {EMAIL,
		// PHONE}, and a removal of EMAIL leaves {PHONE}, so EMAIL is reported.
		if(identitySourceRequiredAttributes != null && identitySourceRequiredAttributes.length > 0) {
			Attribute[] principalAttributes = principal.getAttributes();
			Collection<String> attributes = new HashSet<String>();
			// populate the existing principal attributes into the list.
			if(principalAttributes != null && principalAttributes.length != 0) {
				for(Attribute principalAttribute : principalAttributes) {
					if(principalAttribute != null)
						attributes.add(principalAttribute.getName());
				}
			}
			// Now add/remove other attributes.
			for (Modification modification: mods) {
				// Removals drop the name; other changes add it only when they carry values.
				if(modification.isOperationRemove()) {  // Remove operation
					attributes.remove(modification.getAttribute().getName());
				}
				else  if (modification.getAttribute().getValues() != null) {
					attributes.add(modification.getAttribute().getName());
				}
			}
			Collection<String> requiredAttributes = new HashSet<String>();
			for(String identitySourceRequiredAttribute : identitySourceRequiredAttributes)
				requiredAttributes.add(identitySourceRequiredAttribute);

			// Remove required attributes that are part of the principal attributes.
			requiredAttributes.removeAll(attributes);

			if(requiredAttributes.size() > 0) {
				// We have checked all attributes and if one of the attribute values being
				// set to null in the update of that a principal is a required attribute.
				// This is not permitted.
				// Get the attribute name and throw exception with the same
				String requiredAttribute = requiredAttributes.iterator().next();
				// When several required attributes are missing, which one is reported depends on
				// the HashSet's order.
				throw new InvalidArgumentException(requiredAttribute +
						" is a required attribute for Add/Update of a Principal",
						"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {requiredAttribute});
			}
		}
	}

	/**
	 * Finds the first attribute whose name matches case-insensitively and checks its values; a
	 * null entry in the array is raised as SystemException.
	 */
	private void validateRequiredAttributesForPrincipal(String identitySourceRequiredAttribute,
			Attribute[] principalAttributes) throws InvalidArgumentException {
		boolean found = false;
		for(Attribute attr : principalAttributes) {
			if(attr == null)
				throw new SystemException("Principal attribute can not be null");

			if(identitySourceRequiredAttribute.equalsIgnoreCase(attr.getName())) {
				checkIfRequiredAttributeValuesForPrincipalValid(identitySourceRequiredAttribute, attr.getValues());
				found = true;
				break;
			}
		}

		if(! found) {
			throw new InvalidArgumentException(identitySourceRequiredAttribute +
					" is a required attribute for Add/Update of a Principal",
					"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {identitySourceRequiredAttribute});
		}

	}
	// Helper function for validateRequiredAttributesForPrincipal: rejects a null value array
	// as well as any null or empty value in it
	private void checkIfRequiredAttributeValuesForPrincipalValid(String identitySourceRequiredAttribute,
			Object [] attributeValues) throws InvalidArgumentException {
		// Null, a null value or an empty string are all treated as missing; non-string values only
		// need to be non-null.
		if(attributeValues == null)  // null value
			throw new InvalidArgumentException(identitySourceRequiredAttribute +
					" is a required attribute for Add/Update of a Principal",
					"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {identitySourceRequiredAttribute});
		for(Object attrValue : attributeValues) {
			if(attrValue == null ||  ( attrValue instanceof String && StringUtils.isEmpty( (String)attrValue ) ) ) {
				//Empty string or null string
				throw new InvalidArgumentException(identitySourceRequiredAttribute +
						" is a required attribute for Add/Update of a Principal",
						"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {identitySourceRequiredAttribute});
			}
		}
	}

	/**
	 * Checks modifications against the required attributes: operation 1 and operation 2 need a
	 * non-empty value, operation 3 may not touch a required attribute, and other operations pass.
	 */
	private void validateAttributes(Modification[] modifications, String [] identitySourceRequiredAttributes)
	throws InvalidArgumentException {

		if (modifications==null) {
			return;
		}
		List<String> reqList = Arrays.asList(identitySourceRequiredAttributes);

		// Security question answers and language must be changed together: after the loop the list
		// holds the names not seen, and exactly one unseen name is an error. For example, answers
		// without language leaves one name of two.
		List<String> securityQuestionsAttrs = new ArrayList<>();
		securityQuestionsAttrs.add("SECURITY_QUES_ANSWERS");
		securityQuestionsAttrs.add("SECURITY_QUES_LANGUAGE");
		int securityQuestionsAttrCount = securityQuestionsAttrs.size();		

		for(Modification mod:modifications) {
			securityQuestionsAttrs.remove(mod.getName());
			if(reqList.contains(mod.getName())) {
				if(mod.getOperation() == 1) {
					if(mod.getValues() == null || !checkValue(mod.getValues())) {
						throw new InvalidArgumentException(mod.getName() + " is a required attribute for adding or updating a principal",
								"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {mod.getName()});
					}
				} else if(mod.getOperation() == 3) {

					throw new InvalidArgumentException(mod.getName() + " is a required attribute for adding or updating a principal",
							"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {mod.getName()});
				}
				else if(mod.getOperation() == 2) {
					if(!reqList.contains(mod.getName()))  {
						continue;
					}
					if(mod.getValues() == null || !checkValue(mod.getValues())) {
						throw new InvalidArgumentException(mod.getName() + " is a required attribute for adding or updating a principal",
								"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {mod.getName()});
					}
				}
			}
		}

		if (!securityQuestionsAttrs.isEmpty() && securityQuestionsAttrs.size() != securityQuestionsAttrCount) {
			throw new InvalidArgumentException("Some of the security questions attributes are missing.",
					"PRINCIPAL_SECURITY_QUESTIONS_ATTR_MISSING");
		}

	}

	/**
	 * Returns true when at least one value is neither null nor the empty string: {null, ""} gives
	 * false, {"", "x"} gives true.
	 */
	private boolean checkValue(Object[] obj) {
		boolean found = false;
		for(int i=0;i<obj.length;i++) {
			if(obj[i]!=null && !obj[i].equals("")) {
				found = true;
				break;
			}
		}
		return found;
	}
	// Helper function to get the root level security domain guid for a given IS.
	private GUID getTopLevelSecurityDomain(GUID identitySourceGuid) throws InvalidArgumentException, DataNotFoundException {
		// Searching all identity sources has no single top-level domain, so a domain must be given
		// instead.
		if(IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySourceGuid)) {
			throw new InvalidArgumentException("Security domain required for principal search " +
					"across multiple identity sources", "SEARCH_MISSING_SECURITY_DOMAIN");
		}

		IdentitySource is = idsrcAdmin.trustedLookup(identitySourceGuid);
		return is.getSecurityDomainGuid();
	}

	/**
	 * Utility method to assist in removing attributes that are not visible to the caller
	 * @param principal Principal
	 * @param is IdentitySource for the Principal
	 * @return a clone of the principal carrying only the visible attributes
	 * @throws UnexpectedDataStoreException
	 */
	private Principal filterVisibleAttr(Principal principal, IdentitySource is)
			throws UnexpectedDataStoreException {

		// Get all the attribute definitions
		AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetAttributesForIdentitySource(is.getGuid(), "PRINCIPAL", false);
		// Maps attribute names to definition GUIDs so that visibility, decided per GUID, can be
		// applied to attributes, which carry names.
		Map<String, GUID> attrNameToGuid = new HashMap<String, GUID>(attrDefs.length);
		Map<String, Integer> attrNameToType = new HashMap<String, Integer>(attrDefs.length);
		for(AttributeDefinition attr : attrDefs) {
			attrNameToGuid.put(attr.getName(), attr.getGuid());
			attrNameToType.put(attr.getName(), new Integer(attr.getDataType()));
		}

		// Get the list from Authz of which guids can be seen in the security
		// domain of the Principal
		GUID[] fg = authz.filterVisibleAttributes("PRINCIPAL", is.getGuid(), principal.getSecurityDomain(),
				attrNameToGuid.values().toArray(new GUID[attrNameToGuid.size()]));

		// Collect the intrinsic attributes as well
		GUID sdRoot = is.getSecurityDomainGuid();
		// When the source belongs to a domain, intrinsic definitions are added and checked against
		// the internal source in the source's root domain.
		GUID[] filterIntrinsic = null;
		if(sdRoot != null) {
			AttributeDefinition[] intrinsicDefs = attributeDefAdmin.trustedGetIntrinsicAttributes(sdRoot);
			for(AttributeDefinition attr : intrinsicDefs) {
				attrNameToGuid.put(attr.getName(), attr.getGuid());
				attrNameToType.put(attr.getName(), new Integer(attr.getDataType()));
			}
			IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
			filterIntrinsic = authz.filterVisibleAttributes(
				"PRINCIPAL", 
				systemIS.getGuid(), sdRoot,
				attrNameToGuid.values().toArray(
						new GUID[attrNameToGuid.size()]));
		}

		// Gather all visible attribute guids
		Set<GUID> filteredAttrGuids = new HashSet<GUID>(Arrays.asList(fg));
		List<Attribute> filteredAttrs = new ArrayList<Attribute>(filteredAttrGuids.size());
		if(filterIntrinsic != null) {
			filteredAttrGuids.addAll(new HashSet<GUID>(Arrays.asList(filterIntrinsic)));
		}

		Attribute[] attrs = principal.getAttributes();
		// An attribute whose name has no definition maps to null, is not in the visible set, and
		// is dropped.
		for(int i = 0; null != attrs && i < attrs.length; i++) {
			// Get the matching attribute definition
			String name = attrs[i].getName();
			if(filteredAttrGuids.contains(attrNameToGuid.get(name))) {
				filteredAttrs.add( new Attribute(name, attrs[i].getValues()));
			}
		}

		// Return a clone carrying only the visible attributes
		Principal clone = (Principal)principal.clone();
		clone.setAttributes(filteredAttrs.toArray(new Attribute[filteredAttrs.size()]));

		return clone;
	}
	
	
	/**
	 * Returns the definitions of the source's principal attributes that the caller may see in the
	 * domain; the raw cast lets them be added to a set typed for the authorization call, and the
	 * results are cast back through Object.
	 */
	private Set<AttributeDefinition> getAuthorizedExtendedAttributeDefs(GUID identitySource, GUID securityDomain) {
		Set<IdentifiableDomainObject> result = new HashSet<IdentifiableDomainObject>();
		for (AttributeDefinition ad: attributeDefAdmin.trustedGetAttributesForIdentitySource(identitySource, "PRINCIPAL", false))    
		{
			((Set) result).add(ad);
		}
		result = authz.filterVisibleAttributes("PRINCIPAL", identitySource, securityDomain, result);
		Set<AttributeDefinition> fResult = new HashSet<AttributeDefinition>();
		for (IdentifiableDomainObject ido:result) {
			fResult.add((AttributeDefinition)(Object)ido);
		}
		return fResult;
	}
	
	
	
	/**
	 * Same as the extended variant, for the domain's intrinsic attributes, checked against the
	 * internal source.
	 */
	private Set<AttributeDefinition> getAuthorizedIntrinsicAttributeDefs(GUID securityDomain) {
		Set<IdentifiableDomainObject> result = new HashSet<IdentifiableDomainObject>();
		for (AttributeDefinition ad: attributeDefAdmin.trustedGetIntrinsicAttributes(securityDomain))    
		{
			((Set) result).add(ad);
		}
		
		IdentitySource sysIS = idsrcAdmin.trustedGetInternalIdentitySource();
		result = authz.filterVisibleAttributes("PRINCIPAL", sysIS.getGuid(), securityDomain, result);
		
		Set<AttributeDefinition> fResult = new HashSet<AttributeDefinition>();
		for (IdentifiableDomainObject ido:result) {
			fResult.add((AttributeDefinition)(Object)ido);
		}
		return fResult;
	}
    
    
    /**
     * This method checks if this is a moved user and if so, update the new dn.
     * We determine a moved user by having a different exuid in the identity
     * source than what we have already registered.
     *
     * @param principal
     *            - The user information from ldap.
     * @param is
     *            - The identity source which the LDAP is a member.
     * @return The guid of the pre-existing IMS user if found.
     * @throws ConcurrentUpdateException
     * @throws InvalidArgumentException
     */
    private GUID checkForMovedLDAPUser(final PrincipalAccessDTO principal, final IdentitySource is) throws ConcurrentUpdateException, InvalidArgumentException {
        // Finds a data row in this source with the same exuid as the directory entry; when one
        // exists, the principal was moved, and the row's key, and its login id if it changed, are
        // updated to the entry.
        Filter f = Filter.and(Filter.equal("EXUID", principal.getExuid()), Filter.equal("IDENTITY_SRC_ID", is.getGuid()));
        List<PrincipalDataAccessDTO> principals = principalSQLDAO.searchPrincipalData(f, 1, null);
        
        if (principals.isEmpty())
        {
            return null;  //Couldn't find matching user
        }
        
        // More than one row with the same exuid is logged and raised as SystemException.
        if (principals.size() > 1)
        {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID, new String[] {principal.getExuid()});
            throw new SystemException("Multiple principals found with same exuid");
        }
        //The user registered in IMS doesn't match the user in the ids--update, flush, and refresh the attributes.
        PrincipalDataAccessDTO princip = principals.get(0);
        // Flushed before the write so no cached copy keeps the old key.
        flushEntry(princip.getGuid().getId());
        
        Modification[] mod = null;
        // The login id is replaced only when it differs case-insensitively; the array is sized for
        // one or two changes.
        if (StringUtils.equalsIgnoreCase(princip.getUserID(), principal.getUserID()))
        {
            mod = new Modification[1];
        }
        else
        {
            mod = new Modification[2];
            mod[1] = Modification.replace("LOGINUID", principal.getUserID());
        }

        mod[0] = Modification.replace("IDENTITY_SRC_KEY", DNGUID.normalize(principal.getGuid().toString()));
        
        principalSQLDAO.updatePrincipalData(princip.getGuid(), mod, null, new Date(), getAdminName(), princip.getRowVersion(), true);        
        AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS, ReasonKey.UPDATE_LDAP_PRINCIPAL_DN, new String[] {
                princip.getGuid().toString() });
        // Returns the GUID of the moved principal so the caller can load it as registered.
        return princip.getGuid();
    }
        
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedLookup(com.rsa.common.GUID, com.rsa.common.GUID, boolean, boolean)
     */
    public Principal trustedLookup(final GUID isGuid, final GUID imsGuid, final boolean isRuntime, final boolean includeAttributes)
            throws DataNotFoundException
    {
        // Passes no attribute mask.
        return trustedLookup(isGuid, imsGuid, isRuntime, includeAttributes, null);
    }
    

    /**
     * Returns a copy of a registered principal from the runtime or admin cache, or loads it from
     * its data row and identity source entry, handling directory users that moved, and caches it.
     */
    private Principal loadRegisteredPrincipal(GUID isGuid, final GUID imsGuid, final boolean isRuntime,
            final boolean includeAttributes, String[] attributeMask) throws DataNotFoundException, ConcurrentUpdateException,
    InvalidArgumentException
    {
        Principal principal = null;
        String cacheKey = imsGuid.getId();
        IMSCacheManager myCache = isRuntime ? runtimeCache : adminCache;
        try {
            // A missing or stale entry raises IMSCacheEntryNeedsRefreshException, which leads to
            // the load below.
            Principal cachedPrincipal = (Principal) myCache.get(cacheKey);
            // A copy is returned so that changes by the caller do not reach the cached object
            // unless it is put back.
            principal = (Principal) cachedPrincipal.deepCopy(); // Return a copy so that the cached object does not get changed unless it
                                                                // is 'put' in the cache
            if (!includeAttributes) {
                principal.setAttributes(null);
            }
            // Next, make sure that the identity source retrieved matches the one passed in.
            if (isGuid != null) {
                // A cached principal is still checked against the requested identity source.
                identsrcMatch(isGuid, principal.getIdentitySource());
            }
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            // Stays true until the loaded principal is cached under this key, so an aborted load
            // releases the cache's pending update in finally.
            boolean cancel = true;
            try {  
                PrincipalAccessAttributeMask mask = null;
                IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
    
                // A mask is built only when attributes are requested, holding the system and all
                // intrinsic attributes by default.
                if (includeAttributes || attributeMask != null) { 
                    Set<AttributeDefinition> aAttrDefs = getAuthorizedIntrinsicAttributeDefs(systemIS.getSecurityDomainGuid());
                    Map<String, String> intrinsicMap = getIntrinsicMap();
                    attributeMask = (attributeMask == null) ? new String[] { "SYSTEM_ATTRIBUTES",
                            "ALL_INTRINSIC_ATTRIBUTES"} : fillRequiredAttrs(attributeMask);
                    mask = new PrincipalAccessAttributeMask(attributeMask, aAttrDefs);
                    mask.setIntrinsicMappings(intrinsicMap);
                } 
    
                //A user is first created as a principalDataDTO in the database.  Get that first.
                PrincipalDataAccessDTO principalDataDto = principalSQLDAO.lookupPrincipalData(imsGuid, mask);
    
                 
                // Without a requested source, the row's source is used; otherwise the two must fit
                // together.
                if (isGuid == null) {
                    isGuid = new IMSGUID(principalDataDto.getIdentitySourceId());
                }
                else {
                    identsrcMatch(isGuid, new IMSGUID(principalDataDto.getIdentitySourceId()));
                }
    
                IdentitySource userIS = idsrcAdmin.trustedLookup(new IMSGUID(principalDataDto.getIdentitySourceId()));
    
                GUID identitySourceKey;
                // The stored key is wrapped in the GUID type of its source.
                if (userIS.isLDAP()) {
                    identitySourceKey = new DNGUID(principalDataDto.getIdentitySourceKey());
                } else if (userIS.isNIS()) {
                    identitySourceKey = new NISGUID(principalDataDto.getIdentitySourceKey());
                }
                else if (userIS.isLocalIS()) {
                    identitySourceKey = new LISGUID(principalDataDto.getIdentitySourceKey());
                }
                else if (userIS.isSQL()) {
                    identitySourceKey = new IMSGUID(principalDataDto.getIdentitySourceKey());
                } 
                else {
                    throw new SystemException("Unsupported identity source provided: " + userIS.getName());
                }
    
                IdentitySource runtimeIS;
                // Runtime lookups read the entry from the runtime source when one is configured;
                // otherwise only the administrative attributes of the user's own source are
                // available.
                if (isRuntime && userIS.getRuntimeSource() != null) { //If runtimesource isn't set, the user can only access admin attributes.
                    runtimeIS = idsrcAdmin.trustedLookup(userIS.getRuntimeSource());
                } else {
                    runtimeIS = userIS;
                }
    
                // Wrapped even when the row has no exuid; the check below tests the wrapped id for
                // null.
                GUID exuid = new IMSGUID(principalDataDto.getExuid());          
    
                //Get the principalAccessDto-- if a user was moved, we should have a situation where lookup wont find the user.
                //And then we will search by exuid in the identity store.
                PrincipalAccessDTO principalAccessDto;
                try{
                    principalAccessDto = loadAccessDTO(runtimeIS, identitySourceKey, includeAttributes);
    
                    // A source that uses email as the login id needs the email on the entry.
                    if(userIS.isUseEmailAsLoginId() && principalAccessDto.getEmail()==null){
                        throw new InvalidArgumentException("Invalid user configuration found in the identity source. When email is used as the login id, it must be defined.", "EMAIL_AS_USERID_INVALID_SETTING"); 
                    }
                    
                    // A directory entry whose exuid differs from the stored one means another user
                    // now holds this DN; the stored row is deleted and the entry registered again,
                    // and any failure is reported as not found.
                    if (userIS.isLDAP() && userIS.isLdapUserMoveEnabled() && userIS.getPrincipalMapExuid()!=null && exuid.getId() != null 
                            && !StringUtils.equalsIgnoreCase(principalAccessDto.getExuid(), exuid.getId())
                            ) {
                        //It's an LDAP user, and the exuid in ldap doesn't match the exuid in IMS.
                        //The user has been moved, re-register the user with the same parameters as before the move.
                        try{
                            principal = reRegisterPrincipalAccess(principalAccessDto, principalDataDto, userIS.getSecurityDomainGuid(), userIS, systemIS, mask);
                        }
                        catch(Exception someException){
                            AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, new String[] { "Failed to register moved principal when searching by identity source key: " + someException.getMessage() });
                            throw new DataNotFoundException(someException.getMessage(), "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principalAccessDto.toString()});
                        }
                    }
                    //If the ids is external, always refresh the data in IMS_PRINCIPAL_DATA
                    else if (!userIS.isInternal()) {
                        principalDataDto = updateStoredExternalAttrs(principalAccessDto, principalDataDto, userIS);
                        principal = convertPrincipal(principalDataDto, principalAccessDto, userIS, systemIS); 
                    }  
                    else{
                        principal = convertPrincipal(principalDataDto, principalAccessDto, userIS, systemIS); 
                    }
                }
                catch(DataNotFoundException dnfe){
                    //If lookup failed and the ids is SQL-based or user moves are not enabled, all we can do is propagate this exception to the caller.
                    if(userIS.isSQL() || !userIS.isLdapUserMoveEnabled()){
                        throw dnfe;
                    }
                    // A directory user is looked for by its old exuid; if found, the row's key is
                    // changed to the new DN and read again.
                    if(userIS.isLDAP()){
                        //Search the directory server for the old exuid, to see if we can locate the new dn.
                        principalAccessDto = searchDirectoryForExuid(exuid, identitySourceKey, runtimeIS, includeAttributes);
                        //We found it!  Grab the new object guid (dn), update principalDataDto and log it.
                        String identitySourceKeyString = principalAccessDto.getGuid().getId();
                        if(userIS.isLDAP()){
                            identitySourceKeyString = DNGUID.normalize(identitySourceKeyString);
                        }
                        Modification mod = Modification.replace("IDENTITY_SRC_KEY", identitySourceKeyString);
                        principalSQLDAO.updatePrincipalData(principalDataDto.getGuid(), new Modification[]{mod}, null, new Date(), getAdminName(), principalDataDto.getRowVersion(), true);
                        
                        AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_PRINCIPAL, Result.SUCCESS, ReasonKey.UPDATE_LDAP_PRINCIPAL_DN, new String[]{ identitySourceKeyString, identitySourceKey.toString() });
                         
                        // Look up again so the new identity source key will stick
                        principalDataDto = principalSQLDAO.lookupPrincipalData(principalDataDto.getGuid(), mask);
                        principal = convertPrincipal(principalDataDto, principalAccessDto, userIS, systemIS);
                    }
                    else{
                        //Look the user up by login user ID in the external identity source and re-register it if found.
                        PrincipalAccessDTO principalAccessDto1 = searchExternalIdentitySourceForUser(principalDataDto.getUserID(),
                                runtimeIS, includeAttributes);
                        try{
                            principal = reRegisterPrincipalAccess(principalAccessDto1, principalDataDto, userIS.getSecurityDomainGuid(), userIS, systemIS, mask);
                        }
                        catch(Exception someException){
                            AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTER_PRINCIPAL, new String[] { "Failed to register moved principal when searching by userid: " + someException.getMessage() });
                            throw new DataNotFoundException(someException.getMessage(), "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {principalAccessDto1.toString()});
                        }
                    }
                }
                // The principal is cached under its own GUID, which differs from the requested key
                // after a new registration. For example, old key A registered again as B is cached
                // under B, and the pending update for A is cancelled.
                myCache.put(principal.getGuid().getId(), principal);
                cancel = !cacheKey.equals(principal.getGuid().getId()); //Don't cancel our update if the principal was cached under this same key.
            }
            finally {
                if (cancel) {
                    myCache.cancelUpdate(cacheKey);
                }
            }
        }
        return principal;
    }

    /**
     * Deletes the stored principal data and registers the principal again.
     * Assumes that a connection to the identity store is available. 
     * @param principalAccessDto -- The data available in the identity store.
     * @param principalDataDto -- The data currently registered and stored.
     * @param securityDomain -- The security domain which this principal will be a member of.
     * @param identitySource -- The identity source which the principal belongs to.
     * @param internalIS -- The internal identity source.
     * @param attributeMask -- The attribute mask used for the registration.
     * @return The newly registered principal.
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     * @throws ObjectInUseException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     */
    private Principal reRegisterPrincipalAccess(final PrincipalAccessDTO principalAccessDto,
            final PrincipalDataAccessDTO principalDataDto, GUID securityDomain,
            final IdentitySource identitySource, final IdentitySource internalIS,
            final PrincipalAccessAttributeMask attributeMask) throws UnexpectedDataStoreException,
            DataNotFoundException, ObjectInUseException, InvalidArgumentException,
            ConcurrentUpdateException
    {
        // Delete principal before re-registering principal
        principalSQLDAO.deletePrincipalData(principalDataDto.getGuid());
        // Registers with the given domain as owner; the callers here pass the identity source's
        // domain, and the new row gets the default flags of a fresh registration.
        Principal registrant = internalRegister(securityDomain, identitySource, principalAccessDto, attributeMask);
        // Audited as a registration of the new principal.
        auditLog(registrant, AdminActionKey.REGISTER_PRINCIPAL);
        return registrant;
    }
    
    /**
     * Searches an external identity source for a (registered) user based on the given login user ID.  
     * @param userID -- The user ID to search for.
     * @param runtimeIS -- The identity source which to search within.
     * @param includeAttributes -- If true, we will grab all external attributes for this principal.
     * @return -- The principal matching the login user Id provided, or DataNotFoundException if not found.
     * @throws InvalidArgumentException
     * @throws DataNotFoundException -- If no user is found for this login user Id.
     */
    private PrincipalAccessDTO searchExternalIdentitySourceForUser(String userID, final IdentitySource runtimeIS, final boolean includeAttributes)
            throws InvalidArgumentException, DataNotFoundException
    {
        // Asks for one match by login id; none is reported as not found and more than one as
        // SystemException.
        Filter f = Filter.equal("LOGINUID", userID);
        List<PrincipalAccessDTO> principals = getPrincipalAccess(runtimeIS).searchPrincipal(
                runtimeIS,
                includeAttributes, f, 1, null);

        if (principals.isEmpty()) {
            throw new DataNotFoundException("Could not locate user with login user ID: " + userID, "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {userID});
        }

        if (principals.size() > 1) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL,
                    ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID, new String[] { userID });
            throw new SystemException("Multiple principals found with same user ID");
        }

        return principals.get(0);
    }
    
    /**
     * This method searches the directory server for an exuid to see if we can determine a new dn for this old user.
     * @param exuid -- The old exuid
     * @param identitySourceKey -- The old dn registered.
     * @param is -- The identity source that we are looking in.
     * @param includeAttributes -- True if we want attributes back, false if not.
     * @return The found directory user.
     * @throws DataNotFoundException -- Throws an error if not found.
     * @throws InvalidArgumentException 
     */
    private PrincipalAccessDTO searchDirectoryForExuid(final GUID exuid, final GUID identitySourceKey, final IdentitySource is, final boolean includeAttributes)
    throws DataNotFoundException, InvalidArgumentException
    {
        // Asks for up to two matches so that a duplicate exuid can be detected.
        Filter f = Filter.equal(is.getPrincipalMapExuid(), exuid);
        List<PrincipalAccessDTO> principals = getPrincipalAccess(is).searchPrincipal(
                is,
                includeAttributes, f, 2, null);
        
        if (principals.isEmpty())
        {
            throw new DataNotFoundException("Could not locate LDAP user with exuid", "PRINCIPAL_NOT_FOUND_LDAP", new Object[] {identitySourceKey.toString()});
        }

        if (principals.size() > 1)
        {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.MULTIPLE_PRINCIPALS_HAVE_SAME_EXUID, new String[] {exuid.toString()});
            throw new SystemException("Multiple principals found with same exuid");
        }

        return principals.get(0);
    }

    /**
     * Checks the new password against the policy for an existing user and records it in the
     * history; a violation throws before the history is touched.
     */
    private void updatePasswordHistory(IdentitySource is, Principal prince, String newPassword,
            String oldPassword) throws PasswordPolicyViolationException{
        // Fetched by bean name on first use unless setPolicyEvaluator injected it; add uses the
        // same lazy fetch.
        if(policyEvaluator == null){  //lazy load the password evaluator.
            policyEvaluator = (PasswordValidator) ComponentUtils.getBean("PolicyEvaluator");
        }
        PolicyEvaluationResponse response = policyEvaluator.adminCheckPasswordPolicyExistingUser(prince.getSecurityDomain(), prince.getGuid(), newPassword, prince.getChangePasswordDate(), prince.isChangePasswordFlag(), is.getSaltSize());
        if(!response.isPolicySatisfied()){
            throw new PasswordPolicyViolationException("Password policy not satisfied", response.getReasonKey(), response.getMessageParameters());
        }
        registerPasswordHistory(newPassword, oldPassword, prince);
    }

    /**
     * Records the change in the password history; a null new password records nothing.
     */
    private void registerPasswordHistory(String newPassword, String oldPassword,
            Principal prince) {
        if(passwordRegistryHelper == null){
            passwordRegistryHelper = (PasswordRegistryHelper) ComponentUtils.getBean("PasswordRegistryHelper");
        }
        if(newPassword != null){
            passwordRegistryHelper.registerPassword(newPassword, oldPassword, prince);
        }
    }
    
    public void setPolicyEvaluator(PasswordValidator policyEval){
        // Injecting the evaluator avoids the bean lookup on first use.
        this.policyEvaluator = policyEval;
    }
    
    
    public void setPasswordRegistryHelper(PasswordRegistryHelper registry){
        // Injecting the helper avoids the bean lookup on first use.
        this.passwordRegistryHelper = registry;
    }
    
    /**
     * Finds the first identity source that is external SQL-based.
     * 
     * @return The guid of that identity source, or null if there is none.
     */
    private GUID getExtSQLIDS(){
      // Returns the first external SQL source in the order given by trustedGetIdentitySources, or
      // null when there is none.
      GUID identitySource = null;
      IdentitySource[] ids = idsrcAdmin.trustedGetIdentitySources();
      for(int i = 0; i < ids.length; i++){
        if(ids[i].isExternalSQL()){
          identitySource = ids[i].getGuid();
          break;
        }
      }
      return identitySource;
    }
    
    /*  (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedSearchByUID(java.lang.String, boolean, java.lang.String[])
     */
    public Principal[] trustedSearchByUID(final String loginUID, final boolean includeUnregistered, String[] attributeMask) throws DataNotFoundException
    {
        // Finds principals with this login id across identity sources, first among data rows and
        // then, for unregistered ones, in each remaining external source.
        List<Principal> principals = new ArrayList<Principal>();
        HashSet<GUID> identitySources = new HashSet<GUID>();
        GUID identSrcId;

        if(attributeMask != null)
        {
            // A given mask always gets the required attributes added.
            attributeMask = fillRequiredAttrs(attributeMask);
        }
 
        IdentitySource idsrcs[] = idsrcAdmin.trustedGetIdentitySources(false);

        PrincipalAccessAttributeMask attrMask = (attributeMask == null) ? null : new PrincipalAccessAttributeMask(attributeMask);
        
        /* First, we collect the matches from the registered principals. If
         * unregistered principals are included, we then search the identity
         * sources which had no registered match.
         */
        List<PrincipalDataAccessDTO> principalData = principalSQLDAO.searchPrincipalData(Filter.equal("LOGINUID", loginUID), idsrcs.length, attrMask);
        // At most one registered row per source is expected, so the row search is limited to the
        // number of sources.
        for (int i = 0; i < principalData.size(); i++) {
            identSrcId = new IMSGUID(principalData.get(i).getIdentitySourceId());
            // Each row is loaded as a runtime lookup without attributes, using the mask.
            Principal p = trustedLookup(identSrcId, principalData.get(i).getGuid(), true, false, attributeMask);
            if (includeUnregistered || p.isRegistrationFlag()) {
                principals.add(p);
            }
            // Sources are noted even for unregistered rows that are left out, so they are not
            // searched again below.
            identitySources.add(p.getIdentitySource());  //Keep track of the identity sources which we searched through.
        }

        if (includeUnregistered) {
            for(IdentitySource ids:idsrcs){
                if(!identitySources.contains(ids.getGuid())){
                    // Only external sources linked to a domain and not runtime-only are searched
                    // directly.
                    if(!ids.isInternal() && ids.getSecurityDomainGuid()!=null && !ids.isRuntimeOnly()){
                        try{
                            Principal[] p = trustedSearchByUID(loginUID, ids.getGuid(), true);
                            // Two hits in one source are a configuration error; an invalid
                            // argument from a source is ignored and the next source is tried.
                            if(p.length > 1){
                                throw new DataNotFoundException("Invalid configuration. Multiple userids in same identity source. Loginuid: " + loginUID + " identity source: ", idsrcs[0].getName());
                            }
                            else if(p.length == 1){
                                principals.add(p[0]);
                            }
                        }
                        catch(InvalidArgumentException ia){
                            //Just ignore this--we will keep moving on. 
                        }
                    }
                }
            }
        }
        return principals.toArray(new Principal[0]);
    }
    
    
    /*  (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedSearchByUID(java.lang.String, com.rsa.common.GUID, boolean, java.lang.String[])
     */
    public Principal[] trustedSearchByUID(final String loginUID, final GUID identitySource, final boolean includeUnregistered, String[] attributeMask) throws DataNotFoundException, InvalidArgumentException
    {

        // Finds the principal with this login id in one source: the registered row first, then,
        // when asked and no row exists, the source's entries.
        List<Principal> principals = new ArrayList<Principal>();
        IdentitySource idsrc = idsrcAdmin.trustedLookup(identitySource);
        PrincipalAccessAttributeMask mask = null;
        if(attributeMask != null)
        {
            attributeMask = fillRequiredAttrs(attributeMask);
            mask = new PrincipalAccessAttributeMask(attributeMask);
        }

        // The mask is built before this check, so a runtime-only source is rejected only after it.
        if (idsrc.isRuntimeOnly())
        {
            throw new InvalidArgumentException("A runtime identity source cannot be used as a search parameter.", "IDENTITY_SOURCE_IS_RTONLY");
        }

        List<PrincipalDataAccessDTO> principalData = principalSQLDAO.searchPrincipalData(Filter.and(Filter.equal("LOGINUID", loginUID), Filter.equal("IDENTITY_SRC_ID", identitySource.getId())), 1, mask);

        if (principalData.size() == 1)
        {
            // Attributes are included only when a mask was given.
            Principal p = trustedLookup(identitySource, principalData.get(0).getGuid(), true, (attributeMask != null) ? true : false,
                    attributeMask);

            principals.add(p);
        }
        else if (principalData.size() > 1)
        {
            throw new DataNotFoundException("Invalid configuration. Multiple userids in same " +
                    "identity source. Loginuid: " + loginUID + " identity source: ", idsrc.getName());
        }
        
        // principalData size < 1, check for unregistered otherwise log exception/error
        try {
            if (includeUnregistered && principalData.size() < 1) {                
                PrincipalAccessAttributeMask attrMask = null;
                // External SQL sources are searched with only the default core fields, with no
                // system or intrinsic mask.
                if (idsrc.isExternalSQL()) {
                    attrMask = new PrincipalAccessAttributeMask(PrincipalAccessAttributeMask.DEFAULT_CORE_FIELDS);
                    attrMask.setSystemMask(null);
                    attrMask.setIntrinsicMask(null);
                }                    
                List<PrincipalAccessDTO> princes = searchPrincipalAccess(Filter.equal("LOGINUID", loginUID), idsrc, attrMask);
                if (princes.size() > 1) {
                    throw new DataNotFoundException("Invalid configuration. Multiple userids in same " +
                            "identity source. Loginuid: " + loginUID + " identity source: ", idsrc.getName());
                }
                else if (princes.size() == 1) {
                    IdentitySource system = idsrcAdmin.trustedGetInternalIdentitySource();                    
                    // An unregistered principal is converted from its entry alone, without a data
                    // row.
                    Principal p = convertPrincipal(null, princes.get(0), idsrc, system);  
                    principals.add(p);
                }
            }
        }
        catch (ConnectionException e) {
            // the server might be temporarily unavailable.  Hide the exception
        }
        catch (SystemException se) {
            // the identity source may have been deleted, ignore the user.  Intentional catch log
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, se, new String[]{loginUID, identitySource.getId()});
        }
        return principals.toArray(new Principal[0]);
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.admin.PrincipalAdministration#trustedSearchByUID(java.lang.String, com.rsa.common.GUID, java.lang.String[])
     */
    public Principal[] trustedSearchByUID(final String loginUID, final GUID identitySource,
            final String[] attributeMask)
            throws DataNotFoundException, InvalidArgumentException
    {
        // Includes unregistered principals.
        return trustedSearchByUID(loginUID, identitySource, true, attributeMask);
    }

	
	/**
     * Looks up a principal, either registered in the system identity source or
     * read from its external identity source.
     * 
     * @param isGuid identity source guid, resolved from the principal guid type if null
     * @param principalGuid principal guid
     * @param isRuntime runtime lookup flag
     * @param includeAttributes includeAttributes as fetch type param
     * @param attributeMask attributes to load, or null
     * @return the principal
     * @throws DataNotFoundException if the principal is not found
     */
    public Principal trustedLookup(GUID isGuid, GUID principalGuid, boolean isRuntime, boolean includeAttributes, String[] attributeMask) throws UnexpectedDataStoreException, DataNotFoundException 
    {
    	
    	// Resolve the identity source from the type of the principal guid
    	if (isGuid == null)
    	{
    		// Without a source, the GUID's type decides: a DN names the directory that holds it,
    		// NIS and local OS GUIDs their single source, and a SQL key the first external SQL
    		// source; an internal GUID leaves it null and the source comes from the data row.
    		if (principalGuid instanceof DNGUID)
    		{
    			isGuid = idsrcAdmin.trustedGetIdentitySourceWithDN((DNGUID)principalGuid);
    		}
            else if (principalGuid instanceof NISGUID)
            {
                isGuid = idsrcAdmin.trustedGetNISIdentitySource();
            }
            else if (principalGuid instanceof LISGUID)
            {
                isGuid = idsrcAdmin.trustedGetLocalOSIdentitySource();
            }
    		else if (principalGuid instanceof SQLGUID)
            isGuid = getExtSQLIDS();
    	}

    	// A registration found by GUID or key is loaded through the cache.
    	GUID imsGuid = getIMSGUID(isGuid, principalGuid);
    	if (attributeMask!=null)
    		attributeMask = fillRequiredAttrs(attributeMask);
  	    try {
      	      if (imsGuid!=null)
      	          return loadRegisteredPrincipal(isGuid, imsGuid, isRuntime, includeAttributes, attributeMask);
      	       
              // An unregistered principal is read straight from its source, so a source must be
              // resolvable here.
              IdentitySource is = idsrcAdmin.trustedLookup(isGuid);
              
              PrincipalAccessDTO principalAccessDto = loadAccessDTO(is, principalGuid, includeAttributes);
              // A directory entry whose exuid matches a stored row is a moved user; the row is
              // updated and loaded as registered.
              if (is.isLDAP() && is.isLdapUserMoveEnabled()) {
                  imsGuid = checkForMovedLDAPUser(principalAccessDto,is);
                  if (imsGuid!=null) {
                      //found a moved guid
                      return loadRegisteredPrincipal(isGuid, imsGuid, isRuntime, includeAttributes, attributeMask);
                  }
              }
              // Otherwise the principal exists only in its source and is converted without a data
              // row.
              IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
              return convertPrincipal(null,
                      principalAccessDto, is, systemIS);
          } catch (InvalidArgumentException e) {
              if (e.getMessage()!=null && e.getMessageKey()!=null) {
                  throw new DataNotFoundException(e.getMessage(), e.getMessageKey(), e);
              } else {
                  throw new DataNotFoundException("An unexpected error occurred while reading principal data", "PRINCIPAL_UNEXPECTED_ERROR", e);
              }
          } catch (ConcurrentUpdateException e) {
              // A concurrent change while updating a moved user is reported as not found, asking
              // for a retry.
              throw new DataNotFoundException("Detected user move in DIT, but failed to update principal data due to " +
                      "ConcurrentUpdateException. Repeat operation to try update again.",
                          "CONCURRENT_UPDATE_ROW_VERSION");  
          }

    }

    public void trustedUnregisterAllExternalPrincipals(GUID identitySource)
    	throws InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException, DataNotFoundException 
    {

		IdentitySource is = idsrcAdmin.trustedLookup(identitySource);
		if (is.isInternal())
			throw new InvalidArgumentException("Identity Source specified must not be internal", "INTERNAL_IS_GUID_NOT_ALLOWED");
			
		// All caches are flushed before the bulk delete; no events or audit records are written.
		flushCaches();
		principalSQLDAO.deleteAllExternalPrincipalData(identitySource);
    }
    
    public boolean isCertDNUnique(GUID identitySourceGuid, String certDN,
            GUID principalGuid) throws UnexpectedDataStoreException,
            DataNotFoundException
    {
        IdentitySource identitySource = idsrcAdmin.trustedLookup(identitySourceGuid);
        // The SQL access object decides uniqueness within the source, with principalGuid passed
        // along to it.
        return principalSQLDAO.isCertDNUnique(identitySource, certDN,
                principalGuid);
    }

    /**
     * Appends the five attributes needed to match and convert a principal, and maps the first
     * ENABLED_FOR_RBA to AUTHENTICATOR_BIT_FLAGS, since RBA state is bit 6 there. For example,
     * {EMAIL, ENABLED_FOR_RBA} becomes {EMAIL, AUTHENTICATOR_BIT_FLAGS} followed by the five
     * names. Null stays null and duplicates are kept.
     */
    private String[] fillRequiredAttrs(String[] attributeMask)
    {
    	// Make sure that we have the necessary attributes
      	final String[] REQUIRED_ATTRS = {
      			"EXPIRE_LOCKOUT_DATE",
      			"REGISTRATION_FLAG",
      			"OWNER_ID",
      			"IDENTITY_SOURCE",
      			"IDENTITY_SOURCE_KEY"
      	};
    	String[] adjustedAttributeMask = null;
    	if (attributeMask!=null)
    	{
    		adjustedAttributeMask = new String[attributeMask.length +REQUIRED_ATTRS.length];
    		System.arraycopy(attributeMask, 0, adjustedAttributeMask, 0, attributeMask.length);
    		System.arraycopy(REQUIRED_ATTRS, 0, adjustedAttributeMask, attributeMask.length, REQUIRED_ATTRS.length);
    		for (int i=0; i < adjustedAttributeMask.length; i++)
    		{
    			if ("ENABLED_FOR_RBA".equals(adjustedAttributeMask[i]))
    			{
    				adjustedAttributeMask[i] = "AUTHENTICATOR_BIT_FLAGS";
    				break;
    			}
    		}
    		
    		return adjustedAttributeMask;
    	}
    	else 
    	{
    		return adjustedAttributeMask; 
    	}

    }
    
    /**
     * Throws DuplicateDataException when another principal in the realm already uses this login
     * id; data rows whose entries have disappeared are deleted on the way instead of counting as
     * duplicates.
     */
    private void checkforMultipleUsersWithSameUserid(final String userId, final GUID identitySource,
            final GUID realmGUID)
            throws DuplicateDataException,
            DataNotFoundException
    {

        try {
            // Runs as the system so that rows in every domain and source are seen, whatever the
            // caller's rights.
            SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception
				{
					
					int idsrcCount = idsrcAdmin.trustedGetIdentitySources().length;
					List<PrincipalDataAccessDTO> sameNamers;
					
	                // When multiple principals across sources are not allowed, every row with the
	                // login id counts, up to one per source; otherwise only a row in this source
	                // does.
	                if (!isMultiplePrincipalAcrossSourcesAllowed()) {
	                	//check across all idsrcs
	                	sameNamers = principalSQLDAO.searchPrincipalData(
	                            Filter.equal("LOGINUID", userId), idsrcCount, null);
	                } 
	                else{
	                	//check only in current idsrc
	                	sameNamers = principalSQLDAO.searchPrincipalData(
	                            Filter.and(Filter.equal("IDENTITY_SRC_ID", identitySource), Filter.equal("LOGINUID", userId)), 1, null);	                	
	                }
	                
	                
	                
    				for (PrincipalDataAccessDTO p : sameNamers)
    				{
    					// Only rows whose owner domain is in the given realm can clash.
    					if (realmGUID.equals(
    							securityDomainAdmin.getSecurityDomainRootId(new IMSGUID(p.getOwnerId())))) 
    					{
							IdentitySource pis = idsrcAdmin.trustedLookup(new IMSGUID(p.getIdentitySourceId()));
							Filter filter = null;
							// The key attribute depends on the source type; SQL and other sources
							// get no filter and count as duplicates without this check.
							if (pis.isLDAP())
								filter = Filter.equal("DN", p.getIdentitySourceKey());
							else if (pis.isNIS())
								filter = Filter.equal("uid", p.getIdentitySourceKey());
							else if(pis.isLocalIS())
							    filter = Filter.equal("ID", p.getIdentitySourceKey());

							if (filter!=null)
							{
								List<PrincipalAccessDTO> prins = getPrincipalAccess(pis).
									searchPrincipal(pis, false, filter, 1, null);
								
								// The entry is gone, so the row is an orphan: it is deleted and
								// the next row is checked.
								if (prins == null || prins.size() < 1)
								{
									// Orphaned - delete it
									trustedDeleteOrphanedPrincipal(p.getGuid(), pis);
									continue;
								}

							}
								
	                            throw new DuplicateDataException(
	                                    "Principal with userid already exists:"
	                                            + userId, "PRINCIPAL_USERID_EXISTS_IN_REALM", userId);

    					}
                    }

					return null;
				}
			});
        }catch (DuplicateDataException e) {
            // The three expected exception types pass through; anything else is logged and wrapped
            // in SystemException.
            throw e;
        }catch (UnexpectedDataStoreException e) {
            throw e;
        }catch (DataNotFoundException e) {
            throw e;
        }catch (Exception e) {
        	AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException(e);
        }
    }


    
    public void resetSecurityQuestionsAnswers(SecurityQuestion[] secQuestions) throws UnexpectedDataStoreException {
    	
    	// Cached principals may carry the old answers, so every cache is flushed.
    	principalSQLDAO.resetSecurityQuestionAnswers(secQuestions);
    	flushCaches();
    }
    
    public boolean trustedCheckPrincipalInLinkedIS(GUID principalGuid) throws DataNotFoundException, InvalidArgumentException
    {
    	// Returns false only when the principal's source is not linked to a security domain; a
    	// principal with no source counts as linked.
    	boolean validLinkedPrincipal = true;
    	Principal principal = trustedRuntimeLookup(principalGuid);
    	GUID identitySouceGuid = principal.getIdentitySource();
        if (identitySouceGuid!=null) {
            IdentitySource is = lookupIdentitySource(identitySouceGuid);
            GUID isSDGuid = is.getSecurityDomainGuid();
            if(isSDGuid==null){
            	validLinkedPrincipal = false;
            }
    	}
        return validLinkedPrincipal;
     }
    
    public boolean passwordMatches(String algorithm, int saltSize, String oldPassword, Principal p) throws InvalidArgumentException, 
    		DataNotFoundException, InsufficientPrivilegeException
    {

        boolean matches = false;
        // A mismatch counts as a failed login under the domain's lockout policy; the algorithm
        // argument is not used in the comparison.
        if (passwordHandler.compare(oldPassword, p.getPassword(), saltSize))
        {
        	matches = true;
        	
        }
        else
        {
        	RuntimeLockoutPolicy lockoutPolicy =
        	lockoutPolicyAdministration.lookupBySecurityDomain(p.getSecurityDomain());
        	// The lockout expiry is now plus the policy's auto unlock interval; for example, 900
        	// seconds gives 15 minutes from now.
        	trustedRecordLoginFailure(
        			p.getGuid(),
                    lockoutPolicy.isEnableUserLockout(),
                    lockoutPolicy.getMaxFailedAttempts(),
                    lockoutPolicy.getFailedAttemptIntervalSec(),
                    new Date(System.currentTimeMillis() + lockoutPolicy.getAutoUnlockIntervalSec() * 1000L),
                    false
            );        	

        }
        return matches;
    }
    
    
	public void setEventRegister(IMSEventRegister eventRegister)
	{
		// Listens for container start and for changes to the two configuration sections read in
		// onApplicationEvent.
		eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
		eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.admin.max_batch_size");              
		eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.authentication.user.allow_multiples_across");              
	}

	/**
	 * Reloads the configuration values affected by the event: both on container start, and on a
	 * change only those whose section matches.
	 */
	public void onApplicationEvent(IMSEvent event)
	{
		boolean matchMaxBatchSize = false;
		boolean matchAllowMultiples = false;
		
		if (event instanceof IMSContainerRunningEvent)
		{
            matchMaxBatchSize = true;
            matchAllowMultiples = true;
		}
		else if (event instanceof ConfigurationChangeEvent)
		{
			ConfigurationChangeEvent changeEvent = (ConfigurationChangeEvent)event;
            matchMaxBatchSize = changeEvent.matchesSection("ims.admin.max_batch_size");
            matchAllowMultiples = changeEvent.matchesSection("ims.authentication.user.allow_multiples_across");
		}
		
		if (!matchMaxBatchSize && !matchAllowMultiples)
			return;
		
		// Both values are updated under the lock on this object; a null action leaves its value
		// unchanged.
		synchronized(this)
		{
			// The configuration is read with system rights.
			if (matchAllowMultiples && multiplesAcrossISAllowedAction!=null)
		  		multiplesAcrossISAllowed = SecurityContext.doAsSystem(multiplesAcrossISAllowedAction);
			if (matchMaxBatchSize && maxBatchSizeAction!=null)
				maxBatchSize = SecurityContext.doAsSystem(maxBatchSizeAction);
		}
		
	}

	/**
	 * Returns the first local OS identity source, or null when there is none.
	 */
	private IdentitySource getLocalOsIdentitySource(){
        IdentitySource[] allIdentitySources = idsrcAdmin.trustedGetIdentitySources();
        for(IdentitySource identitySource:allIdentitySources){
            if(identitySource.isLocalIS()){
                return identitySource;
            }
        }
        return null;
    }
    
  /*----------- Filter Visitor that rewrites lockout filters ----------*/    
    class FilterSpecial extends AbstractFilterVisitor {
        /**
         * The rebuilt filter, taken from the stack when the constructor finishes.
         */
        private final Filter filter;

        /** A Stack for temporarily holding state */
        private final Stack<Object> stack = new Stack<Object>();
        
        /**
         * The visitor pushes each rebuilt part on the stack, and the last item left is the whole
         * rebuilt filter.
         */
        FilterSpecial(Filter aFilter) {
            aFilter.accept (this);
            filter = (Filter) stack.pop();            
        }

        /**
         * Keeps a rebuilt filter on top of the stack, and replaces a Simple or Empty with the
         * visited filter itself.
         */
        @Override
        public Object visitFilter(Filter f) {
          Object value = stack.pop();
          if(value instanceof Filter) {
            stack.push(value);
          }
          else if(value instanceof Simple || value instanceof Empty){
        	  stack.push(f);  
          }
          return f;
      }
        
        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitAnd(com.rsa.common.search.And)
         */
        @Override
        public Object visitAnd(And and) {
            // The two operands are popped in reverse order, which does not change an And.
            Filter filter1 = (Filter) stack.pop();
            Filter filter2 = (Filter) stack.pop();
            stack.push(Filter.and(filter1, filter2));
            return and;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitOr(com.rsa.common.search.Or)
         */
        @Override
        public Object visitOr(Or or) {
            // Same as And, for an Or.
            Filter filter1 = (Filter) stack.pop();
            Filter filter2 = (Filter) stack.pop();
            stack.push(Filter.or(filter1, filter2));
            return or;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitNot(com.rsa.common.search.Not)
         */
        @Override
        public Object visitNot(Not not) {
            // Wraps the rebuilt operand in a Not.
            stack.push(Filter.not((Filter) stack.pop()));
            return not;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitEmpty(com.rsa.common.search.Empty)
         */
        @Override
        public Object visitEmpty(Empty empty) {
            // An empty filter is kept as it is.
            stack.push(empty);
            return empty;
        }

        /**
         * @see com.rsa.common.search.AbstractFilterVisitor#visitSimple(com.rsa.common.search.Simple)
         */
        public Object visitSimple(Simple simple) {
        	// Only an equality test of LOCKOUT_FLAG against a Boolean is rewritten; other simple
        	// terms are pushed unchanged.
        	if (simple.attr.equalsIgnoreCase("LOCKOUT_FLAG") &&  simple.type instanceof Equal)
        	{
        		if (simple.value instanceof Boolean)
        		{
        			boolean value = ((Boolean)simple.value).booleanValue();
        			Filter lockoutFilter = Filter.equal(simple.attr, value);
        			// Locked means the flag is set and the expiry is in the future or absent, so a
        			// lockout that has expired no longer counts.
        			if (value)
        			{
        				// if true then expires_lockout_date greater than current or null
        		    	lockoutFilter = Filter.and(lockoutFilter, Filter.or(
        		    			Filter.greater("EXPIRE_LOCKOUT_DATE", new Date()), 
        		    			Filter.not(Filter.present("EXPIRE_LOCKOUT_DATE"))
        		    			));
        			}
        			else
        			{
        				// if false then also match lockouts whose expires_lockout_date has passed
        		    	lockoutFilter = Filter.or(lockoutFilter ,Filter.less("EXPIRE_LOCKOUT_DATE", new Date()));
        			}
        			
        			// Unlocked also matches a set flag whose expiry has passed; for example, a row
        			// locked until an hour ago matches LOCKOUT_FLAG = false.
        			stack.push(lockoutFilter);
        		}
        	}
        	else
        		stack.push(simple);
        	
            return simple;
        }        

        public Filter getFilter() {
            return filter;
        }
        
        @Override
        public String toString(){
            // Prints the rebuilt filter, not the original.
            return FilterPrinter.toString(this.filter);
        }
    }

    /**
     * Replicated adds are handled like local ones in this version.
     */
    public GUID add(GUID realmId, GUID domainId, Principal principal, boolean returnRegistered, boolean replicated)
            throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException,
            DataNotFoundException, ObjectInUseException {
        // The fourth argument is passed on as skipAttrCheck of the four-argument add.
        return add(realmId, domainId, principal, returnRegistered);
    }

    /**
     * Deleted principals are removed from the store, so the lookup is the same either way.
     */
    public Principal lookup(GUID userId, boolean includeDeleted)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // Looks the principal up with its identity source resolved from the principal.
        return lookup(userId);
    }

    public Principal lookup(GUID userId, GUID domainId, boolean includeDeleted)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // The first argument goes to the identity source parameter of lookup and the second to the
        // principal GUID parameter.
        return lookup(userId, domainId);
    }

    /**
     * Records the current password in the password history, then sets the new one.
     */
    public void trustedChangePassword(Principal currentPrincipalData, String currentPassword, String newPassword)
            throws DataNotFoundException, ConcurrentUpdateException {
        // The current password is recorded in the history first, and then the password is changed
        // without a policy check.
        registerPasswordHistory(newPassword, currentPassword, currentPrincipalData);
        trustedChangePassword(currentPrincipalData, newPassword);
    }

    public Principal[] search(GUID domainId, Filter filter, int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // domainId goes to the identity source parameter of the five-argument search, which
        // derives the top-level domain from it; the system filter is empty.
        return search(domainId, filter, Filter.empty(), maxSize, attributesNeeded);
    }

    public Principal[] searchUnregistered(GUID domainId, Filter filter, int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // domainId is used as the identity source, as in search above.
        return searchUnregistered(domainId, filter, Filter.empty(), maxSize, attributesNeeded);
    }

    public Principal[] search(GUID domainId, boolean searchSubDomains, GUID groupId, Filter filter,
            int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // groupId goes to the identity source parameter of the public search, with an empty system
        // filter.
        return search(domainId, searchSubDomains, groupId, filter, Filter.empty(), maxSize, attributesNeeded);
    }

    public Principal[] searchUnregistered(GUID domainId, boolean searchSubDomains, GUID groupId, Filter filter,
            int maxSize, String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        // groupId is used as the identity source, as in search above.
        return searchUnregistered(domainId, searchSubDomains, groupId, filter, Filter.empty(), maxSize, attributesNeeded);
    }

    public Principal[] searchPaged(String searchContextId, final GUID domainId, final Filter filter, int pageSize,
            final String[] attributesNeeded) throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // nextPage is given the page size and a query that asks search for every match, with
        // SEARCH_ALL as its limit.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return search(domainId, filter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchPaged(String searchContextId, final GUID domainId, final boolean flattenGroups,
            final GUID identityId, final Filter filter, int pageSize, final String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException {
        // The query searches with flattenGroups as the subdomain flag and identityId as the
        // identity source.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return search(domainId, flattenGroups, identityId, filter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchRegisteredPaged(String searchContextId, final GUID domainId, final Filter filter,
            final Filter secondaryFilter, int pageSize, final String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException {
        // The registered search with the given secondary filter, asking for every match.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchRegistered(domainId, filter, secondaryFilter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchRegisteredPaged(String searchContextId, final GUID domainId, final boolean searchSubDomains,
            final GUID groupId, final Filter filter, final Filter secondaryFilter, int pageSize,
            final String[] attributesNeeded) throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // groupId is the identity source of this registered search.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchRegistered(domainId, searchSubDomains, groupId, filter, secondaryFilter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchRegisteredPagedForReport(SearchContext newSearch, final GUID domainId,
            final boolean flattenGroups, final GUID identityId, final Filter filter, final Filter secondaryFilter,
            int pageSize, final String[] attributesNeeded) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // Same query as searchRegisteredPaged, but the page state is kept in the given
        // SearchContext instead of one named by id.
        return pagedSearches.nextPage(newSearch, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchRegistered(domainId, flattenGroups, identityId, filter, secondaryFilter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchUnregisteredPaged(String searchContextId, final GUID domainId, final Filter filter,
            int pageSize, final String[] attributesNeeded) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // The unregistered search, asking for every match.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchUnregistered(domainId, filter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchUnregisteredPaged(String searchContextId, final GUID domainId,
            final boolean searchSubDomains, final GUID groupId, final Filter filter, int pageSize,
            final String[] attributesNeeded) throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // groupId is the identity source of this unregistered search.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchUnregistered(domainId, searchSubDomains, groupId, filter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public Principal[] searchUnregisteredPagedForReport(SearchContext newSearch, final GUID domainId,
            final boolean searchSubDomains, final GUID groupId, final Filter filter, int pageSize,
            final String[] attributesNeeded) throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, InvalidSessionException, IterativeSearchException {
        // Same query as searchUnregisteredPaged, with the state in the given SearchContext.
        return pagedSearches.nextPage(newSearch, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                return searchUnregistered(domainId, searchSubDomains, groupId, filter, SEARCH_ALL, attributesNeeded);
            }
        });
    }

    /**
     * Pages through the registered principals of the identity source that are members of the
     * group.
     */
    public Principal[] searchMemberPrincipalsPaged(String searchContextId, final GUID domainId,
            final boolean flattenGroups, final GUID identityId, final GUID groupId, final Filter filter,
            final Filter secondaryFilter, int pageSize, final String[] attributesNeeded)
            throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
            InvalidSessionException, IterativeSearchException {
        // The query lists the group's members and searches the registered ones among them.
        return pagedSearches.nextPage(searchContextId, pageSize, new Principal[0], new PagedSearches.Query<Principal>() {
            public Principal[] run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
                // the registered members of the group, by their IMS guid
                List<GUID> members = new ArrayList<GUID>();
                for (Principal member : groupAdministration.getPrincipals(identityId, groupId)) {
                    // Only members with a GUID other than a DN are kept, as they are looked up by
                    // internal GUID; a group without such members gives an empty page.
                    if (member.getGuid() != null && !(member.getGuid() instanceof DNGUID)) {
                        members.add(member.getGuid());
                    }
                }
                if (members.isEmpty()) {
                    return new Principal[0];
                }
                return searchRegistered(domainId, flattenGroups, identityId, filter, secondaryFilter, members.toArray(new GUID[members.size()]), SEARCH_ALL, attributesNeeded);
            }
        });
    }

    public void endPagedSearch(String searchContextId)
            throws InsufficientPrivilegeException, InvalidArgumentException, InvalidSessionException {
        // Ends the paged search held under this id.
        pagedSearches.end(searchContextId);
    }
}
