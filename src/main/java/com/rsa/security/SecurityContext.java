package com.rsa.security;

import com.rsa.ims.security.spi.SecurityContextSPI;
import com.rsa.ims.security.spi.SimpleSecurityContextImpl;

import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Main class in RSA Security API.
 * <p>
 * An application accesses security related information like information about the
 * user itself (principal) via this class. A
 * user's state is always represented by a <code>Subject</code> as defined in
 * JAAS as well as a set of <code>Principal</code>s (which are also part of the
 * <code>Subject</code>).
 * <p>
 * Authentication and Authorization of the user are not supported by this API.
 * 
 */
public final class SecurityContext {
    private static final long serialVersionUID = 1L;

    /**
     * The predefined principals are told apart by name only; any RSAPrincipal with the same name
     * and all other fields null is equal to them, so equality checks recognise copies.
     */
    private static final Principal SYSTEM_PRINCIPAL = new RSAPrincipal("<system>", null, null, null);
    private static final Principal ANONYMOUS_PRINCIPAL = new RSAPrincipal("<anonymous>", null, null, null);
    /**
     * The predefined subjects are read-only so callers cannot add principals or credentials to the
     * shared instances.
     */
    private static final Subject SYSTEM_SUBJECT = newSubjectNoCredentials(true, Collections
            .<Principal> singleton(SYSTEM_PRINCIPAL));
    private static final Subject ANONYMOUS_SUBJECT = newSubjectNoCredentials(true, Collections
            .<Principal> singleton(ANONYMOUS_PRINCIPAL));

    /**
     * Defaults to SimpleSecurityContextImpl until setProvider replaces it; the field is a plain
     * static, so a replacement is not guaranteed to be seen by other threads without outside
     * synchronization.
     */
    private static SecurityContextSPI spi = new SimpleSecurityContextImpl();

    /** The subject of the caller of a local-JVM call that the current thread is making. */
    private static final ThreadLocal<Subject> LOCAL_JVM_SUBJECT = new ThreadLocal<Subject>();

    /* Prevent construction of a SecurityContext object. */
    private SecurityContext() {
    }

    /**
     * Rejecting null lets getCurrentSubject and both doAs forms call spi without a null check. The
     * new provider serves every later call in the JVM.
     */
    public static void setProvider(SecurityContextSPI provider) {
        if (provider == null) {
            throw new IllegalArgumentException("Invalid null provider");
        }
        spi = provider;
    }

    public static SecurityContextSPI getProvider() {
        return spi;
    }

    /**
     * Get a subject bound to the given principal
     * 
     * @param p
     *            Target principal
     * @return <code>Subject</code> object
     */
    public static Subject getSubject(Principal p) {
        // Fails fast, so the principal set never holds a null.
        if (p == null) {
            throw new IllegalArgumentException("Invalid null principal");
        }

        // Returns a writable subject, unlike the predefined ones. Because the principal set is a
        // singleton, adding principals to it afterwards is expected to fail.
        Set<Principal> principals = Collections.singleton(p);
        return newSubjectNoCredentials(false, principals);
    }

    /**
     * Both credential sets are empty. With readOnly true, the JAAS Subject rejects later changes
     * to its sets, which is what protects the shared predefined subjects.
     */
    private static Subject newSubjectNoCredentials(boolean readOnly, Set<Principal> principals) {
        return new Subject(readOnly, principals, Collections.emptySet(), Collections.emptySet());
    }

    /**
     * Get a subject bound to the given principals
     * 
     * @param principals
     *            Target principals
     * @return <code>Subject</code> object
     */
    public static Subject getSubject(Principal[] principals) {
        if (principals == null) {
            throw new IllegalArgumentException("Invalid null principal");
        }
        // Null entries in the array are added to the set as given; duplicates collapse under the
        // principals' equals.
        Set<Principal> pset = new HashSet<Principal>();
        for (Principal p : principals) {
            pset.add(p);
        }
        return newSubjectNoCredentials(false, pset);
    }

