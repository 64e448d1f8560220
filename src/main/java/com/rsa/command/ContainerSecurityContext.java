package com.rsa.command;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * A simple interface which is intended to abstract down the Java security
 * API information available to us due to differences in how Java security
 * is implemented in various containers (e.g. BEA WebLogic and IBM WebSphere).
 *
 */
public interface ContainerSecurityContext
{
    
    /**
     * A container independent implementation of what the standard 
     * {@link Subject#doAs(javax.security.auth.Subject, PrivilegedExceptionAction)} does.
     */
    public abstract <T> T runAs(Subject s, PrivilegedExceptionAction<T> action) throws PrivilegedActionException;
    
    /**
     * A container independent implementation of what the standard 
     * {@link Subject#doAs(javax.security.auth.Subject, PrivilegedAction)} does.
     */
    public abstract <T> T runAs(Subject s, PrivilegedAction<T> action);

    /**
     * A container independent approach to retrieving the {@link Subject}
     * associated with the current execution thread.  This will be an
     * Anonymous Subject if no security context has been established.
     */
    public abstract Subject getCurrentSubject();

}
