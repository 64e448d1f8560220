/*
 * Validates, stores and serves the on-demand tokencode delivery settings for SMS and SMTP, and
 * keeps the risk engine's phone-change and email-change events pointed at the configured
 * destination attributes. Writes go through update, which checks the realm, the caller's role and
 * the license, reads the currently stored section, validates the incoming settings against it,
 * merges them in, saves, audits and then publishes a change event. Reads go through one shared
 * privileged action that builds the global configuration as the system subject, which lookup then
 * narrows to a single realm. After the application starts, each top-level realm's destination
 * attributes are resolved to names and pushed into the shared risk-engine mapping table.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl.config;

import com.rsa.authmgr.common.MessageKey;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.common.AdminRoleHelper;
import com.rsa.authmgr.internal.admin.smsmgt.IdentityAttributeHandler;
import com.rsa.authmgr.internal.admin.smsmgt.PhoneNumberHandler;
import com.rsa.authmgr.internal.admin.smsmgt.SMSConstants;
import com.rsa.authmgr.internal.admin.smsmgt.config.HTTPPluginConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationChangeEvent;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.smsplugin.SMSPluginManager;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.components.spring.IMSApplicationLifeCycleListener;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.license.RbaOdaLicenseChecker;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.rba.RiskEngineEventToAttributeMap;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.smtp.SMTPService;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.io.SAXReader;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * Spring-wired bean whose collaborators all arrive through setters, so every one must be injected
 * before a public method or the startup event runs; none of the shown methods checks them for
 * null.
 */
