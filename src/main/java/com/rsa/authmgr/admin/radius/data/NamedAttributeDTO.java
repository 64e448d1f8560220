package com.rsa.authmgr.admin.radius.data;

/**
 * Data of Named Attribute DTO as it is carried between the commands and the services.
 */
public class NamedAttributeDTO implements java.io.Serializable {

    /**
     * Fixed serial version, so serialized instances stay compatible while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String value;

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
