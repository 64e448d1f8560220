package com.rsa.authmgr.internal.admin.smsmgt.impl.config;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.config.HTTPPluginConfiguration;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AttributeDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * Value object for SMS plug in configuration data.
 */
public class SystemSMSConfiguration implements GlobalSMSConfiguration {

    /**
     * Transmission status over SMS.
     */
    private boolean isSMSTransmissionEnabled;

    /**
     * Attribute to use for SMS destination
     */
    private Map<GUID, GUID> smsDestinationAttributeMap = new HashMap<GUID, GUID>();
    /**
     * The SMS plugin name
     */
    private String smsPluginName;
    /**
     * Transmission status over SMTP.
     */
    private boolean isSMTPTransmissionEnabled;
    /**
     * Attribute to use for SMTP destination
     */
    private Map<GUID, GUID> smtpDestinationAttributeMap = new HashMap<GUID, GUID>();
    /**
     * OTT Message template.
     */
    private String ottMessageTemplate;
    /**
     * Number of intervals to allow peek ahead.
     */
    private int maxPeekAheadIntervals;
    /**
     * Default country code aka international call prefix.
     */
    private String defaultCountryCode;
    /**
     * The token code lifetime in minutes.
     */
    private int tokencodeLifetimeMinutes;
    /**
     * The SMTP plug in name.
     */
    private String smtpPluginName;
    /**
     * Configuration of the HTTP SMS provider plugin.
     */
    private HTTPPluginConfiguration httpPluginConfiguration;


