package com.rsa.ims.security.spi;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Provider behind {@link com.rsa.security.SecurityContext}: keeps the Subject on whose behalf
 * the current thread runs.
 */
public interface SecurityContextSPI {

    /**
     * @return the Subject of the innermost doAs running on this thread, or null
     */
    Subject getCurrentSubject();

    /**
     * Runs an action as the given Subject.
     *
     * @return what the action returns
     */
    Object doAs(Subject s, PrivilegedAction<?> action);

    /**
     * Runs an action that may throw as the given Subject.
     *
     * @return what the action returns
     */
    Object doAs(Subject s, PrivilegedExceptionAction<?> action) throws Exception;
}
