package com.rsa.ims.session;

/**
 * <p>SessionClientBindingEvent represents a binding event pertaining to a session.</p>
 */
public class SessionClientBindingEvent extends SessionEvent {
	private static final long serialVersionUID = -4554839328407668788L;

	/**
	 * The array is kept by reference, so later changes made by the creator or a receiver show
	 * through getClientIP.
	 */
	private byte[] clientIP;
/**
 * Creates a new SessionClientBindingEvent instance.
 * @param session The session object.
 * @param clientIP The client IP of interest.
 */
public SessionClientBindingEvent(Session session, byte[] clientIP) {
	super(session);
	this.clientIP = clientIP;
}
/**
 * Creates a new SessionClientBindingEvent instance.
 * @param session The session object.
 * @param clientIP The client IP of interest.
 * @param origin The origin of the event.
 */
public SessionClientBindingEvent(Session session, byte[] clientIP, String origin) {
	super(session, origin);
	this.clientIP = clientIP;
}
/**
 * Returns the client IP of interest.
 * @return The client IP of interest.
 */
public byte[] getClientIP() {
	// Returns the stored array itself, not a copy.
	return clientIP;
}

}
