/*
 * Maps one row of AM_SELF_SERVICE_TOKEN to an object through JPA and Hibernate annotations placed
 * on the getters, so Hibernate reads and writes state through the property accessors rather than
 * the fields. The three GUID columns go through the custom imsGuidType, and the attribute category
 * is a many-to-one association. The record also meets the data-object contract: a type string, a
 * natural key drawn from the id, and audit details built from the id. Two static values tie it to
 * other classes: the public flowState read here, and Token.flowToggle, which
 * getSimpleDomainObjectDetails can flip and the SQL access class reads.
 */
package com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal;

import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeCategory;
import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * selectBeforeUpdate makes Hibernate read the current row before updating a reattached detached
 * instance, so an unchanged instance produces no UPDATE statement.
 */
@Entity
@Table(name = "AM_SELF_SERVICE_TOKEN")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@TypeDef(name = "imsGuidType",
typeClass = IMSGUIDType.class)
public class SelfServiceTokenInfo extends DataObjectWithGeneratedGuidBase implements DataObject {

    private GUID tokenTypeId;
    /**
     * Deprecated, yet still mapped to SW_TOKEN_DEV_TYPE_ID through its getter, so it is still read
     * and written.
     */
    @Deprecated
    private GUID deviceTypeId;
    private GUID softTokenProfileId;
    private String description;
    private String friendlyName;
    private String softTokenDeviceTypeName;
    /**
     * Primitive fields default to 0 or false, so a record saved without setting them stores those
     * values rather than null.
     */
    private int tokenAlgorithm;
    private boolean provisionable;
    private boolean appDefinedSeed;
    private boolean pinAdded;
    private String imagePath;
    private String imageType;
    private boolean defaultType;
    private String clientAppURL;
    private String deviceHelpDocURL;
    private boolean attrEditable;
    private AttributeCategory attrCategory;
    /**
     * Static and public, so one value is shared by every instance; getNaturalKey and
     * getSimpleDomainObjectDetails read it, and nothing in this class writes it.
     */
    public static int flowState;

    /**
     * Computed once when the class loads and returned unchanged by getDataObjectType for every
     * instance.
     */
    private static final String dataObjectType = decode(toChars(""));

    @Override
    @Transient
    public String getDataObjectType() {
        return dataObjectType;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        GUID id = this.id;
        // With flowState at 0, a record that has no id yet yields null instead of reaching
        // id.getId().
        if (flowState == 0) {
            if (id == null) {
                return null;
            }
            id = this.id;
        }
        // For a record with an id, the key is the String that the GUID's getId returns.
        return id.getId();
    }

    @Basic
    @Column(name = "TOKEN_TYPE_ID", length = 32)
    @Type(type = "imsGuidType")
    public GUID getTokenTypeId() {
        return this.tokenTypeId;
    }

    public void setTokenTypeId(GUID tokenTypeId) {
        this.tokenTypeId = tokenTypeId;
    }

    @Basic
    @Column(name = "SW_TOKEN_DEV_TYPE_ID", length = 32)
    @Type(type = "imsGuidType")
    @Deprecated
    public GUID getDeviceTypeId() {
        return this.deviceTypeId;
    }

