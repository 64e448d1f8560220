package com.rsa.ims.session;

/**
 * This class represents the binding, unbinding or replacement of a session attribute.
 * 
 * @see com.rsa.ims.session.SessionBindingListener
 * @see com.rsa.ims.session.SessionAttributeListener
 * 
 * @published
 */
public class SessionBindingEvent extends SessionEvent
{
	/**
	 * A fixed serial version keeps already serialized events readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2231702349251283645L;

	private String name;

	/**
	 * For a replacement, ReplicationListenerImpl does not use this value. It reads the attribute's
	 * current value from the session instead.
	 */
	private Object value;

	/**
	 * This constructs a Session binding event.
	 * 
	 * @param session  The session on which the attribute changed.
	 * @param name  The name of the attribute.
	 * @param value  The value of the attribute.
	 */
	public SessionBindingEvent(Session session, String name, Object value)
	{
		super(session);
		this.name = name;
		this.value = value;
	}

	/**
	 * This constructs a Session binding event.
	 * 
	 * @param session  The session on which the attribute changed.
	 * @param name  The name of the attribute.
	 * @param value  The value of the attribute.
	 * @param origin  Origination point of the event.
	 */
	public SessionBindingEvent(Session session, String name, Object value, String origin)
	{
		// ReplicationListenerImpl drops events whose origin is NESTED or CLUSTER, so the origin
		// decides whether a change is replicated.
		super(session, origin);
		this.name = name;
		this.value = value;
	}

	/**
	 * Return the name of the attribute that was bound, unbound or replaced.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Return the value of the attribute that was bound, unbound or replaced.
	 */
	public Object getValue()
	{
		return this.value;
	}
}
