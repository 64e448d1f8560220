package com.rsa.ims.session;

/**
 * <p>SessionAccessEvent represents a resource access event pertaining to a session.</p>
 */
public class SessionAccessEvent extends SessionEvent {
	private static final long serialVersionUID = 8615222770259568241L;
	/**
	 * Stored as given, without checks; the unit of time is whatever the caller passes.
	 */
	private String resource;private long time;
	/**
	 * Creates a new SessionAccessEvent instance.
	 * @param session The session object.
	 * @param resource The resouce being accessed.
	 * @param time The time of access.
	 */
	public SessionAccessEvent(Session session, String resource, long time) {
		// With this constructor the inherited origin stays null.
		super(session);
		this.resource = resource;
		this.time = time;
	}
	/**
	 * Creates a new SessionAccessEvent instance.
	 * @param session The session object.
	 * @param resource The resouce being accessed.
	 * @param time The time of access.
	 * @param origin The origin of the event.
	 */
	public SessionAccessEvent(Session session, String resource, long time, String origin) {
		// Same as above, but records where the event came from.
		super(session, origin);
		this.resource = resource;
		this.time = time;
	}
	/**
	 * Returns the accessed resource.
	 * @return The accessed resouce.
	*/
	public String getResource() {
		return resource;
	}
	/**
	 * Returns the time of access.
	 * @return The time of access.
	 */
	public long getTime() {
		return time;
	}
}
