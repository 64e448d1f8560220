package com.rsa.command;

import com.rsa.ims.common.security.ThreadLocalSubjectHolder;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;

import javax.security.auth.Subject;

/**
 * A very simple implementation used for standalone Java and WebSphere.
 * The current Subject is taken from {@link ThreadLocalSubjectHolder} and
 * actions are "run as" a particular JAAS Subject through Subject.doAs.
 * 
 * Note that the current thread's Subject does not get passed to worker
 * threads whose work is initiated by a user thread.  Such work would need
 * to be executed through use of Subject.doAs with the Subject explicitly
 * provided to the worker thread.
 *
 */

final class ContainerSecurityContextAdapter implements ContainerSecurityContext
{
    /**
     * Anonymous Subject returned in place of null so that null does not
     * propagate throughout the application.
     */
    private final Subject anonSubject = new Subject(true, Collections.EMPTY_SET,
                                            Collections.EMPTY_SET, Collections.EMPTY_SET);
    
    public Subject getCurrentSubject()
    {
        // The holder is per thread, so work moved to other threads sees the anonymous Subject
        // unless it is run through runAs.
        Subject subject = ThreadLocalSubjectHolder.get();
        return (subject != null) ? subject : anonSubject;
    }
    
    public <T> T runAs(Subject s, PrivilegedExceptionAction<T> action) throws PrivilegedActionException
    {
        // Standard JAAS: the action runs with s bound to the access control context.
        return Subject.doAs(s, action);
    }
    
    public <T> T runAs(Subject s, PrivilegedAction<T> action)
    {
        return Subject.doAs(s, action);
    }
}
