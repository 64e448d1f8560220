/*
 * Stand-in for org.iscreen.ValidationFailure, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * One failed validation: the label of the value and the message.
 */
public class ValidationFailure {

    private final String label;
    private final String message;

    public ValidationFailure(String label, String message) {
        this.label = label;
        this.message = message;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
