/*
 * Stand-in for org.iscreen.impl.DefaultValidatorContext, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.iscreen.FailureMessage;
import org.iscreen.ValidationFailure;
import org.iscreen.ValidatorContext;

/**
 * Collects the failures and warnings of a validation.
 */
public class DefaultValidatorContext implements ValidatorContext {

    private final ContextBean contextBean;
    private final Locale locale;
    private final List<ValidationFailure> failures = new ArrayList<ValidationFailure>();
    private final List<ValidationFailure> warnings = new ArrayList<ValidationFailure>();

    public DefaultValidatorContext(ContextBean contextBean, Locale locale) {
        this.contextBean = contextBean;
        this.locale = locale;
    }

    @Override
    public void reportFailure(FailureMessage message) {
        String label = contextBean == null ? null : contextBean.getLabel();
        Object validator = contextBean == null ? null : contextBean.getValidator();
        failures.add(new ValidationFailure(label, message == null ? label + " is not valid"
                : message.getMessage(label, validator)));
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public List<ValidationFailure> getFailures() {
        return failures;
    }

    public List<ValidationFailure> getWarnings() {
        return warnings;
    }

    public void addRawFailures(List<ValidationFailure> list) {
        if (list != null) {
            failures.addAll(list);
        }
    }

    public void addRawWarnings(List<ValidationFailure> list) {
        if (list != null) {
            warnings.addAll(list);
        }
    }
}
