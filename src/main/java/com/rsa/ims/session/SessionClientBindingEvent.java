/*
 * Holds the client address bytes bound to a session, set once at construction, as the event
 * SessionClientBindingListener.addressBound receives.
 */
package com.rsa.ims.session;

/**
 * This class represents IMSSession client binding event.
 * 
 * @see com.rsa.ims.session.SessionClientBindingListener
 * 
 * @published
 */
public class SessionClientBindingEvent extends SessionEvent 
{
	private static final long serialVersionUID = -4554839328407668788L;
	
	private byte[] clientIP;
	
	public SessionClientBindingEvent(Session session, byte[] clientIP)
	{
		super(session);
		this.clientIP = clientIP;
	}
	
	public SessionClientBindingEvent(Session session, byte[] clientIP , String origin)
	{
		super(session , origin);
		this.clientIP = clientIP;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so a caller that changes it changes this
	 * event's value.
	 */
	public byte[] getClientIP() 
	{
		return this.clientIP;
	}
}
