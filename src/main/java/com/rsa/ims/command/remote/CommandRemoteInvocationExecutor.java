/*
 * Executes Spring remote invocations against a target object. When a two-argument call arrives
 * with a blank first argument, it runs the call under a Subject taken from the local JVM instead.
 * invoke chooses the path, useThreadLocalContext runs the call through SecurityContext.doAs, and
 * mapIdentity supplies that Subject, optionally remapping the caller principal through the
 * injected IdentityMapper.
 */
package com.rsa.ims.command.remote;

import com.rsa.common.TrustDisabledException;
import com.rsa.ims.command.IdentityMapper;
import com.rsa.security.SecurityContext;

import java.lang.reflect.InvocationTargetException;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationExecutor;

/**
 * Check if context is missing in the invocation arguments, and if
 * so set context from local JVM subject
 *
 */
public class CommandRemoteInvocationExecutor implements RemoteInvocationExecutor {
    /**
     * Optional; when null, mapIdentity returns the local JVM subject unchanged.
     */
    private IdentityMapper mapper;

    public void setMapper(IdentityMapper mapper) {
        this.mapper = mapper;
    }

    public Object invoke(final RemoteInvocation invocation, final Object targetObject)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object[] arguments = invocation.getArguments();
        // Only an argument array of exactly two elements whose first element is null, empty or
        // whitespace takes the local-subject path; for example {" ", cmd} does, while {"ctx", cmd}
        // and a one-element array go straight to invoke.
        if (arguments != null && arguments.length == 2 && StringUtils.isBlank((String)arguments[0])) {
            return useThreadLocalContext(invocation, targetObject);
        }
        return invocation.invoke(targetObject);
    }

    private Object useThreadLocalContext(final RemoteInvocation invocation, final Object targetObject)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Subject subject = mapIdentity(); // map identity OUTSIDE of privileged action
        try {
            PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {
                public Object run() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
                    return invocation.invoke(targetObject);
                }
            };
            // The three reflection exceptions are rethrown as-is below, and any other Exception is
            // wrapped, so callers see only the declared exception types.
            return SecurityContext.doAs(subject, action);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw e;
        } catch (Exception e) {
            // Ideally this never happens
            throw new InvocationTargetException(e, "Unexpected exception from invocation");
        }
    }

    private Subject mapIdentity()
            throws InvocationTargetException {
        try {
            Subject subject = SecurityContext.getLocalJvmSubject();
            Principal principal = SecurityContext.getCallerPrincipal(subject);
            // Anonymous and system callers are never mapped; their local subject is used directly.
            if (SecurityContext.isAnonymous(principal) || SecurityContext.isSystem(principal)) {
                return subject;
            }

            // Without a mapper, use the local JVM subject as is
            if (mapper == null) {
                return subject;
            }

            Subject mappedSubject = mapper.mapIdentity(principal);
            // When the mapper yields no subject, the unmapped local subject is used.
            if (mappedSubject == null) {
                return subject;
            }
            return mappedSubject;
        } catch (TrustDisabledException e) {
            throw new InvocationTargetException(e, "Principal is no longer trusted");
        }
    }
}
