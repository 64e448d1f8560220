package com.rsa.authmgr.admin.radius.data;

import java.math.BigInteger;

/**
 * Data of Radius Profile Attr DTO as it is carried between the commands and the services.
 */
public class RadiusProfileAttrDTO implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Named defaultValue because default is a Java keyword; the accessors are isDefault and
     * setDefault.
     */
    private boolean defaultValue;
    private boolean echo;
    private boolean multivalued;
    private String name;
    /**
     * A BigInteger has no upper bound and is null until set, unlike the primitive fields, which
     * start at false or 0.
     */
    private BigInteger order;
    /**
     * A plain int, so an attribute whose type is never set reads as 0.
     */
    private int type;
    private String value;

    public boolean isDefault() {
        return defaultValue;
    }

    public boolean isEcho() {
        return echo;
    }

    public boolean isMultivalued() {
        return multivalued;
    }

    public String getName() {
        return name;
    }

    public BigInteger getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(BigInteger order) {
        this.order = order;
    }

    public void setType(int type) {
        this.type = type;
    }
    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public void setMultivalued(boolean multivalued) {
        this.multivalued = multivalued;
    }
}
