package com.rsa.ims.session;

import java.util.EventObject;

/**
 * <p>SessionEvent represents various action events pertaining to sessions.</p>
 */
public class SessionEvent extends EventObject {
	private static final long serialVersionUID = 6484899590117775811L;
	public static final String NESTED = "NESTED";
	/**
	 * Null unless the two-argument constructor is used.
	 */
	private String origin = null;
	
	/**
	 * Creates a new SessionEvent instance.
	 * @param session The session object that was involved in the event.
	 */
	public SessionEvent(Session session) {
		// EventObject rejects a null source, so a session is required.
		super(session);
	}

	/**
	 * Creates a new SessionEvent instance.
	 * @param session The session object that was involved in the event.
	 * @param origin The origin of the event.
	 */
	public SessionEvent(Session session, String origin) {
		super(session);
		this.origin = origin;
	}

	/**
	*Returns the origin of the event.
	*@return The origin of the event.
	*/
	public String getOrigin() {
		return origin;
	}
	/**
	 * Returns the session involved in the event.
	 * @return The session involved in the event.
	 */
	public Session getSession() {
		// The cast holds for instances built here, since every constructor passes a Session.
		// EventObject's source is transient, so this returns null after deserialization.
		return (Session) super.getSource();
	}
}
