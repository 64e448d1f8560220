package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.RequiredStateTransitionException;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.ConcurrentSessionException;
import com.rsa.ims.session.CredentialAlreadyInUseException;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.RSAPrincipal;

/** The SessionHandlerBase is a base class for handlers that need to manage and/or interact with the in-memory session store. */
public abstract class SessionHandlerBase extends HandlerImpl
{
  /**
   * This is set by injection; the session helpers here assume it was set before use.
   */
  private SessionManager sessionManager;

  /**
   * Sets the Session Manager for this object.
   *
   * @param sessionManager the Session Manager.
   */
  public final void setSessionManager(SessionManager sessionManager)
  {
    this.sessionManager = sessionManager;
  }

  /**
   * Returns the Session Manager for this object.
   *
   * @return the Session Manager.
   */
  public final SessionManager getSessionManager()
  {
    return this.sessionManager;
  }

  /**
   *  Registers the data from the given context with the given session.
   *
   *  @param session    the session to be updated
   *  @param authInfo   the new authentication information
   *  @param principal  the current user
   *  @param isCustomAuthenticationAllowed  flag passed on to the session together with the authentication information
   *
   *  @throws AuthenticationException  if an authentication error occurs
   */
  protected void updateSessionAuthInfo(Session session, AuthenticationInfo authInfo, Principal principal, boolean isCustomAuthenticationAllowed)
    throws AuthenticationException
  {
    // The two session exceptions become state transitions: concurrent sessions ask the user to
    // choose a session, and a credential already in use fails the login.
    try
    {
      // authInfo is cast to RSAPrincipal, so a value of another type fails here with a
      // ClassCastException. That exception is not caught by this method.
      session.setPrincipal((RSAPrincipal) authInfo, isCustomAuthenticationAllowed);
      if (DEBUG_LOG.isEnabled(Level.VERBOSE))
      {
        DEBUG_LOG.log(Level.VERBOSE, "Updated session [" + session.getId() + "] with Auth Info " + authInfo);
      }
    }
    catch(ConcurrentSessionException e)
    {
      if (DEBUG_LOG.isEnabled(Level.INFO))
      {
        DEBUG_LOG.log(Level.INFO, "Concurrent sessions are not allowed. Session choice by user needed.");
      }
      // The caught exception is not attached; only the target state is passed on.
      throw new RequiredStateTransitionException(AuthenticationState.SESSION_CHOICE_NEEDED);
    }
    catch(CredentialAlreadyInUseException e)
    {
      if (DEBUG_LOG.isEnabled(Level.INFO))
      {
        // The principal is used only on this path, so a null principal fails here instead of in
        // the normal case.
        DEBUG_LOG.log(Level.INFO, "The principal: " + principal.getUserID() + "has an open session and is not allowed to log in " +
            "again so session update failed.", e);
      }
      throw new RequiredStateTransitionException(AuthenticationState.FAILED, "User cannot login twice");
    }
  }
  /**
   * Adds the principal information associated with this context to the context's session, thus it enters the "session store"
   * implemented by this service.
   */
  protected void storePrincipalIdInSession(AuthenticationContext context)
  {
    // Stores the broker state and the principal ID in the session, so a later request can resume
    // without the ID being sent again.
    String principalId = context.getPrincipalId();

    // Callers must resolve a principal ID before storing; a null ID is a programming error, not an
    // authentication failure.
    if (principalId == null)
    {
      throw new IllegalStateException("AuthenticationContext cannot contain a null principal at this handler stage.");
    }

    Session session = context.getSession();

    // set the broker state to initial if it hasn't been set before
    AuthenticationState brokerState = context.getBrokerState();
    // A null broker state defaults to INITIAL, and the same value is written both to the context
    // and to the session so the two stay in step.
    context.setBrokerState(brokerState == null ? AuthenticationState.INITIAL : brokerState);

    // The state is read back from the context rather than taken from brokerState, which may still
    // be null.
    getSessionMetadataHelper().storeValueInSession(session, SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_BROKER_STATE,
                                                    context.getBrokerState());

    // The prelogin handler reads this ID back as VALIDATED_PRINCIPAL_ID when it resumes an
    // identity source choice or custom resolution.
    getSessionMetadataHelper().storeValueInSession(session, SessionMetadataHelper.SessionAttributeKeys.VALIDATED_PRINCIPAL_ID, principalId);
  }
}
