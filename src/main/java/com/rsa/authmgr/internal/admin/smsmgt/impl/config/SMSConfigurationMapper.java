package com.rsa.authmgr.internal.admin.smsmgt.impl.config;

import com.rsa.authmgr.internal.admin.smsmgt.config.HTTPPluginConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.security.certmanager.StoredCertificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to map between realm specific value objects and their corresponding configuration data.
 */
public class SMSConfigurationMapper {
    /**
     * The seperator charactor that separates the realm id from atttribute id in
     * a string value. The realm id is always before the attribute id.
     */
    private final static String REALM_TO_ATTR_SEPERATOR = ",";

    /**
     * Populates a configuration map with data from the configuration object.
     * @param configMap The configuration map to be populated.
     * @param smsConfig The configuration object charged with populating the map.
     * @param realmGuid GUID of realm this configuration is for.
     */
    static void toConfigMap(Map<String, Object> configMap, SMSConfiguration smsConfig, GUID realmGuid) {
        // These four keys are written on every call, whichever transmission mechanisms are
        // enabled.
        configMap.put("auth_manager.sms.is_sms_tx_enabled", smsConfig.isSMSTransmissionEnabled());
        configMap.put("auth_manager.sms.is_smtp_tx_enabled", smsConfig.isSMTPTransmissionEnabled());
        configMap.put("auth_manager.sms.ott_msg_template", smsConfig.getOTTMessageTemplate());
        configMap.put("auth_manager.sms.ott_lifetime_minutes", smsConfig.getTokencodeLifetimeMinutes());

        // SMS-specific keys are written only while SMS is enabled; when it is disabled, earlier
        // values stay in the map untouched.
        if (smsConfig.isSMSTransmissionEnabled()) {
            configMap.put("auth_manager.sms.sms_plugin_name", smsConfig.getSMSPluginName());
            // Only this realm's entry in the shared list is replaced; entries for other realms are
            // kept.
            updateAttributeConfig(configMap, "auth_manager.sms.sms_tx_dest_attrs", realmGuid, smsConfig
                    .getSMSDestinationAttribute());
            configMap.put("auth_manager.sms.default_country_code", smsConfig.getDefaultCountryCode());
            // HTTP keys are written only when the SMS plugin name is exactly "HTTP".
            if (smsConfig.isSMSProviderHTTP()) {
                HTTPPluginConfiguration httpPluginConfiguration = smsConfig.getHTTPPluginConfiguration();
                configMap.put("auth_manager.sms.HTTPPlugin.baseURL", httpPluginConfiguration.getBaseURL());
                configMap.put("auth_manager.sms.HTTPPlugin.parameters", httpPluginConfiguration.getParameters());
                configMap.put("auth_manager.sms.HTTPPlugin.requestBody", httpPluginConfiguration.getRequestBody());
                configMap.put("auth_manager.sms.HTTPPlugin.httpMethod", httpPluginConfiguration.getHttpMethod());
                configMap.put("auth_manager.sms.HTTPPlugin.user", httpPluginConfiguration.getUser());
                // put in the password only if it is not null.
                final String password = httpPluginConfiguration.getPassword();
                // A null password leaves any stored password in place, unlike the proxy password
                // below.
                if (password != null) {
                    configMap.put("auth_manager.sms.HTTPPlugin.password", httpPluginConfiguration.getPassword());
                }
                configMap.put("auth_manager.sms.HTTPPlugin.proxyHost", httpPluginConfiguration.getProxyHost());
                configMap.put("auth_manager.sms.HTTPPlugin.proxyPort", httpPluginConfiguration.getProxyPort());
                configMap.put("auth_manager.sms.HTTPPlugin.proxyUser", httpPluginConfiguration.getProxyUser());
                final String proxyPassword = httpPluginConfiguration.getProxyPassword();
                if (proxyPassword != null) {
                    // The masked value "********" means unchanged, so the stored proxy password is
                    // kept rather than overwritten with the mask.
                    if (!proxyPassword.equals("********")) {
                        configMap.put("auth_manager.sms.HTTPPlugin.proxyPassword", httpPluginConfiguration
                                .getProxyPassword());
                    } // else --> don't update the password
                } else {
                    // a null proxy password clears the stored one.
                    configMap.put("auth_manager.sms.HTTPPlugin.proxyPassword", null);
                }

                configMap.put("auth_manager.sms.HTTPPlugin.connectionTimeout", httpPluginConfiguration
                        .getConnectionTimeout());

                Boolean shutDownConnection = httpPluginConfiguration.getIsShutdownConnection();
                // Only a true value is stored; null or false removes the key, so a missing key
                // reads as not set.
                if ((shutDownConnection != null) && shutDownConnection) {
                    configMap.put("auth_manager.sms.HTTPPlugin.shutdownConnection", httpPluginConfiguration
                            .getIsShutdownConnection());
                } else {
                    // remove, if it is already set.
                    configMap.remove("auth_manager.sms.HTTPPlugin.shutdownConnection");
                }

                StoredCertificate certificate = httpPluginConfiguration.getCertificate();
                if (certificate == null) {
                    configMap.remove("auth_manager.sms.HTTPPlugin.certificateGUID");
                } else {
                    // Only the certificate's GUID string is stored; no certificate means the key
                    // is removed.
                    configMap.put("auth_manager.sms.HTTPPlugin.certificateGUID", certificate.getGuid().getId());
                }

                configMap.put("auth_manager.sms.HTTPPlugin.successStatusCode", httpPluginConfiguration
                        .getSuccessStatusCode());
                configMap.put("auth_manager.sms.HTTPPlugin.responseFormat",httpPluginConfiguration
                        .getResponseFormat());
            }
        }
        // SMTP keys are handled independently of SMS, so both, either or neither may be written.
        if (smsConfig.isSMTPTransmissionEnabled()) {
            configMap.put("auth_manager.sms.smtp_plugin_name", smsConfig.getSMTPPluginName());
            updateAttributeConfig(configMap, "auth_manager.sms.smtp_tx_dest_attrs", realmGuid, smsConfig
                    .getSMTPDestinationAttribute());
        }
    }

