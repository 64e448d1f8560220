/*
 * Checks a name/value pair handed in by the iScreen validation framework against configurable null
 * rules and regular expressions, and reports at most one failure message per call. validate
 * unwraps the bean, then runs its checks in a fixed order: whole pair null, name null, value null,
 * name pattern, value pattern. It returns at the first check that fails. The flags, patterns and
 * failure messages are plain properties set through the setters before validation; each boolean
 * defaults to false, so nulls are rejected unless allowed.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.common.NameValuePair;

import java.util.regex.Pattern;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.SimpleBean;
import org.iscreen.ValidatorContext;

public class NameValuePairValidatorImpl extends BaseValidator {
    private String name;
    private String value;
    /**
     * When false (the default) a null pair reports nullFailure; when true a null pair passes with
     * no further checks.
     */
    private boolean allowNull;
    private boolean allowNullName;
    private boolean allowNullValue;
    /**
     * Null or empty means the name is not pattern-checked; otherwise the whole name must match,
     * not just a substring of it.
     */
    private String  nameRegex;
    private String  valueRegex;
    private FailureMessage nullFailure;
    private FailureMessage nameNullFailure;
    private FailureMessage valueNullFailure;
    /**
     * Reported when a pattern is configured but the name or value it applies to is not a String.
     */
    private FailureMessage invalidObjectFailure;
    private FailureMessage nameFailure;
    private FailureMessage valueFailure;

    public void validate(ValidatorContext context, Object beanToValidate) {
        // The bean must be a SimpleBean wrapping a NameValuePair; any other type fails here with a
        // ClassCastException rather than a failure message.
        NameValuePair pair = (NameValuePair)((SimpleBean)beanToValidate).getValue();
        if (pair == null) {
            if (!allowNull) {
                context.reportFailure(nullFailure);
            }
            // Return either way, since a null pair has no name or value left to check.
            return;
        }
        // Validate name
        Object pairName = pair.getName();
        // A null name that is allowed falls through, and it then skips the name pattern check
        // below because that check needs a non-null name.
        if (pairName == null && !allowNullName) {
            context.reportFailure(nameNullFailure);
            return;
        }
        // validate value
        Object pairValue = pair.getValue();
        if (pairValue == null && !allowNullValue) {
            context.reportFailure(valueNullFailure);
            return;
        }
                
        // validate name regex
        if (pairName != null && nameRegex != null && !"".equals(nameRegex)) {
            // The pattern check applies only to String names; e.g. nameRegex "[a-z]+" passes "abc"
            // but fails "abc1", because matches() requires the entire input to match.
            if (pairName instanceof String) {
                // The pattern is compiled on every call, so a changed nameRegex takes effect on
                // the next validation.
                Pattern pattern =
                    Pattern.compile(nameRegex);
                if (!pattern.matcher((String)pairName).matches()) {
                    context.reportFailure(nameFailure);
                    return;
                }
            } else {
                context.reportFailure(invalidObjectFailure);
                return;
            }
        }
                
        // validate value regex
        if (pairValue != null && valueRegex != null && !"".equals(valueRegex)) {
            // Mirrors the name check: a whole-string match for String values, and
            // invalidObjectFailure for a value of any other type.
            if (pairValue instanceof String) {
                Pattern pattern =
                    Pattern.compile(valueRegex);
                if (!pattern.matcher((String)pairValue).matches()) {
                    context.reportFailure(this.valueFailure);
                    return;
                }
            } else {
                context.reportFailure(invalidObjectFailure);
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
        return valueFailure;
    }
}
