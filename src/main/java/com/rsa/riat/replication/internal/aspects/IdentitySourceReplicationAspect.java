/*
 * Turns add, update and delete calls on IdentitySourceAccess that return normally into replicated
 * actions queued on the transaction returned by ReplicatedTransactionFactory. Every advice follows
 * the same order. It returns when linkedMode is false, and returns when HandlerHelper reports a
 * handler processing call. Otherwise it logs the intercepted call if VERBOSE is enabled, builds
 * the matching action and adds it. Only the add case also resolves the connection info for the
 * identity source's slot on the home instance and stores it in the action.
 */
package com.rsa.riat.replication.internal.aspects;

import com.rsa.common.GUID;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicatedTransaction;
import com.rsa.riat.replication.internal.ReplicatedTransactionFactory;
import com.rsa.riat.replication.internal.action.AddIdentitySourceReplicatedAction;
import com.rsa.riat.replication.internal.action.DeleteIdentitySourceReplicatedAction;
import com.rsa.riat.replication.internal.action.UpdateIdentitySourceReplicatedAction;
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
public class IdentitySourceReplicationAspect {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceReplicationAspect.class);
	private static final String NL = System.getProperty("line.separator");

	private ReplicatedTransactionFactory factory;
	private HandlerHelper handlerHelper;
	
	/**
	 * Paired with the slot name to look up connection info for newly added identity sources.
	 */
	private GUID homeInstanceID;

	private SlotAdministration slotAdministration;
	
	private boolean linkedMode;
	
	@Required
	public void setLinkedMode(boolean linkedMode) {
		this.linkedMode = linkedMode;
	}
	
	@Required
	public void setFactory(ReplicatedTransactionFactory reference) {
		this.factory = reference;
	}
	
	@Required
	public void setHandlerHelper(HandlerHelper reference) {
		this.handlerHelper = reference;
	}
	
	@Required
	public void setHomeInstanceID(GUID reference) {
		this.homeInstanceID = reference;
	}		

	@Required
	public void setSlotAdministration(SlotAdministration reference) {
		this.slotAdministration = reference;
	}		


	/**
	 * Pointcut Definition methods
	 */
 
	@Pointcut("execution(public * com.rsa.ims.admin.dal.IdentitySourceAccess.add(..))")
	public void replicatedAddIdentitySource() {}
	
	@Pointcut("execution(public * com.rsa.ims.admin.dal.IdentitySourceAccess.update(..))")
	public void replicatedUpdateIdentitySource() {}
	
	@Pointcut("execution(public * com.rsa.ims.admin.dal.IdentitySourceAccess.delete(..))")
	public void replicatedDeleteIdentitySource() {}

	
	/**
	 * Advice Methods
	 */

	@AfterReturning("replicatedAddIdentitySource() && args(identitySource)")
	public void captureAddIdentitySource(JoinPoint joinPoint, IdentitySource identitySource) {
		if (!linkedMode)
			return;

		// Checked before logging, so a skipped handler call leaves only the short skip message in
		// the trace.
		if (handlerHelper.isHandlerCall()) {
			TRACE_LOG.log(Level.VERBOSE, "Skipping intercepted handler processing call");
			return;
		}	
		
		// The guard avoids building the formatted argument dump when VERBOSE tracing is off.
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			logInterceptedCall(joinPoint);
		}

		ConnectionInfo connectionInfo;
		try {
			// The slot name is derived from the source's user pool name.
			String slotName = this.slotAdministration.extractSlotName(identitySource.getUserPoolName());
			connectionInfo = this.slotAdministration.lookupConnectionInfo(slotName, this.homeInstanceID.getId());
		} catch (Exception e) {
			// A failure in either lookup is rethrown as ReplicationSystemException. Because this
			// runs after add has returned, the add has already happened, no action is queued, and
			// the exception reaches add's caller.
			throw new ReplicationSystemException(e);
		}
		
		ReplicatedTransaction replicatedTransaction = factory.getTransaction();
		// Connection info is resolved now, at interception time, and carried in the action with
		// the identity source.
		ReplicatedAction replicatedAction = new AddIdentitySourceReplicatedAction(identitySource, connectionInfo); 
		replicatedTransaction.addAction(replicatedAction);		
	}	

	/**
	 * Matches only update calls taking a single argument, bound as the IdentitySource; no
	 * connection lookup is done here.
	 */
	@AfterReturning("replicatedUpdateIdentitySource() && args(identitySource)")
	public void captureUpdateIdentitySource(JoinPoint joinPoint, IdentitySource identitySource) {
		if (!linkedMode)
			return;

		if (handlerHelper.isHandlerCall()) {
			TRACE_LOG.log(Level.VERBOSE, "Skipping intercepted handler processing call");
			return;
		}	
		
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			logInterceptedCall(joinPoint);
		}

		ReplicatedTransaction replicatedTransaction = factory.getTransaction();
		ReplicatedAction replicatedAction = new UpdateIdentitySourceReplicatedAction(identitySource); 
		replicatedTransaction.addAction(replicatedAction);		
	}	

	/**
	 * Only the GUID of the removed source is bound, so the delete action carries just that ID.
	 */
	@AfterReturning("replicatedDeleteIdentitySource() && args(guid)")
	public void captureDeletedIdentitySource(JoinPoint joinPoint, GUID guid) {
		if (!linkedMode)
			return;

		if (handlerHelper.isHandlerCall()) {
			TRACE_LOG.log(Level.VERBOSE, "Skipping intercepted handler processing call");
			return;
		}	
		
		if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
			logInterceptedCall(joinPoint);
		}

		ReplicatedTransaction replicatedTransaction = factory.getTransaction();
		ReplicatedAction replicatedAction = new DeleteIdentitySourceReplicatedAction(guid); 
		replicatedTransaction.addAction(replicatedAction);		
	}	
	
    /**
     * Builds one VERBOSE message: an underscore and line break, the heading, then TraceLogUtil's
     * formatting of the target's runtime class name, the full method signature and the raw
     * arguments. The MethodSignature cast holds because every pointcut here matches method
     * execution.
     */
    private void logInterceptedCall(JoinPoint joinPoint) {
    	Class<?> dalClass = joinPoint.getTarget().getClass(); 
    	Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
    	Object[] args = joinPoint.getArgs();

    	StringBuilder sb = new StringBuilder(512);
    	sb.append('_').append(NL).append("Intercepted call:").append(NL);
    	sb = TraceLogUtil.formatAction(sb, dalClass.getName(), method.toString(), args);
    			
    	TRACE_LOG.log(Level.VERBOSE, sb.toString());
    }
}
