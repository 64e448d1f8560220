package com.rsa.authmgr.internal.admin.smsmgt.impl.config;

import com.rsa.authmgr.internal.admin.smsmgt.config.HTTPPluginConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;

/**
 * The on-demand settings as one realm sees them: the system-wide settings, read
 * and written through, with the realm's own SMS and e-mail destination
 * attributes.
 */
public class RealmSpecificSMSConfiguration implements SMSConfiguration {

    /**
     * Every setting except the two destination attributes is read and written through this object,
     * so any setter below changes the value for all realms sharing it.
     */
    private final GlobalSMSConfiguration systemConfiguration;

    private final GUID realmGuid;

    /**
     * Held only on this view and null until set; setting it never touches systemConfiguration.
     */
    private AttributeDefinition smsDestinationAttribute;

    private AttributeDefinition smtpDestinationAttribute;

    /**
     * Neither argument is checked; realmGuid is only stored and handed back by getRealmGuid.
     */
    public RealmSpecificSMSConfiguration(GlobalSMSConfiguration systemConfiguration, GUID realmGuid) {
        this.systemConfiguration = systemConfiguration;
        this.realmGuid = realmGuid;
    }

    /** The realm this view is of. */
    public GUID getRealmGuid() {
        return realmGuid;
    }

    /** The system-wide settings behind this view. */
    public GlobalSMSConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public boolean isSMSTransmissionEnabled() {
        return systemConfiguration.isSMSTransmissionEnabled();
    }

    /**
     * Delegates, so this turns SMS on or off for the whole system, not only this realm.
     */
    public void setSMSTransmissionEnabled(boolean smsTransmissionEnabled) {
        systemConfiguration.setSMSTransmissionEnabled(smsTransmissionEnabled);
    }

    public boolean isSMTPTransmissionEnabled() {
        return systemConfiguration.isSMTPTransmissionEnabled();
    }

    public void setSMTPTransmissionEnabled(boolean enableSMTPTransmission) {
        systemConfiguration.setSMTPTransmissionEnabled(enableSMTPTransmission);
    }

    public String getOTTMessageTemplate() {
        return systemConfiguration.getOTTMessageTemplate();
    }

    public void setOTTMessageTemplate(String ottMessageTemplate) {
        systemConfiguration.setOTTMessageTemplate(ottMessageTemplate);
    }

    /**
     * Per-realm value, unlike the delegated getters around it.
     */
    public AttributeDefinition getSMSDestinationAttribute() {
        return smsDestinationAttribute;
    }

    public void setSMSDestinationAttribute(AttributeDefinition smsDestinationAttribute) {
        this.smsDestinationAttribute = smsDestinationAttribute;
    }

    public String getSMTPPluginName() {
        return systemConfiguration.getSMTPPluginName();
    }

    public void setSMTPPluginName(String smtpPluginSource) {
        systemConfiguration.setSMTPPluginName(smtpPluginSource);
    }

    public String getSMSPluginName() {
        return systemConfiguration.getSMSPluginName();
    }

    public void setSMSPluginName(String smsPluginSource) {
        systemConfiguration.setSMSPluginName(smsPluginSource);
    }

    public AttributeDefinition getSMTPDestinationAttribute() {
        return smtpDestinationAttribute;
    }

    public void setSMTPDestinationAttribute(AttributeDefinition smtpDestinationAttribute) {
        this.smtpDestinationAttribute = smtpDestinationAttribute;
    }

    public int getMaxPeekAheadIntervals() {
        return systemConfiguration.getMaxPeekAheadIntervals();
    }

    public void setMaxPeekAheadIntervals(int maxPeekAheadIntervals) {
        systemConfiguration.setMaxPeekAheadIntervals(maxPeekAheadIntervals);
    }

    public String getDefaultCountryCode() {
        return systemConfiguration.getDefaultCountryCode();
    }

    public void setDefaultCountryCode(String countryCode) {
        systemConfiguration.setDefaultCountryCode(countryCode);
    }

    public int getTokencodeLifetimeMinutes() {
        return systemConfiguration.getTokencodeLifetimeMinutes();
    }

    /**
     * Changes the tokencode lifetime for every realm, not just this one.
     */
    public void setTokencodeLifetimeMinutes(int tokencodeLifetimeMinutes) {
        systemConfiguration.setTokencodeLifetimeMinutes(tokencodeLifetimeMinutes);
    }

    public boolean isSMSProviderHTTP() {
        return systemConfiguration.isSMSProviderHTTP();
    }

    public HTTPPluginConfiguration getHTTPPluginConfiguration() {
        return systemConfiguration.getHTTPPluginConfiguration();
    }

    public void setHTTPPluginConfiguration(HTTPPluginConfiguration config) {
        systemConfiguration.setHTTPPluginConfiguration(config);
    }
}
