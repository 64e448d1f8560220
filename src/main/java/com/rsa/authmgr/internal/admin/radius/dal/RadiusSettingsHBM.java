package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import javax.persistence.Transient;

/**
 * Radius Settings HBM.
 */
public class RadiusSettingsHBM extends DataObjectWithGeneratedGuid {
    private String name;
    private RadiusPolicyHBM policy;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setPolicy(RadiusPolicyHBM policy) {
        this.policy = policy;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The natural key is the setting name alone. The policy plays no part in it, so settings with
     * one name under different policies share a key.
     */
    @Override
    @Transient
    public String getNaturalKey() {
        return getName();
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return "RadiusSettingsHBM";
    }
}
