/*
 * Drives one user's authentication conversation over an AuthMessage channel. Each public step
 * builds a request (passcode, addressed passcode, lock, next code, PIN or realm query) and passes
 * it to processRequest. processRequest sends it through exchangeRequest, repeats a passcode
 * request in extended mode when the result is 26, and maps the raw result to a session status
 * through handleResult. Fields carry state between steps: the first request and the last response
 * feed the next-code and PIN requests, extendedMode picks the request variants, and the shell and
 * user info taken from responses back the getters.
 */
package com.rsa.authagent.authapi.authmsg;

import com.rsa.ace.techservice.udpserver.AuthAttemptException;
import com.rsa.ace.techservice.udpserver.AuthFailedException;
import com.rsa.ace.techservice.udpserver.AuthRequest;
import com.rsa.ace.techservice.udpserver.AuthResponse;
import com.rsa.ace.techservice.udpserver.AuthUserInfo;
import com.rsa.ace.techservice.udpserver.ExtendedNextCodeRequest;
import com.rsa.ace.techservice.udpserver.ExtendedPasscodeRequest;
import com.rsa.ace.techservice.udpserver.ExtendedPinRequest;
import com.rsa.ace.techservice.udpserver.AddressedExtendedPasscodeRequest;
import com.rsa.ace.techservice.udpserver.AddressedPasscodeRequest;
import com.rsa.ace.techservice.udpserver.LockRequest;
import com.rsa.ace.techservice.udpserver.NameResponse;
import com.rsa.ace.techservice.udpserver.NextCodeRequest;
import com.rsa.ace.techservice.udpserver.PasscodeRequest;
import com.rsa.ace.techservice.udpserver.PinRequest;
import com.rsa.ace.techservice.udpserver.RealmQueryRequest;
import com.rsa.ace.techservice.udpserver.ShellResponse;
import com.rsa.ace.techservice.udpserver.UserInfoResponse;
import com.rsa.authagent.authapi.AuthAgentException;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.logger.AgentDebugger;
import com.rsa.authagent.authapi.logger.AgentLogger;

import java.net.InetAddress;

/**
 * Handles passcode, lock, next code and pin requests.
 *
 */
public class AuthFlowHandler {

  /**
   * Owned by the creating session, which closes it; this class only sends and receives through it.
   */
  private final AuthMessage channel;

  /**
   * These inputs are kept so processRequest can rebuild the same passcode request in extended mode
   * without the caller supplying them again.
   */
  private String userName = null;
  private String passcode = null;
  private String shell = null;
  private InetAddress clientAddress = null;

  /**
   * The first-step request; next-code and PIN requests are built from it and stored in
   * pendingRequest, so it survives across those follow-up steps.
   */
  private AuthRequest currentRequest = null;
  private AuthRequest pendingRequest = null;
  /**
   * Most recent response from exchangeRequest. It is passed into next-code and PIN requests and
   * cast to read the shell or user info.
   */
  private AuthResponse lastResponse = null;

  /**
   * Once a result of 26 sets this, it stays true for later requests on this handler unless the
   * extended retry ends in status 1.
   */
  private boolean extendedMode = false;
  private AuthUserInfo userInfo;
  /**
   * Set when a PIN submission returns status 6 and cleared by results 0 or 25; while it is set,
   * requests with header codes 92, 93, 96 or 99 are sent to the channel's current server.
   */
  private boolean nextTokenRequired = false;

  public AuthFlowHandler(AuthMessage channel) {
    super();
    this.channel = channel;
  }

