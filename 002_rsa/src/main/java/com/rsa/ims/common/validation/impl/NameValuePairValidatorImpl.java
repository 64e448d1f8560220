/*
 * Validates a NameValuePair wrapped in a SimpleBean, reporting at most one failure per call.
 * Checks run in a fixed order: null pair, null name, null value, then the name and value regexes.
 * Each failure message and flag is supplied through the setters, matching the constraint and
 * failure names written by GenerateValidators.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.common.NameValuePair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.SimpleBean;
import org.iscreen.ValidatorContext;

public class NameValuePairValidatorImpl extends BaseValidator {

    /**
     * name and value hold the name and value constraints; validate does not read them.
     */
    private String name;
    private String value;
    /**
     * These three flags default to false, so nulls are rejected unless a setter enables them.
     */
    private boolean allowNull;
    private boolean allowNullName;
    private boolean allowNullValue;
    private String nameRegex;
    private String valueRegex;
    private FailureMessage nullFailure;
    private FailureMessage nameNullFailure;
    private FailureMessage valueNullFailure;
    private FailureMessage invalidObjectFailure;
    private FailureMessage valueFailure;
    private FailureMessage nameFailure;

    /**
     * Precondition: value must be a SimpleBean; anything else causes a ClassCastException. Returns
     * after the first reported failure, so a pair with a null name and a null value reports only
     * the name failure.
     */
    public void validate(ValidatorContext context, Object value) {

        NameValuePair nvp = (NameValuePair)((SimpleBean)value).getValue();

        if (nvp == null) {

            if (!allowNull) {
                context.reportFailure(nullFailure);
            }

            return;
        }

        Object o = nvp.getName();

        if (o == null && !allowNullName) {
            context.reportFailure(nameNullFailure);
            return;
        }

        Object v = nvp.getValue();

        if (v == null && !allowNullValue) {
            context.reportFailure(valueNullFailure);
            return;
        }

        // A null name that got past the allowNullName check, or a null or empty nameRegex, skips
        // the name pattern check.
        if (o != null && nameRegex != null && !"".equals(nameRegex)) {

            // A regex can only apply to a String; any other name type is reported as an invalid
            // object.
            if (!(o instanceof String)) {
                context.reportFailure(invalidObjectFailure);
                return;
            }

            // The pattern is compiled on every call, and matches() requires the whole name to
            // match, not just a substring.
            Pattern p = Pattern.compile(nameRegex);
            Matcher m = p.matcher((String)o);

            if (!m.matches()) {
                context.reportFailure(nameFailure);
                return;
            }
        }

        // Runs only when the name passed its checks, and mirrors them for the value with
        // valueRegex and valueFailure.
        if (v != null && valueRegex != null && !"".equals(valueRegex)) {

            if (!(v instanceof String)) {
                context.reportFailure(invalidObjectFailure);
                return;
            }

            Pattern p = Pattern.compile(valueRegex);
            Matcher m = p.matcher((String)v);

            if (!m.matches()) {
                context.reportFailure(valueFailure);
                return;
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public boolean getAllowNull() {
        return this.allowNull;
    }

    public void setAllowNullName(boolean allowNullName) {
        this.allowNullName = allowNullName;
    }

    public boolean getAllowNullName() {
        return this.allowNullName;
    }

    public void setAllowNullValue(boolean allowNullValue) {
        this.allowNullValue = allowNullValue;
    }

    public boolean getAllowNullValue() {
        return this.allowNullValue;
    }

    public void setNameRegex(String nameRegex) {
        this.nameRegex = nameRegex;
    }

    public String getNameRegex() {
        return this.nameRegex;
    }

    public void setValueRegex(String valueRegex) {
        this.valueRegex = valueRegex;
    }

    public String getValueRegex() {
        return this.valueRegex;
    }

    public void setNullFailure(FailureMessage nullFailure) {
        this.nullFailure = nullFailure;
    }

    public FailureMessage getNullFailure() {
        return this.nullFailure;
    }

    public void setNameNullFailure(FailureMessage nameNullFailure) {
        this.nameNullFailure = nameNullFailure;
    }

    public FailureMessage getNameNullFailure() {
        return this.nameNullFailure;
    }

    public void setValueNullFailure(FailureMessage valueNullFailure) {
        this.valueNullFailure = valueNullFailure;
    }

    public FailureMessage getValueNullFailure() {
        return this.valueNullFailure;
    }

    public void setInvalidObjectFailure(FailureMessage invalidObjectFailure) {
        this.invalidObjectFailure = invalidObjectFailure;
    }

    public FailureMessage getInvalidObjectFailure() {
        return this.invalidObjectFailure;
    }

    public void setNameFailure(FailureMessage nameFailure) {
        this.nameFailure = nameFailure;
    }

    public FailureMessage getNameFailure() {
        return this.nameFailure;
    }

    public void setValueFailure(FailureMessage valueFailure) {
        this.valueFailure = valueFailure;
    }

    public FailureMessage getValueFailure() {
        return this.valueFailure;
    }
}
