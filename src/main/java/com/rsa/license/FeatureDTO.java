package com.rsa.license;

import java.io.Serializable;

/**
 * Serializable holder for one feature: id, name, version and the strategies that apply to it.
 */
public class FeatureDTO implements Serializable {
    
    private static final long serialVersionUID = 1717208575601452740L;

    private String id = null;

    private String name = null;

    private String version = null;

    /**
     * Stays null until set; callers must not assume an empty array.
     */
    private StrategyDTO[] strategies = null;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param featureID
     *            the id to set
     */
    public void setId(String featureID) {
        this.id = featureID;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param featureName
     *            the name to set
     */
    public void setName(String featureName) {
        this.name = featureName;
    }

    /**
     * @return the strategies
     */
    public StrategyDTO[] getStrategies() {
        return strategies;
    }

    /**
     * @param strategyArray
     *            the strategies to set
     */
    public void setStrategies(StrategyDTO[] strategyArray) {
        this.strategies = strategyArray;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param featureVersion
     *            the version to set
     */
    public void setVersion(String featureVersion) {
        this.version = featureVersion;
    }
}
