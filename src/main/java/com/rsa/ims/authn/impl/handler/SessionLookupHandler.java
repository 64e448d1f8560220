package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.SessionMetadataHelper;
import com.rsa.ims.authn.data.AbstractChoiceParameter;
import com.rsa.ims.authn.data.IdentitySourceChoiceParameter;
import com.rsa.ims.authn.data.IdentitySourceParameter;
import com.rsa.ims.authn.data.Message;
import com.rsa.ims.authn.data.MethodChoiceParameter;
import com.rsa.ims.authn.data.MethodUnitParameter;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.data.SessionActionParameter;
import com.rsa.ims.authn.data.SessionChoiceParameter;
import com.rsa.ims.session.Session;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * SessionLookupHandler is responsible for locating and completing the session
 * state resulting from previous prompts and responses.
 */
public final class SessionLookupHandler extends HandlerImpl implements LoginHandler
{
	/** I18N message reported when the authentication session has expired */
	static final Message MSG_SESSION_EXPIRED = new Message("AUTHN_FAILURE_SESSION_EXPIRED", null, 6);

  public SessionLookupHandler()
  {
	  super();
  }

  /** {@inheritDoc} */
  public void execute(HandlerChain chain, AuthenticationContext context) throws AuthenticationException
  {
    // Continuing is reset at the start; only an expired session or a zombie session turns it off.
    context.setShouldContinue(true);

    // find the session associated with this context
    if (context.getSessionId() != null)
    {
      Session session = getAuthenticationObjectLocator().locateSessionIfValid(context.getSessionId());
      context.setSession(session);

      if (session == null)
      {
        // The session is null here, so the helper is asked for the client address with a null
        // session; the address may come back null.
        InetAddress address = (InetAddress)getSessionMetadataHelper().retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.CLIENT_ADDRESS);
        getContextModifier().modifyContextForBrokerFailedWithReason(context,
            MSG_SESSION_EXPIRED, address);
        context.setShouldContinue(false);
      }
      else
      {
        // If we found the session to be valid, we populate the context with any reply data from
        // stored request prompts.
        leechRequestAttributes(context);

        // If the zombie session attribute is not set to true on the session, we populate the context with the session.
        // Otherwise, the zombie principal is handled and processing stops.
        boolean isZombie = false;
        Boolean isZombieObject = (Boolean)getSessionMetadataHelper()
                .retrieveValueFromSession(session, SessionMetadataHelper.SessionAttributeKeys.ZOMBIE_SESSION);
        // A missing zombie attribute counts as not a zombie.
        if (isZombieObject != null)
        {
          isZombie = isZombieObject;
        }
        // For a zombie session the session is left set on the context, but the chain stops after
        // the zombie handling.
        if (!isZombie)
        {
          context.setSession(session);
        }
        else
        {
          handleZombiePrincipal(context);
          context.setShouldContinue(false);
        }
      }
    }

