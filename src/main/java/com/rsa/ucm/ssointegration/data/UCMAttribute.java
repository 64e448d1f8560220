package com.rsa.ucm.ssointegration.data;

/**
 * Data of UCM Attribute as it is carried between the commands and the services.
 */
public class UCMAttribute implements java.io.Serializable {

    /**
     * Changing this value makes earlier serialized attributes fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Stored and returned as the caller's own array; every element must be Serializable for this
     * object to be written.
     */
    private Object[] values;
    /**
     * Defaults to 0 when setType is never called.
     */
    private int type;
    private String value;

    public String getName() {
        return name;
    }

    public Object[] getValues() {
        return values;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }
}
