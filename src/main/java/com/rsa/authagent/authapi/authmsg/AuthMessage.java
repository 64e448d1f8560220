/*
 * Sends authentication requests as UDP datagrams from one socket bound to the session manager's
 * local address, and waits for the matching reply. sendRequest lets the realm manager choose a
 * server and sendRequestTo uses a given one; both go through sendPacket, which records the request
 * and server that receiveResponse later checks replies against. receiveResponse discards datagrams
 * whose session id or source address do not match, resends on timeout up to the retry count stored
 * by sendRequestTo, and reports response times and timeouts to the realm manager. A request must
 * be sent before receiveResponse is called, since it reads lastRequest and server.
 */
package com.rsa.authagent.authapi.authmsg;

import com.rsa.ace.techservice.udpserver.AuthFailedException;
import com.rsa.ace.techservice.udpserver.AuthPacket;
import com.rsa.ace.techservice.udpserver.AuthPacketParser;
import com.rsa.ace.techservice.udpserver.AuthRequest;
import com.rsa.ace.techservice.udpserver.AuthResponse;
import com.rsa.ace.techservice.udpserver.RealmQueryRequest;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.logger.AgentDebugger;
import com.rsa.authagent.authapi.realmstat.AgentRealm;
import com.rsa.authagent.authapi.realmstat.RealmSessionManager;
import com.rsa.authagent.authapi.realmstat.RealmState;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * Encapsulates authentication request sending and response receiving
 */
public class AuthMessage {

  /**
   * Destination UDP port for every request, read once from the realm settings.
   */
  private int port;
  /**
   * Resend limit for the current request; sendRequestTo sets it and receiveResponse reads it.
   */
  private int retries;
  private DatagramSocket socket;
  private InetSocketAddress localAddress;
  private AgentRealm realm;
  /**
   * Realm manager that picks servers for requests and receives response timings and release calls.
   */
  private RealmSessionManager statistics;
	
  private AuthRequest lastRequest;
  private AuthResponse lastResponse;
  
  /**
   * Server of the current request; receiveResponse accepts replies only from its addresses.
   */
  private RealmState server;
  /**
   * Updated only after a matching reply arrives, so it lags server when a request times out.
   */
  private RealmState lastServer;
  
