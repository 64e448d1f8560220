/*
 * Stand-in for org.iscreen.ValidationException, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Validation of an object failed.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<ValidationFailure> failures;

    public ValidationException(List<ValidationFailure> failures) {
        super(failures.isEmpty() ? "validation failed" : failures.get(0).getMessage());
        this.failures = new ArrayList<ValidationFailure>(failures);
    }

    public List<ValidationFailure> getFailures() {
        return Collections.unmodifiableList(failures);
    }
}
