/*
 * Stand-in for org.iscreen.validators.StringValidator, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen.validators;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.ValidatorContext;

/**
 * Fails when a value that is not null is shorter than the minimum or longer than the maximum length.
 */
public class StringValidator extends BaseValidator {

    private int minLength;
    private int maxLength = Integer.MAX_VALUE;
    private FailureMessage minLengthFailure;
    private FailureMessage maxLengthFailure;

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLengthFailure(FailureMessage failure) {
        this.minLengthFailure = failure;
    }

    public void setMaxLengthFailure(FailureMessage failure) {
        this.maxLengthFailure = failure;
    }

    @Override
    public void validate(ValidatorContext context, Object beanToValidate) {
        String value = getStringValue(beanToValidate);
        if (value == null) {
            return;
        }
        if (value.length() < minLength) {
            context.reportFailure(minLengthFailure);
        } else if (value.length() > maxLength) {
            context.reportFailure(maxLengthFailure);
        }
    }
}
