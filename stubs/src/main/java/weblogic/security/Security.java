/*
 * Stand-in for weblogic.security.Security, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.security;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * The subject of the current thread, through JAAS.
 */
public final class Security {

    private Security() {
    }

    @SuppressWarnings("removal")
    public static Subject getCurrentSubject() {
        return Subject.getSubject(AccessController.getContext());
    }

    public static Object runAs(Subject subject, PrivilegedAction<?> action) {
        return Subject.doAs(subject, action);
    }

    public static Object runAs(Subject subject, PrivilegedExceptionAction<?> action)
            throws PrivilegedActionException {
        return Subject.doAs(subject, action);
    }
}
