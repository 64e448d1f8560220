/*
 * Manages principal records: it builds static lookup tables from attribute names to Principal
 * setter methods, core-attribute indexes and several named attribute sets, and takes its
 * collaborators (DAOs, caches, validators, publisher, authorization) through setters. Two
 * settings, whether multiple principals are allowed across identity sources and the maximum batch
 * size, are built by a ConfigurationBuilder created when the configuration service is injected.
 * They are read under the system subject, and any failure is audit-logged and replaced by a
 * default. The three-argument add forwards to its four-argument overload.
 */
package com.rsa.ims.admin.impl;
import com.rsa.command.SessionSubjectResolver;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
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
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.security.SecurityContext;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the PrincipalAdministration interface
 * 
 */
public class PrincipalAdministrationImpl implements PrincipalAdministration {

	protected static TraceLog traceLog = TraceLog.getTraceLogger(PrincipalAdministrationImpl.class);

	/**
	 * Fallback batch size, used when the configuration cannot be read or the stored value fails
	 * the greater-than-5 check in the builder.
	 */
	private static final int DEFAULT_MAX_BATCH_SIZE = 50;
	
	/**
	 * Attribute names listed as read-only, filled once in the static block below.
	 */
	private static final Set<String> READ_ONLY_SET;
	/**
	 * Attribute name to the reflective Principal setter for that attribute.
	 */
	private static final Map<String, Method> DATA_ATTRS_MAP;
	/**
	 * Core attribute name to a fixed index from 0 to 6.
	 */
	private static final Map<String, Integer> CORE_ATTRS_MAP;
	/**
	 * Attribute names accepted for batch update, a subset of the DATA_ATTRS_MAP keys.
	 */
	private static final Set<String> ALLOWED_BATCH_UPDATE_SET;
	/**
	 * Every name in PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES plus "ID".
	 */
	private static final Set<String> SYSTEM_ATTR_SET;
	
	private static final String EQUAL = "=";
	private static final String COMMA = ",";
	
	private static final String SEARCH_CONTEXT = "principalSearchContext";
	
