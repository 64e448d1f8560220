/*
 * Runs each command through a delegate inside SecurityContext.doAs, so the delegate executes as a
 * fixed Subject. The Subject is either injected with setSubject or resolved by initSubject from
 * userName on the first command, then kept for later calls. setDelegate must be called before
 * executing, since delegate is used inside the privileged action.
 */
package com.rsa.ims.command;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.DelegatingCommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.common.TrustDisabledException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;

public class DoAsCommandTarget extends CommandTarget {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DoAsCommandTarget.class);

	DelegatingCommandTarget delegate = null;

	private IdentityMapper mapper = null;

	private String userName;

	private volatile Subject subject = null;

	public DoAsCommandTarget() {
		this.userName = null;
	}

	public void setDelegate(CommandTarget delegate) {
		this.delegate = new DelegatingCommandTarget(delegate);
	}

	public void setMapper(IdentityMapper mapper) {
		this.mapper = mapper;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	protected TargetableCommand executeCommand(final TargetableCommand cmd) throws CommandException, SystemException {
		try {
			// Only a call that finds no Subject resolves one; later calls reuse it.
			if (subject == null) {
				initSubject();
			}
			return SecurityContext.doAs(subject, new PrivilegedExceptionAction<TargetableCommand>() {
				@Override
				public TargetableCommand run() throws Exception {
					return delegate.executeCommand(cmd);
				}
			});
		} catch (CommandException e) {
			// CommandException and SystemException, including those from initSubject, pass through
			// unchanged; any other exception is wrapped.
			throw e;
		} catch (SystemException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException("Unexpected exception", e);
		}
	}

	private void initSubject() {
		// A null, empty or whitespace-only name such as "  " falls back to the anonymous Subject
		// rather than failing.
		if (StringUtils.isBlank(userName)) {
			subject = SecurityContext.getAnonymousSubject();
			TRACE_LOG.log(Level.ERROR, "No mapping provided for DoAsCommandTarget!");
		} else {
			RSAPrincipal identity = new RSAPrincipal(userName, null, null, null);
			try {
				// Resolution order: the SYSTEM identity first, then SecurityContext directly when
				// no mapper is set, otherwise the mapper.
				if (SecurityContext.isSystem(identity)) {
					subject = SecurityContext.getSystemSubject();
					TRACE_LOG.log(Level.INFO, "Mapping DoAsCommandTarget to SYSTEM user");
				} else if (mapper == null) {
					subject = SecurityContext.getSubject(identity);
					if (TRACE_LOG.isEnabled(Level.INFO))
						TRACE_LOG.log(Level.INFO, "Mapping DoAsCommandTarget to subject: " + subject);
				} else {
					subject = mapper.mapIdentity(identity);
					if (TRACE_LOG.isEnabled(Level.INFO))
						TRACE_LOG.log(Level.INFO, "Mapping DoAsCommandTarget to subject: " + subject);
				}
			} catch (TrustDisabledException e) {
				throw new SystemException("Failed to map " + userName, e);
			}

			// A null from the lookup or mapper counts as a failure and leaves subject null, so the
			// next command tries again.
			if (subject == null) {
				throw new SystemException("Failed to map " + userName);
			}
		}
	}

	@Override
	public CommandTarget generateCacheableTarget() throws SystemException {
		// Swaps the delegate for its cacheable form and reuses this instance, keeping any Subject
		// already resolved.
		delegate = delegate.generateCacheableTarget();
		return this;
	}

	@Override
	public String toString() {
		return "DoAsCommandTarget [delegate=" + delegate + ", userName=" + userName + ", subject=" + subject + ", mapper=" + mapper
				+ ']';
	}

}
