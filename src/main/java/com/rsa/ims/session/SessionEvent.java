package com.rsa.ims.session;

import java.util.EventObject;

/**
 * Class used to represent session event. This class is used to report events to SessionListener.
 * 
 * @see com.rsa.ims.session.SessionListener
 * 
 * @published 
 */
public class SessionEvent extends EventObject
{
	private static final long serialVersionUID = 6484899590117775811L;
	
	/**
	 * Indication that the session event originated from within a nested trust.
	 */
	public static final String NESTED = "NESTED";
	
	/**
	 * Null unless set by the two-argument constructor; null means the event did not come from a
	 * nested trust.
	 */
	private String         origin  = null;

	/**
	 * This constructs a Session event.
	 * 
	 * @param source  The session for which this event is constructed.
	 */
	public SessionEvent(Session source)
	{
		super(source);
	}

	
	/**
	 * This constructs a Session event.
	 * 
	 * @param source  The session for which this event is constructed.
	 * @param origin  Origination point of the event.
	 */
	public SessionEvent(Session source, String origin)
	{
		super(source);
		this.origin = origin;
	}
	
	
	/**
	 * Return origination point of session event.
	 * 
	 * @return A string that when NESTED corresponds to the the server instance that initiated the 
	 * event. Null is abstraction for server that wasn't created as part of a synchronised cluster, logical by 
	 * inference that the event came from the same VFM that processed the event.
	 */
	public String getOrigin()
	{
		return this.origin;
	}

	
	/**
	 * Return the session on which the event occurred.
	 * 
	 * @return The Session on which the event occurred.
	 */
	public Session getSession() {
		// The cast holds because both constructors only accept a Session as source.
		return (Session) super.getSource();
	}
}