  /**
   * Initialize UDP based communication channel
   */
  public AuthMessage(AgentRealm sparid)
    throws AuthFailedException {
    try {
      realm = sparid;
      port = sparid.getConfig().getSettings().getPort();
      statistics = sparid.getRealmManager();
      // The socket is created unbound so it can be bound to the chosen local address with port 0,
      // which lets the system pick a free port.
      socket = new DatagramSocket(null);
      localAddress = new InetSocketAddress(sparid.getSessionManager().getLocalAddress(), 0);
      socket.bind(localAddress);
      AgentDebugger.traceFlow(AuthSessionFactory.decodeString("") +
                              socket.getLocalAddress().toString() +
                              AuthSessionFactory.decodeString("") +
                              socket.getLocalPort());
    } catch (Exception e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.getMessage());
      throw new AuthFailedException(AuthSessionFactory.decodeString("") + 
                                    e.toString());
    }
  }
  
  /**
   * Send request to default server address
   */
  public void sendRequest(AuthRequest request, int retries) 
    throws AuthFailedException {
    sendRequestTo(request, retries, null);
  }
  
  /**
   * Send request to specific server address
   */
  public void sendRequestTo(AuthRequest request, 
                            int retries, RealmState destination)
    throws AuthFailedException {
    if (request == null) {
      throw new AuthFailedException(AuthSessionFactory.decodeString(""));
    }
    
    if (destination == null) {
      // With no destination given, the realm manager chooses one; if it returns null, the
      // exception below is thrown.
      destination = statistics.getSession(request, this);
    }
    server = destination;
    
    if (destination != null) {
      this.retries = retries;
      InetAddress target;
      // The peer address is preferred, and the server's local address is used when there is none.
      if (destination.getPeerAddress() != null) {
        target = destination.getPeerAddress();
      } else {
        target = destination.getLocalAddress();
      }
      sendPacket(request, destination, target);      
    } else {
      throw new AuthFailedException(AuthSessionFactory.decodeString(""));
    }
  }
  
  /**
   * Sends request to the specified realm IP address
   */
  public void sendPacket(AuthRequest request, RealmState server, 
                         InetAddress target)
    throws AuthFailedException {
    if (request == null) {
      throw new AuthFailedException(AuthSessionFactory.decodeString(""));
    }
    // receiveResponse resends the same request on timeout, so lastRequest and server are updated
    // on every send.
    lastRequest = request;
    this.server = server;
    DatagramPacket packet = request.getBuffer().toPacket();
    packet.setAddress(target);
    packet.setPort(port);
    try {
      AgentDebugger.traceFlow(AgentDebugger.formatHex(packet.getData(),
                                                      AuthSessionFactory.decodeString("") +
                                                      packet.getLength() +
                                                      AuthSessionFactory.decodeString("") +
                                                      packet.getAddress().getHostAddress() +
                                                      AuthSessionFactory.decodeString("")));
      socket.send(packet);
    } catch (Exception e) {
      AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.getMessage());
      throw new AuthFailedException(AuthSessionFactory.decodeString("") + 
                                    e.toString());
    }
  }
  
  /**
   * Receive response from default server on this socket
   */
  public AuthResponse receiveResponse(AuthRequest request)
    throws AuthFailedException {
    boolean resend = false;
    int loops = 0;
    // One 508-byte buffer is reused for every received datagram; DatagramSocket truncates anything
    // longer.
    byte[] buff = new byte[508];
    DatagramPacket packet = new DatagramPacket(buff, buff.length);
    long finishTime, startTime = 0;
    int timeout = 1000;
    do {
      try {
        // recalculate the timeout value on each iteration
        if (lastRequest instanceof RealmQueryRequest) {
          // realm query responses use a shorter timeout
          if (server.getRetryCount() > 0) {
            // With a retry count of 2, the wait is 200 + 100 * 2 = 400 ms.
            timeout = 200 + 100*server.getRetryCount();
          } else {
            timeout = 1000;
          }
        } else {
          // all other responses are valid to the configured timeout
          timeout = 1000 * realm.getConfig().getSettings().getTimeoutSeconds();
        }
        // The timeout applies to each receive call, so every discarded datagram restarts the full
        // wait.
        socket.setSoTimeout(timeout);
        do {
          // startTime is taken for each receive, so the reported time covers only the receive of
          // the reply that is finally accepted.
          startTime = System.currentTimeMillis();
          socket.receive(packet);
          AgentDebugger.traceFlow(AgentDebugger.formatHex(packet.getData(),
                                                          AuthSessionFactory.decodeString("") +
                                                          packet.getLength() +
                                                          AuthSessionFactory.decodeString("") +
                                                          packet.getAddress().getHostAddress() +
                                                          AuthSessionFactory.decodeString("")));
          AuthPacket incoming = new AuthPacket(packet.getData(), packet.getLength(), packet.getAddress(), packet.getPort());
          AuthPacketParser parser = new AuthPacketParser();
          lastResponse = parser.parse(incoming, lastRequest);
          // Mismatches are only traced here; the loop condition below is what discards them and
          // waits again.
          if (lastResponse.getHeader().getSessionId() != lastRequest.getHeader().getSessionId()) {
            AgentDebugger.trace(AuthSessionFactory.decodeString(""));
          }
          if (!server.containsAddress(lastResponse.getSource().getAddress())) {
            AgentDebugger.trace(AuthSessionFactory.decodeString("") +
                                lastResponse.getSource().getAddress().toString() +
                                AuthSessionFactory.decodeString("") +
                                server + AuthSessionFactory.decodeString(""));
          }
        } while ((lastResponse.getHeader().getSessionId() != lastRequest.getHeader().getSessionId()) ||
                 !server.containsAddress(lastResponse.getSource().getAddress()));
        finishTime = System.currentTimeMillis();
        // Only an accepted reply is reported, with its elapsed time in milliseconds.
        statistics.onResponse(lastResponse, server, finishTime - startTime);
        lastServer = server;
        resend = false;
      } catch (SocketTimeoutException e) {
        // Realm queries are never resent; other requests go again to the same server up to retries
        // times, after which release is called with false and the timeout becomes
        // AuthFailedException.
        if (!(lastRequest instanceof RealmQueryRequest) && (loops < retries)) {
          if (server.getPeerAddress() != null) {
            sendPacket(request, server, server.getPeerAddress());
          } else {
            sendPacket(request, server, server.getLocalAddress());
          }
          loops++;
          resend = true;
        } else {
          resend = false;
          statistics.release(false, server);
          AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.toString());
          throw new AuthFailedException(AuthSessionFactory.decodeString("") + 
                                        e.toString());
        }
      } catch (Exception e) {
        // Any other error while receiving or parsing ends the wait without a resend.
        resend = false;
        AgentDebugger.trace(AuthSessionFactory.decodeString("") + e.getMessage());
        throw new AuthFailedException(AuthSessionFactory.decodeString("") + 
                                      e.toString());
      }
    } while (resend);
    return lastResponse;
  }
  
  /**
   * Disconnect and close socket
   */
  public void close() {
    // Each step is guarded, so a second close call does nothing.
    if (socket.isConnected()) {
      socket.disconnect();
    }
    if (!socket.isClosed()) {
      socket.close();
    }
  }
  
  public AgentRealm getRealm() {
    return realm;
  }
  
  public RealmState getLastServer() {
    return lastServer;
  }
  
  public RealmState getServer() {
    return server;
  }
  
}