    super.execute(chain, context);
  }

  /**
   * Leeches request prompt attributes according to the broker state that is in the session.
   * @param context the current authentication context
   */
  private void leechRequestAttributes(AuthenticationContext context)
  {
    AuthenticationState state = (AuthenticationState)getSessionMetadataHelper()
        .retrieveValueFromSession(context.getSession(), SessionMetadataHelper.SessionAttributeKeys.SESSION_ATTR_BROKER_STATE);

    if (state != null)
    {
      // Broker states other than the three choice states leave the request parameters untouched.
      Collection requestParams = context.getRequestPromptParameters().values();

      if (state == AuthenticationState.CHOICE_NEEDED)
      {
        leechMethodChoiceAttributes(context, requestParams);
      }
      else if (state == AuthenticationState.SESSION_CHOICE_NEEDED)
      {
        leechSessionChoiceAttributes(context, requestParams);
      }
      else if (state == AuthenticationState.IDENTITY_SOURCE_CHOICE_NEEDED)
      {
        leechIdentitySourceChoiceAttributes(context, requestParams);
      }
    }
  }

  /**
   * Leeches the contents of CHOICE_NEEDED state into the AuthenticationContext object, specifically by determining
   * the chosen authentication method id and by determining a Map of key/parameter values that are postable. This
   * postable map replaces the request prompt parameters in the AuthenticationContext object.
   * @param context the current authentication context
   * @param requestParams List of parameters for the HTTP request, with one of them being the method selection parameter
   */
  private void leechMethodChoiceAttributes(AuthenticationContext context, Collection requestParams)
  {
    MethodUnitParameter selectedMethod = (MethodUnitParameter)getSelection(MethodChoiceParameter.class, requestParams);

    if (selectedMethod != null)
    {
      String selectedMethodId = selectedMethod.getAuthenticationMethodId();

      context.setDesiredAuthenticationMethodId(selectedMethodId);

      Parameter[] postedMethodParameters = selectedMethod.getParameters();
      // Posted parameters are keyed by prompt key; if two parameters share a key, the later one
      // replaces the earlier. The resulting map replaces every other request parameter.
      Map paramsMap = new HashMap(postedMethodParameters.length);
      for (int i = 0; i < postedMethodParameters.length; i++)
      {
        paramsMap.put(postedMethodParameters[i].getPromptKey(), postedMethodParameters[i]);
      }

      context.setRequestPromptParameters(paramsMap);
    }
    else
    {
      throw new IllegalArgumentException("Broker is in " + AuthenticationState.CHOICE_NEEDED + " state, but is missing the " +
          "MethodChoiceParameter in the request.");
    }
  }

  /**
   * Leeches the contents of SESSION_CHOICE_NEEDED state into the AuthenticationContext object.
   * @param context the current authentication context
   * @param requestParams List of parameters for the HTTP request, with one of them being the action selection parameter
   */
  private void leechSessionChoiceAttributes(AuthenticationContext context, Collection requestParams)
  {
    SessionActionParameter actionParam = (SessionActionParameter)getSelection(SessionChoiceParameter.class, requestParams);

    if (actionParam != null)
    {
      context.setSessionChoiceAction(actionParam.getAction());
    }
    else
    {
      throw new IllegalArgumentException("Broker is in " + AuthenticationState.SESSION_CHOICE_NEEDED + " state, but is missing the " +
        "SessionChoiceParameter in the request.");
    }
  }

  /**
   * Leeches the contents of IDENTITY_SOURCE_CHOICE_NEEDED state into the AuthenticationContext object.
   * @param context the current authentication context
   * @param requestParams List of parameters for the HTTP request, with one of them being the identity source selection parameter
   */
  private void leechIdentitySourceChoiceAttributes(AuthenticationContext context, Collection requestParams)
  {
    IdentitySourceParameter identitySourceParam = (IdentitySourceParameter)getSelection(IdentitySourceChoiceParameter.class, requestParams);

    if (identitySourceParam != null)
    {
      // Select the identity source and store it in the context.
      String sourceId = identitySourceParam.getIdentitySourceGuid();
      if (sourceId != null)
      {
        GUID identitySourceGuid;

        try
        {
          // A malformed GUID and a missing GUID are both reported as the same SystemException.
          identitySourceGuid = GUID.parse(sourceId);
        }
        catch (GUID.UnknownGUIDTypeException e)
        {
          throw new SystemException("Invalid identity source guid");
        }

        context.setIdentitySourceGuid(identitySourceGuid);
      }
      else
      {
        throw new SystemException("Invalid identity source guid");
      }
    }
    else
    {
      throw new IllegalArgumentException("Broker is in " + AuthenticationState.IDENTITY_SOURCE_CHOICE_NEEDED + " state, but is missing the " +
        "IdentitySourceChoiceParameter in the request.");
    }
  }

  /**
   * Common method for determining the selected Parameter object for a given selectableParameterClass.
   * @param selectorClass choice parameter class that the first parameter must be an instance of
   * @param params Parameters to select from
   * @return the selected Parameter object for the given Class, or null if the specified selectorClass is not represented in
   * params
   */
  private <T extends AbstractChoiceParameter> Parameter getSelection(Class<T> selectorClass, Collection params)
  {
    Parameter selectedParameter = null;
    if (params != null && !params.isEmpty())
    {
      // the first parameter is the selectable one
      Object firstParam = params.iterator().next();

      // if this parameter is an instance of selectorClass or extends it, then we can proceed
      if (selectorClass.isAssignableFrom(firstParam.getClass()))
      {
        AbstractChoiceParameter selectableParameter = (AbstractChoiceParameter)firstParam;
        int selectionIndex = selectableParameter.getSelectedIndex();
        // An index outside 0 to length-1, including the -1 "no selection", throws rather than
        // returning null.
        if (selectionIndex >= 0 && selectionIndex < selectableParameter.getParameters().length)
        {
          selectedParameter = selectableParameter.getParameters()[selectionIndex];
        }
        else
        {
          throw new IllegalArgumentException("Selected index in " + selectorClass.getName() + " is invalid: " +
            selectionIndex + ".");
        }
      }
    }

    return selectedParameter;
  }
}
