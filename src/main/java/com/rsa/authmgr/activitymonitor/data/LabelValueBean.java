/*
 * Holds one label string and one value string, each replaced by a class-wide default when absent.
 * The no-argument constructor copies the defaults in, while the two-argument one uses them only
 * for null or empty input. Setters store anything, null included.
 */
package com.rsa.authmgr.activitymonitor.data;

import java.io.Serializable;

/**
 * The data transfer object class that holds Label-Value pair data.
 */
public class LabelValueBean implements Serializable {
    private static final long serialVersionUID = 3827173325575818032L;

    private String label;
    private String value;

    /**
     * Static and mutable: changes through setDefaultLabel or setDefaultValue affect only beans
     * built afterward, for every user of the class.
     */
    private static String defaultLabel = "";
    private static String defaultValue = "";

    /**
     * Default Constructor.
     */
    public LabelValueBean() {
        setLabel(defaultLabel);
        setValue(defaultValue);
    }

    /**
     * For example, (null, "x") yields the current default label with value "x", and ("", "")
     * yields both defaults.
     */
    public LabelValueBean(final String label, final String value) {

        if(label != null && label.length() != 0){
            setLabel(label);
        }else {
            setLabel(defaultLabel);
        }

        if(value != null && value.length() != 0){
            setValue(value);
        }else {
            setValue(defaultValue);
        }

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String l) {
        this.label = l;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        this.value = v;
    }

    public static String getDefaultLabel() {
        return defaultLabel;
    }

    public static void setDefaultLabel(String defaultLabel) {
        LabelValueBean.defaultLabel = defaultLabel;
    }

    public static String getDefaultValue() {
        return defaultValue;
    }

    public static void setDefaultValue(String defaultValue) {
        LabelValueBean.defaultValue = defaultValue;
    }
}
