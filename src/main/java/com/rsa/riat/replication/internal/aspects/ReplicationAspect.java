/*
 * Captures every method carrying @ReplicatedMethod after it returns normally and turns the call
 * into a reflection-based action. Nothing happens when linkedMode is false. During a handler
 * processing call no action is queued, and the caches are flushed only if the annotation's
 * flushCache is set. Otherwise createReplicatedAction snapshots the target class, Method,
 * parameter types and arguments. performCapture then logs the action at VERBOSE and adds it to the
 * factory's transaction with the annotation's highPriority flag.
 */
package com.rsa.riat.replication.internal.aspects;

import com.rsa.ims.common.replication.ReplicatedMethod;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.ReplicatedTransaction;
import com.rsa.riat.replication.internal.ReplicatedTransactionFactory;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHelper;
import com.rsa.riat.replication.internal.action.FlushAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.handlers.HandlerHelper;
import com.rsa.riat.replication.internal.utils.TraceLogUtil;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Required;

@Aspect
public class ReplicationAspect {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ReplicationAspect.class);
	private static final String NL = System.getProperty("line.separator");
	
	/**
	 * Supplies the transaction each captured action is added to.
	 */
	private ReplicatedTransactionFactory factory;
	private HandlerHelper handlerHelper;
	private ReplicationCacheFlushHelper cacheFlushHelper;
	
	private boolean linkedMode;

	@Required
	public void setLinkedMode(boolean linkedMode) {
		this.linkedMode = linkedMode;
	}
	
	@Required
	public void setFactory(ReplicatedTransactionFactory factory) {
		this.factory = factory;
	}

	@Required
	public void setCacheFlushHelper(ReplicationCacheFlushHelper cacheFlushHelper) {
		this.cacheFlushHelper = cacheFlushHelper;
	}
	
	@Required
	public void setHandlerHelper(HandlerHelper handlerHelper) {
		this.handlerHelper = handlerHelper;
	}
	
	@Pointcut("@annotation(com.rsa.ims.common.replication.ReplicatedMethod)")
	public void replicatedDataAccessMethod() {}
	
	@AfterReturning("replicatedDataAccessMethod() && @annotation(annotation)")
	public void captureReplicationData(JoinPoint joinPoint, ReplicatedMethod annotation) {
		if (!linkedMode)
			return;
		
		if (handlerHelper.isHandlerCall()) {
			if (annotation.flushCache()) {
				// The flush action is built from the same join point data plus flushArgs and
				// passed straight to the helper instead of being queued on a transaction.
				cacheFlushHelper.flushCache(this.createFlushAction(joinPoint, annotation));
			}
			TRACE_LOG.log(Level.VERBOSE, "Skipping intercepted handler processing call");
		} else {
			this.performCapture(this.createReplicatedAction(joinPoint), annotation);
		}
	}

	// AfterReturning advice -> MUST only be called upon successful completion, never due to error
	private void performCapture(ReflectionReplicatedAction replicatedAction, ReplicatedMethod annotation) {
    	// The trace text is taken from the built action's class name, method name and parameters,
    	// so it shows exactly what was captured.
    	if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
        	StringBuilder sb = new StringBuilder(512);
        	sb.append('_').append(NL).append("Intercepted call:").append(NL);
        	sb = TraceLogUtil.formatAction(sb, replicatedAction.getTargetClassName(), replicatedAction.getMethodName(), replicatedAction.getParameters());
        			
        	TRACE_LOG.log(Level.VERBOSE, sb.toString());
    	}

    	ReplicatedTransaction replicatedTransaction = factory.getTransaction();
		// The priority flag comes from the annotation; how a true value affects ordering is
		// decided by the transaction.
		replicatedTransaction.addAction(replicatedAction, annotation.highPriority());
	}

	private FlushAction createFlushAction(JoinPoint joinPoint, ReplicatedMethod annotation) {
    	Class<?> dalClass = joinPoint.getTarget().getClass(); 
    	Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
    	Class<?>[] parameterTypes = method.getParameterTypes();
    	Object[] args = joinPoint.getArgs();
    	
		return new FlushAction(dalClass, method, parameterTypes, args, annotation.flushArgs());    	
	}
	
    /**
     * Uses the runtime class of the target object, so a subclass instance is recorded under its
     * own class rather than the class declaring the method.
     */
    private ReflectionReplicatedAction createReplicatedAction(JoinPoint joinPoint) {
    	Class<?> dalClass = joinPoint.getTarget().getClass(); 
    	Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
    	Class<?>[] parameterTypes = method.getParameterTypes();
    	Object[] args = joinPoint.getArgs();
    	
		return new ReflectionReplicatedAction(dalClass, method, parameterTypes, args);    	
	}
}
