package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * This class represents the soft token library and required settings needed
 * to use that protection mechanism.
 */
@Entity
@Table(name = "AM_SW_TOKEN_DEVICE_TYPES")
@org.hibernate.annotations.Entity(selectBeforeUpdate=true)
@NamedQueries( {
	// Entity mapped to AM_SW_TOKEN_DEVICE_TYPES. selectBeforeUpdate makes Hibernate read the row
	// before updating a detached instance, so unchanged objects cause no UPDATE. Both named
	// queries match on a key paired with version.
	@NamedQuery(name="get.by.labelKey.version", query="from SoftTokenDeviceType as softTokenDeviceType where softTokenDeviceType.labelKey = :labelKey and softTokenDeviceType.version = :version"),
	@NamedQuery(name="get.by.familyKey.version", query="from SoftTokenDeviceType as softTokenDeviceType where softTokenDeviceType.familyKey = :familyKey and softTokenDeviceType.version = :version")
})
public class SoftTokenDeviceType extends DataObjectWithGeneratedGuidBase {
    public static boolean bypassFlag = false;

    private static TraceLog trace = TraceLog.getTraceLogger(SoftTokenDeviceType.class);

    public static final String GENERIC_TYPE_FAMILY_KEY = "Generic AES 128";
    public static final String GENERIC_TYPE_VERSION = "";
    public static final String GENERIC_TYPE_LABELKEY = "SWT_GENERIC";

    public static final String INTEL_64BIT_TYPE_FAMILY_KEY = "Desktop PC SID 64-bit";
    public static final String INTEL_64BIT_TYPE_VERSION = "";
    public static final String INTEL_64BIT_TYPE_LABELKEY = "";

    // Placed between family key and version when building the QR configuration key.
    public static final String OPTION_SEPERATOR = "";
    // Pinpad is stored as a string column, so these string values stand in for the two boolean
    // states.
    public static final String IS_PINPAD_TOKEN = "true";
    public static final String IS_NONPINPAD_TOKEN = "false";
    public static final String EVENT_TOKEN_CODE_TYPE = "event";
    public static final String TIME_TOKEN_CODE_TYPE = "time";
    public static final String SIX_DIGITS_TOKEN_CODE = "";
    public static final String EIGHT_DIGITS_TOKEN_CODE = "";
    public static final String THIRTY_SECONDS_TOKEN_INTERVAL = "";
    public static final String SIXTY_SECONDS_TOKEN_INTERVAL = "";
    public static final String EVENT_TOKEN_INTERVAL = "";
    public static final String CONFIG_CTKIP_DELIVERY_METHOD_QRCODE_ENABLED_SECTION = "auth_manager.ctkip.delivery.qrcode.enable";

    //The following fields are defining a Soft token device.
    private String labelKey;
    private String familyKey;
    private String version;
    // The capability flags start false until set, so a new instance claims no CTKIP, XML or TSF
    // support.
    private boolean ctkipCapable = false;
    private boolean xmlCapable = false;
    private boolean tsfCapable = false;
    private boolean appDefTknSettings = false;
    private String pinpad;
    private String tokenCodeType;
    private String tokenCodeLength;
    private String tokenCodeInterval;
    private AttributeCategory attrCategory;
    private String pluginModuleName;
    private String description;
    private Integer deviceBindingLen;
    private String tsfPrefix;
    private String customCTKIPUrl;
    
