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

/**
 * Administers principals across the LDAP, SQL, NIS and local identity source DAOs, and also
 * registers as a configuration change listener and a start/stop listener.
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
	 * Used both as the initial maxBatchSize and as the fallback passed to the configuration
	 * action.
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

	private GroupAdministration groupAdministration;
	
	//Risk-Based Authentication::
    private UserBehaviorListener userBehaviorListener;
    
    // License Layer to access License info
    private RBALicenseChecker rbaLicenseChecker;
    
    private DeviceBindingAdministration dbAdmin;
    //Risk-Based Authentication::
	
	// Identity source administration
	private IdentitySourceAdministration idsrcAdmin;

	private AuthenticatorAdministration authnAdmin;
	
	private LockoutPolicyAdministration lockoutPolicyAdministration;
		
	// the administration cache
	private IMSCacheManager adminCache;
	
	// The runtime cache
	private IMSCacheManager runtimeCache;
	
	private IMSCacheManager daCache;

	private PasswordHandler passwordHandler;

	private SecurityQuestionsHelper securityQuestionsHelper = null;
	
	private SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration = null;

	
	//  The PasswordPolicyEvaluator
    private PasswordValidator policyEvaluator = null;
    
    private PasswordRegistryHelper passwordRegistryHelper = null;
    
    //  Whether the deployment allows multiple loginuids for a principal across identity sources,
    //  which defaults to false
    private boolean multiplesAcrossISAllowed = false;
    
    /**
     * Starts at 50. A configured value must be greater than 5 to pass the validator built in
     * setConfigurationService.
     */
    private int maxBatchSize = DEFAULT_MAX_BATCH_SIZE;
	
    /**
     * Built in setConfigurationService and null until that setter is called.
     */
    private ConfigurationAccessAction<Boolean> multiplesAcrossISAllowedAction;
    
    /**
     * Built in setConfigurationService with a validator that requires values above 5. It is null
     * until that setter is called.
     */
    private ConfigurationAccessAction<Integer> maxBatchSizeAction; 

    
    private boolean trackUserLastLoginDate;
    
    static {
		Class<Principal> c = Principal.class;
		Class<?>[] string = {String.class};
		Class<?>[] date = {Date.class};
		Class<?>[] bool = {boolean.class};
		Class<?>[] guid = {GUID.class};
		Class<?>[] authBitSet = {AuthenticatorBitSet.class};
		Class<?>[] map = {Map.class};
		Class<?>[] integer = {Integer.class};
		// Each lookup must match a public setter on Principal with exactly the listed parameter
		// type. A mismatch throws NoSuchMethodException, which is rethrown as an Error, so the
		// class fails to load instead of running with a partial map.
		try {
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
			// AUTHENTICATOR_BIT_FLAGS and PROXIED_AUTHENTICATORS resolve to the same
			// setAuthenticators method, so both attribute names write through one setter.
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
			// This setter is looked up with the primitive int rather than Integer. A value passed
			// through Method.invoke must unbox to int, and passing null for it raises
			// IllegalArgumentException.
			DATA_ATTRS_MAP.put("LAST_USED_SECONDARY_AUTH", c.getMethod("setLastUsedSecondaryAuth", int.class));
			DATA_ATTRS_MAP.put("ENABLED_FOR_RBA", c.getMethod("setEnabledForRBA", bool));
		} catch (NoSuchMethodException e) {
			throw new Error("Static initializer of PrincipalAdministraionImpl.", e);
		}
		// Each core attribute name gets a distinct index from 0 to 7. LOGINUID appears both here
		// and in DATA_ATTRS_MAP.
		CORE_ATTRS_MAP.put("CERT_DN", new Integer(0));
		CORE_ATTRS_MAP.put("EMAIL", new Integer(1));
		CORE_ATTRS_MAP.put("FIRST_NAME", new Integer(2));
		CORE_ATTRS_MAP.put("MIDDLE_NAME", new Integer(3));
		CORE_ATTRS_MAP.put("LAST_NAME", new Integer(4));
		CORE_ATTRS_MAP.put("LOGINUID", new Integer(5));
		CORE_ATTRS_MAP.put("PASSWORD", new Integer(6));
		CORE_ATTRS_MAP.put("PRINCIPAL_IS_DESCRIPTION", new Integer(7));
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
		// FIRST_RBA_AUTHENTICATION_DATE, LAST_USED_SECONDARY_AUTH, SECURITY_QUES_RESET and the two
		// SECURITY_QUES_REQUIRED names also have setters in DATA_ATTRS_MAP. The two collections
		// are maintained separately.
		READ_ONLY_SET.add("FIRST_RBA_AUTHENTICATION_DATE");
		READ_ONLY_SET.add("LAST_USED_SECONDARY_AUTH");
		READ_ONLY_SET.add("SECURITY_QUES_REQUIRED_AUTHN");
		READ_ONLY_SET.add("SECURITY_QUES_REQUIRED_REG");
		READ_ONLY_SET.add("SECURITY_QUES_RESET");
		ALLOWED_BATCH_UPDATE_SET.add("NOTES");
		ALLOWED_BATCH_UPDATE_SET.add("ENABLE_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("EXPIRATION_DATE");
		ALLOWED_BATCH_UPDATE_SET.add("IMPERSONATABLE_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("IMPERSONATOR_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("LOCKOUT_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("EMERGENCY_LOCKOUT_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("START_DATE");
		ALLOWED_BATCH_UPDATE_SET.add("ENABLED_FOR_RBA");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_ANSWERS");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_LANGUAGE");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_COUNTRY");
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_VARIANT");
		// SECURITY_QUES_RESET is also listed in READ_ONLY_SET.
		ALL_SECURITY_QUESTIONS_ATTRS.add("SECURITY_QUES_RESET");
		// Copies the DTO's system attribute names and then adds ID. Because this is a set, a
		// duplicate ID in the array is absorbed.
		String[] sysAttrs = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES;
		for (String element : sysAttrs) {
			SYSTEM_ATTR_SET.add(element);
		}
		SYSTEM_ATTR_SET.add("ID");
		// Assigned last in the block. If any setter lookup above fails, the Error is thrown first
		// and the class never initializes.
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
		// The multiples-across flag is keyed to the deployment ID, defaults to false and has no
		// validator. The batch size below is keyed to the home instance instead.
		multiplesAcrossISAllowedAction = new ConfigurationAccessAction<Boolean>(configurationService,
				IMSGUID.DEPLOYMENT_ID.getId(), IMS_AUTHENTICATION_USER_ALLOW_MULTIPLES, Boolean.FALSE, null);

		// Accepts only values above 5, so 5 or less is rejected. The comparison unboxes the
		// argument, so a null Integer would throw NullPointerException here.
		ConfigValidator<Integer> validator = new ConfigValidator<Integer>() {
			public boolean validateValue(Integer integer) {
				return integer > 5;
			}
		};
		// The default of 50 passes the validator's check of more than 5.
		maxBatchSizeAction = new ConfigurationAccessAction<Integer>(configurationService,
				HomeInstanceID.get().getId(), IMS_ADMIN_MAX_BATCH_SIZE, DEFAULT_MAX_BATCH_SIZE, validator);

	}

	/**
	 * Returns the cached field, which starts as false. This method does not read the configuration
	 * action.
	 */
	public boolean isMultiplePrincipalAcrossSourcesAllowed() {
		return multiplesAcrossISAllowed;
	}

	/**
	 * Returns the cached field, which starts at DEFAULT_MAX_BATCH_SIZE (50). No configuration read
	 * happens here.
	 */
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
		// Delegates to the four-argument overload with false as the last argument.
		return add(securityDomain, identitySource, principal, false);
	}
	
}
