/*
 * Finds and validates the principal for a login request, and records the outcome in the
 * authentication context and its session. execute takes one of three paths. A session that already
 * holds a validated principal GUID is refreshed and revalidated. A session awaiting an identity
 * source choice or custom resolution, or a request with a principal ID but no session, goes
 * through determineStartState, locatePrincipal and validatePrincipal. Any other request stops,
 * either with an expired-session failure or with first-prompt parameters. Each lookup or
 * validation failure either marks the context as a zombie session with an audit reason, or calls a
 * failure handler, usually followed by setting shouldContinue to false.
 */
package com.rsa.ims.authn.impl.handler;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationMethod;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Date;
import java.util.Map;

/**
 * PrincipalPreloginHandler locates and validates the principal of the request and stores it in the
 * authentication session.  Failed lookups or validations may initialize a zombie session.
 */
public final class PrincipalPreloginHandler extends PrincipalHandlerBase implements LoginHandler
{
  /** Default constructor. */
  public PrincipalPreloginHandler()
  {
    super();
  }


  /** {@inheritDoc} */
  public void execute(HandlerChain chain, AuthenticationContext context) throws AuthenticationException
  {
    Session session = context.getSession();
    AuthenticationState startState = AuthenticationState.IN_PROGRESS;

    if (session != null)
    {
      // These four values are read from session metadata left by an earlier round; the broker
      // state is copied into the context so later handlers see the state the session was left in.
      GUID principalGuid = (GUID)getSessionMetadataHelper().retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.VALIDATED_PRINCIPAL_GUID);
      GUID identitySourceGuid = (GUID)getSessionMetadataHelper().retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.VALIDATED_PRINCIPAL_IDTY_SRC);
      AuthenticationState brokerState = (AuthenticationState)getSessionMetadataHelper().retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_BROKER_STATE);
      context.setBrokerState(brokerState);

      InetAddress clientAddress = (InetAddress)getSessionMetadataHelper().retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);

      // Without a stored principal GUID, only the two resolution states may resume; any other
      // stored state, including null, is treated as an expired session.
      if (principalGuid == null)
      {
        if (brokerState == AuthenticationState.IDENTITY_SOURCE_CHOICE_NEEDED || brokerState == AuthenticationState.CUSTOM_RESOLUTION_NEEDED)
        {
          // user needs to choose an identity source or use custom resolution
          context.setPrincipalId((String)getSessionMetadataHelper().retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.VALIDATED_PRINCIPAL_ID));
          // This overwrites the broker state copied from the session, but locatePrincipal reads
          // the stored state straight from the session, so a pending custom resolution is still
          // detected.
          context.setBrokerState(determineStartState(context));
          locatePrincipal(context);
          validatePrincipal(context);
          // The principal is stored only when one was found; zombie and failure paths leave the
          // session without a principal GUID, so the next round takes this branch again.
          if (context.getPrincipal() != null)
          {
            storePrincipalInfoInSession(context);
          }
        }
        else
        {
          // something went wrong; continuing is futile
          getContextModifier().modifyContextForBrokerFailedWithReason(context, SessionLookupHandler.MSG_SESSION_EXPIRED, clientAddress);
          context.setShouldContinue(false);
        }

      }
      else
      {
        // A principal GUID already in the session means an earlier round located it; it is
        // validated again on this round, so a principal that became expired, disabled or locked
        // since then is still caught.
        refreshPrincipal(principalGuid, identitySourceGuid, context);
        validatePrincipal(context);
      }
    }
    else if (context.getPrincipalId() != null && !"".equals(context.getPrincipalId()))
    {
      // no session, but a principal ID was given: locate and validate the principal directly
      context.setBrokerState(determineStartState(context));
      locatePrincipal(context);
      validatePrincipal(context);
      // a lookup or validation that failed the request keeps its stop
      context.setShouldContinue(context.shouldContinue()
          || context.getAuthenticationState() != AuthenticationState.FAILED); // at this point we know the information for the method,
    } // so we want to execute all methods against the principal
    else // neither a session nor a principal ID was provided, so send the user back
    { // the first prompt parameters
      context.setBrokerState(AuthenticationState.INITIAL);
      getContextModifier().modifyContextForBrokerFirstPromptParameters(
                                                context,
                                                context.getDesiredAuthenticationMethodId(),
                                                context.getNetAddress()
                                              );
      context.setShouldContinue(false);
    }

    // Reached on every branch that does not throw, including those that set shouldContinue to
    // false.
    super.execute(chain, context);
  }

  /**
   * Chooses the broker state before locating the principal. Credential validation always gives
   * IN_PROGRESS. Emergency or policy requests with no desired method give INITIAL. With a desired
   * method, INITIAL is chosen only when the principal ID value is present and the prompt map holds
   * exactly one entry. For example, a request carrying only the principal ID yields INITIAL, while
   * one that also carries a second prompt value (map size 2) yields IN_PROGRESS.
   */
  private AuthenticationState determineStartState(AuthenticationContext context)
  {
    AuthenticationState startState;

    if (context.isCredentialValidation())
    {
      startState = AuthenticationState.IN_PROGRESS;
    }
    else if (context.getDesiredAuthenticationMethodId() == null &&
             (context.isEmergencyAuthentication() || context.getDesiredPolicyGuid() != null))
    {
      startState = AuthenticationState.INITIAL;
    }
    else if (context.getDesiredAuthenticationMethodId() != null)
    {
      Object principalNameId = context.getRequestPromptParameterValue("AUTHENTICATIONSERVICE_PRINCIPALID");
      Map promptParams = context.getRequestPromptParameters();

      if (principalNameId != null && promptParams != null && promptParams.size() == 1)
      {
        startState = AuthenticationState.INITIAL;
      }
      else
      {
        startState = AuthenticationState.IN_PROGRESS;
      }
    }
    else
    {
      startState = AuthenticationState.IN_PROGRESS;
    }
    return startState;
  }

  /**
   * Locates the principal given a context with a principal name or an identity source + principal ID pair.
   * @param context the current authentication context
   * @throws AuthenticationException if an authentication error occurs
   */
  private void locatePrincipal(AuthenticationContext context) throws AuthenticationException
  {
    Principal[] principals = null;

    try
    {
      // Policy and emergency requests bypass method-specific resolvers and look the principal up
      // by identity source GUID and principal ID.
      if (context.isPolicyRequest() || context.isEmergencyAuthentication())
      {
        principals = getPrincipalLocator().locatePrincipal(context.getIdentitySourceGuid(), context.getPrincipalId(), context.isCredentialValidation());
      }
      else
      {
        // The desired method ID is first mapped to a method name, and the name is then used to
        // fetch the method whose resolver finds the principal.
        String authMethodName = getAuthenticationCache().getMappedAuthenticationMethodName(context.getDesiredAuthenticationMethodId());

        // If we are coming from CUSTOM_RESOLUTION_NEEDED broker state, pass the context to the custom component that will resolve custom Principal.
        AuthenticationState brokerState = (AuthenticationState) getSessionMetadataHelper()
          .retrieveValueFromSession(context.getSession(), SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_BROKER_STATE);

        AuthenticationMethod authMethod = getAuthenticationCache().getAuthenticationMethod(authMethodName);
        // The state is read from the session rather than the context because execute has already
        // replaced the context's broker state with determineStartState's result.
        if (brokerState == AuthenticationState.CUSTOM_RESOLUTION_NEEDED)
        {
          principals = authMethod.getPrincipalResolver(context).resolvePrincipalCustom(context);
        }
        else
        {
          principals = authMethod.getPrincipalResolver(context).resolvePrincipal(context);
        }
      }

      // This resets any earlier stop before the outcome is judged; if the locator or resolver
      // throws before this line, the previous shouldContinue value is kept.
      context.setShouldContinue(true);

      // If principal is null and zombie request is allowed, we create a zombie session.
      if (null == principals || 0 == principals.length)
      {
        // Throwing inside the try routes an empty or null result into the DataNotFoundException
        // handler below, so "no match" and "not found" share one path.
        throw new DataNotFoundException("Failed to find principal", "DATA_NOT_FOUND_1", context.getPrincipalId());
      }
      else if (1 == principals.length)
      {
        context.setPrincipal(principals[0]);
      }
      else
      {
        // use the context to settle the conflict
        handleMultiplePrincipals(context, principals);
        // With several matches no principal is set here, so validatePrincipal returns at once for
        // this request.
        context.setShouldContinue(false);
      }
    }
    catch (DataNotFoundException e)
    {
      // This flag is set on both the zombie and non-zombie paths.
      context.setUnknownLoginIdResolutionCase(true);

      if (doesFailedRequestRequireZombieSession(context))
      {
        // On the zombie path no principal is set and shouldContinue keeps its value, so the
        // request proceeds as a zombie session whose failure is only audited.
        context.setZombieSession(true);
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_NOT_FOUND);

        if (DEBUG_LOG.isEnabled(Level.INFO))
        {
          DEBUG_LOG.log(Level.INFO, "Unable to locate principal " + context.getPrincipalId() +
              " Initializing zombie session");
        }
      }
      else
      {
        handleNullPrincipal(context);
      }
    }
    catch (DuplicateDataException e)
    {
      if (doesFailedRequestRequireZombieSession(context))
      {
        context.setZombieSession(true);
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_DUPLICATE_FOUND);

        if (DEBUG_LOG.isEnabled(Level.INFO))
        {
          DEBUG_LOG.log(Level.INFO, "Duplicate principals found with ID: " + context.getPrincipalId() +
              " Initializing zombie session");
        }
      }
      else
      {
        handleDuplicatePrincipal(context);
        context.setShouldContinue(false);
      }
    }
  }

  /**
   * Returns at once when no principal was located. Otherwise the checks run in a fixed order
   * (start/end dates, native expiry, then disabled, externally inactivated and locked) and only
   * the first failing check decides the outcome and the audit reason.
   */
  private void validatePrincipal(AuthenticationContext context) throws AuthenticationException
  {
    Principal principal = context.getPrincipal();

    if (principal == null)
    {
      return;
    }

    if (isAccountExpired(principal))
    {
      if (doesFailedRequestRequireZombieSession(context))
      {
        context.setZombieSession(true);

        if (DEBUG_LOG.isEnabled(Level.INFO))
        {
          DEBUG_LOG.log(Level.INFO, "Principal " + context.getPrincipalId() + " account has expired. Initializing zombie session");
        }
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_START_END_TIMES);
      }
      else
      {
        handleDisabledPrincipal(context, ReasonKey.AUTHN_PRINCIPAL_START_END_TIMES);
        context.setShouldContinue(false);
      }
    }
    else if (isNativeAccountExpired(principal))
    {
      if (doesFailedRequestRequireZombieSession(context))
      {
        context.setZombieSession(true);

        if (DEBUG_LOG.isEnabled(Level.INFO))
        {
          DEBUG_LOG.log(Level.INFO, "Principal " + context.getPrincipalId() + " account has expired in LDAP. Initializing zombie session");
        }
        setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_NATIVE_EXPIRED);
      }
      else
      {
        handleDisabledPrincipal(context, ReasonKey.AUTHN_PRINCIPAL_NATIVE_EXPIRED);
        context.setShouldContinue(false);
      }
    }
    else if (principal.isRegistrationFlag())
    {
      try
      {
        if (!principal.isEnabled())
        {
          if (doesFailedRequestRequireZombieSession(context))
          {
            context.setZombieSession(true);

            if (DEBUG_LOG.isEnabled(Level.INFO))
            {
              DEBUG_LOG.log(Level.INFO, "Principal " + context.getPrincipalId() + " account is disabled. Initializing zombie session");
            }
            setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_DISABLED);
          }
          else
          {
            handleDisabledPrincipal(context, ReasonKey.AUTHN_PRINCIPAL_DISABLED);
            context.setShouldContinue(false);
          }
        }
        else if (isAccountInactivatedExternally(principal))
        {
          if (doesFailedRequestRequireZombieSession(context))
          {
            context.setZombieSession(true);

            if (DEBUG_LOG.isEnabled(Level.INFO))
            {
              DEBUG_LOG.log(Level.INFO, "Principal " + context.getPrincipalId() + " account is disabled in the external identity" +
                                        " source. Initializing zombie session");
            }
            setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_DISABLED_EXTERNALLY);
          }
          else
          {
            handleDisabledPrincipal(context, ReasonKey.AUTHN_PRINCIPAL_DISABLED_EXTERNALLY);
            context.setShouldContinue(false);
          }
        }
        else if (getPrincipalLocator().isPrincipalLocked(principal.getGuid(), context.isEmergencyAuthentication()))
        {
          if (doesFailedRequestRequireZombieSession(context))
          {
            context.setZombieSession(true);

            if (DEBUG_LOG.isEnabled(Level.INFO))
            {
              DEBUG_LOG.log(Level.INFO, "Principal " + context.getPrincipalId() + " account is locked. Initializing zombie session");
            }
            setLoginFailureAuditMessage(context, ReasonKey.AUTHN_PRINCIPAL_LOCKED);
          }
          else
          {
            handleLockedPrincipal(context);
            context.setShouldContinue(false);
          }
        }

      }
      catch (DataNotFoundException | InvalidArgumentException e)
      {
        handleNullPrincipal(context);
        context.setShouldContinue(false);
      }
    }
  }

  // PRIVATE HELPERS


  // Reports whether an external account has been inactivated by its external identity source.
  private boolean isAccountInactivatedExternally(Principal principal)
  {
    return (principal.isExternalAccount() && principal.isAccountInactivatedExternally());
  }

  /**
   * Starts as expired and is cleared only when both bounds hold: now is at or after the start
   * date, and the end date is strictly after now. For example, with start yesterday and end
   * exactly equal to now, expirationDate.after(now) is false, so the account counts as expired. A
   * null bound is treated as unlimited.
   */
  private boolean isAccountExpired(Principal principal)
  {
    // Local (native) account start/end date attributes
    Date startDate = principal.getStartDate();
    Date expirationDate = principal.getExpirationDate();
    Date now = new Date();

    boolean isAccountExpired = true;

    if (DEBUG_LOG.isEnabled(Level.VERBOSE))
    {
      DEBUG_LOG.log(Level.VERBOSE, "Start date: " + startDate + ", end date: " + expirationDate + ", now: " + now);
    }

    if ((startDate == null || now.after(startDate) || now.equals(startDate)) &&
         (expirationDate == null || expirationDate.after(now)))
    {
      isAccountExpired = false;
    }

    return isAccountExpired;
  }

  private boolean isNativeAccountExpired(Principal principal)
  {
    // Local accounts never have a native expiry; their dates are covered by isAccountExpired.
    if (!principal.isExternalAccount())
    {
      return false;
    }

    // External Identity Source account (account exists in source outside of IMS)
    Date nativeExpirationDate = principal.getNativeExpirationDate();
    Date now = new Date();

    if (DEBUG_LOG.isEnabled(Level.VERBOSE))
    {
      DEBUG_LOG.log(Level.VERBOSE, "Native expiration date: " + nativeExpirationDate + ", now: " + now);
    }

    // Unlike the local end date, a native expiration equal to now also counts as expired, because
    // !after(now) includes the equal instant; a null date never expires.
    if (nativeExpirationDate != null && (!nativeExpirationDate.after(now)))
    {
      return true;
    }

    return false;
  }
}