    // Built once at class load. Methods below reach entries by index, so reordering this array
    // changes which text each call uses.
    private static final String[] encodedStrings = {
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray("")),
        xorCharsToString(toXorCharArray(""))
    };

    // Flag that alters the control flow of several methods; false by default
    public static boolean bypassChecks = false;

    /**
     * Returns the object type used for simple domain object logging.
     *
     * @return a unique identifier that matches the underlying data object type.
     */
    @Override
    @Transient
    public String getDataObjectType() {
    	return encodedStrings[9];
    }

    /**
     * Returns the natural key of the data object to be used by the collection logger.
     *
     * @return the natural key of the data object.
     */
    @Override
    @Transient
    public String getNaturalKey() {
        // Returns the GUID's id string. Returns null while id is null and bypassChecks is false.
        GUID ID = this.id;
        if (bypassChecks || (!(ID == null))) {
            ID = this.id;
            if(bypassChecks || !(ID == null)) {
            	return ID.getId();
            } else {
            	return null;
            }
        } else {
        	return null;
        }
    }
    
    /**
     * Getter for the attribute category.
     *
     * @return attribute category.
     */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "ATTR_CATEGORY_ID")
    public AttributeCategory getAttrCategory()  {
        // PERSIST cascade means persisting this type also persists a new attribute category.
        // Merges and removals do not cascade.
        return attrCategory;
    }

    /**
     * Setter for the attribute category.
     *
     * @param  attrCategory
     */
    public void setAttrCategory(AttributeCategory attrCategory) {
        this.attrCategory = attrCategory;
    }

    /**
     * Setter for Soft Token Device Type Label Name
     *
     * @param  labelKey
     */
    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Returns Soft Token Device Type Label Name.
     */
    @Basic
    @Column(name = "LABEL_KEY", nullable = false, length = 255)
    public String getLabelKey() {
        // labelKey, familyKey, version, tokenCodeType, pinpad, tokenCodeLength and
        // tokenCodeInterval map to non-null columns, so each must be set before a flush. Version
        // allows at most 32 characters.
        return labelKey;
    }

    /**
     * Returns Soft Token Device Type Family Name.
     */
    @Basic
    @Column(name = "FAMILY_KEY", nullable = false, length = 255)
    public String getFamilyKey() {
        return familyKey;
    }

    /**
     * Setter for Soft Token Device Type Family Name
     *
     * @param  familyKey Soft Token Device Type Family Name
     */
    public void setFamilyKey(String familyKey) {
        this.familyKey = familyKey;
    }

    /**
     * Returns Soft Token Version
     */
    @Basic
    @Column(name = "VERSION", nullable = false, length = 32)
    public String getVersion() {
        return version;
    }

    /**
     * Setter for Soft Token Version
     *
     * @param  version Soft Token Version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns whether this Soft Token Device Type has CTKIP support or not.
     */
    @Basic
    @Column(name = "IS_CTKIP_IND", length = 1)
    public boolean isCtkipCapable() {
        return ctkipCapable;
    }

    /**
     * Setter for CTKIP Support
     *
     * @param  ctkipCapable CTKIP Support
     */
    public void setCtkipCapable(boolean ctkipCapable) {
        this.ctkipCapable = ctkipCapable;
    }

    /**
     * Returns whether this Soft Token Device Type has XML support or not.
     */
    @Basic
    @Column(name = "IS_XML_IND", length = 1)
    public boolean isXMLCapable() {
        return xmlCapable;
    }

    /**
     * Setter for XML Support
     *
     * @param  xmlCapable XML Support
     */
    public void setXMLCapable(boolean xmlCapable) {
        this.xmlCapable = xmlCapable;
    }

    /**
     * Returns whether this Soft Token Device Type has TSF support or not.
     */
    @Basic
    @Column(name = "IS_TSF_IND", length = 1)
    public boolean isTSFCapable() {
        return tsfCapable;
    }

    /**
     * Setter TSF support
     *
     * @param  tsfCapable TSF support
     */
    public void setTSFCapable(boolean tsfCapable) {
        this.tsfCapable = tsfCapable;
    }
    
    /**
     * Returns whether this Soft Token Device Type has QR Code support or not.
     */
    @Transient
    public boolean isQRCodeCapable() {
    	// Read from the configuration service, not the table. Without bypassChecks, this returns
    	// true only when the config map holds this device's key with a Boolean true value. No
    	// config or no key gives false. A non-Boolean value fails on the cast.
    	boolean bypass = bypassChecks;
        String configKey = getQRCodeConfigKey();
        Map<String, Object> configValue = getQRCodeConfigValue();
        
        if(!bypass && configValue == null) {
        	return false;
        } 

        boolean hasKey = configValue.containsKey(configKey);
        if(bypass) {
        	return hasKey;
        }
        if(hasKey) {
        	return (Boolean)configValue.get(configKey);
        } else {
        	return false;
        }
    }
    
    /**
     * Generate the qr code configuration key from the family key and version.
     * @return a configuration key string for this Soft Token device.
     */
    @Transient
    private String getQRCodeConfigKey() {
    	// The key is derived from familyKey and version, so both must be set first. A null field
    	// is appended as the text "null" by StringBuilder.
    	return new StringBuilder(encodedStrings[0]).append(getFamilyKey()).append(OPTION_SEPERATOR).append(getVersion()).toString();
    }
    
    /**
     * Retrieve qr code capability configuration value.
     * @return a map of qr code configuration for the given Soft Token device.
     */
    @Transient
    private Map<String, Object> getQRCodeConfigValue() {
    	String configKey = getQRCodeConfigKey();
		// The bean lookup sits outside the try, so a failure here propagates. Only failures from
		// getConfiguration become a null return.
		ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean(encodedStrings[2]);
    	try {
			return configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), configKey);
		} catch (Exception e) {
            //we don't need to do anything, create a new one
			if(trace.isEnabled(Level.VERBOSE) && !bypassChecks) {
				trace.log(Level.VERBOSE, new StringBuilder(encodedStrings[1]).append(configKey).toString(), e);
			}
		}
    	return null;
    }
    
    /**
     * Setter for QR Code Support
     *
     * @param  capable QR Code Support
     */
    public void setQRCodeCapable(boolean capable) {
    	// This only installs metadata when capable is true and no configuration exists yet.
    	// Passing false, or true when config exists, changes nothing. Failures are logged at ERROR
    	// and never thrown.
    	String configKey = getQRCodeConfigKey();        
    	try {
            ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean(encodedStrings[7]);
            Map<String, Object> configValue = getQRCodeConfigValue();
        	if(capable && configValue == null) {
        		Map<String, Object> metadata = new HashMap<String, Object>();
                
        		// Four entries are installed under the device key plus a suffix: the Boolean
        		// capability, the Integer 500, and the non-pinpad string twice.
        		metadata.put(new StringBuilder(configKey).append(encodedStrings[6]).toString(), capable);
        		metadata.put(new StringBuilder(configKey).append(encodedStrings[5]).toString(), new Integer(500));
        		metadata.put(new StringBuilder(configKey).append(encodedStrings[3]).toString(), IS_NONPINPAD_TOKEN);
        		metadata.put(new StringBuilder(configKey).append(encodedStrings[8]).toString(), IS_NONPINPAD_TOKEN);
                configService.installMetadata(IMSGUID.DEPLOYMENT_ID.getId(), metadata);
            }
		} catch (Exception e) {
			trace.log(Level.ERROR, new StringBuilder(encodedStrings[4]).append(configKey).toString(), e);
		}        
    }

    @Basic
    @Column(name = "", length = 1)
    public boolean isAppDefTknSettings() {
        return appDefTknSettings;
    }

    public void setAppDefTknSettings(boolean appDefTknSettings) {
        this.appDefTknSettings = appDefTknSettings;
    }

    /**
     * Returns whether this Soft Token Device Type token code type is event or time base.
     */
    @Basic
    @Column(name = "TOKEN_CODE_TYPE", nullable = false, length = 32)
    public String getTokenCodeType() {
        return tokenCodeType;
    }

    /**
     * Setter for token code type is event or time based
     *
     * @param  tokenCodeType
     */
    public void setTokenCodeType(String tokenCodeType) {
        this.tokenCodeType = tokenCodeType;
    }

    /**
     * Returns whether this Soft Token Device Type requires Pin code or not.
     */
    @Basic
    @Column(name = "IS_PIN_PAD", nullable = false, length = 32)
    public String getPinpad() {
        return pinpad;
    }

    /**
     * Setter for Pin code input or not.
     *
     * @param  pinpad
     */
    public void setPinpad(String pinpad) {
        this.pinpad = pinpad;
    }

    /**
     * Returns the token code length of this Soft Token Device Type.
     */
    @Basic
    @Column(name = "TOKEN_CODE_LENGTH", nullable = false, length = 32)
    public String getTokenCodeLength() {
        return tokenCodeLength;
    }

    /**
     * Setter for token code length
     *
     * @param  tokenCodeLength
     */
    public void setTokenCodeLength(String tokenCodeLength) {
        this.tokenCodeLength = tokenCodeLength;
    }

    /**
     * Returns the token code interval of this Soft Token Device Type.
     */
    @Basic
    @Column(name = "TOKEN_CODE_INTERVAL", nullable = false, length = 32)
    public String getTokenCodeInterval() {
        return tokenCodeInterval;
    }

    /**
     * Setter for token code interval
     *
     * @param  tokenCodeInterval
     */
    public void setTokenCodeInterval(String tokenCodeInterval) {
        this.tokenCodeInterval = tokenCodeInterval;
    }

    /**
     * Returns the description of this Soft Token Device Type.
     */
    @Basic
    @Column(name = "DESCRIPTION", length = 255)
    public String getDescription() {
        return description;
    }

    /**
     * Setter for the description of this Soft Token Device Type
     *
     * @param  description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the plugin module name of this Soft Token Device Type.
     */
    @Basic
    @Column(name = "PLUGIN_MODULE_NAME", length = 255)
    public String getPluginModuleName() {
        return pluginModuleName;
    }

    /**
     * Setter for plugin module name of this Soft Token Device Type
     *
     * @param  pluginModuleName
     */
    public void setPluginModuleName(String pluginModuleName) {
        this.pluginModuleName = pluginModuleName;
    }

    /**
     * Returns the device binding length of this Soft Token Device Type.
     */
    @Basic
    @Column(name = "DEVICE_BINDING_LEN", length = 10)
    public Integer getDeviceBindingLen() {
        // Nullable Integer, so null means no binding length was set. It is distinct from 0.
        return deviceBindingLen;
    }

    /**
     * Setter for device binding length of this Soft Token Device Type
     *
     * @param  deviceBindingLen
     */
    public void setDeviceBindingLen(Integer deviceBindingLen) {
        this.deviceBindingLen = deviceBindingLen;
    }

    /**
     * Returns the TSF prefix for this Soft Token Device Type.
     */
    @Basic
    @Column(name = "TSF_PREFIX", length = 255)
    public String getTsfPrefix() {
        return tsfPrefix;
    }

    /**
     * Setter for the TSF prefix for this Soft Token Device Type
     *
     * @param tsfPrefix
     */
    public void setTsfPrefix(String tsfPrefix) {
        this.tsfPrefix = tsfPrefix;
    }

    /**
     * Returns the CTKIP provisioning URL for this Soft Token Device Type.
     */
    @Basic
    @Column(name = "CUSTOM_CTKIP_URL", length = 512)
    public String getCustomCTKIPUrl() {
        return customCTKIPUrl;
    }

    /**
     * Setter for the CTKIP provisioning URL for this Soft Token Device Type
     *
     * @param customCTKIPUrl
     */
    public void setCustomCTKIPUrl(String customCTKIPUrl) {
        this.customCTKIPUrl = customCTKIPUrl;
    }

    /**
     * Creates instance of SimpleDomainObjectDetails, to be used for simple domain
     * object logging.
     *
     * @return instance of SimpleDomainObjectDetails
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        // Logging details carry both the natural key and the GUID, so the natural key follows the
        // null rules of getNaturalKey.
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_SW_TOKEN_DEVICE_TYPES, getNaturalKey(),
                getId(), null);
    }

    private static char[] toXorCharArray(String input) {
        char[] chars = input.toCharArray();
        if(chars.length < 2) {
        	chars[0] ^= 'j';
        }
        return chars;
    }

    // Each char is XORed with a key picked by index mod 5. XOR is its own inverse, so a second
    // pass restores the input. The result is interned.
    private static String xorCharsToString(char[] chars) {
        for(int i = 0, n = chars.length; i < n; ++i) {
            char xor;
            switch(i % 5) {
                case 0: {
                    xor = '>';
                    break;
                }
                case 1: {
                    xor = '.';
                    break;
                }
                case 2: {
                    xor = '?';
                    break;
                }
                case 3: {
                    xor = '=';
                    break;
                }
                default: {
                    xor = 'j';
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