    /**
     * Starts with an empty HTTP configuration, so getHTTPPluginConfiguration is non-null until a
     * setter replaces it.
     */
    public SystemSMSConfiguration() {
        httpPluginConfiguration = new HTTPPluginConfiguration();
    }
    /**
     * {@inheritDoc}
     */
    public boolean isSMSTransmissionEnabled() {
        return isSMSTransmissionEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public void setSMSTransmissionEnabled(boolean isEnabled) {
        this.isSMSTransmissionEnabled = isEnabled;
    }

    public boolean isSMTPTransmissionEnabled() {
        return isSMTPTransmissionEnabled;
    }

    public void setSMTPTransmissionEnabled(boolean isSMTPTransmissionEnabled) {
        this.isSMTPTransmissionEnabled = isSMTPTransmissionEnabled;
    }

    /**
     * {@inheritDoc}
     */
    public String getOTTMessageTemplate() {
        return ottMessageTemplate;
    }

    /**
     * {@inheritDoc}
     */
    public void setOTTMessageTemplate(String template) {
        this.ottMessageTemplate = template;
    }

    public GUID getSMSDestinationAttribute(GUID realmGuid) {
        // Returns null when the realm has no SMS destination attribute configured.
        return this.smsDestinationAttributeMap.get(realmGuid);
    }

    public void setSMSDestinationAttributeMap(Map<GUID, GUID> realmToAttrGuidMap) {
        // The map is stored as given, not copied; later changes by the caller show through.
        this.smsDestinationAttributeMap = realmToAttrGuidMap;
    }

    @Override
    public String getSMSPluginName() {
        return smsPluginName;
    }

    @Override
    public void setSMSPluginName(String smsPluginName) {
        this.smsPluginName = smsPluginName;
    }

    @Override
    public String getSMTPPluginName() {
        return smtpPluginName;
    }

    @Override
    public void setSMTPPluginName(String smtpPluginName) {
        this.smtpPluginName = smtpPluginName;
    }

    /**
     * {@inheritDoc}
     */
    public GUID getSMTPDestinationAttribute(GUID realmGuid) {
        // Returns null when the realm has no SMTP destination attribute configured.
        return this.smtpDestinationAttributeMap.get(realmGuid);
    }

    /**
     * {@inheritDoc}
     */
    public void setSMTPDestinationAttributeMap(Map<GUID, GUID> realmToAttrGuidMap) {
        // Stored as given, like the SMS map.
        this.smtpDestinationAttributeMap = realmToAttrGuidMap;
    }

    /**
     * {@inheritDoc}
     */
    public int getMaxPeekAheadIntervals() {
        return maxPeekAheadIntervals;
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxPeekAheadIntervals(int maxPeekAheadIntervals) {
        this.maxPeekAheadIntervals = maxPeekAheadIntervals;
    }

    /**
     * {@inheritDoc}
     */
    public int getTokencodeLifetimeMinutes() {
        return tokencodeLifetimeMinutes;
    }

    /**
     * {@inheritDoc}
     */
    public void setTokencodeLifetimeMinutes(int tokencodeTimeout) {
        this.tokencodeLifetimeMinutes = tokencodeTimeout;
    }

    ///CLOVER:OFF

    public String getDefaultCountryCode() {
        return defaultCountryCode;
    }

    public void setDefaultCountryCode(String defaultCountryCode) {
        this.defaultCountryCode = defaultCountryCode;
    }

    ///CLOVER:ON

    @Override
    public HTTPPluginConfiguration getHTTPPluginConfiguration() {
        return this.httpPluginConfiguration;
    }

    @Override
    public boolean isSMSProviderHTTP() {
        // Comparison is exact and case-sensitive; a null plugin name yields false.
        return "HTTP".equals(smsPluginName);
    }
    @Override
    public void setHTTPPluginConfiguration(HTTPPluginConfiguration httpPluginConfiguration) {
        this.httpPluginConfiguration = httpPluginConfiguration;
    }

    /**
     * Checks whether the supplied attribute definition can be used as a SMS destination.
     * @param attrDef The attribute definition to check.
     * @param mech The transmission mechanism.
     * @return True if the attribute can be used, false if it cannot be used.
     */
    public static boolean isValidDestinationAttribute(AttributeDefinition attrDef, TransmissionMechanism mech) {
        // Cannot use multi-value attributes or non string attributes
        if (attrDef.getDataType() != '\u01f7' || attrDef.isMultiValue()) {
            // Rejects multi-value attributes and any data type other than the single accepted
            // code.
            return false;
        }
        // Only attributes from principal object can be used
        if (!"PRINCIPAL".equals(attrDef.getDomainObjectType())) {
            // Only attributes whose domain object type is exactly "PRINCIPAL" pass.
            return false;
        }
        // Do not allow acting on externally stored attributes.
        if (attrDef.isExternalAttribute()) {
            return false;
        }
        // Do not allow acting on a subset of core attributes.
        if (attrDef.isCoreAttribute()) {
            // Core attributes are rejected, except that the one named "EMAIL" is allowed for SMTP
            // transmission.
            if (TransmissionMechanism.SMTP != mech || (TransmissionMechanism.SMTP == mech && !attrDef.getName().equals("EMAIL"))) {
                return false;
            }
        }
        // Reached only by single-valued, non-external principal attributes of the accepted type
        // that are either non-core or EMAIL used for SMTP.
        return true;
    }

    /**
     * A wrapper to expose only the getters, avoiding any inadvertent modification
     * of the unerlying configartion data.
     */
    static class UnmodifiableSystemSMSConfiguration implements GlobalSMSConfiguration {

        /**
         * Wrapped object to expose only the getters.
         */
        private GlobalSMSConfiguration config;

        /**
         * The wrapped object is held by reference, so later changes to it show through the getters
         * here.
         */
        public UnmodifiableSystemSMSConfiguration(GlobalSMSConfiguration config) {
            this.config = config;
        }

        /**
         * {@inheritDoc}
         */
        public boolean isSMSTransmissionEnabled() {
            return config.isSMSTransmissionEnabled();
        }

        /**
         * {@inheritDoc}
         */
        public boolean isSMTPTransmissionEnabled() {
            return config.isSMTPTransmissionEnabled();
        }

        /**
         * {@inheritDoc}
         */
        public String getOTTMessageTemplate() {
            return config.getOTTMessageTemplate();
        }

        @Override
        public String getSMTPPluginName() {
            return config.getSMTPPluginName();
        }

        @Override
        public String getSMSPluginName() {
            return config.getSMSPluginName();
        }

        /**
         * {@inheritDoc}
         */
        public int getMaxPeekAheadIntervals() {
            return config.getMaxPeekAheadIntervals();
        }

        /**
         * {@inheritDoc}
         */
        public String getDefaultCountryCode() {
            return config.getDefaultCountryCode();
        }

        public int getTokencodeLifetimeMinutes() {
            return config.getTokencodeLifetimeMinutes();
        }

        /**
         * {@inheritDoc}
         */
        public GUID getSMSDestinationAttribute(GUID realmGuid) {
            // Delegates directly, so a missing realm still gives null.
            return config.getSMSDestinationAttribute(realmGuid);
        }

        /**
         * {@inheritDoc}
         */
        public GUID getSMTPDestinationAttribute(GUID realmGuid) {
            return config.getSMTPDestinationAttribute(realmGuid);
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setSMSTransmissionEnabled(boolean isEnabled) {
            // All setters on this wrapper throw, so it stays read-only through this interface.
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setSMTPTransmissionEnabled(boolean isSMTPTransmissionEnabled) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setOTTMessageTemplate(String template) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setSMTPPluginName(String smtpPluginName) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setSMSPluginName(String smsPluginName) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setMaxPeekAheadIntervals(int maxPeekAheadIntervals) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setTokencodeLifetimeMinutes(int tokencodeTimeout) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setDefaultCountryCode(String defaultCountryCode) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setSMSDestinationAttributeMap(Map<GUID, GUID> realmToAttrGuidMap) {
            throw new UnsupportedOperationException();
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException
         */
        public void setSMTPDestinationAttributeMap(Map<GUID, GUID> realmToAttrGuidMap) {
            throw new UnsupportedOperationException();
        }

		@Override
		public HTTPPluginConfiguration getHTTPPluginConfiguration() {
			// The returned HTTP configuration is the wrapped object's own instance and can still
			// be changed through it.
			return this.config.getHTTPPluginConfiguration();
		}

		@Override
		public boolean isSMSProviderHTTP() {
			return this.config.isSMSProviderHTTP();
		}

		@Override
		public void setHTTPPluginConfiguration(
				HTTPPluginConfiguration httpPluginConfiguration) {
			// Throws like the other setters to keep the wrapper read-only.
			throw new UnsupportedOperationException();
		}

    }
}
