package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.rsa.ims.admin.AttributeDefinition;

/**
 * An interface for SMS Configuration data
 */
public interface SMSConfiguration  {
    
    /**
     * If SMS Transmission is enabled, then an SMS plugin and an identity attribute
     * for SMS must be defined in order to transmit SMS messages.
     */
    boolean isSMSTransmissionEnabled();
    
    /**
     * If enabled, then an SMS plugin and an identity attribute for SMS must be defined
     * in order to transmit SMS messages.
     */
    void setSMSTransmissionEnabled(boolean smsTransmissionEnabled);

    /**
     * If SMTP Transmission is enabled, then an SMTP plugin and an identity attribute
     * for SMTP must be defined in order to transmit messages.
     */
    boolean isSMTPTransmissionEnabled();
    
    /**
     * If enabled, then an SMTP plugin and an identity attribute for SMTP must be defined
     * in order to transmit messages.
     */
    void setSMTPTransmissionEnabled(boolean enableSMTPTransmission);
    
    /**
     * The message template used in sending OTTs.
     */
    String getOTTMessageTemplate();

    /**
     * The message template used in sending OTTs.
     */
    void setOTTMessageTemplate(String ottMessageTemplate);

    /**
     * Identifies the IdentitySource attribute associated with the SMS destination.
     */
    AttributeDefinition getSMSDestinationAttribute();

    /**
     * Identifies the IdentitySource attribute associated with the SMS destination.
     */
    void setSMSDestinationAttribute(AttributeDefinition smsDestinationAttribute);

    /**
     * If SMTP Transmission is enabled, this indicates the name of the plugin used to transmit OTTs over SMTP
     */
    public String getSMTPPluginName();
    
    /**
     * If SMTP Transmission is enabled, this indicates the name of the plugin used to transmit OTTs over SMTP
     */
    public void setSMTPPluginName(String smtpPluginSource);

    /**
     * Returns the name of the plugin used to transmit OTTs over SMS.
     */
    public String getSMSPluginName();
    
    /**
     * Identifies the plugin used to transmit OTTs over SMS
     */
    public void setSMSPluginName(String smsPluginSource);
    
    /**
     * Identifies the IdentitySource attribute associated with the SMTP destination.
     */
    AttributeDefinition getSMTPDestinationAttribute();

    /**
     * Identifies the IdentitySource attribute associated with the SMTP destination.
     */
    void setSMTPDestinationAttribute(AttributeDefinition smtpDestinationAttribute);
    
    /**
     * Returns the maximum number of OTT intervals into the future
     * a user's SMS Authenticator is allowed to 'peek-ahead'.
     * 
     * @return The maximum number of intervals the user's SMS Authenticator is allowed to peek ahead. 
     */
    public int getMaxPeekAheadIntervals();
    
    /**
     * Sets the maximum number of intervals into the future
     * a user's SMS Authenticator is allowed to 'peek-ahead'.
     */
    public void setMaxPeekAheadIntervals(int maxPeekAheadIntervals);
    
    /**
     * Indicates the default country code for phone numbers.
     * 
     * @return the default country code
     */
    public String getDefaultCountryCode();
    
    /**
     * Indicates the number of minutes for which a token code will be valid.
     * @return the number of minutes for which a token code will be valid.
     */
    int getTokencodeLifetimeMinutes();
    
    /**
     * @see #getTokencodeLifetimeMinutes()
     * @param tokencodeLifetimeMinutes
     */
    void setTokencodeLifetimeMinutes(int tokencodeLifetimeMinutes);
    
    /**
     * Sets the default country code for phone numbers.
     * 
     * @param countryCode
     */
    public void setDefaultCountryCode(String countryCode);
    
    /**
     * Tells callers whether the SMS provider uses the HTTP plugin, and so whether the HTTP plugin
     * configuration applies.
     */
    public boolean isSMSProviderHTTP();
    /**
     * The HTTP plugin settings paired with the HTTP provider check above.
     */
    HTTPPluginConfiguration getHTTPPluginConfiguration();
    /**
     * Replaces the HTTP plugin settings for this configuration.
     */
    void setHTTPPluginConfiguration(HTTPPluginConfiguration config);
    
    
}
