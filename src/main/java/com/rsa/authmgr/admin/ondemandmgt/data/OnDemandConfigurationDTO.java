package com.rsa.authmgr.admin.ondemandmgt.data;

import java.io.Serializable;

/**
 * Contatiner used to display and transport on-demand configuration data.
 *
 */
public class OnDemandConfigurationDTO implements Serializable
{

	/**
	 * The serialization ID is fixed so that configuration objects serialized by one build can be
	 * read by another build that keeps the same fields.
	 */
	private static final long serialVersionUID = 6630403903068454433L;

    /** Name of the HTTP SMS Plugin. */
    public static final String HTTP_PLUGIN_NAME = "HTTP";

    /**
     * Determines whether the SMS delivery is enabled.
     */
    private boolean isSMSTransmissionEnabled;

    /**
     * The GUID of the attribute used as the default SMS destination.
     */
    private String smsDestinationAttributeGuid;

    /**
     * The name of the attribute used as the default SMS destination.
     */
    private String smsDestinationAttributeName;

    /**
     * The name of the SMS plugin through which the message is send.
     */
    private String smsPluginName;

    /**
     * The array is stored and returned by reference with no copy. A caller that changes an element
     * therefore changes this object's contents, and the value may be null until it is set.
     */
    private String[] availableSMSPlugins;

    /**
     * Determines whether the SMTP delivery is enabled.
     */
    private boolean isSMTPTransmissionEnabled;

    /**
     * The message template for the email message.
     */
    private String ottMessageTemplate;

    /**
     * The GUID of the attribute used as the default SMTP destination.
     */
    private String smtpDestinationAttributeGuid;

    /**
     * The name of the attribute used as the default SMTP destination.
     */
    private String smtpDestinationAttributeName;


    /**
     * The name of the SMTP plugin to use.
     */
    private String smtpPluginName;

    /**
     * Default country code.
     */
    private String defaultCountryCode;

    /**
     * Tokencode lifetime minutes
     */
    private int tokencodeLifetimeMinutes;

    /**
     * Sms http plugin details.
     */
    private HTTPPluginConfigurationDTO httpPluginDto;

    /**
     * Constructor.
     */
    public OnDemandConfigurationDTO()
    {
        // The HTTP plugin holder is created eagerly, so getHttpPluginDto returns a non-null object
        // unless a caller sets null.
        httpPluginDto = new HTTPPluginConfigurationDTO();
    }

    /**
     * @return the availableSMSPlugins
     */
    public String[] getAvailableSMSPlugins()
    {
        return availableSMSPlugins;
    }

    /**
     * @param availableSMSPlugins the availableSMSPlugins to set
     */
    public void setAvailableSMSPlugins(final String[] availableSMSPlugins)
    {
        this.availableSMSPlugins = availableSMSPlugins;
    }

    /**
     * Is SMS transmission enabled.
     * @return flag indicating weather the SMS transmission is enabled.
     */
    public boolean isSMSTransmissionEnabled()
    {
        return isSMSTransmissionEnabled;
    }

    /**
     * Set weather the SMS transmission is enabled flag.
     * @param isEnabled is the SMS transmission enabled.
     */
    public void setSMSTransmissionEnabled(boolean isEnabled)
    {
        this.isSMSTransmissionEnabled = isEnabled;
    }

    /**
     * Is the SMTP transmission enabled.
     * @return flag indicating weather the SMTP transmission is enabled.
     */
    public boolean isSMTPTransmissionEnabled()
    {
        return isSMTPTransmissionEnabled;
    }

    /**
     * Set weather the SMTP transmission is enabled flag.
     * @param isSMTPTransmissionEnabled is the SMTP transmission enabled.
     */
    public void setSMTPTransmissionEnabled(boolean isSMTPTransmissionEnabled)
    {
        this.isSMTPTransmissionEnabled = isSMTPTransmissionEnabled;
    }

    /**
     * Get the one time token message template.
     * @return one time token message template.
     */
    public String getOTTMessageTemplate()
    {
        return ottMessageTemplate;
    }

