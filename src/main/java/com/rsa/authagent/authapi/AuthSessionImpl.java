/*
 * Wraps one authentication conversation with a realm behind the AuthSession interface. The
 * constructor opens an AuthMessage channel, builds an AuthFlowHandler on it and, if the realm's
 * session manager is still not ready after a refresh, runs a discovery query. Each public
 * operation first calls ensureOpen, then forwards to the flow handler or realm and keeps the
 * returned status in authStatus. close releases the channel and clears the shared references,
 * after which every further call, including a second close, fails in ensureOpen.
 */
package com.rsa.authagent.authapi;

import com.rsa.ace.techservice.udpserver.AuthFailedException;
import com.rsa.ace.techservice.udpserver.AuthUserInfo;
import com.rsa.authagent.authapi.authmsg.AuthFlowHandler;
import com.rsa.authagent.authapi.authmsg.AuthMessage;
import com.rsa.authagent.authapi.logger.AgentDebugger;
import com.rsa.authagent.authapi.realmstat.AgentRealm;

import java.net.InetAddress;

/**
 * Implementation of authentication session
 *
 */
public class AuthSessionImpl implements AuthSession {
  
  private AuthFlowHandler authFlow = null;
  private PinData pinData;
  private AgentRealm realm = null;
  private AuthMessage channel = null;
  private String cachedName;
  /**
   * Last status returned by the flow handler; it starts at 1 and close resets it to 1.
   */
  private int authStatus = 1;


  public int check(String userName, String passcode)
    throws AuthAgentException 
  {
    ensureOpen();
    authStatus = authFlow.authenticate(userName, passcode);
    return authStatus;
  }

  public int clientCheck(String userName, String passcode, InetAddress clientAddress)
    throws AuthAgentException
  {
    ensureOpen();
    authStatus = authFlow.authenticateFromAddress(userName, passcode, clientAddress);
    return authStatus;
  }

  public void close() throws AuthAgentException {
    ensureOpen();
    // The channel is closed before the references are cleared, because once channel is null
    // ensureOpen rejects the session and the socket can no longer be reached.
    channel.close();
    authFlow = null;
    pinData = null;
    realm = null;
    channel = null;
    cachedName = null;
    authStatus = 1;
  }

  public long getAceTime() throws AuthAgentException {
    ensureOpen();
    return realm.getSessionManager().getAceTime();
  }

  public int getAuthStatus() throws AuthAgentException {
    ensureOpen();
    return authStatus;
  }

  public String getShell() throws AuthAgentException {
    ensureOpen();
    return authFlow.getShell();
  }

  public PinData getPinData() throws AuthAgentException {
    ensureOpen();
    AuthUserInfo info = authFlow.getUserInfo();
    // The flow handler only stores user info after a response with result code 5, so asking for
    // PIN data before such a response throws here.
    if (info == null) {
      throw new AuthAgentException(AuthSessionFactory.decodeString(""));
    }
    pinData = new PinDataImpl(info);
    return pinData;
  }

  public int lock(String userName) throws AuthAgentException {
    ensureOpen();    

    try {
      authStatus = authFlow.authenticateWithToken(userName);
    } catch (AuthAgentException e) {
      // A failed lock request is rethrown only when getRealmList returns true; otherwise the
      // failure is traced and the session reports status 0.
      if(realm.getSessionManager().getRealmList()) {
        throw e;
      } else {
        AgentDebugger.trace(AuthSessionFactory.decodeString(""));
        authStatus = 0;
      }
    }
		
    return authStatus;
  }

  public int next(String nextCode) throws AuthAgentException {
    ensureOpen();
    authStatus = authFlow.continueWithCode(nextCode);
    return authStatus;
  }

  public int pin(String pin) throws AuthAgentException {
    ensureOpen();
    authStatus = authFlow.submitPin(pin);
    return authStatus;
  }

  protected AuthSessionImpl(AgentRealm realm) throws AuthAgentException {
    this.realm = realm;

    try {
      channel = new AuthMessage(realm);
      authFlow = new AuthFlowHandler(channel);

      // The refresh runs before the ready check, so discovery starts only if the session manager
      // still reports not ready afterwards.
      realm.getSessionManager().refresh(false);
      if(!realm.getSessionManager().isReady()) {
        authFlow.startDiscovery();
      }
    } catch(AuthFailedException e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.getMessage());
      // The channel's AuthFailedException is rewrapped so callers of this class only have to
      // handle AuthAgentException.
      throw new AuthAgentException(e.toString());
    }
  }

  protected void ensureOpen() throws AuthAgentException {
    // The constructor sets all three references and close clears all three, so any one of them
    // being null marks a closed session.
    if (authFlow == null || realm == null || channel == null) {
      throw new AuthAgentException(AuthSessionFactory.decodeString(""));
    }
  }

}
