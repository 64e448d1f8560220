/*
 * Keeps the current Subject per thread. doAs sets a Subject for the calling thread, runs the
 * action, and then restores whatever was set before, so nested calls unwind in order;
 * getCurrentSubject reads the value back. When a SecurityManager is installed, each entry point
 * first demands the matching AuthPermission.
 */
package com.rsa.ims.security.spi;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.AuthPermission;
import javax.security.auth.Subject;

public class SimpleSecurityContextImpl implements SecurityContextSPI {
    private static final AuthPermission DO_AS_PERMISSION        = new AuthPermission("doAs");
    private static final AuthPermission GET_SUBJECT_PERMISSION  = new AuthPermission("getSubject");
    
    /**
     * Null on a thread until doAs runs there; each thread sees only its own value.
     */
    private ThreadLocal<Subject> subjects = new ThreadLocal<Subject>();

    public Subject getCurrentSubject() {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) sm.checkPermission(GET_SUBJECT_PERMISSION);
        
        return subjects.get();
    }


    public Object doAs(Subject s, PrivilegedAction<?> action) {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) sm.checkPermission(DO_AS_PERMISSION);

        Subject previous = subjects.get();
        try {
            subjects.set(s);
            return action.run();
        } finally {
            // Restoring rather than clearing lets an outer doAs keep its Subject after an inner
            // one returns, even when the action throws.
            subjects.set(previous);
        }
    }


    public Object doAs(Subject s, PrivilegedExceptionAction<?> action) throws Exception {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) sm.checkPermission(DO_AS_PERMISSION);
        
        Subject previous = subjects.get();
        try {
            subjects.set(s);
            return action.run();
        } finally {
            subjects.set(previous);
        }
    }
}
