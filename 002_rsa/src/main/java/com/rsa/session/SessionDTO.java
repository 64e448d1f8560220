package com.rsa.session;

import com.rsa.security.RSAPrincipal;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/**
 * SessionDTO is the Data Transfer Object used by Commands to represent information about a session.
 */
public final class SessionDTO implements Serializable
{

	private static final long serialVersionUID = -8302688183721062293L;

	private Map attributes = null;
	private RSAPrincipal principal = null;
	private String id = null;
	/**
	 * Both limits start at -1 until a setter is called.
	 */
	private int maxInactivity = -1;
	private int maxTimeToLive = -1;
	private long creationTime = 0;
	private long lastAccessedTime = 0;

	public SessionDTO()
	{
		super();
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getAttribute(java.lang.String)}.
	 */
	public Object getAttribute(String name)
	{
		// Throws NullPointerException when no attribute map has been set, since attributes starts
		// as null.
		return attributes.get(name);
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getAttributeNames()}.
	 */
	public Iterator getAttributeNames()
	{
		// Also throws NullPointerException before setAttributes is called; the iterator is taken
		// straight from the stored map's key set.
		return attributes.keySet().iterator();
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setAttributes(java.util.Map)}.
	 */
	public void setAttributes(Map attributes)
	{
		// Keeps the caller's map itself, so later changes to that map show through this object.
		this.attributes = attributes;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getAttributes()}.
	 */
	public Map getAttributes()
	{
		return this.attributes;
	}

	/**
	 * Returns the raw network address of the principal, or null if it is unknown.
	 */
	public byte[] getClientIP()
	{
		// Both the principal and its network address may be absent; either case gives null instead
		// of an exception.
		if (principal != null)
		{
			InetAddress inet = principal.getNetAddress();
			if (inet != null)
			{
				// The array length follows the address family: 4 bytes for IPv4, 16 for IPv6.
				return inet.getAddress();
			}
		}

		return null;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setCreationTime(long)}.
	 */
	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getCreationTime}.
	 */
	public long getCreationTime()
	{
		return creationTime;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setId(java.lang.String)}.
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getId()}.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setLastAccessedTime(long)}.
	 */
	public void setLastAccessedTime(long lastAccessedTime)
	{
		this.lastAccessedTime = lastAccessedTime;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getLastAccessedTime()}.
	 */
	public long getLastAccessedTime()
	{
		return lastAccessedTime;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setMaxInactivity(int)}.
	 */
	public void setMaxInactivity(int maxInactivity)
	{
		this.maxInactivity = maxInactivity;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getMaxInactivity()}.
	 */
	public int getMaxInactivity()
	{
		return maxInactivity;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setMaxTimeToLive(int)}.
	 */
	public void setMaxTimeToLive(int maxTimeToLive)
	{
		this.maxTimeToLive = maxTimeToLive;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getMaxTimeToLive()}.
	 */
	public int getMaxTimeToLive()
	{
		return maxTimeToLive;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#setPrincipal (com.rsa.security.RSAPrincipal)}.
	 */
	public void setPrincipal(RSAPrincipal principal)
	{
		this.principal = principal;
	}

	/**
	 * See {@link com.rsa.ims.session.Session#getPrincipal()}.
	 */
	public RSAPrincipal getPrincipal()
	{
		return principal;
	}

	public String toString()
	{
		// Only the id is included, so attribute values and the principal are never written out
		// here.
		return "SessionDTO[" + id + "]";
	}

}
