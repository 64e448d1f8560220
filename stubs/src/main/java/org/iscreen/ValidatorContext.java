/*
 * Stand-in for org.iscreen.ValidatorContext, part of the iScreen validation library,
 * which Maven Central does not serve.
 */
package org.iscreen;

import java.util.Locale;

/**
 * What a validator reports its failures to.
 */
public interface ValidatorContext {

    void reportFailure(FailureMessage message);

    Locale getLocale();
}
