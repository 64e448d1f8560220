/*
 * Stand-in for org.iscreen.validators.NullValidator, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen.validators;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.ValidatorContext;

/**
 * Fails when the value is null.
 */
public class NullValidator extends BaseValidator {

    private FailureMessage defaultFailure;

    public void setDefaultFailure(FailureMessage failure) {
        this.defaultFailure = failure;
    }

    public FailureMessage getDefaultFailure() {
        return defaultFailure;
    }

    @Override
    public void validate(ValidatorContext context, Object beanToValidate) {
        if (getStringValue(beanToValidate) == null) {
            context.reportFailure(defaultFailure);
        }
    }
}
