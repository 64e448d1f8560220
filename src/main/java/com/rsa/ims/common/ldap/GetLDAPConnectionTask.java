/*
 * Creates an LDAP context from a JNDI environment as a Callable and lets another caller abandon
 * it. closeLdapContext and the return step share the context and a closed flag under the object
 * lock. A context that finishes opening after close was requested is therefore closed rather than
 * returned.
 */
package com.rsa.ims.common.ldap;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class GetLDAPConnectionTask implements Callable<LdapContext> {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GetLDAPConnectionTask.class);
	private final Hashtable<String,Object> env;
	/**
	 * Optional sink for creation failures; when it is null, failures are only rethrown.
	 */
	private transient PrintWriter logWriter;
	private LdapContext ctx;
	private boolean isCtxClosed;

	public GetLDAPConnectionTask(Hashtable<String,Object> env) {
		this.env = env;
	}

	public GetLDAPConnectionTask(Hashtable<String,Object> env, PrintWriter out) {
		this.env = env;
		logWriter = out;
	}

	public void setLogWriter(PrintWriter out) {
		logWriter = out;
	}

	/**
	 * The context is built outside the lock, so closeLdapContext can run while creation blocks;
	 * its flag is checked afterwards.
	 */
	public LdapContext call() throws Exception {
		try {
			ctx = new InitialLdapContext(env, null);
			return returnCreatedLDAPContext();
		} catch (NamingException e) {
			String err = "Unable to create a managed connection. " + e ;
			if (logWriter != null) {
				logWriter.println(err);
			}
			throw e;
		}
	}

	public synchronized void closeLdapContext() {
		try {
			isCtxClosed = true;
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException consumed) {
			TRACE_LOG.log(Level.VERBOSE, "Unexpected issue in closing the LdapContext, that was created and not consumed by the system", consumed);
		}
	}

	/**
	 * Returns the created context, unless the task was closed meanwhile; then the
	 * context is closed and an exception is thrown.
	 */
	private synchronized LdapContext returnCreatedLDAPContext() throws NamingException {
 		if (!isCtxClosed) {
 			return ctx;
 		} else {
 			if (ctx != null) {
 				ctx.close();
 			}
 			// This exception passes through the catch in call, so it is also written to logWriter
 			// before being rethrown.
 			throw new NamingException("Unexpected issue in creating a managed connection");
 		}
	}
}