    /**
     * ASEC Helper. Determines if the subject represents the anonymous user. Only
     * the principals in the subject are checked and unless the supplied subject
     * is a predefined anonymous subject, the existence of another subject with
     * the same anonymous RSAPrincipal is indistinguishable from an anonymous
     * subject.
     * <p>
     * The predefined anonymous RSAPrincipal has only a simple <code>name</code>
     * attribute. but no <code>guid</code>, so it can be recognized but it does
     * not tell us which ASEC username was attempted.
     * 
     * @param s
     *            The subject to check
     * @return true if this subject represents the anonymous user
     */
    public static boolean isAnonymous(Subject s) {
        // A null subject counts as anonymous here, but isSystem treats null as not being the
        // system subject.
        if (s == null || s == ANONYMOUS_SUBJECT) {
            return true;
        }
        // Only RSAPrincipal instances are considered, so a subject holding only other principal
        // types, such as RealmPrincipal, is treated as anonymous.
        Set<RSAPrincipal> principals = s.getPrincipals(RSAPrincipal.class);
        if (principals.isEmpty()) {
            // An empty subject is considered to represent anonymous user.
            return true;
        } else {
            // a subject with principals represents a real user only if the
            // predefined
            // anonymous principal is not included.
            if (!principals.contains(ANONYMOUS_PRINCIPAL)) {
                // Any subject containing the anonymous principal is anonymous, even if it also
                // holds other RSAPrincipals.
                return false;
            }
        }
        // Reached only when the anonymous principal is among the subject's RSAPrincipals.
        return true;
    }

    /**
     * Determines if a given principal represents the anonymous principal.
     * 
     * @param p
     *            The principal to be checked.
     * @return true iff the given principal is null or represents the predefined
     *         anonymous principal.
     */
    public static boolean isAnonymous(Principal p) {
        // Matches by equals, not identity, so a copy of the anonymous principal also counts as
        // anonymous.
        if ((p == null) || ANONYMOUS_PRINCIPAL.equals(p)) {
            return true;
        }
        return false;
    }

