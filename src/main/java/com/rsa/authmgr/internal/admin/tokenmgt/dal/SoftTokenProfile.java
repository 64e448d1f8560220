/*
 * Hibernate/JPA entity for the AM_SW_TOKEN_PROFILES table, holding a named soft token profile. It
 * stores option strings for code type, length, interval, auth type and delivery method, plus
 * many-to-one links to a soft token device type and an attribute category. Mapping annotations sit
 * on the getters, and the QR-code delivery flag is marked transient, so it is not stored. Because
 * selectBeforeUpdate is set, Hibernate reads the current row before updating a detached instance
 * and skips the update when nothing changed. The profile name serves as the natural key, both in
 * getNaturalKey and in audit details. The two named queries find a profile by id or by name.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.common.dal.SecurityDomainlessDataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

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
 * Represents a Soft Token Profile.
 *
 */
@Entity
@Table(name = "AM_SW_TOKEN_PROFILES")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@NamedQueries( {@NamedQuery(name = "get.by.id", query = "from SoftTokenProfile as softTokenProfile where softTokenProfile.id = :id"), //$NON-NLS-1$ //$NON-NLS-2$
    @NamedQuery(name = "get.by.profilename", query = "from SoftTokenProfile as softTokenProfile where softTokenProfile.profileName = :name")})//$NON-NLS-2$
public class SoftTokenProfile extends SecurityDomainlessDataObjectWithGeneratedGuid {
    // Plain fields with no annotations; all column mapping is declared on the matching getters
    // below.
    private String profileName;
    private SoftTokenDeviceType softTokenDeviceType;
    private String tokenCodeInterval;
    private String tokenCodeLength;
    private String tokenCodeType;
    private String tokenAuthType;
    private String tokenDeliveryMethod;
    private AttributeCategory attrCategory;

    // "|" is a regular-expression metacharacter, so using this constant directly as a String.split
    // pattern would split between every character; it must be quoted or escaped for that use.
    public static final String OPTION_SEPERATOR = "|";//$NON-NLS-1$
    public static final String IS_PINPAD_TOKEN = "true";//$NON-NLS-1$
    public static final String IS_NONPINPAD_TOKEN = "false";//$NON-NLS-1$
    public static final String EVENT_TOKEN_CODE_TYPE = "event";//$NON-NLS-1$
    public static final String TIME_TOKEN_CODE_TYPE = "time";//$NON-NLS-1$
    public static final String SIX_DIGITS_TOKEN_CODE = "6";//$NON-NLS-1$
    public static final String EIGHT_DIGITS_TOKEN_CODE = "8";//$NON-NLS-1$
    public static final String THIRTY_SECONDS_TOKEN_INTERVAL = "30";//$NON-NLS-1$
    public static final String SIXTY_SECONDS_TOKEN_INTERVAL = "60";//$NON-NLS-1$
    public static final String EVENT_TOKEN_INTERVAL = "1";//$NON-NLS-1$


    // Delivery method names; the CTKIP variants below are built from CTKIP_DELIVERY_METHOD.
    public static final String XML_DELIVERY_METHOD = "XML";
    public static final String CTKIP_DELIVERY_METHOD = "CTKIP";
    public static final String TSF_DELIVERY_METHOD = "";

    // For example, "CTKIP" + "_URL" gives "CTKIP_URL", and the next line gives "CTKIP_QRCODE".
    public static final String CTKIP_DELIVERY_METHOD_URL = CTKIP_DELIVERY_METHOD + "_URL";
    public static final String CTKIP_DELIVERY_METHOD_QRCODE = CTKIP_DELIVERY_METHOD + "_QRCODE";
    public static final String CONFIG_CTKIP_DELIVERY_METHOD_QRCODE_ID_SECTION = "auth_manager.ctkip.delivery.qrcode.id";

    // Defaults to false, and the setter takes a primitive, so unboxing in isTokenDeliveryUseQRCode
    // never meets null. Since it is not persisted, a loaded profile starts at false.
    private Boolean useQRCode = false;

    public static final String USE_PINPAD = "0";//$NON-NLS-1$
    public static final String USE_FOB = "1";//$NON-NLS-1$
    public static final String USE_TOKENCODE = "2";//$NON-NLS-1$

    // Computed once when the class loads and shared by every instance.
    private static final String DATA_OBJECT_TYPE = decode(prepare(""));