public class SMSConfigurationManagerImpl implements SMSConfigurationManager,ApplicationEventPublisherAware,
                                                                IMSApplicationLifeCycleListener
{
    
    /**
     * Shared by all instances; records admin events for configuration updates and a system event
     * when the license check fails.
     */
    private static AuditLog auditSysLogger = AuditLogFactory.getLog(SMSConfigurationManagerImpl.class);
    
    /**
     * Message reused by update, lookup and lookupDestinationAttributeOptions whenever
     * isValidRealmGuid rejects the GUID.
     */
    static String INVALID_REALM_GUID_MSG = "Must provide a valid realm GUID for SMS configuration lookup.";
    
    /**
     * Used two ways: a raw key/value section read and written by instance id, and a typed read
     * through configBuilder in doLookup.
     */
    private ConfigurationService configSvc;
    
    /**
     * Passed to the configuration service in doLookup; whatever it builds is cast to
     * GlobalSMSConfiguration, so it must produce that type.
     */
    private ConfigurationBuilder configBuilder;
    
    /**
     * Source of the top-level realm list at startup and of the realm lookups in isValidRealmGuid.
     */
    private SecurityDomainAdministration sdAdmin;
    
    private Authorization authzSvc;
    
    /**
     * Its list of plug-in names is the only set of values validatePluginName accepts.
     */
    private SMSPluginManager pluginMgr;
    
    private ApplicationEventPublisher applicationEventPublisher;
    
    /**
     * Rewrites the default country code during SMS validation; its result replaces the value on
     * the incoming config before it is stored.
     */
    private PhoneNumberHandler numberHandler;
    
    private RbaOdaLicenseChecker licenseChecker;
    
    private AttributeDefinitionAdministration imsAttrDefinitionAdm;
    
    private AdminRoleHelper adminRoleHelper;
    
    /**
     * Together with smtpService, decides whether SMTP delivery may be enabled: each registered
     * instance must report SMTP as configured.
     */
    private RegistrationService regService;
    
    private SMTPService smtpService;
    
    /**
     * Resolves stored destination attribute GUIDs to attribute definitions, both at startup and in
     * lookup.
     */
    private IdentityAttributeHandler attrHandler;
    
    /**
     * Shared table mapping each realm's phone-change and email-change events to an attribute name;
     * written at startup and after every successful update.
     */
    private RiskEngineEventToAttributeMap riskEngineEventToAttributeMap;
    
    
    /**
     * One action instance is reused by startup and by lookup; both run it through SecurityContext
     * with the system subject, so the read happens as system rather than as the calling admin.
     */
    PrivilegedAction<GlobalSMSConfiguration> privilegedLookupGlobalSMSConfigAction = 
        new PrivilegedAction<GlobalSMSConfiguration>()
        {
            // Delegates to doLookup, which turns its checked exceptions into SystemException so
            // they fit the PrivilegedAction signature.
            public GlobalSMSConfiguration run()
            {
                return doLookup();
            }
        };        
    
    /**
     * Upon ApplicationInitializedEvent, this bean will bootstrap the risk engine
     * event mapping table by enumerating all the top-level realms, calling methods
     * on the configuration of each realm to make sure that the attribute GUIDS
     * referenced by the SMTP and SMS configs (if any) are in the attr definition
     * cache and cached in the mapping table.
     * 
     */
    public void setEventRegister
    (
            IMSEventRegister eventRegister
    )
    {
        eventRegister.registerForEvent(this, IMSApplicationInitializedEvent.class, null);
    }

    
    /**
     * Receives the events registered in setEventRegister; only the initialized event triggers work
     * and any other event is ignored.
     */
    public void onApplicationEvent
    (
        IMSEvent event
    )
    {
        if (event instanceof IMSApplicationInitializedEvent) {
            bootstrapRBAEventNotificationsForAllRealms();
        }
    }

    /**
     * Runs on application start. The global configuration is read inside the loop, once per realm,
     * each time as system, so N top-level realms cause N reads. With no top-level realms nothing
     * is written to the mapping table.
     */
    private void bootstrapRBAEventNotificationsForAllRealms()
    {
        SecurityDomain[] realms = sdAdmin.searchTopLevel(Filter.empty(), 0);
        for (SecurityDomain currentRealm : realms) {
            GlobalSMSConfiguration globalSMSConfig = 
                    SecurityContext.doAsSystem(privilegedLookupGlobalSMSConfigAction);
            bootstrapRBAEventNotifications(currentRealm.getKey(), globalSMSConfig);
        }
    }

    /**
     * Package-visible so it can be driven for one realm with a given configuration. Maps the SMS
     * destination to the phone-change event and the SMTP destination to the email-change event;
     * both events are updated even when a GUID is null.
     */
    void bootstrapRBAEventNotifications
    (
            GUID realmGuid, 
            GlobalSMSConfiguration globalSMSConfig)
    {
        GUID smsAttributeGuid = globalSMSConfig.getSMSDestinationAttribute(realmGuid);
        GUID smtpAttributeGuid = globalSMSConfig.getSMTPDestinationAttribute(realmGuid);
        
        updateRiskEngineEventWithAttribute(realmGuid, smsAttributeGuid, UserBehaviorEvent.CHANGE_PHONE);
        updateRiskEngineEventWithAttribute(realmGuid, smtpAttributeGuid, UserBehaviorEvent.CHANGE_EMAIL);
    }

    /**
     * Turns a GUID into an attribute name before touching the map. The name stays null when the
     * GUID is null or the handler returns no definition, and that null is passed on as is, so the
     * map is always updated for the event. Serves the SMTP attribute as well as the SMS one
     * despite the parameter name.
     */
    private void updateRiskEngineEventWithAttribute
    (
            GUID realmGuid, 
            GUID smsAttributeGuid,
            UserBehaviorEvent userBehaviorEvent
    )
    {
        String smsAttributeName = null;
        if (smsAttributeGuid != null) {
            AttributeDefinition attribute = attrHandler.locateIdentityAttribute(smsAttributeGuid);
            if (attribute != null) {
                smsAttributeName = attribute.getName();
            }
        }
        riskEngineEventToAttributeMap.updateRiskEngineEvent(smsAttributeName, realmGuid, userBehaviorEvent);
    }
    
    /**
     * @see com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager#update(com.rsa.common.GUID, SMSConfiguration)
     */
    public void update
    (
            GUID realmGuid,
            SMSConfiguration config
    ) throws InvalidArgumentException, InsufficientPrivilegeException
    {
        // Checks run in a fixed order: realm validity (not audited), privilege (audited as a
        // failure), then license (logged as a failed system event). The stored section is read
        // only after all three pass.
        if (!isValidRealmGuid(realmGuid)) {
            throw new InvalidArgumentException(INVALID_REALM_GUID_MSG,
                    "AM_INVALID_REALM_GUID");
        }
        if ( ! authzSvc.isSystemOrSuperAdmin()) {
            auditUpdate(realmGuid, AMReasonKey.INSUFFICIENT_PRIVILEGE);
            throw new InsufficientPrivilegeException(
                    "Must be system or super-admin to manage SMS Configuration",
                    "INSUFFICIENT_PRIVILEGE");
        }

        // The license failure leaves update as the unchecked LicenseException, since
        // checkSmsLicensed declares no checked exceptions.
        checkSmsLicensed();
        // The section is read before validation because validateHttpPluginConfiguration needs the
        // HTTP plug-in password that is already saved; after the merge below the map would no
        // longer show the saved value.
        Map<String, Object> smsConfigSection = lookupSmsConfigValues();
        // Validation may change config: the default country code is replaced with its sanitized
        // form, and that changed value is what gets merged below. Any failure throws before
        // anything is saved or audited as a success.
        validateSmsConfigValues(realmGuid, config, smsConfigSection);
        
        // Merges this realm's settings into the section map read above; the whole map is then
        // written back by the save.
        SMSConfigurationMapper.toConfigMap(smsConfigSection, config, realmGuid);
        saveSmsConfigValues(smsConfigSection);
        // Success is audited only after the save returns; a failing save throws first and leaves
        // no success record.
        auditUpdate(realmGuid, null);
        // Published after the save and audit; if publishing throws, the risk-engine table below is
        // not updated even though the save has already happened.
        applicationEventPublisher.publishEvent(new SMSConfigurationChangeEvent(this));
        changeRiskEngineAttributeNotifiers(config, realmGuid);
    }

    
    /**
     * Writes the whole section under the SMS configuration instance id. A missing-data error is
     * rethrown as the unchecked SystemException; the declared exceptions pass through unchanged.
     */
    private void saveSmsConfigValues
    (
            Map<String, Object> smsConfigSection
    ) throws InsufficientPrivilegeException, InvalidConfigurationException
    {
        try {
            configSvc.setConfiguration(SMSConfigurationConstants.INSTANCE_ID, smsConfigSection);
        } catch (DataNotFoundException e) {
            throw new SystemException(e);
        }
    }

    /**
     * The lifetime and message template checks apply whichever mechanisms are enabled. Validation
     * stops at the first failing rule, so a caller sees one error at a time.
     */
    private void validateSmsConfigValues
    (
            GUID realmGuid, 
            SMSConfiguration config,
            Map<String, Object> smsConfigSection
    ) throws InvalidArgumentException
    {
        validateTokencodeLifetime(config);
        
        /* 
         *  We always want to validate parameters for the enabled 
         *  transmission mechanisms, but leave those which are disabled alone
         */
        if (config.isSMSTransmissionEnabled()) {
            validateSmsTransmissionConfig(realmGuid, config, smsConfigSection);
        }
        if (config.isSMTPTransmissionEnabled()) {
            validateSmtpTransmissionConfig(realmGuid, config);
        }
        
        validateOTTTemplate(config.getOTTMessageTemplate());
    }

    /**
     * Check order: the SMS and SMTP attributes differ, the SMTP destination attribute is usable in
     * this realm, the SMTP plug-in name is registered, and every registered instance has SMTP set
     * up.
     */
    private void validateSmtpTransmissionConfig
    (
            GUID realmGuid, 
            SMSConfiguration config
    ) throws InvalidArgumentException
    {
        validateAttributeMapping(config);
        validateDestinationAttribute(
                realmGuid, 
                config.getSMTPDestinationAttribute(),
                TransmissionMechanism.SMTP);
        validatePluginName(config.getSMTPPluginName());
        validateSMTPConfiguredForAllInstances();
    }

    /**
     * Same attribute and plug-in checks as the SMTP path but on the SMS fields, followed by
     * country-code sanitizing and, for HTTP providers only, the HTTP plug-in settings. The
     * shared-attribute check therefore runs twice when both mechanisms are enabled.
     */
    private void validateSmsTransmissionConfig
    (
            GUID realmGuid, 
            SMSConfiguration config,
            Map<String, Object> smsConfigSection
    ) throws InvalidArgumentException
    {
        // destination attribute
        validateAttributeMapping(config);
        validateDestinationAttribute(
                realmGuid, 
                config.getSMSDestinationAttribute(), 
                TransmissionMechanism.SMS);
     
        // plugin name
        validatePluginName(config.getSMSPluginName());
        
        // default country code
        if (config.getDefaultCountryCode() != null && !"".equals(config.getDefaultCountryCode())) {
            // Null or empty skips sanitizing; otherwise the handler's returned value overwrites
            // the one on config.
            config.setDefaultCountryCode(numberHandler.validateAndSanitizeCountryCode(config.getDefaultCountryCode()));
        }
        
        // HTTP plugin configuration
        boolean httpProvider = config.isSMSProviderHTTP();
        // For any other provider kind no HTTP settings are checked, even if they are present on
        // config.
        if (httpProvider) {
            
            validateHttpPluginConfiguration
            (
                    smsConfigSection,
                    config.getHTTPPluginConfiguration()
            );
            
        }
        
    }

    /**
     * Reads the raw section named auth_manager.sms for the SMS configuration instance. The caller
     * fills this same map and writes it back, so it serves as the working copy for the update.
     */
    private Map<String, Object> lookupSmsConfigValues() throws
            InsufficientPrivilegeException
    {
        Map<String, Object> smsConfigSection = null;
        try {
            smsConfigSection = configSvc.getConfiguration(
                    SMSConfigurationConstants.INSTANCE_ID,
                    "auth_manager.sms");
        } catch (DataNotFoundException e) {
            throw new SystemException(e);
        }
        return smsConfigSection;
    }

    /**
     * On a license failure a failed system event is logged before the exception is rethrown, so
     * the refusal is recorded even though the admin-event audit in update never runs.
     */
    private void checkSmsLicensed()
    {
        try {
            // If SMS/RBA-OOB license is not sufficient, throw LicenseException
            licenseChecker.checkRbaOdaEnabled();
        } catch (LicenseException e) {
            auditSysLogger.logSystemEvent(
                    AMSystemActionKey.AM_UPDATE_SMS_CONFIGURATION, 
                    Result.FAIL,
                    ReasonKey.LICENSE_FEATURE_MISSING,
                    new String[]{ null });
            throw e;
        }
    }

    /**
     * Uses the attribute definitions carried on the incoming config rather than re-resolving
     * stored GUIDs as startup does. A null definition sends a null name, so both events are
     * updated on every successful update, including for a disabled mechanism.
     */
    private void changeRiskEngineAttributeNotifiers(SMSConfiguration config, GUID realmGuid)
            throws InsufficientPrivilegeException
    {
        AttributeDefinition smsAttribute = config.getSMSDestinationAttribute();
        AttributeDefinition smtpAttribute = config.getSMTPDestinationAttribute();
        riskEngineEventToAttributeMap.updateRiskEngineEvent(
                smsAttribute != null ? smsAttribute.getName() : null,
                realmGuid, 
                UserBehaviorEvent.CHANGE_PHONE);
        riskEngineEventToAttributeMap.updateRiskEngineEvent(
                smtpAttribute!= null ? smtpAttribute.getName() : null,
                realmGuid, 
                UserBehaviorEvent.CHANGE_EMAIL);
    }
    
    /**
     * A null reason key means success and anything else failure. For example, the privilege check
     * passes INSUFFICIENT_PRIVILEGE and logs FAIL, while the end of update passes null and logs
     * SUCCESS. The audited object is the on-demand configuration of the given realm.
     */
    private void auditUpdate
    (
            GUID realmGuid, 
            ReasonKey reasonKey
    )
    {
        DomainObjectDetails details = new SimpleDomainObjectDetails(AMDomainObjectType.AM_ON_DEMAND_CONFIG,
                                                                    null,
                                                                    null,
                                                                    realmGuid);
        auditSysLogger.logAdminEvent(AMAdminActionKey.AM_ON_DEMAND_CONFIGURATION_UPDATE,
                                     (reasonKey==null) ? Result.SUCCESS : Result.FAIL,
                                     reasonKey,
                                     details,
                                     null,
                                     null);
    }

    
    /**
     * Host and port must be set together or left out together. Examples: a host with port 8080
     * passes, neither passes, a host with a null port fails, and an empty host with a port fails.
     * Emptiness is judged by StringUtils.isEmpty, so a host of spaces counts as present.
     */
    private void validateProxyHostAndPort
    (
            String host,
            Integer port
    ) throws InvalidArgumentException
    {
        if ((!StringUtils.isEmpty(host) && port != null) || (StringUtils.isEmpty(host) && port == null)) {
            return;
        }
        
        throw new InvalidArgumentException(
                "HTTP proxy configuration requires both hostname and port.",
                "SMS_CONFIG_HTTP_PROXY_INVALID");
    }
    
    
    /**
     * Unlike the host check, both values are trimmed first, so blank strings count as absent. A
     * user with a blank password fails, while a blank user with a blank password passes.
     */
    private void validateProxyUserAndPassword
    (
            String proxyUser,
            String proxyPassword
    ) throws InvalidArgumentException
    {
        String pUser = StringUtils.trimToNull(proxyUser);
        String pPassword = StringUtils.trimToNull(proxyPassword);
        if ((pUser == null && pPassword != null) || (pUser != null && pPassword == null)) {
            throw new InvalidArgumentException(
                    "HTTP proxy configuration requires both user name and password coexisted.",
                    "SMS_CONFIG_HTTP_PROXY_INVALID");
        }
    }
    
    
    /**
     * The first failure wins, in this order: non-null settings, a new or already saved password,
     * the three required fields, the method name, a parsable base URL, method-specific content,
     * proxy hostname format, the host/port and user/password pairs, then the numeric ranges.
     */
    private void validateHttpPluginConfiguration
    (
            Map<String, Object> config,
            HTTPPluginConfiguration httpPluginConfiguration
    ) throws InvalidArgumentException
    {
        // A null settings block is treated as an internal error rather than bad user input, so it
        // escapes as the unchecked SystemException.
        if(httpPluginConfiguration == null) {
            throw new SystemException("HTTP plug-in configuration must be non-null");
        }
        
        // a password is required unless one is already stored in the configuration
        if ( 
             StringUtils.isEmpty(httpPluginConfiguration.getPassword()) 
             &&
             StringUtils.isEmpty((String)config.get("auth_manager.sms.HTTPPlugin.password"))
            )
        {
            throw new InvalidArgumentException(
                    "HTTP plugin requires base URL, username, password & parameters.",
                    "SMS_HTTP_CONFIG_MISSING_REQUIRED_VALUE");
        }
        
        // The method is checked for emptiness here before the equals calls below, which would
        // otherwise throw on null.
        for (String field : new String[]{
                httpPluginConfiguration.getBaseURL(),
                httpPluginConfiguration.getUser(),
                httpPluginConfiguration.getHttpMethod(),
                }
        ) {
            if (StringUtils.isEmpty(field)) {
                throw new InvalidArgumentException(
                        "HTTP plugin requires base URL, username, password & parameters.",
                        "SMS_HTTP_CONFIG_MISSING_REQUIRED_VALUE");
            }
        }
        
        // Matching is exact and case-sensitive, so get or Post is rejected; XML is accepted as a
        // method value alongside GET and POST.
        if ( !httpPluginConfiguration.getHttpMethod().equals("GET")
             && !httpPluginConfiguration.getHttpMethod().equals("POST")
             && !httpPluginConfiguration.getHttpMethod().equals("XML") )
        {
            throw new InvalidArgumentException(
                    "HTTP plugin requires HTTP method.",
                    "SMS_HTTP_CONFIG_MISSING_REQUIRED_VALUE");
        }
        
        try {
            // Only java.net.URL parsing is applied, so a value such as host/path with no scheme,
            // or an unknown protocol, is rejected; the URL is never contacted.
            new URL(httpPluginConfiguration.getBaseURL());
        } catch (MalformedURLException e) {
            throw new InvalidArgumentException(
                    "Invalid base URL.",
                    "SMS_CONFIG_HTTP_BASE_URL_INVALID");
        }
        
        // Each of the three branches below applies to one method value; since the method is
        // already limited to GET, POST or XML, exactly one of them runs.
        if (( httpPluginConfiguration.getHttpMethod().equals("GET"))) {
            
            if (StringUtils.isEmpty(httpPluginConfiguration.getParameters())) {
                throw new InvalidArgumentException(
                        "HTTP plugin GET method requires parameters",
                        "SMS_HTTP_CONFIG_MISSING_REQUIRED_VALUE");
            } 
            
        }
        
        
        if (( httpPluginConfiguration.getHttpMethod().equals("POST"))) {
            
            if (StringUtils.isEmpty(httpPluginConfiguration.getParameters())) {
                throw new InvalidArgumentException(
                        "HTTP plugin POST method requires parameters",
                        "SMS_HTTP_CONFIG_MISSING_REQUIRED_VALUE");
            } 
            
        }
        
        
        // XML provider specific validations
        if (( httpPluginConfiguration.getHttpMethod().equals("XML"))) {
            
            // An XML provider needs a request body that is well-formed XML; parameters are not
            // required for it.
            if (StringUtils.isEmpty(httpPluginConfiguration.getRequestBody())) {
                throw new InvalidArgumentException(
                        "HTTP plugin XML method requires xml request body",
                        "SMS_HTTP_CONFIG_MISSING_REQUIRED_VALUE");
            } 
            
            validateXmlFormat(httpPluginConfiguration.getRequestBody());
        }
        
        // Validate Proxy Hostname
        final String HOSTNAME_PATTERN = "^[a-zA-Z0-9]+(?:-*[a-zA-Z0-9]+)*(?:\\.[a-zA-Z0-9]+(?:-*[a-zA-Z0-9]+)*)*$";
        String host = httpPluginConfiguration.getProxyHost();
        // The pattern accepts dot-separated labels of letters and digits, with hyphens allowed
        // only between them. For example a-b.c and a--b match, while -a, a., a_b and a..b do not.
        // An empty host skips this check and is handled by the host/port rule below.
        if (!StringUtils.isEmpty(host) && !host.matches(HOSTNAME_PATTERN)) {
            throw new InvalidArgumentException(
                    "Invalid proxy hostname",
                    "SMS_CONFIG_HTTP_PROXY_HOSTNAME_INVALID");
        }
        
        validateProxyHostAndPort
        (
                httpPluginConfiguration.getProxyHost(), 
                httpPluginConfiguration.getProxyPort()
        );
        
        validateProxyUserAndPassword
        (
                httpPluginConfiguration.getProxyUser(), 
                httpPluginConfiguration.getProxyPassword()
        );
        
        // Ports and timeouts share the same rule: null and zero pass, only negatives fail.
        validatePositiveInteger(httpPluginConfiguration.getProxyPort(), 
                "SMS_CONFIG_PROXY_PORT_INVALID");
        
        validatePositiveInteger(httpPluginConfiguration.getConnectionTimeout(), 
                "SMS_CONFIG_CONNECTION_TIMEOUT_INVALID");
        
    }

    /**
     * Only checks that the body parses; the parsed document is discarded. Any exception from
     * setting features or parsing becomes an InvalidArgumentException with the cause attached.
     */
    private void validateXmlFormat
    (
            String xmlString
    ) throws InvalidArgumentException
    {
        try {
            // parse without resolving external entities or DTDs
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            reader.read(new StringReader(xmlString));
        } catch (Exception e) {
            throw new InvalidArgumentException(
                    "Invalid xml format",
                    "SMS_CONFIG_HTTP_REQUEST_BODY_INVALID",
                    e);
        } 
    }

    /**
     * Null and zero both pass; only a value below zero throws, carrying the caller's message key.
     * For example 0 passes and -1 fails.
     */
    private void validatePositiveInteger
    (
            Integer configValue,
            String   messageKey
    ) throws InvalidArgumentException
    {
        if(configValue != null) {
            if(configValue.intValue() < 0) {
                throw new InvalidArgumentException(
                        "Invalid configuration value",
                        messageKey);
            }
        }
        
        
    }

    /**
     * Accepts only a name equal to one in the plug-in manager's list, compared case-sensitively. A
     * null name never matches and yields a message ending in <null>; the list is still fetched in
     * that case. Protected, so subclasses can replace it.
     */
    protected void validatePluginName
    (
            String pluginName
    ) throws InvalidArgumentException
    {
        boolean found = false;
        List<String> availablePlugins = pluginMgr.listAllPlugins();
        if (pluginName != null) {
            for (String foundPluginName : availablePlugins) {
                if (pluginName.equals(foundPluginName)) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            throw new InvalidArgumentException(
                    new StringBuilder()
                            .append("There is no registered SMS plugin with the provided name: <")
                                    .append(pluginName).append(">")
                                            .toString(),
                "SMS_PLUGIN_UNKNOWN");            
        }

    }
    
    
    /**
     * The lifetime must lie in the inclusive range 1 to MAX_WINDOW_SIZE_INTERVALS minutes, so 0
     * fails and 1 passes. Both bounds are also passed as message arguments.
     */
    private void validateTokencodeLifetime
    (
            SMSConfiguration config
    ) throws InvalidArgumentException
    {
        int min = 1; // 1 minute
        int max = SMSConstants.MAX_WINDOW_SIZE_INTERVALS;
        if (config.getTokencodeLifetimeMinutes() < min || config.getTokencodeLifetimeMinutes() > max) {
            throw new InvalidArgumentException(
                    new StringBuilder().append("Configured tokencode lifetime must be between ").append(min)
                            .append("...").append(max).append(" minutes.").toString(), 
                    MessageKey.SMS_MAX_TOKENCODE_LIFETIME_INVALID,
                    new Object[] {min, max});
        }
    }

    /**
     * Collects the hostname of each registered instance without SMTP set up and fails if there is
     * any. The buffer is sized for all instances and then cut to the filled part: with three
     * instances where only the second is unconfigured, invalidIndex ends at 1 and only that
     * hostname is reported, in the text and as message arguments. With no registered instances the
     * check passes.
     */
    protected void validateSMTPConfiguredForAllInstances() throws InvalidArgumentException
    {
        Instance[] instances = regService.searchInstances(null);
        String[] invalidInstanceHostnames = new String[instances.length];
        int invalidIndex = 0;
        for (Instance instance : instances) {
            if (!smtpService.isConfigured(instance.getGuid().getId())) {
                invalidInstanceHostnames[invalidIndex++] = instance.getHostname();
            }
        }
        if (invalidIndex > 0) {
            String[] trimmedInstanceHostnames = 
                    (String[]) ArrayUtils.subarray(invalidInstanceHostnames, 0, invalidIndex);
            throw new InvalidArgumentException(
                    new StringBuilder()
                            .append("You must configure SMTP integration for the following instances") 
                            .append(" before enabling SMTP transmission of On-Demand tokencodes: ")
                            .append(Arrays.toString(trimmedInstanceHostnames)).toString(), 
                    "SMS_MUST_CONFIG_SMTP_BEFORE_ENABLE", trimmedInstanceHostnames);
        }
    }

    /**
     * @see com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager#lookup(com.rsa.common.GUID)
     */
    public SMSConfiguration lookup
    (
            GUID realmGuid
    ) throws InvalidArgumentException, InsufficientPrivilegeException
    {
        // Unlike update, access is granted per realm by the MANAGE_SMS_AUTHENTICATOR permission
        // rather than the system or super-admin role, and a refusal here is not audited.
        if ( !isValidRealmGuid(realmGuid) ) {
            throw new InvalidArgumentException(INVALID_REALM_GUID_MSG,
                    "AM_INVALID_REALM_GUID");
        }
        if ( ! adminRoleHelper.doesPrincipalHavePermissionsInRealm(realmGuid, 
                                                                   "MANAGE_SMS_AUTHENTICATOR") ) {
            throw new InsufficientPrivilegeException(
                    "Must be have the manage SMS permission to manage SMS Configuration",
                    "INSUFFICIENT_PRIVILEGE");
            
        }
        // The global configuration is read as the system subject, then wrapped so it answers for
        // this realm only.
        GlobalSMSConfiguration systemConfig = SecurityContext.doAs(SecurityContext.getSystemSubject(), 
                                                                   privilegedLookupGlobalSMSConfigAction);
        RealmSpecificSMSConfiguration realmConfig = 
                new RealmSpecificSMSConfiguration(systemConfig, realmGuid);
        
        // If there's a valid value configured for SMS Destination, attempt to locate the 
        // AttributeDefinition that the GUID refers to
        if (systemConfig.getSMSDestinationAttribute(realmGuid) != null) {
            // Only a stored GUID is resolved, into the attribute definition the handler finds for
            // it; an unset destination is left as the wrapper has it.
            realmConfig.setSMSDestinationAttribute(attrHandler
                .locateIdentityAttribute(systemConfig.getSMSDestinationAttribute(realmGuid)));
        }
        if (systemConfig.getSMTPDestinationAttribute(realmGuid) != null) {
            realmConfig.setSMTPDestinationAttribute(attrHandler
                .locateIdentityAttribute(systemConfig.getSMTPDestinationAttribute(realmGuid)));
        }
        return realmConfig;
    }
    /**
     * @see com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager#lookupFullConfiguration()
     */
    public GlobalSMSConfiguration lookupFullConfiguration()
    {
        // Returns the whole multi-realm configuration, so only the system or super-admin role may
        // call it; refusal is a SystemException rather than the InsufficientPrivilegeException
        // used by update. doLookup then runs as the caller, not through the privileged action.
        if ( ! authzSvc.isSystemOrSuperAdmin() ) {
            throw new SystemException("Must be system user to look up full configuration");
        }
        return doLookup();
    }
    
    /**
     * Checks that attrName is a principal attribute of the given identity source, matched by
     * exact, case-sensitive name. Missing inputs are thrown as SystemException; a well-formed name
     * that is not found is reported as an InvalidArgumentException carrying the name.
     */
    public void validateDestAttrMappedToIs
    (
            GUID isGuid,
            String attrName
    ) throws DataNotFoundException, InvalidArgumentException
    {
        if ( isGuid == null ) {
            throw new SystemException(
                    new StringBuilder()
                        .append("Invalid identity source : ")
                        .append(isGuid)
                        .toString());
        }
        if (attrName == null || attrName.length() == 0 ) {
            throw new SystemException(
                    new StringBuilder()
                        .append("Invalid attribute name : ")
                        .append(attrName)
                        .toString());
        }
        
       
        AttributeDefinition[] attrDefs = 
            imsAttrDefinitionAdm.trustedGetAttributesForIdentitySource(
                    isGuid, "PRINCIPAL", true, true);
        for (int i = 0; i < attrDefs.length; i++) {
            if (attrDefs[i].getName().equals(attrName)) {
                return;
            }
        }
        // Also reached when the identity source returns no attributes at all.
        throw new InvalidArgumentException(
                "SMS destination attribute is not mapped.",
                "SMS_DEST_ATTR_NOT_MAPPED",
                new Object[] {attrName});
    }
    
    /**
     * @see com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager#lookupDestinationAttributeOptions(com.rsa.common.GUID, TransmissionMechanism)
     */
    public AttributeDefinition[] lookupDestinationAttributeOptions
    (
            GUID realmGuid,
            TransmissionMechanism mech
    ) throws InvalidArgumentException
    {
        // Returns the realm's attributes that pass the same destination test
        // validateDestinationAttribute applies, in the order the administration service returns
        // them; when none qualify the result is an empty array, not null.
        if ( !isValidRealmGuid(realmGuid) ) {
            throw new InvalidArgumentException(INVALID_REALM_GUID_MSG,
                    "AM_INVALID_REALM_GUID");
        }
        AttributeDefinition[] allAttrDefs = imsAttrDefinitionAdm.getAttributesForSecurityDomain(realmGuid, false);
        Collection<AttributeDefinition> validAttrCollection = new ArrayList<AttributeDefinition>();
        for (AttributeDefinition def: allAttrDefs) {
            if (SystemSMSConfiguration.isValidDestinationAttribute(def, mech)) {
                validAttrCollection.add(def);
            }
        }
        
        return validAttrCollection.toArray( new AttributeDefinition[validAttrCollection.size()]);
    }
    
    /**
     * Builds the typed global configuration through configBuilder. Both checked lookup failures
     * are treated as unexpected and wrapped in SystemException, which lets this method serve as
     * the body of a PrivilegedAction.
     */
    private GlobalSMSConfiguration doLookup()
    {
        GlobalSMSConfiguration configuration = null;
        try {
            configuration = (GlobalSMSConfiguration)configSvc.getConfiguration(configBuilder);
        } catch (InsufficientPrivilegeException e) {
            throw new SystemException("Unexpected exception while looking up SMS configuration",e);
        } catch (DataNotFoundException e) {
            throw new SystemException("Unexpected exception while looking up SMS configuration",e);
        }
        return configuration;
    }

    /**
     * A realm is valid only when the GUID is non-null, resolves to a security domain, and that
     * domain is top-level; a sub-domain GUID returns false.
     */
    private boolean isValidRealmGuid
    ( 
            GUID aGuid
    )
    {
        if ( aGuid == null ) {
            return false;
        }
        SecurityDomain sd = null;
        try {
            sd = sdAdmin.trustedLookup(aGuid);
        } catch (DataNotFoundException e) {
            return false;
        }
        return sd.isTopLevel();
    }
    
    
    /**
     * Three failures in order: no definition, a non-core attribute owned by another realm, then a
     * definition that fails the shared destination test. Core attributes skip the ownership check
     * but must still pass the last test. Protected, so subclasses can replace it.
     */
    protected void validateDestinationAttribute
    (
            GUID realmGuid,
            AttributeDefinition attrDef,
            TransmissionMechanism mech
    ) throws InvalidArgumentException
    {
        if (attrDef == null) {
            throw new InvalidArgumentException(
                    new StringBuilder().append("No attribute found with provided ")
                            .append(mech.toString()).append(" Destination Attribute GUID.")
                                    .toString(),
                    "SMS_DEST_ATTR_NON_EXISTANT");
        }
        
        if ( (!attrDef.isCoreAttribute()) && (!attrDef.getSecurityDomain().equals(realmGuid)) ) {
            throw new InvalidArgumentException(
                    mech.toString()+"Destination Attribute not found within the realm being configured.",
                    "SMS_DEST_ATTR_NON_EXISTANT");
        }
        if (!SystemSMSConfiguration.isValidDestinationAttribute(attrDef, mech)) {
            throw new InvalidArgumentException(
                    mech.toString()+" Destination Attribute must be a single-value Principal "+
                    "attribute of type String.  Cannot be a core attribute (except email address).",
                    "SMS_DEST_ATTR_INVALID");
        }
    }
    
    
    /**
     * Requires the $OTT placeholder and caps the byte length, with a separate limit when $Lifetime
     * is present. Length is counted in bytes of the platform default charset, so a character that
     * encodes to several bytes uses more of the limit than an ASCII one. A null template fails
     * with the missing-substitution key.
     */
    protected void validateOTTTemplate
    (
            String messageTemplate
    ) throws InvalidArgumentException
    {
        if (messageTemplate == null || !messageTemplate.contains("$OTT")) {
            throw new InvalidArgumentException(
                    "Message template must contain the substitution string $OTT",
                    "SMS_OTT_MSG_TEMPLATE_MISSING_SUB");
        }
        if (messageTemplate.contains("$Lifetime") ) { 
            if (messageTemplate.getBytes().length > SMSConfigurationConstants.OTT_TEMPLATE_MAX_LEN_BYTES_WITH_LIFETIME) {
                throw new InvalidArgumentException(
                        new StringBuilder().append("Message template must be no longer than ")
                                .append(SMSConfigurationConstants.OTT_TEMPLATE_MAX_LEN_BYTES_WITH_LIFETIME)
                                        .append(" bytes.").toString(),
                        "SMS_OTT_MSG_TEMPLATE_TOO_LONG");
            }
        } else {
            if (messageTemplate.getBytes().length > SMSConfigurationConstants.OTT_TEMPLATE_MAX_LEN_BYTES_WITHOUT_LIFETIME) {
                throw new InvalidArgumentException(
                        new StringBuilder().append("Message template must be no longer than ")
                                .append(SMSConfigurationConstants.OTT_TEMPLATE_MAX_LEN_BYTES_WITHOUT_LIFETIME)
                                        .append(" bytes.").toString(),
                        "SMS_OTT_MSG_TEMPLATE_TOO_LONG");
            }
        }
    }
    
    /**
     * Nothing is compared unless both destinations are set. Attributes are compared by GUID, so
     * two definitions with the same name but different GUIDs are allowed.
     */
    private void validateAttributeMapping
    (
            SMSConfiguration config
    ) throws InvalidArgumentException
    {
        AttributeDefinition smsAttr = config.getSMSDestinationAttribute();
        AttributeDefinition smtpAttr = config.getSMTPDestinationAttribute();
        if (smsAttr == null || smtpAttr == null) return;
        if (smsAttr.getGuid().equals(smtpAttr.getGuid())) {
            throw new InvalidArgumentException(
                    new StringBuilder()
                        .append("SMS and SMTP attributes cannot be mapped to the same value: ")
                        .append(smsAttr.getName())
                        .toString(),
                    "SMS_CONFIG_INVALID_ATTR_SHARED");
        }
    }

    
    /**
     * @param cfgSvc  The configuration service to set
     */
    public void setConfigurationService
    (
            ConfigurationService cfgSvc
    )
    {
        // Serves both the raw section reads and writes and the builder-based read in doLookup.
        this.configSvc = cfgSvc;
    }

    
    /**
     * @param cfgBuilder The configuration builder to set
     */
    public void setConfigurationBuilder
    (
            ConfigurationBuilder cfgBuilder
    )
    {
        this.configBuilder = cfgBuilder;
    }

    
    /**
     * @param secDomAdmin  The security domain admin object to set
     */
    public void setSecurityDomainAdmin
    (
            SecurityDomainAdministration secDomAdmin
    )
    {
        this.sdAdmin = secDomAdmin;
    }

    
    /**
     * @param authzSvc  The authorization service to set
     */
    public void setAuthorizationService
    (
            Authorization authzSvc
    )
    {
        this.authzSvc = authzSvc;
    }

    /**
     * @param pluginMgr  The SMS plugin manager to set
     */
    public void setPluginManager
    (
            SMSPluginManager pluginMgr
    )
    {
        this.pluginMgr = pluginMgr;
    }
    
    /**
     * @param numberHandler The phone number handler to set
     */
    public void setPhoneNumberHandler
    (
            PhoneNumberHandler numberHandler
    )
    {
        this.numberHandler = numberHandler;
    }

    
    /**
     * 
     * @param applicationEventPublisher 
     * 
     * @see org.springframework.context.ApplicationEventPublisherAware#setApplicationEventPublisher(org.springframework.context.ApplicationEventPublisher)
     */
    public void setApplicationEventPublisher
    (
        ApplicationEventPublisher applicationEventPublisher
    )
    {
        // Set by Spring; update publishes its change event through this publisher.
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * @param adminRoleHelper the adminRoleHelper to set
     */
    public void setAdminRoleHelper
    (
            AdminRoleHelper adminRoleHelper
    )
    {
        this.adminRoleHelper = adminRoleHelper;
    }

    
    /**
     * @param imsAttrDefinitionAdm the imsAttrDefinitionAdm to set
     */
    public void setImsAttrDefinitionAdm
    (
            AttributeDefinitionAdministration imsAttrDefinitionAdm
    )
    {
        this.imsAttrDefinitionAdm = imsAttrDefinitionAdm;
    }

    
    /**
     * @param licenseChecker the licenseChecker to set
     */
    public void setLicenseChecker
    (
            RbaOdaLicenseChecker licenseChecker
    )
    {
        this.licenseChecker = licenseChecker;
    }

    
    /**
     * @param svc the registrationService to set
     */
    public void setRegistrationService(RegistrationService svc)
    {
        regService = svc;
    }

    
    /**
     * @param svc the smtp service to set
     */
    public void setSMTPService(SMTPService svc)
    {
        smtpService = svc;
    }

    
    /**
     * @param isAttrHandler the identity source attribute handler to set
     */
    public void setIdentityAttributeHandler(IdentityAttributeHandler isAttrHandler)
    {
        // The handler set here resolves GUIDs both at startup and in lookup.
        this.attrHandler = isAttrHandler;
    }

    
    /**
     * @param riskEngineEventToAttributeMap The riskEngineEventToAttributeMap to set.
     */
    public void setRiskEngineEventToAttributeMap
    (
            RiskEngineEventToAttributeMap riskEngineEventToAttributeMap
    )
    {
        // Startup, update and the getter below all share this one table instance.
        this.riskEngineEventToAttributeMap = riskEngineEventToAttributeMap;
    }
    
    /**
     * @return the riskEngineEventToAttributeMap
     */
    public RiskEngineEventToAttributeMap getRiskEngineEventToAttributeMap()
    {
        return riskEngineEventToAttributeMap;
    }
}
