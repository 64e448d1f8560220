package com.rsa.authmgr.internal.radius.jaxb.profiles;

import java.math.BigInteger;

/**
 * Data of Attribute as it is carried between the commands and the services.
 */
public class Attribute {
    private BigInteger order;
    private String defaultValue;
    private String echo;
    private String multivalued;
    private String name;
    /**
     * Here the type is a primitive int, unlike the String type of the check-list and return-list
     * attributes. An unset type reads 0, not null.
     */
    private int type;
    private String value;

    /**
     * default is a Java keyword, so the field is defaultValue while the accessors say Default.
     */
    public String getDefault() {
        return defaultValue;
    }

    public String getEcho() {
        return echo;
    }

    public String getMultivalued() {
        return multivalued;
    }

    public String getName() {
        return name;
    }

    /**
     * A null order means none was set. BigInteger puts no upper limit on it.
     */
    public BigInteger getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setEcho(String echo) {
        this.echo = echo;
    }

    public void setMultivalued(String multivalued) {
        this.multivalued = multivalued;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public void setOrder(BigInteger order) {
        this.order = order;
    }
}
