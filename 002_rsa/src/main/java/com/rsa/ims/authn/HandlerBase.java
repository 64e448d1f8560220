package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;

import org.springframework.core.Ordered;

/**
 * All Handlers should extend from this abstract class.
 */
public abstract class HandlerBase implements Handler, Ordered {
	/**
	 * Shared by all subclasses and created against HandlerBase, so their entries carry that class
	 * name.
	 */
	protected static final AuditLog AUDIT_LOG = 
		AuditLogFactory.getLog(HandlerBase.class);
	protected static final TraceLog TRACE_LOG = 
			TraceLog.getTraceLogger(HandlerBase.class);
	
	/**
	 * Filled in by the setter, and null until then.
	 */
	protected SessionMetadataHelper sessionMetadataHelper;
	protected AuthenticationCache authenticationCache;
	/**
	 * Used by Spring's Ordered to sort the handlers in a chain; lower runs first, and the default
	 * is 0.
	 */
	protected int order = 0;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setSessionMetadataHelper(
			final SessionMetadataHelper argSessionHelper) {
		this.sessionMetadataHelper = argSessionHelper;
	}

	/**
	 * Final, so no subclass can replace how the cache is set.
	 */
	public final void setAuthenticationCache(
			AuthenticationCache authnCache) {
		this.authenticationCache = authnCache;
	}
	
	/**
	 * This method will be implemented in the derived classes.
	 * @param chain
	 *            - Handler chain object.
	 * @param context
	 *            - AuthenticationContext object.
	 * @throws AuthenticationException
	 *             exception is thrown.
	 */
	public abstract void execute(HandlerChain chain,
			final AuthenticationContext context)
			throws AuthenticationException;
}