    /**
     * Returns descriptive text describing the concrete data object type.
     */
    @Override
    @Transient
    public String getDataObjectType() {
        return DATA_OBJECT_TYPE;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        return getProfileName();
    }

    // Cascade is PERSIST only: persisting a new profile also persists a new, unsaved category, but
    // merges and removals are not cascaded.
    @ManyToOne(cascade = { CascadeType.PERSIST })
    @JoinColumn(name = "ATTR_CATEGORY_ID")
    public AttributeCategory getAttrCategory( ) {
        return this.attrCategory;
    }

    public void setAttrCategory(final AttributeCategory attrCategory) {
        this.attrCategory = attrCategory;
    }

    public void setSoftTokenDeviceType( SoftTokenDeviceType aSoftTokenDeviceType) {
        softTokenDeviceType = aSoftTokenDeviceType;
    }

    // Same PERSIST-only cascade for the device type, joined through SW_TOKEN_DEVICE_TYPE_ID.
    @ManyToOne(cascade = { CascadeType.PERSIST })
    @JoinColumn(name = "SW_TOKEN_DEVICE_TYPE_ID")
    public SoftTokenDeviceType getSoftTokenDeviceType( ) {
        return this.softTokenDeviceType;
    }

    public void setProfileName(final String profileName) {
        this.profileName = profileName;
    }

    // The name is required (not nullable) and capped at 255 characters, and named query
    // get.by.profilename matches against it.
    @Basic
    @Column(name = "NAME", nullable = false, length = 255)
    public String getProfileName( ) {
        return this.profileName;
    }

    // Each option column below is required and limited to 32 characters, which caps how many
    // joined options fit in one value.
    @Basic
    @Column(name = "TOKEN_CODE_TYPE", nullable = false, length = 32)
    public String getTokenCodeType( ) {
        return this.tokenCodeType;
    }

    public void setTokenCodeType(final String tokenCodeType) {
        this.tokenCodeType = tokenCodeType;
    }

    @Basic
    @Column(name = "TOKEN_CODE_LENGTH", nullable = false, length = 32)
    public String getTokenCodeLength( ) {
        return this.tokenCodeLength;
    }

    public void setTokenCodeLength(final String tokenCodeLength) {
        this.tokenCodeLength = tokenCodeLength;
    }

    @Basic
    @Column(name = "TOKEN_CODE_INTERVAL", nullable = false, length = 32)
    public String getTokenCodeInterval( ) {
        return this.tokenCodeInterval;
    }

    public void setTokenCodeInterval(final String tokenCodeInterval) {
        this.tokenCodeInterval = tokenCodeInterval;
    }

    public void setTokenAuthType(final String tokenAuthType) {
        this.tokenAuthType = tokenAuthType;
    }

    @Basic
    @Column(name = "TOKEN_AUTH_TYPE", nullable = false, length = 32)
    public String getTokenAuthType() {
        return this.tokenAuthType;
    }

    public void setTokenDeliveryMethod(final String tokenDeliveryMethod) {
        this.tokenDeliveryMethod = tokenDeliveryMethod;
    }

    @Basic
    @Column(name = "TOKEN_DELIVERY_METHOD", nullable = false, length = 32)
    public String getTokenDeliveryMethod() {
        return this.tokenDeliveryMethod;
    }

    public void setTokenDeliveryUseQRCode(boolean tokenDeliverUseQRCode) {
        this.useQRCode = tokenDeliverUseQRCode;
    }

    // Transient, so Hibernate neither reads nor writes this property.
    @Transient
    public boolean isTokenDeliveryUseQRCode() {
        return this.useQRCode;
    }

    /**
     * Returns a DomainObjectDetails interface that describes this data object, for use in auditing actions that
     * pertain to this data object.
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails( ) {
        // Audit details combine the domain object type, the profile name as natural key, and the
        // generated id; the last argument is passed as null.
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_SW_TOKEN_PROFILES, getNaturalKey(), getId(), null);
    }

    // First step of decoding the stored string constant.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only single-character inputs get this extra XOR with 0x5c on their first character.
        if (cs.length < 2) {
            cs[0] ^= 0x5c;
        }
        return cs;
    }

    // Second step of decoding the stored string constant: XOR with a repeating five-value key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Keys cycle 60, 8, 1, 28, 92 by index mod 5. For example, index 3 is XORed with 28.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 92;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
