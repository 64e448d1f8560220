package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.InvalidAuthenticationRequestException;
import com.rsa.ims.authn.LogoutHandler;
import com.rsa.ims.logging.Level;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;

/**
 * SessionLogoutHandler is responsible for modifying the authentication context
 * to terminate the current authentication session.
 */
public class SessionLogoutHandler extends HandlerImpl implements LogoutHandler
{
    private SessionManager sessionManager;

    public SessionLogoutHandler()
    {
    	super();
    }

    /** {@inheritDoc} */
    public void execute(HandlerChain chain, AuthenticationContext context) throws AuthenticationException
    {
      // A missing ID rejects the request, while an unknown or invalid session is only logged; in
      // both of those cases the chain still proceeds.
      String sessionId = context.getSessionId();

      // Make sure there was a session ID in this request.
      if (sessionId == null)
      {
        String s = "SessionID in the logout request is null.";
        if (DEBUG_LOG.isEnabled(Level.VERBOSE))
        {
          DEBUG_LOG.log(Level.VERBOSE, s);
        }
        throw new InvalidAuthenticationRequestException(s);
      }

      // Get the session instance.
      Session authSession = this.sessionManager.findSession(sessionId);

      // If we could not find the session, nothing to do.
      if (authSession == null)
      {
        if (DEBUG_LOG.isEnabled(Level.VERBOSE))
        {
          DEBUG_LOG.log(Level.VERBOSE, "Unable to log out because session [" + sessionId + "] could not be located.  No action taken.");
        }
      }
      // If the session was not valid, nothing to do.
      else if (!authSession.isValid())
      {
        if (DEBUG_LOG.isEnabled(Level.INFO))
        {
          DEBUG_LOG.log(Level.INFO, "Unable to log out because session [" + sessionId + "] was not valid.  No action taken.");
        }
      }
      else
      {
        // Log the user out by invalidating session.
        authSession.logout();

        if (DEBUG_LOG.isEnabled(Level.VERBOSE))
        {
          DEBUG_LOG.log(Level.VERBOSE, "Logged out authentication session [" + sessionId + "].");
        }
      }

      super.execute(chain, context);
    }

    /**
     * Sets the SessionManager instance.
     *
     * @param sessionManager The SessionManager instance.
     */
    public void setSessionManager(SessionManager sessionManager)
    {
      // This must be called before execute, which dereferences the manager without a null check.
      this.sessionManager = sessionManager;
    }
  }