  /**
   * Sends an initial query to the realm
   *
   * @throws AuthAgentException
   */
  public void startDiscovery() throws AuthAgentException {
    // The name that handleResult logs is reset for this query so it does not report a previous
    // user.
    userName = AuthSessionFactory.decodeString("");
    try {
      currentRequest = new RealmQueryRequest(channel.getRealm().getSessionManager());
      int result = processRequest(currentRequest);
      // handleResult turns any unlisted result into 1, so an unanswered query, where
      // exchangeRequest keeps its initial 1, surfaces here as an exception.
      if (result == 1) {
        throw new AuthAgentException(AuthSessionFactory.decodeString(""));
      }
    } catch (AuthAttemptException e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.toString());
      throw new AuthAgentException(AuthSessionFactory.decodeString("") + e.toString());
    }
  }

  public int authenticate(String userName, String passcode)
    throws AuthAgentException {
    // Stored before sending so an extended-mode repeat in processRequest can reuse them.
    this.userName = userName;
    this.passcode = passcode;
    try {
      // extendedMode is already true here either from an earlier result of 26 or because
      // processRequest set it just before calling this method again.
      if (extendedMode) {
        currentRequest = new ExtendedPasscodeRequest(userName,
                                                     AuthSessionFactory.decodeString(""),
                                                     passcode,
                                                     channel.getRealm().getSessionManager());
      } else {
        currentRequest = new PasscodeRequest(userName,
                                             AuthSessionFactory.decodeString(""), passcode,
                                             channel.getRealm().getSessionManager());
      }
      return processRequest(currentRequest);
    } catch (Exception e) {
      String message = AuthSessionFactory.decodeString("") +
        e.toString();
      AgentDebugger.trace(message);
      throw new AuthAgentException(message);
    }
  }

  public int authenticateFromAddress(String userName, String passcode, InetAddress clientAddress)
    throws AuthAgentException {
    this.userName = userName;
    this.passcode = passcode;
    this.clientAddress = clientAddress;
    try {
      if (extendedMode) {
        currentRequest = new AddressedExtendedPasscodeRequest(userName,
                                                              AuthSessionFactory.decodeString(""),
                                                              passcode,
                                                              clientAddress,
                                                              channel.getRealm().getSessionManager());
      } else {
        currentRequest = new AddressedPasscodeRequest(userName,
                                                      AuthSessionFactory.decodeString(""),
                                                      passcode,
                                                      clientAddress,
                                                      channel.getRealm().getSessionManager());
      }
      return processRequest(currentRequest);
    } catch (Exception e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") +
                          e.toString());
      throw new AuthAgentException(e.toString());
    }
  }

  public int authenticateWithToken(String userName) throws AuthAgentException {
    this.userName = userName;
    try {
      // A lock request replaces currentRequest, so a following next-code or PIN step would cast a
      // LockRequest.
      currentRequest = new LockRequest(userName,
                                       channel.getRealm().getSessionManager());
      return processRequest(currentRequest);
    } catch (AuthAttemptException e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") +
                          e.toString());
      throw new AuthAgentException(e.toString());
    }
  }

  public int continueWithCode(String nextCode) throws AuthAgentException {
    try {
      if (extendedMode) {
        // The cast needs currentRequest to be the passcode request type of the current mode; the
        // new request goes into pendingRequest so currentRequest still holds the original for
        // later steps.
        pendingRequest = new ExtendedNextCodeRequest(nextCode,
                                                     (ExtendedPasscodeRequest)currentRequest,
                                                     lastResponse);
      } else {
        pendingRequest = new NextCodeRequest(nextCode,
                                             (PasscodeRequest)currentRequest,
                                             lastResponse);
      }
      return processRequest(pendingRequest);
    } catch (AuthAttemptException e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") +
                          e.toString());
      throw new AuthAgentException(e.toString());
    }
  }

  public int submitPin(String pin) throws AuthAgentException {
    try {
      if (extendedMode) {
        pendingRequest = new ExtendedPinRequest(pin, (ExtendedPasscodeRequest)
          currentRequest, lastResponse);
      } else {
        pendingRequest =
          new PinRequest(pin, (PasscodeRequest)currentRequest, lastResponse);
      }
      int result = processRequest(pendingRequest);
      // exchangeRequest reads this flag to keep the following passcode-type request on the current
      // server.
      if (result == 6) {
        nextTokenRequired = true;
      }
      return result;
    } catch (AuthAttemptException e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.toString());
      throw new AuthAgentException(e.toString());
    }
  }

  private int processRequest(final AuthRequest request) {

    int result = 1;

    // The header code is read before the exchange so the block below knows which passcode request
    // to repeat.
    byte requestType = request.getHeader().getCode();

    result = exchangeRequest(request);

    // on result 26 the passcode request is repeated in extended mode
    if (result == 26) {
      try {
        // Only header codes 92 and 93 are repeated; for any other code the result stays 26 and
        // handleResult turns it into status 1.
        if (requestType == 92) {
          extendedMode = true;
          // The nested call runs its own processRequest and returns a status already mapped by
          // handleResult; mapping it again below is harmless because 0, 1, 2, 4, 5, 6 and 7 each
          // map to themselves.
          result = authenticate(userName, passcode);
        } else if (requestType == 93) {
          extendedMode = true;
          result = authenticateFromAddress(userName, passcode, clientAddress);
        }
        // A failed extended attempt switches back so later requests use the plain request types
        // again.
        if (result == 1) {
          extendedMode = false;
        }
      } catch (Exception e) {
        AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.toString());
        // Errors from the repeat are absorbed and reported as status 1 instead of being thrown.
        result = 1;
      }
    }
    AgentDebugger.traceFlow(AuthSessionFactory.decodeString("") + result);

    return handleResult(result);
  }

  private int exchangeRequest(final AuthRequest req) {
    int result = 1;
    int retryCount = 0;
    int authRetries = channel.getRealm().getConfig().getSettings().getRetryLimit();
    int requestTries = channel.getRealm().getConfig().getSettings().getMaxAttempts();
    int timeout = channel.getRealm().getConfig().getSettings().getTimeoutSeconds();
    // The retry limit is capped at 3 before it is used both for the try count and as the per-send
    // resend limit.
    if (authRetries > 3) {
      authRetries = 3;
    }
    // Tries are sized to about 60 seconds of waiting: with 3 retries and a 5 second timeout, 60 /
    // 15 gives 4 tries, then the value is clamped to at least 1 and at most the configured maximum
    // attempts. A retry limit or timeout of 0 makes this division throw ArithmeticException.
    int maxTries = 60 / (authRetries * timeout);
    if (maxTries < 1) {
      maxTries = 1;
    }
    if (maxTries > requestTries) {
      maxTries = requestTries;
    }

    // some requests are sent to the current server instead of a newly selected one
    boolean forceNewRealm = false;

    // Codes 2, 5, 97 and 98 always go to channel.getServer(), codes 92, 93, 96 and 99 do so only
    // while nextTokenRequired is set, and all others let the session manager choose. If no server
    // has been used yet, getServer returns null and sendRequestTo falls back to the session
    // manager's choice.
    switch (req.getHeader().getCode()) {
    case 2:
    case 5:
    case 97:
    case 98:
      forceNewRealm = true;
      AgentDebugger.trace(AuthSessionFactory.decodeString(""));
      break;
    case 92:
    case 93:
    case 96:
    case 99:
      forceNewRealm = nextTokenRequired;
      if (forceNewRealm) {
        AgentDebugger.trace(AuthSessionFactory.decodeString(""));
      }
      break;
    default:
      forceNewRealm = false;
      break;
    }

    // A send failure skips straight to the next try, a receive failure also moves on, and the
    // first response received ends the loop; if every try fails, result keeps its initial 1.
    for (int counter = 0; counter < maxTries; counter++) {
      try {
        if (forceNewRealm) {
          channel.sendRequestTo(req, authRetries, channel.getServer());
        } else {
          channel.sendRequest(req, authRetries);
        }
      } catch (AuthFailedException e) {
        String message = AuthSessionFactory.decodeString("") + e.toString();
        AgentDebugger.trace(message);
        AgentLogger.error(message);
        continue;
      }
      try {
        lastResponse = channel.receiveResponse(req);
        result = lastResponse.getResultCode();
        break;
      } catch (AuthFailedException e) {
        AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.toString());
      }
    }
    // The result code tells which response subtype arrived, so each cast is tied to its code;
    // results 0 and 25 also end the follow-up state by clearing nextTokenRequired.
    switch (result) {
    case 0:
      shell = ((ShellResponse)lastResponse).getShell();
      nextTokenRequired = false;
      break;
    case 5:
      userInfo = ((UserInfoResponse)lastResponse).getUserInfo();
      break;
    case 25:
      shell = ((NameResponse)lastResponse).getShell();
      nextTokenRequired = false;
      break;
    default:
      break;
    }
    return result;
  }

  private int handleResult(final int result) {
    // Results 10 and 27 map to status 0 like 0 and 25; result 26 and every other unlisted code map
    // to 1, and a warning is logged.
    int state = 1;
    switch (result) {
    case 0:
    case 25:
      state = 0;
      AgentDebugger.traceFlow(AuthSessionFactory.decodeString("") + userName + AuthSessionFactory.decodeString(""));
      break;
    case 2:
      state = 2;
      AgentDebugger.traceFlow(AuthSessionFactory.decodeString(""));
      break;
    case 4:
      state = 4;
      AgentDebugger.trace(AuthSessionFactory.decodeString(""));
      AgentLogger.warn(AuthSessionFactory.decodeString("") + userName + AuthSessionFactory.decodeString(""));
      break;
    case 5:
      state = 5;
      AgentDebugger.traceFlow(AuthSessionFactory.decodeString(""));
      break;
    case 6:
      state = 6;
      AgentDebugger.traceFlow(AuthSessionFactory.decodeString(""));
      break;
    case 7:
      state = 7;
      AgentDebugger.trace(AuthSessionFactory.decodeString(""));
      AgentLogger.warn(AuthSessionFactory.decodeString("") + userName + AuthSessionFactory.decodeString(""));
      break;
    case 10:
      state = 0;
      break;
    case 27:
      state = 0;
      break;
    default:
      AgentDebugger.trace(AuthSessionFactory.decodeString("") + userName +
                          AuthSessionFactory.decodeString(""));
      AgentLogger.warn(AuthSessionFactory.decodeString("") +
                       userName +
                       AuthSessionFactory.decodeString(""));
      state = 1;
      break;
    }
    return state;
  }
  
  /**
   * Null until a response with result 0 or 25 has been received.
   */
  public String getShell() {
    return shell;
  }
  
  /**
   * Null until a response with result 5 has been received; the session's getPinData throws while
   * it is null.
   */
  public AuthUserInfo getUserInfo() {
    return userInfo;
  }
}
