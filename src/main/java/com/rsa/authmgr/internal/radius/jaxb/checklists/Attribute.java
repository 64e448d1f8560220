package com.rsa.authmgr.internal.radius.jaxb.checklists;

import java.math.BigInteger;
import java.util.List;

/**
 * Data of Attribute as it is carried between the commands and the services.
 */
public class Attribute {
    /**
     * id, namedAttribute, orderable and namedAttributeE have getters but no setters here, so this
     * class gives no way to change them.
     */
    private String id;
    private String namedAttribute;
    private String orderable;
    private List<NamedAttributeE> namedAttributeE;
    private String defaultValue;
    private String echo;
    private String multivalued;
    private String name;
    /**
     * The order is a BigInteger, so any size fits. Null means no order was given.
     */
    private BigInteger order;
    private String type;
    private String value;

    public String getId() {
        return id;
    }

    public String getMultivalued() {
        return multivalued;
    }

    public String getNamedAttribute() {
        return namedAttribute;
    }

    public String getOrderable() {
        return orderable;
    }

    public String getType() {
        return type;
    }

    /**
     * This returns the stored list or null, with no lazy creation as in CheckList.
     */
    public List<NamedAttributeE> getNamedAttributeE() {
        return namedAttributeE;
    }

    /**
     * A field can't be named default, which is a Java keyword, so the accessors say Default while
     * the field is defaultValue.
     */
    public String getDefault() {
        return defaultValue;
    }

    public String getEcho() {
        return echo;
    }

    public String getName() {
        return name;
    }

    public BigInteger getOrder() {
        return order;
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

    public void setOrder(BigInteger order) {
        this.order = order;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
