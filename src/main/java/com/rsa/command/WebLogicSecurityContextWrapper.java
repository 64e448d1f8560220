package com.rsa.command;

import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import weblogic.security.Security;

/**
 * WebLogic specific container security context wrapper. Uses
 * <code>weblogic.security.Security</code> and <code>javax.security.auth.Subject</code> classes' ability to preserve
 * mappings between threads and execution subjects/contexts. Getting current subject and running privileged actions on a
 * thread is done by using Security class provided by WebLogic SDK.
 */
public class WebLogicSecurityContextWrapper implements ContainerSecurityContext {
	
	public Subject getCurrentSubject() {
		// The subject comes from the WebLogic thread context, not from the JAAS access control
		// context.
		return Security.getCurrentSubject();
	}

	public <T> T runAs( Subject subject, PrivilegedExceptionAction<T> action ) throws PrivilegedActionException {
		// The cast is unchecked: the return type depends on WebLogic returning the action's own
		// result.
		return (T) Security.runAs( subject, action );
	}

	public <T> T runAs( Subject subject, PrivilegedAction<T> action ) {
		return (T) Security.runAs( subject, action );
	}
}