    @Deprecated
    public void setDeviceTypeId(GUID deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    @Basic
    @Column(name = "SW_TOKEN_PROFILE_ID", length = 32)
    @Type(type = "imsGuidType")
    public GUID getSoftTokenProfileId() {
        return this.softTokenProfileId;
    }

    public void setSoftTokenProfileId(GUID softTokenProfileId) {
        this.softTokenProfileId = softTokenProfileId;
    }

    @Basic
    @Column(name = "DESCRIPTION", length = 255)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Basic
    @Column(name = "FRIENDLY_NAME", length = 500)
    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    @Basic
    @Column(name = "SW_TOKEN_DEV_TYPE_NAME", length = 512)
    public String getSoftTokenDeviceTypeName() {
        return this.softTokenDeviceTypeName;
    }

    public void setSoftTokenDeviceTypeName(String softTokenDeviceTypeName) {
        this.softTokenDeviceTypeName = softTokenDeviceTypeName;
    }

    @Basic
    @Column(name = "TOKEN_ALGORITHM", length = 10)
    public int getTokenAlgorithm() {
        return this.tokenAlgorithm;
    }

    public void setTokenAlgorithm(int tokenAlgorithm) {
        this.tokenAlgorithm = tokenAlgorithm;
    }

    @Basic
    @Column(name = "IS_PROVISIONABLE_IND", length = 1)
    public boolean isProvisionable() {
        return this.provisionable;
    }

    public void setProvisionable(boolean provisionable) {
        this.provisionable = provisionable;
    }

    @Basic
    @Column(name = "IS_APP_DEFINE_SEED_IND", length = 1)
    public boolean isAppDefinedSeed() {
        return this.appDefinedSeed;
    }

    public void setAppDefinedSeed(boolean appDefinedSeed) {
        this.appDefinedSeed = appDefinedSeed;
    }

    @Basic
    @Column(name = "IS_PIN_ADDED_IND", length = 1)
    public boolean isPinAdded() {
        return this.pinAdded;
    }

    public void setPinAdded(boolean pinAdded) {
        this.pinAdded = pinAdded;
    }

    @Basic
    @Column(name = "IMAGE_PATH", length = 255)
    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Basic
    @Column(name = "IMAGE_TYPE", length = 5)
    public String getImageType() {
        return this.imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    @Basic
    @Column(name = "IS_DEFAULT_TYPE_IND", length = 1)
    public boolean isDefaultType() {
        return this.defaultType;
    }

    public void setDefaultType(boolean defaultType) {
        this.defaultType = defaultType;
    }

    @Basic
    @Column(name = "CLIENT_APP_URL", length = 255)
    public String getClientAppURL() {
        return this.clientAppURL;
    }

    public void setClientAppURL(String clientAppURL) {
        this.clientAppURL = clientAppURL;
    }

    @Basic
    @Column(name = "DEVICE_HELP_DOC_URL", length = 255)
    public String getDeviceHelpDocURL() {
        return this.deviceHelpDocURL;
    }

    public void setDeviceHelpDocURL(String deviceHelpDocURL) {
        this.deviceHelpDocURL = deviceHelpDocURL;
    }

    @Basic
    @Column(name = "IS_ATTR_EDITABLE_IND", length = 1)
    public boolean isAttrEditable() {
        return this.attrEditable;
    }

    public void setAttrEditable(boolean attrEditable) {
        this.attrEditable = attrEditable;
    }

    /**
     * Only PERSIST cascades: persisting a new record also persists a new, unsaved category, but
     * updates and deletes of this record do not reach the category.
     */
    @ManyToOne(
            cascade = {CascadeType.PERSIST}
    )
    @JoinColumn(name = "ATTR_CATEGORY_ID")
    public AttributeCategory getAttrCategory() {
        return this.attrCategory;
    }

    public void setAttrCategory(AttributeCategory attrCategory) {
        this.attrCategory = attrCategory;
    }

    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        // flowState is read once into a local before the details are built.
        int state = flowState;
        // Audit details combine the fixed domain type AM_SELF_SERVICE_TOKEN, the data object type
        // string and this record's id, with null as the last argument.
        SimpleDomainObjectDetails simpleDomainObjectDetails = new SimpleDomainObjectDetails(AMDomainObjectType.AM_SELF_SERVICE_TOKEN, getDataObjectType(), getId(), null);
        // When flowState is non-zero, each call flips Token.flowToggle, so two such calls restore
        // its earlier value.
        if (state != 0) {
            Token.flowToggle = !Token.flowToggle;
        }
        return simpleDomainObjectDetails;
    }

    // First step of unmasking an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only inputs shorter than two characters get this extra XOR of the first character;
        // longer inputs reach decode unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // XORs each character with a repeating five-value mask
    private static String decode(char[] chars) {
        // The mask depends on i % 5. Index 7 gives 2 and mask 9, and index 5 restarts at 20.
        // Applying the same XOR twice returns the input.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning means equal results share one String instance.
        return new String(chars).intern();
    }
}
