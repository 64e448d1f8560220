package com.rsa.authmgr.internal.admin.smsmgt.impl.config;

import com.rsa.authmgr.internal.admin.smsmgt.config.HTTPPluginConfiguration;
import com.rsa.common.GUID;

import java.util.Map;

/**
 * The system-wide on-demand (SMS / e-mail tokencode) settings, with the
 * destination attribute of each realm.
 */
public interface GlobalSMSConfiguration {
    boolean isSMSTransmissionEnabled();
    boolean isSMTPTransmissionEnabled();
    String getOTTMessageTemplate();
    String getSMTPPluginName();
    String getSMSPluginName();
    int getMaxPeekAheadIntervals();
    String getDefaultCountryCode();
    int getTokencodeLifetimeMinutes();
    /**
     * Looks up one realm's SMS destination attribute GUID, from the realm-to-attribute map set
     * through setSMSDestinationAttributeMap.
     */
    GUID getSMSDestinationAttribute(GUID realmGuid);
    GUID getSMTPDestinationAttribute(GUID realmGuid);
    void setSMSTransmissionEnabled(boolean isEnabled);
    void setSMTPTransmissionEnabled(boolean isSMTPTransmissionEnabled);
    void setOTTMessageTemplate(String template);
    void setSMTPPluginName(String smtpPluginName);
    void setSMSPluginName(String smsPluginName);
    void setMaxPeekAheadIntervals(int maxPeekAheadIntervals);
    void setTokencodeLifetimeMinutes(int tokencodeTimeout);
    void setDefaultCountryCode(String defaultCountryCode);
    /**
     * Replaces the whole mapping, keyed by realm GUID with the attribute GUID as value.
     */
    void setSMSDestinationAttributeMap(Map<GUID, GUID> realmToAttrGuidMap);
    void setSMTPDestinationAttributeMap(Map<GUID, GUID> realmToAttrGuidMap);
    HTTPPluginConfiguration getHTTPPluginConfiguration();
    /**
     * Reports whether the SMS plugin is the HTTP one configured through
     * getHTTPPluginConfiguration.
     */
    boolean isSMSProviderHTTP();
    void setHTTPPluginConfiguration(HTTPPluginConfiguration httpPluginConfiguration);
}
