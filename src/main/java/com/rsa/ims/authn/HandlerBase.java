package com.rsa.ims.authn;

import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;

import org.springframework.core.Ordered;

/**
 * Base class that supplies base template functionality for all the handlers.
 * 
 * 
 */
public abstract class HandlerBase implements Handler, Ordered {

    /**
     * Constants
     */
    final protected static AuditLog AUDIT_LOG = AuditLogFactory.getLog(HandlerBase.class);
    /**
     * Both logs are static, so they are shared by every subclass and named after HandlerBase.
     */
    final protected static TraceLog TRACE_LOG = TraceLog.getTraceLogger(HandlerBase.class);

    
    /**
     * Helper object for hiding the tricks of retrieving session metadata across our layered session hierarchy.
     */
    protected SessionMetadataHelper sessionMetadataHelper;
    
    /**
     * Cache within the server that holds registered authentication engines.
     */
    protected AuthenticationCache authenticationCache;
    
    /**
     * The order this handler applies to the chain being processed.  This value is relative to the set of handlers for a particular type of
     * action - either inward, outward, challenge, ldap.
     */
    protected int order = 0;
    
    /**
     * {@inheritDoc}
     * @see Handler#execute(HandlerChain, AuthenticationContext)
     */
    @Override
    public abstract void execute(HandlerChain nextChain, AuthenticationContext actionContext) throws AuthenticationException;
    
    /**
     * {@inheritDoc}
     * @see Handler#getOrder()
     */
    @Override
    public int getOrder()
    {
    	// Also satisfies Spring's Ordered contract, so Spring sorting and the chain's ordering use
    	// the same value.
    	return this.order;
    }
    
    /**
     * Set the new order that this handler executes in, within the chain.
     * @param order The order the handler executes in the chain.
     */
    public void setOrder(int order)
    {
    	this.order = order;
    }
    
    /**
     * Set the session metadata helper.
     * 
     * @param helper
     *            The session metadata helper for the currently requesting session.
     */
    public void setSessionMetadataHelper(SessionMetadataHelper helper) 
    {
        this.sessionMetadataHelper = helper;
    }

    /**
     * Set the handle to the authentication cache.
     * 
     * @param authnCache
     *            The authentication cache.
     */
    public final void setAuthenticationCache(AuthenticationCache authnCache)
    {
        this.authenticationCache = authnCache;
    }

}