    /**
     * Determines if the given subject represents the predefined system subject
     * or one with the predefined system principal.
     * <p>
     * A null subject is considered to represent <strong>not</strong> the system
     * subject.
     * 
     * @param s
     *            The subject to be checked.
     * @return true iff the subject represents the predefined system subject or one
     *         with the predefined <code>SYSTEM_PRINCIPAL</code>.
     */
    public static boolean isSystem(Subject s) {
        // Null is not the system subject, the opposite of how isAnonymous treats null.
        if (s == null) {
            return false;
        } else if (s == SYSTEM_SUBJECT) {
            // The identity check spares the principal scan for the shared system subject.
            return true;
        } else {
            // Matching uses equals, so any subject holding an RSAPrincipal named "<system>" with
            // all other fields null is treated as the system subject.
            Set<RSAPrincipal> principals = s.getPrincipals(RSAPrincipal.class);
            if (principals.contains(SYSTEM_PRINCIPAL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if the given principal is the predefined system principal.
     * 
     * @param p
     *            The principal to be checked.
     * @return true iff the given principal represents the predefined system
     *         principal.
     */
    public static boolean isSystem(Principal p) {
        // Null yields false, because equals fails the instanceof test.
        return SYSTEM_PRINCIPAL.equals(p);
    }

    /**
     * Find the RSAPrincipal to represent the caller to ASEC based on a subject.
     * <p>
     * A subject can contain many principals, but only one represents the caller. If a subject
     * contains no RSAPrincipal, the caller is considered anonymous.
     * 
     * @param s Subject representing the caller
     * @return A principal representing the caller. The anonymous principal if no suitable
     * principal can be found in the subject.
     */
    public static Principal getCallerPrincipal(Subject s) {
        // Only RSAPrincipal instances qualify. Other principal types in the subject are ignored
        // here.
        Principal p = getCallerPrincipal(s, RSAPrincipal.class);
        // Falls back to the anonymous principal so callers never receive null.
        return p != null ? p : ANONYMOUS_PRINCIPAL;
    }

    /**
     * Locate a principal from the principal set in the supplied subject. The
     * requested principal's type is passed in as a parameter. The first principal
     * that is instance of the supplied principal type is returned.
     * <p>
     * If no such principal can be found in the subject, null is returned, which is different
     * from an <em>anonymous</em> principal which will be returned
     * by <code>getCallerPrincipal(subject)</code>
     *
     * @param s A <code>Subject</code>.
     * @param principalType the class/interface of the principal being requested.
     * @return The matching principal found. null if no suitable one is found.
     * @see #getCallerPrincipal(javax.security.auth.Subject)
     */
    public static Principal getCallerPrincipal(Subject s, Class principalType) {
        // A null subject yields null here, not the anonymous principal. Only the one-argument form
        // adds that fallback.
        if (s != null) {
            // A set may contain many Principal instances. But ASEC
            // uses only one as the caller's principal.
            Set<Principal> principalSet = s.getPrincipals(principalType);
            // With more than one match, the one returned depends on the set's iteration order and
            // is not defined by this code.
            if (!principalSet.isEmpty()) {
                // Return the first instance of it.
                return principalSet.iterator().next();
            }
        }
        // Also reached when the subject has no principal of the requested type.
        return null;
    }

    /**
     * Find the RSAPrincipal to represent the caller to ASEC based on the subject
     * associated with the current thread. See
     * {@link #getCallerPrincipal(javax.security.auth.Subject)} for details.
     * 
     * @return The caller's principal, which is never null.
     * @see #getCallerPrincipal(javax.security.auth.Subject)
     */
    public static Principal getCallerPrincipal() {
        // getCurrentSubject never returns null, so the result is an RSAPrincipal of the current
        // subject or the anonymous principal.
        return getCallerPrincipal(getCurrentSubject());
    }

    /**
     * Locate a certain type of principal in the current subject. See
     * {@link #getCallerPrincipal(javax.security.auth.Subject,Class)} for details.
     * @param principalType the class/interface of the principal being requested.
     * @return the matching principal or null if none is found.
     * @see #getCallerPrincipal(javax.security.auth.Subject,Class)
     */
    public static Principal getCallerPrincipal(Class<?> principalType) {
        // Unlike the no-argument form, this can return null, because there is no anonymous
        // fallback.
        return getCallerPrincipal(getCurrentSubject(), principalType);
    }

    /**
     * Get the predefined anonymous subject. The anonymous subject is used for
     * unauthenticated users.
     * 
     * @return A Subject object
     */
    public static Subject getAnonymousSubject() {
        // The shared read-only instance. isAnonymous recognises it by identity before looking at
        // principals.
        return ANONYMOUS_SUBJECT;
    }

    /**
     * Get the predefined system subject.
     * 
     * @return A Subject object
     */
    public static Subject getSystemSubject() {
        // The shared read-only instance. isSystem recognises it by identity before looking at
        // principals.
        return SYSTEM_SUBJECT;
    }

    /**
     * Get the subject associated with the calling thread, or the anonymous
     * subject if the provider has none.
     * 
     * @return The subject that the current thread acts as.
     */
    public static Subject getCurrentSubject() {
        // Asks whichever provider setProvider last installed, or SimpleSecurityContextImpl if none
        // was set.
        Subject s = spi.getCurrentSubject();
        // A provider returning null is mapped to the anonymous subject, so this never returns
        // null.
        return s != null ? s : ANONYMOUS_SUBJECT;
    }

    /**
     * Get the current principal that the caller is acting as, which is the
     * <code>RSAPrincipal</code> in the current calling thread's subject.
     * 
     * @return The current principal that the caller is acting as. Never null.
     */
    public static Principal getCurrentPrincipal() {
        // Resolves exactly as getCallerPrincipal() does, so the two always agree.
        return getCallerPrincipal(getCurrentSubject());
    }

    /**
     * Take a subject and a <code>PrivilegedAction</code>, waits until the
     * privileged action has terminated and return the Object value returned from
     * the execution of the privileged action.
     * 
     * @param subject
     *            The Subject that the specified <code>action</code> will run as.
     *            This parameter must not be null.
     * @param action
     *            The code to be run as the specified <code>Subject</code>.
     * @return {@code T} The object returned by the <code>run</code> method of the
     *         <code>action</code>.
     */
    public static <T> T doAs(Subject subject, PrivilegedAction<T> action) {
        // Checked here, so a null never reaches the provider.
        if (subject == null || action == null) {
            throw new IllegalArgumentException("Invalid null argument");
        }
        // Unchecked cast: the provider's result is assumed to be the action's type T.
        return (T) spi.doAs(subject, action);
    }

    /**
     * Take a Subject and a <code>PrivilegedExceptionAction</code>, waits until the
     * privileged action has terminated and return the Object value returned from
     * the execution of the privileged action.
     * 
     * @param subject
     *            The Subject that the specified <code>action</code> will run as.
     *            This parameter must not be null.
     * @param action
     *            The code to be run as the specified <code>Subject</code>.
     * @return {@code T} The object returned by the <code>run</code> method of the
     *         <code>action</code>.
     * @exception Exception
     *                Whatever exception thrown by <code>action</code>
     */
    public static <T> T doAs(Subject subject, PrivilegedExceptionAction<T> action)
            throws Exception {
        if (subject == null || action == null) {
            throw new IllegalArgumentException("Invalid null argument");
        }
        // The result cast is unchecked, as in the PrivilegedAction form. Whatever the action
        // throws leaves this method as declared.
        return (T) spi.doAs(subject, action);
    }

    /**
     * Take a <code>PrivilegedAction</code>, waits until the privileged action has
     * terminated and return the Object value returned from the execution of the
     * privileged action. The privileged action will be run as the
     * <strong>system</strong> subject.
     * 
     * @param action
     *            The code to be run as the <strong>system</strong> subject.
     * @return {@code T} The object returned by the <code>run</code> method of the
     *         <code>action</code>.
     */
    public static <T> T doAsSystem(PrivilegedAction<T> action) {
        // Runs through spi.doAs like any other subject, so the active provider decides how the
        // system identity is applied.
        return doAs(SYSTEM_SUBJECT, action);
    }

    /**
     * Take a <code>PrivilegedExceptionAction</code>, waits until the privileged
     * action has terminated and return the Object value returned from the execution
     * of the privileged action. The privileged action will be run as the
     * <strong>system</strong> subject.
     * 
     * @param action
     *            The code to be run as the <strong>system</strong> subject.
     * @return {@code T} The object returned by the <code>run</code> method of the
     *         <code>action</code>.
     * @exception Exception
     *                Whatever exception thrown by <code>action</code>
     */
    public static <T> T doAsSystem(PrivilegedExceptionAction<T> action) throws Exception {
        // Goes through doAs with the shared read-only system subject, so the provider decides how
        // the system identity is applied.
        return doAs(SYSTEM_SUBJECT, action);
    }

    /**
     * Marks the current thread as making a call through the local-JVM transport: the subject
     * of the caller is kept for the server side of the call, which reads it with
     * {@link #getLocalJvmSubject()}.
     */
    public static void setLocalJvmSubject() {
        // Stores the subject as it is at this moment, never null, because getCurrentSubject maps
        // null to the anonymous subject. A later change of the current subject does not update the
        // stored value.
        LOCAL_JVM_SUBJECT.set(getCurrentSubject());
    }

    /**
     * Ends the local-JVM call that {@link #setLocalJvmSubject()} marked.
     */
    public static void removeLocalJvmSubject() {
        // Call when the local-JVM call ends. Otherwise the subject stays bound to this thread, and
        // getLocalJvmSubject keeps returning it for any later work the thread does.
        LOCAL_JVM_SUBJECT.remove();
    }

    /**
     * @return the subject of the caller of the local-JVM call the current thread is making, or
     *         null if it makes none
     */
    public static Subject getLocalJvmSubject() {
        // The value is per thread. On any thread other than the one that called
        // setLocalJvmSubject, this returns null.
        return LOCAL_JVM_SUBJECT.get();
    }
}
