/*
 * Stand-in for org.iscreen.validators.RegularExpressionValidator, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen.validators;

import java.util.regex.Pattern;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.ValidatorContext;

/**
 * Fails when a value that is not null does not match the regular expression as a whole.
 */
public class RegularExpressionValidator extends BaseValidator {

    private String regex;
    private Pattern pattern;
    private FailureMessage defaultFailure;

    public void setRegex(String regex) {
        this.regex = regex;
        this.pattern = Pattern.compile(regex);
    }

    public String getRegex() {
        return regex;
    }

    public void setDefaultFailure(FailureMessage failure) {
        this.defaultFailure = failure;
    }

    public FailureMessage getDefaultFailure() {
        return defaultFailure;
    }

    @Override
    public void validate(ValidatorContext context, Object beanToValidate) {
        String value = getStringValue(beanToValidate);
        if (value != null && pattern != null && !pattern.matcher(value).matches()) {
            context.reportFailure(defaultFailure);
        }
    }
}
