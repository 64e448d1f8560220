package com.rsa.ucm.internal.admin.data;

/**
 * Data of Shipping Address Configuration as it is carried between the commands and the services.
 */
public class ShippingAddressConfiguration implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The String fields stay null until set; the getters return null, not an empty string.
     */
    private String id;
    /**
     * An int has no unset value: a new configuration reports 0, which cannot be told apart from an
     * explicit 0.
     */
    private int makeFieldTypeId;
    private String makeFieldTypeValue;
    private String name;
    private String identityAttributeId;
    private String identityAttributeName;

    public void setId(String id) {
        this.id = id;
    }

    public void setMakeFieldTypeId(int makeFieldTypeId) {
        this.makeFieldTypeId = makeFieldTypeId;
    }

    public void setMakeFieldTypeValue(String makeFieldTypeValue) {
        this.makeFieldTypeValue = makeFieldTypeValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentityAttributeId(String identityAttributeId) {
        this.identityAttributeId = identityAttributeId;
    }

    public void setIdentityAttributeName(String identityAttributeName) {
        this.identityAttributeName = identityAttributeName;
    }

    public String getId() {
        return id;
    }

    public int getMakeFieldTypeId() {
        return makeFieldTypeId;
    }

    public String getMakeFieldTypeValue() {
        return makeFieldTypeValue;
    }

    public String getName() {
        return name;
    }

    public String getIdentityAttributeId() {
        return identityAttributeId;
    }

    public String getIdentityAttributeName() {
        return identityAttributeName;
    }
}
