/*
 * Records that a session touched a resource, keeping the resource string and a long time value
 * given at construction and returning them through getters; the session itself and any origin are
 * held by SessionEvent.
 */
package com.rsa.ims.session;

/**
 * SessionAccessEvent is posted when user of IMS Session accesses a resource.
 * 
 * @see com.rsa.ims.session.SessionAccessListener
 * 
 * @published
 */
public class SessionAccessEvent extends SessionEvent 
{
	private static final long serialVersionUID = 8615222770259568241L;
	
	private String resource;
	private long   time;

	public SessionAccessEvent( Session session, String resource, long time )
	{
		super( session );
		this.resource = resource;
		this.time     = time;
	}

	/**
	 * Passing origin makes getOrigin return it, while the three-argument form leaves origin null.
	 */
	public SessionAccessEvent( Session session, String resource, long time , String origin)
	{
		super( session , origin );
		this.resource = resource;
		this.time     = time;
	}
	
	public String getResource() 
	{
		return this.resource;
	}
	
	public long getTime() 
	{
		return this.time;
	}
}