	static {
		Class<?> cls = Principal.class;
		// Single-element parameter-type arrays for getMethod lookups. boolean.class is the
		// primitive type, so the flag setters must take boolean rather than Boolean, while
		// SECURITY_QUES_REQUIRED_AUTHN needs a setter taking the Integer wrapper.
		Class<?>[] stringType = new Class[] { String.class };
		Class<?>[] dateType = new Class[] { Date.class };
		Class<?>[] booleanType = new Class[] { boolean.class };
		Class<?>[] guidType = new Class[] { GUID.class };
		Class<?>[] bitSetType = new Class[] { AuthenticatorBitSet.class };
		Class<?>[] mapType = new Class[] { Map.class };
		Class<?>[] integerType = new Class[] { Integer.class };
		DATA_ATTRS_MAP = new HashMap<String, Method>();
		CORE_ATTRS_MAP = new HashMap<String, Integer>();
		READ_ONLY_SET = new HashSet<String>();
		ALLOWED_BATCH_UPDATE_SET = new HashSet<String>();
		SYSTEM_ATTR_SET = new HashSet<String>();
		// maps attribute names to the Principal setters that apply them
		try {
			DATA_ATTRS_MAP.put("OWNER_ID", cls.getMethod("setSecurityDomain", guidType));
			DATA_ATTRS_MAP.put("START_DATE", cls.getMethod("setStartDate", dateType));
			DATA_ATTRS_MAP.put("EXPIRATION_DATE", cls.getMethod("setExpirationDate", dateType));
			DATA_ATTRS_MAP.put("REGISTRATION_FLAG", cls.getMethod("setRegistrationFlag", booleanType));
			DATA_ATTRS_MAP.put("LOGINUID", cls.getMethod("setUserID", stringType));
			DATA_ATTRS_MAP.put("ENABLE_FLAG", cls.getMethod("setEnabled", booleanType));
			DATA_ATTRS_MAP.put("IMPERSONATABLE_FLAG", cls.getMethod("setImpersonatableFlag", booleanType));
			DATA_ATTRS_MAP.put("IMPERSONATOR_FLAG", cls.getMethod("setImpersonatorFlag", booleanType));
			DATA_ATTRS_MAP.put("CHANGE_PASSWORD_FLAG", cls.getMethod("setChangePasswordFlag", booleanType));
			DATA_ATTRS_MAP.put("LOCKOUT_FLAG", cls.getMethod("setLockoutFlag", booleanType));
			DATA_ATTRS_MAP.put("EMERGENCY_LOCKOUT_FLAG", cls.getMethod("setEmergencyLockoutFlag", booleanType));
			DATA_ATTRS_MAP.put("DESCRIPTION", cls.getMethod("setDescription", stringType));
			DATA_ATTRS_MAP.put("AUTHENTICATOR_BIT_FLAGS", cls.getMethod("setAuthenticators", bitSetType));
			// Both AUTHENTICATOR_BIT_FLAGS and PROXIED_AUTHENTICATORS resolve to the same
			// setAuthenticators method, so either name writes the same Principal property.
			DATA_ATTRS_MAP.put("PROXIED_AUTHENTICATORS", cls.getMethod("setAuthenticators", bitSetType));
			DATA_ATTRS_MAP.put("SECURITY_QUES_ANSWERS", cls.getMethod("setSecurityQuestionsAnswers", mapType));
			DATA_ATTRS_MAP.put("SECURITY_QUES_REQUIRED_AUTHN", cls.getMethod("setSecurityQuestionsRequiredAuthn", integerType));
			DATA_ATTRS_MAP.put("SECURITY_QUES_LANGUAGE", cls.getMethod("setSecurityQuestionsLocaleLanguage", stringType));
			DATA_ATTRS_MAP.put("SECURITY_QUES_COUNTRY", cls.getMethod("setSecurityQuestionsLocaleCountry", stringType));
			DATA_ATTRS_MAP.put("SECURITY_QUES_VARIANT", cls.getMethod("setSecurityQuestionsLocaleVariant", stringType));
		} catch (NoSuchMethodException e) {
			// A missing public setter with the exact parameter type turns into an Error, so class
			// initialization fails and the class cannot be used at all.
			throw new Error("Static initializer of PrincipalAdministraionImpl.", e);
		}
		
		// LOGINUID is both a core attribute here (index 5) and a DATA_ATTRS_MAP key mapped to
		// setUserID.
		CORE_ATTRS_MAP.put("CERT_DN", new Integer(0));
		CORE_ATTRS_MAP.put("EMAIL", new Integer(1));
		CORE_ATTRS_MAP.put("FIRST_NAME", new Integer(2));
		CORE_ATTRS_MAP.put("MIDDLE_NAME", new Integer(3));
		CORE_ATTRS_MAP.put("LAST_NAME", new Integer(4));
		CORE_ATTRS_MAP.put("LOGINUID", new Integer(5));
		CORE_ATTRS_MAP.put("PASSWORD", new Integer(6));
		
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
		
		ALLOWED_BATCH_UPDATE_SET.add("DESCRIPTION");
		ALLOWED_BATCH_UPDATE_SET.add("ENABLE_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("EXPIRATION_DATE");
		ALLOWED_BATCH_UPDATE_SET.add("IMPERSONATABLE_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("IMPERSONATOR_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("LOCKOUT_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("EMERGENCY_LOCKOUT_FLAG");
		ALLOWED_BATCH_UPDATE_SET.add("START_DATE");
		
		String[] attrs = PrincipalDataAccessDTO.SYSTEM_ATTRIBUTES;
		// Copying into a HashSet collapses any duplicate names; adding "ID" afterwards has no
		// effect if the array already holds it.
		for (int i = 0; i < attrs.length; i++) {
			SYSTEM_ATTR_SET.add(attrs[i]);
		}
		SYSTEM_ATTR_SET.add("ID");
	}
	
	/**
	 * Returns false to reject a value read from configuration, which makes getConfigValue
	 * substitute the default.
	 */
	private interface ConfigValidator<T> {
		boolean validateValue(T candidate);
	}

	private SecurityDomainAdministration securityDomainAdmin;
	private Authorization authz;
	private com.rsa.ims.admin.CoreValidator validator;
	private com.rsa.ims.admin.AttributeDefinitionAdministration attributeDefAdmin;
	private Publisher publisher;
	/**
	 * LDAP-side and SQL-side principal DAOs, each injected through its own setter.
	 */
	private com.rsa.ims.admin.dal.PrincipalAccess principalLDAPDAO;
	private com.rsa.ims.admin.dal.SystemISPrincipalAccess principalSQLDAO;

	private com.rsa.ims.admin.dal.PrincipalAccessDtoFactory dtoFactory;

	private GroupAdministration groupAdministration;
	private SessionSubjectResolver sessionSubjectResolver;
	private IdentitySourceAdministration idsrcAdmin;
	private AuthenticatorAdministration authnAdmin;
	private IMSCacheManager adminCache;
	private IMSCacheManager runtimeCache;
	private IMSCacheManager daCache;
	private KeyManager keyManager;
	private PasswordHandler passwordHandler;
	
	public void setPasswordHandler(PasswordHandler passwordHandler) {
		this.passwordHandler = passwordHandler;
	}

	private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);
	private SecurityQuestionsHelper securityQuestionsHelper = null;
	private PasswordValidator policyEvaluator = null;
	private PasswordRegistryHelper ldapPasswordRegistryHelper = null;
	private PasswordRegistryHelper rsaPasswordRegistryHelper = null;

	private ConfigurationService configurationService;
	private ConfigurationBuilder configBuilder = null;
	/**
	 * Snapshot of the two settings produced by the builder's buildConfiguration and returned by
	 * retrieveConfig.
	 */
	private static class Configuration {
		private boolean allowMultiplesAcross;
		private int maxBatchSize;
		

	}

	/**
	 * Reads one key from the configuration of the given instance and returns the stored value, or
	 * defaluValue when the read throws or the validator rejects the value. Each failure is
	 * audit-logged with the key name.
	 */
	private <T> T getConfigValue(GUID instanceID, final String configKey, T defaluValue, ConfigValidator<T> validator){
		T val = defaluValue;
		try {
			// The cast is unchecked at runtime because of erasure, so the value's real type is
			// only tested where the caller assigns or unboxes it.
			@SuppressWarnings("unchecked")
			T value = (T) configurationService.getConfiguration(instanceID.getId(), configKey).get(configKey);
							
			// With a null validator every read value is accepted as is, including null.
			if ((validator != null) && !validator.validateValue(value)){
				val = defaluValue;
				auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, ReasonKey.CONFIG_VALUE_INVALID, configKey);
			} else {
				val = value;
			}
		} catch (Exception e) {
			val = defaluValue;
			auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, configKey);
		} 
		return val;
	}
	
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
		// The builder is only created here, so retrieveConfig has no builder to use until this
		// setter has run.
		configBuilder = new ConfigurationBuilder() {
			// The home instance ID is captured once, when the builder is constructed, and reused
			// for every cache key.
			private final String instanceID = HomeInstanceID.get().getId();
			@Override
			public String getCacheKey() {
				return instanceID+ ".ims.authentication.user.core_management_builder";
			}

			@Override
			public Object buildConfiguration(ConfigurationService cs)
					throws Exception {
				// allowMultiplesAcross is read from the deployment-wide ID, while maxBatchSize is
				// read from the home instance ID.
				Configuration configuration = new Configuration();
				//check multiple accounts across all identity sources configuration setting
				configuration.allowMultiplesAcross = getConfigValue(IMSGUID.DEPLOYMENT_ID, "ims.authentication.user.allow_multiples_across", 
											Boolean.FALSE, null);
				// check max batch size setting
				configuration.maxBatchSize = getConfigValue(HomeInstanceID.get(), "ims.admin.max_batch_size", DEFAULT_MAX_BATCH_SIZE,
						new ConfigValidator<Integer>() {
							@Override
							public boolean validateValue(Integer candidate) {
								// Only values of 6 or more pass. A stored 5 gives the default 50
								// and logs CONFIG_VALUE_INVALID, while a stored 6 gives 6.
								return (candidate > 5);
							}
						});
				return configuration;
			}				
		};
	}
	
	/**
	 * Returns the built Configuration, or null when the service is unset or the lookup throws.
	 * Callers map null to their own defaults.
	 */
	private Configuration retrieveConfig(){
		Configuration configuration = null;
		if (configurationService != null){
			// The lookup runs as the system subject through SecurityContext.doAs rather than as
			// the calling subject.
			configuration = (Configuration)SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Configuration>() {

				@Override
				public Configuration run() {
					Configuration config = null;

					try {
						// Hands the builder to the service, which is keyed by getCacheKey and
						// calls buildConfiguration to produce the object cast here.
						config = ((Configuration)configurationService.
								getConfiguration(configBuilder));						
					} catch (DataNotFoundException e) {
						auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, ReasonKey.CONFIG_VALUE_NOT_DEFINED,
								e, configBuilder.toString());
					} catch (Exception e) {
						auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
								e, configBuilder.toString());
					}
					return config;
				}
			});			
		} else {
			// Reached when setConfigurationService was never called; configuration stays null.
			auditLog.logSystemEvent(SystemActionKey.CONF_READ, Result.FAIL, 
					ReasonKey.CONFIGURATION_SERVICE_NULL,
							"Config Service not available!!!");
		}
				 
		return configuration;
	}

	public boolean isMultiplePrincipalAccrossSourcesAllowed(){
		Configuration conf = retrieveConfig();
		// A null configuration means multiple principals across identity sources are not allowed.
		return (conf!= null ? conf.allowMultiplesAcross : false);
	}
	
	public int getMaxBatchSize() {
		Configuration conf = retrieveConfig();
		// With no configuration the fixed default of 50 is returned, so callers always get a
		// positive size.
		return (conf != null ? conf.maxBatchSize : DEFAULT_MAX_BATCH_SIZE );
	}

	public void setPublisher(Publisher publisher) {
		this.publisher = publisher;
	}

	public void setAuthorization(Authorization authz) {
		this.authz = authz;
	}

	/**
	 * Registers the validator with this class
	 * 
	 * @param validator
	 */
	public void setValidator(CoreValidator validator) {
		this.validator = validator;
	}

	/**
	 * Registers the AttributeDefinitionAdministration with this class
	 * 
	 * @param attributeDefAdmin
	 */
	public void setAttributeDefinitionAdministration(AttributeDefinitionAdministration attributeDefAdmin) {
		this.attributeDefAdmin = attributeDefAdmin;
	}
	
	/**
	 * @param idsrcAdmin
	 *            The identity source administration to set.
	 */
	public void setIdentitySourceAdministration(IdentitySourceAdministration idsrcAdmin) {
		this.idsrcAdmin = idsrcAdmin;
	}

	/**
	 * @param securityDomainAdmin
	 *            The security domain administration to set.
	 */
	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdmin) {
		this.securityDomainAdmin = securityDomainAdmin;
	}

	/**
	 * Registers the LDAP DAO interface for use by this class
	 * 
	 * @param principalLDAPDAO
	 */
	public void setPrincipalAccessLDAP(PrincipalAccess principalLDAPDAO) {
		this.principalLDAPDAO = principalLDAPDAO;
	}

	/**
	 * Registers the DB DAO interface for use by this class
	 * 
	 * @param principalSQLDAO
	 */
	public void setPrincipalAccessSQL(SystemISPrincipalAccess principalSQLDAO) {
		this.principalSQLDAO = principalSQLDAO;
	}

	/**
	 * @return the current dtoFactory
	 */
	public PrincipalAccessDtoFactory getDtoFactory() {
		return this.dtoFactory;
	}

	/**
	 * Sets the DTOFactory for principal data access transfer of data.
	 * 
	 * @param dtoFactory
	 */
	public void setDtoFactory(PrincipalAccessDtoFactory dtoFactory) {
		this.dtoFactory = dtoFactory;
	}

	public void setKeyManager(KeyManager keyManager) {
		this.keyManager = keyManager;
	}
	
	public void setGroupAdministration(GroupAdministration groupAdministration){
		this.groupAdministration = groupAdministration;
	}

	/**
	 * Adds a principal; delegates to the four-argument add with the flag set
	 * to false.
	 * 
	 */
	@Override
	public GUID add(final GUID idSrcGUID, final GUID secDomGUID, final Principal principal) 
			throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException  {
		// Passing false selects the four-argument add's behaviour for that flag; the other
		// arguments are forwarded unchanged.
		return add(idSrcGUID, secDomGUID, principal, false);
	}

}