    /**
     * Extracts the configuration data from the configuration map and returns it
     * as a map of realm guid to attribute guid.
     * @param config Configuration data source.
     * @param configValueName Key to use for lookup in config map.
     * @return Realm to attribute guid map.
     */
    static Map<GUID, GUID> extractRealmAttributeMapping(final Map<String, Object> config, String configValueName) {
        final Map<GUID, GUID> realmToAttrMap = new HashMap<GUID, GUID>();
        // The value must be a Collection of strings shaped "realm,attribute"; any other type fails
        // the cast.
        Collection smsAttrs = (Collection) config.get(configValueName);
        if (smsAttrs != null) {
            for (Object entry : smsAttrs) {
                // Each entry needs at least one comma; an entry without one makes the second index
                // throw. Example: "r1,a1" gives realm r1 and attribute a1.
                final String[] keyValuePair = ((String)entry).split(REALM_TO_ATTR_SEPERATOR);
                final GUID realmGuid = new IMSGUID(keyValuePair[0]);
                final GUID attrGuid = new IMSGUID(keyValuePair[1]);
                // If the same realm appears twice, the later entry wins.
                realmToAttrMap.put(realmGuid, attrGuid);
            }
        }
        // Returns an empty map when the key is absent, never null.
        return realmToAttrMap;
    }


    /**
     * Updates the provided configuration map with SMS attribute configuration data.
     * @param config The configuration map to be updated.
     * @param configValueName The key to use when storing data into configration map.
     * @param updatedRealmGuid GUID of realm the attribute configuration applies to.
     * @param attrDef The new attribute configuration. Can me null, indicating that
     * realm specific configuration data should be deleted.
     */
    static void updateAttributeConfig(final Map<String, Object> config, String configValueName,
            GUID updatedRealmGuid, AttributeDefinition attrDef) {
        // Read-modify-write of the whole list: parse all realms, drop the updated one, then re-add
        // it.
        final Map<GUID, GUID> realmToAttrMap = extractRealmAttributeMapping(config, configValueName);

        // using a canonical array list for all destination attributes
        final Collection<String> updatedAttrs = new ArrayList<String>(realmToAttrMap.size());

        // Keep the destination attributes of all other realms.
        for (GUID realmGuid : realmToAttrMap.keySet()) {
            // Skipping the updated realm ensures each realm has at most one entry after the
            // update.
            if (!realmGuid.equals(updatedRealmGuid)) {
                updatedAttrs.add(realmGuid.getId() + REALM_TO_ATTR_SEPERATOR
                        + realmToAttrMap.get(realmGuid).getId());
            } // else - skip to get rid of existing one
        }
        // Add the new destination attribute; a null one means it is deleted.
        if (attrDef != null) {
            // Appended last, so this realm's entry always follows the entries of other realms.
            updatedAttrs.add(updatedRealmGuid.getId() + SMSConfigurationMapper.REALM_TO_ATTR_SEPERATOR + attrDef.getGuid());
        }
        // Set it in configuration
        config.put(configValueName, updatedAttrs);
    }
}
