/*
 * Stand-in for org.iscreen.ValidationService, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

/**
 * Validates objects.
 */
public interface ValidationService {

    void validate(Object obj) throws ValidationException;
}
