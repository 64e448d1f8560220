/*
 * Common base for conflict resolvers. It holds the ordering value and the bean factory that the
 * container injects, and it offers deferConflictResolution for conflicts a subclass chooses not to
 * repair. Deferring writes a warning trace and an audit event, then always throws, so the caller
 * sees the conflict as still failed. The setters and getters are final, so subclasses cannot
 * change how these values are stored.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ConflictResolver;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Required;

public abstract class AbstractBaseConflictResolver implements ConflictResolver {
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AbstractBaseConflictResolver.class);
		
	private int order;
	private BeanFactory beanFactory;

	public final int getOrder() {
		return order;
	}

	@Required
	public final void setOrder(int order) {
		this.order = order;
	}

	public final void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}
	
	public final BeanFactory getBeanFactory() {
		return this.beanFactory;
	}

	/**
	 * Never returns normally. A cause that is already a ReplicationFailureException is rethrown as
	 * is, not wrapped again; any other cause is wrapped with traceLogMsg. The cause must not be
	 * null, because its class name goes into the audit entry.
	 */
	protected void deferConflictResolution(String traceLogMsg, Throwable cause) throws ReplicationFailureException {
		// The logger comes from the runtime class, so trace entries name the concrete resolver,
		// not this base.
		TraceLog traceLog = TraceLog.getTraceLogger(this.getClass());
		if (traceLog.isEnabled(Level.WARN)) {
			traceLog.log(Level.WARN, traceLogMsg + " : " + cause);
		}
		
		AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_TRANSACTION_DEFERRED,
				Result.WARN,
				ReasonKey.REPLICATION_CONFLICT,
				cause,
				new String[] {cause.getClass().getName()});
		
		if (cause instanceof ReplicationFailureException)
			throw (ReplicationFailureException) cause;
		
		throw new ReplicationFailureException(traceLogMsg, cause);
	}
}
