/*
 * Serializable holder for the fields of one resource class configuration, filled through setters
 * or the six-argument constructor. Both session limits start at UNLIMITED (-1), notes start as an
 * empty string, defaultLifetime starts false, and guid and name start as null.
 */
package com.rsa.session.config;

import java.io.Serializable;

/**
 * Resource Class Configuration.
 */
public final class ResourceClassConfigDTO implements Serializable
{
	private static final long serialVersionUID = 5585527835547376614L;

	/**
	 * Sentinel value for the two session limits, used as their default.
	 */
	public static final int UNLIMITED = -1;

	private String guid = null;
	private String name = null;
	private String notes = "";
	private boolean defaultLifetime = false;
	private int maxSessionInactivity = UNLIMITED;
	private int maxSessionTimeToLive = UNLIMITED;

	public ResourceClassConfigDTO()
	{
	}

	/**
	 * The constructor takes maxSessionTimeToLive before maxSessionInactivity, the reverse of the
	 * field order. isDefault sets defaultLifetime. Passing a null notes value replaces the
	 * empty-string default with null.
	 */
	public ResourceClassConfigDTO(String guid, String name, boolean isDefault, int maxSessionTimeToLive,
	                              int maxSessionInactivity, String notes)
	{
		this.guid = guid;
		this.name = name;
		this.defaultLifetime = isDefault;
		this.maxSessionTimeToLive = maxSessionTimeToLive;
		this.maxSessionInactivity = maxSessionInactivity;
		this.notes = notes;
	}
	public void setDefaultLifetime(boolean defaultLifetime)
	{
		this.defaultLifetime = defaultLifetime;
	}

	public boolean isDefaultLifetime()
	{
		return this.defaultLifetime;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public void setMaxSessionInactivity(int seconds)
	{
		this.maxSessionInactivity = seconds;
	}

	public int getMaxSessionInactivity()
	{
		return this.maxSessionInactivity;
	}

	public void setMaxSessionTimeToLive(int seconds)
	{
		this.maxSessionTimeToLive = seconds;
	}

	public int getMaxSessionTimeToLive()
	{
		return this.maxSessionTimeToLive;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public String getNotes()
	{
		return this.notes;
	}

	public String toString() {
		// 300 is only the initial buffer capacity and grows if needed. Null fields are appended as
		// the text "null".
		StringBuffer sb = new StringBuffer(300);
		sb.append("[ResourceClassConfigDTO guid=").append(guid);
		sb.append(" name=").append(name);
		sb.append(" defaultLifetime=").append(defaultLifetime);
		sb.append(" maxSessionTimeToLive=").append(maxSessionTimeToLive);
		sb.append(" maxSessionInactivity=").append(maxSessionInactivity);
		sb.append(" notes=").append(notes);
		sb.append("]");
		return sb.toString();
	}
}
