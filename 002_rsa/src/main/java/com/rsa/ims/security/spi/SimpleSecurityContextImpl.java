package com.rsa.ims.security.spi;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.AuthPermission;
import javax.security.auth.Subject;

/**
 * Simple thread local based implementation of the security context.  Control is
 * performed through <code>java.security.Permission</code> objects.
 */
public class SimpleSecurityContextImpl implements SecurityContextSPI {

    /* Required permissions */

    private static final AuthPermission DO_AS_PERMISSION = new AuthPermission("doAs");
    private static final AuthPermission GET_SUBJECT_PERMISSION = new AuthPermission("getSubject");

    /* Thread local subjects */

    private ThreadLocal<Subject> subjects = new ThreadLocal<Subject>();

    /**
     * Returns the subject associated with the current thread.
     *
     * @return Subject associated with the current thread.
     */
    public Subject getCurrentSubject() {
        // The check runs only when a security manager is installed; without one any caller can
        // read the subject.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(GET_SUBJECT_PERMISSION);
        }
        return subjects.get();
    }

    /**
     * Executes code in the current thread under the guise of the specified
     * subject as authorized by the security policy.
     *
     * @param subject Subject under which the privileged action is to run.
     * @param action Privileged action.
     * @return Return value of executing the privileged action.
     */
    public Object doAs(Subject subject, PrivilegedAction<?> action) {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(DO_AS_PERMISSION);
        }

        // Kept so nested doAs calls restore the outer subject rather than clearing it.
        Subject priorSubject = subjects.get();

        try {
            subjects.set(subject);
            return action.run();
        } finally {
            // Restored even if the action throws, so the thread never keeps the inner subject.
            subjects.set(priorSubject);
        }
    }

    /**
     * Executes code in the current thread under the guise of the specified
     * subject as authorized by the security policy.
     *
     * @param subject Subject under which the privileged action is to run.
     * @param action Privileged action.
     * @return Return value of executing the privileged action.
     * @throws Exception Any exception which occurs during execution.
     */
    public Object doAs(Subject subject, PrivilegedExceptionAction<?> action)
        throws Exception
    {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkPermission(DO_AS_PERMISSION);
        }

        // Same save and restore as the other doAs; checked exceptions from the action pass through
        // unchanged.
        Subject priorSubject = subjects.get();

        try {
            subjects.set(subject);
            return action.run();
        } finally {
            subjects.set(priorSubject);
        }
    }
}
