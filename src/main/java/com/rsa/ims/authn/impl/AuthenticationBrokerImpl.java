package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationBroker;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.EvaluationHelper;
import com.rsa.ims.authn.Handler;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.RequiredParameterResponse;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.net.InetAddress;

/**
 * Broker that runs an ordered handler array per operation (login, prompt parameters, logout) and
 * forwards policy checks to the injected EvaluationHelper. Handler arrays and the helper are set
 * once through setters before use.
 */
public class AuthenticationBrokerImpl implements AuthenticationBroker {
  
  /**
   * IMSSecurity Audit Logger
   */
  private static final AuditLog logger = AuditLogFactory.getLog(AuthenticationBrokerImpl.class);
    
  /**
   * Each array is null until its setter runs and is stored as given, with no copy, so the array's
   * order is the order the chain runs in.
   */
  private Handler[] loginHandlers;
  private Handler[] logoutHandlers;
  private Handler[] parameterHandlers;
  private EvaluationHelper evaluationHelper;

  public void setLoginHandlers(Handler[] loginHandlers) {
    this.loginHandlers = loginHandlers;
  }
  
  public void setLogoutHandlers(Handler[] logoutHandlers) {
    this.logoutHandlers = logoutHandlers;
  }
  
  public void setParameterHandlers(Handler[] parameterHandlers) {
    this.parameterHandlers = parameterHandlers;
  }
    
  /**
   * Writes only the broker-init system event, with no arguments; it does not check that the
   * handler arrays or the helper have been set.
   */
  public final void init() {
    logger.logSystemEvent(SystemActionKey.AUTHN_BROKER_INIT_EVENT, (String[])null);
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#setEvaluationHelper(com.rsa.ims.authn.EvaluationHelper)
   */
  public void setEvaluationHelper(EvaluationHelper evaluationHelper) {
    // No null check is made here; a missing helper shows up only when one of the policy checks is
    // called.
    this.evaluationHelper = evaluationHelper;
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#login(com.rsa.ims.authn.AuthenticationContext)
   */
  public final void login(AuthenticationContext context) throws AuthenticationException {
    //This is where we set up the AuditContext for use through out the authn chain.
    InetAddress netAddress = context.getNetAddress();
    // The client address is recorded in the audit context only when the context carries one, so
    // audit entries written by later handlers carry it; a null address leaves the key unset.
    if (netAddress != null) {
      AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, netAddress.getHostAddress());
    }
    
    // The audit value is set before the chain runs so every login handler already sees it.
    executeChain(context, loginHandlers);
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#getRequiredParameters(com.rsa.ims.authn.AuthenticationContext)
   */
  public final RequiredParameterResponse getRequiredParameters(AuthenticationContext context) throws AuthenticationException {
    // Parameter handlers fill the context's prompt and hidden parameters as a side effect; the
    // lists are read back only after the whole chain has run.
    executeChain(context, parameterHandlers);
    return new RequiredParameterResponse(context.getResponsePromptParameters(), context.getResponseHiddenParameters());
  }
  
  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#cancelLogin(com.rsa.ims.authn.AuthenticationContext)
   */
  public void cancelLogin(AuthenticationContext context) throws AuthenticationException {
    throw new RuntimeException("Method not yet implemented!");
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#logout(com.rsa.ims.authn.AuthenticationContext)
   */
  public final void logout(AuthenticationContext context) throws AuthenticationException {
    // Unlike login, nothing is added to the audit context before the logout chain runs.
    executeChain(context, logoutHandlers);
  }
  
  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#isSecurityPolicySatisfiedBySession(com.rsa.common.GUID, java.lang.String)
   */
  public final boolean isSecurityPolicySatisfiedBySession(GUID componentGuid, String sessionGuid) 
    throws AuthenticationException {
    // All three policy checks delegate to the helper, so it must be injected before any of them is
    // called.
    return evaluationHelper.isSecurityPolicySatisfiedBySession(componentGuid, sessionGuid);
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.authn.AuthenticationBroker#isSecurityPolicySatisfiedByMethod(com.rsa.common.GUID, java.lang.String)
   */
  public final boolean isSecurityPolicySatisfiedByMethod(GUID componentGuid, String authnMethodName) 
    throws AuthenticationException {
    return evaluationHelper.isSecurityPolicySatisfiedByMethod(componentGuid, authnMethodName);
  }

  /* 
   * @see com.rsa.ims.authn.AuthenticationBroker#isMethodSatisfied(java.lang.String, java.lang.String)
   */
  public boolean isMethodSatisfied(String authnMethodName, String authnGuid) throws AuthenticationException {
    // Not final, unlike the other two policy checks, so a subclass can override this one.
    return evaluationHelper.isMethodSatisfied(authnMethodName, authnGuid);
  }

  /**
   * Default implementation for executing a sequential chain of Handlers in the order they are initialized to the
   * chain broker.
   * 
   * @param context AuthenticationContext
   * @param handlers Handler[] ordered array of Handlers containing logic to execute
   * @throws AuthenticationException
   * 
   */
  private void executeChain(AuthenticationContext context, Handler[] handlers) throws AuthenticationException {
    // A new chain object is built on each call, so chain position is never shared between
    // concurrent requests.
    HandlerChain chain = new HandlerChainImpl(handlers);

    try {
      // Only the first step is started here; the context is persisted once, after this call
      // returns or throws.
      chain.executeNext(context);
    }
    finally {
      // Persisting in finally means the context is written to the audit log even when a handler
      // throws; the exception still reaches the caller afterwards.
      context.persist(logger);
    }
    
  }
}
