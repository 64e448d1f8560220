package com.rsa.ims.session;

import com.rsa.security.RSAPrincipal;

/**
 * <p>SessionAuthenticationEvent represents an authentication action event pertaining to a session.</p>
 */
public class SessionAuthenticationEvent extends SessionEvent {
	private static final long serialVersionUID = -7853980002782341598L;
/**
 * The principal is stored as given and may be null; nothing here checks it.
 */
private RSAPrincipal value;
/**
 * Creates a new SessionAuthenticationEvent instance.
 * @param session The session object.
 * @param value The authentication value (principal).
 */
public SessionAuthenticationEvent(Session session, RSAPrincipal value) {
	// With this constructor the inherited origin stays null.
	super(session);
	this.value = value;
}
/**
 * Creates a new SessionAuthenticationEvent instance.
 * @param session The session object.
 * @param value The authentication value.
 * @param origin The origin of the event.
 */
public SessionAuthenticationEvent(Session session, RSAPrincipal value, String origin) {
	super(session, origin);
	this.value = value;
}
/**
 * Returns the authentication value (principal).
 * @return The authentication value (principal).
 */
public RSAPrincipal getValue() {
	return value;
}
}
