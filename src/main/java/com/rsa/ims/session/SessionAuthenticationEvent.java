/*
 * Pairs a session with the RSAPrincipal given at construction, returned by getValue, as the event
 * that SessionAuthenticationListener's login and logout receive.
 */
package com.rsa.ims.session;

import com.rsa.security.RSAPrincipal;

/**
 * Class that represents session authentication event.
 * 
 * @published
 */
public class SessionAuthenticationEvent extends SessionEvent
{
	private static final long serialVersionUID = -7853980002782341598L;
	
	private RSAPrincipal value;
	
	public SessionAuthenticationEvent(Session session, RSAPrincipal value)
	{
		super(session);
		this.value = value;
	}
	
	/**
	 * The origin is stored by SessionEvent; without it getOrigin returns null.
	 */
	public SessionAuthenticationEvent(Session session, RSAPrincipal value , String origin)
	{
		super(session , origin);
		this.value = value;
	}
	
	public RSAPrincipal getValue()
	{
		return this.value;
	}
}