    /**
     * Set the one time token message template.
     * @param template one time token message template.
     */
    public void setOTTMessageTemplate(String template)
    {
        this.ottMessageTemplate = template;
    }

    /**
     * Get the SMS destination attribute guid.
     * @return SMS destination attribute guid.
     */
    public String getSMSDestinationAttributeGuid()
    {
        return smsDestinationAttributeGuid;
    }

    /**
     * Set the SMS destination attribute guid.
     * @param attrGuid SMS destination attribute guid.
     */
    public void setSMSDestinationAttributeGuid(String attrGuid)
    {
        this.smsDestinationAttributeGuid = attrGuid;
    }

    /**
     * Get the SMS destination attribute name.
     * @return SMS destination attribute name
     */
    public String getSMSDestinationAttributeName()
    {
        return smsDestinationAttributeName;
    }

    /**
     * Set the SMS destination attribute name.
     * @param name SMS destination attribute name
     */
    public void setSMSDestinationAttributeName(String name)
    {
        this.smsDestinationAttributeName = name;
    }

    /**
     * Get the SMS plugin name.
     * @return SMS plugin name
     */
    public String getSMSPluginName()
    {
        return smsPluginName;
    }

    /**
     * Set the SMS plugin name.
     * @param smsPluginName SMS plugin name
     */
    public void setSMSPluginName(final String smsPluginName)
    {
        this.smsPluginName = smsPluginName;
    }

    /**
     * Get the SMTP plugin name.
     * @return SMTP plugin name
     */
    public String getSMTPPluginName()
    {
        return smtpPluginName;
    }

    /**
     * Set the SMTP plugin name.
     * @param smtpPluginName SMTP plugin name
     */
    public void setSMTPPluginName(final String smtpPluginName)
    {
        this.smtpPluginName = smtpPluginName;
    }

    /**
     * Get the SMTP destination attribute guid.
     * @return SMTP destination attribute guid.
     */
    public String getSMTPDestinationAttributeGuid()
    {
        return smtpDestinationAttributeGuid;
    }

    /**
     * Set the SMTP destination attribute guid.
     * @param attrGuid SMTP destination attribute guid.
     */
    public void setSMTPDestinationAttributeGuid(String attrGuid)
    {
        this.smtpDestinationAttributeGuid = attrGuid;
    }

    /**
     * Get the SMTP destination attribute name.
     * @return SMTP destination attribute name.
     */
    public String getSMTPDestinationAttributeName()
    {
        return smtpDestinationAttributeName;
    }
    /**
     * Set the SMTP destination attribute name.
     * @param name SMTP destination attribute name.
     */
    public void setSMTPDestinationAttributeName(String name)
    {
        this.smtpDestinationAttributeName = name;
    }
    /**
     * @return the defaultCountryCode
     */
    public String getDefaultCountryCode()
    {
        return defaultCountryCode;
    }
    /**
     * @param defaultCountryCode the defaultCountryCode to set
     */
    public void setDefaultCountryCode(String defaultCountryCode)
    {
        this.defaultCountryCode = defaultCountryCode;
    }



    /**
     * This value is a count of minutes. It is 0 until set, and no range check is applied.
     */
    public int getTokencodeLifetimeMinutes()
    {
        return tokencodeLifetimeMinutes;
    }



    /**
     * The parameter name says timeout, but it is stored as the lifetime in minutes without
     * conversion; for example, passing 5 means 5 minutes.
     */
    public void setTokencodeLifetimeMinutes(int tokencodeTimeout)
    {
        this.tokencodeLifetimeMinutes = tokencodeTimeout;
    }

    /**
     * @return the httpPluginDto
     */
    public HTTPPluginConfigurationDTO getHttpPluginDto()
    {
        return httpPluginDto;
    }

    /**
     * @param httpPluginDto the httpPluginDto to set
     */
    public void setHttpPluginDto(HTTPPluginConfigurationDTO httpPluginDto)
    {
        this.httpPluginDto = httpPluginDto;
    }
}
