package com.rsa.ims.admin;

import com.rsa.common.GUID;

/**
 * Class that represents the security domain relations data.
 */
public class SecurityDomainRelation
{
	/**
	 * Relation name.
	 */
	private String name = null;

	/**
	 * Relation Guid.
	 */
	private GUID guid = null;

	/**
	 * Parent Guid.
	 */
	private GUID parent = null;

	/**
	 * Is the relation visible to the administrator.
	 */
	private boolean visible = false;

	/**
	 * empty constructor
	 */
	public SecurityDomainRelation()
	{
        /* Just a default constructor */
	}


	/**
	 * Get the name.
	 * 
	 * @return Returns the name.
	 */
	public String getName()
	{
		// May be null until it is set, because no constructor fills it.
		return name;
	}

	/**
	 * Set the name.
	 * 
	 * @param aName The name to set.
	 */
	public void setName(String aName)
	{
		this.name = aName;
	}

	/**
	 * Get the guid.
	 * 
	 * @return Returns the guid.
	 */
	public GUID getGuid()
	{
		return guid;
	}

	/**
	 * Set the guid.
	 * 
	 * @param arg The guid to set.
	 */
	public void setGuid(GUID arg)
	{
		this.guid = arg;
	}

	/**
	 * Get the parent.
	 * 
	 * @return Returns the parent.
	 */
	public GUID getParent()
	{
		return parent;
	}

	/**
	 * Set the parent.
	 * 
	 * @param aParent The parent to set.
	 */
	public void setParent(GUID aParent)
	{
		this.parent = aParent;
	}

	/**
	 * Marks whether an administrator may see this relation. It defaults to false until set.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean aVisible)
	{
		visible = aVisible;
	}

	@Override
	public String toString()
	{
		// The name is quoted and the guids are not, so a null name prints as 'null'.
		return "SecurityDomainRelation{" +
				"guid=" + guid +
				", name='" + name + '\'' +
				", parent=" + parent +
				", visible=" + visible +
				'}';
	}
}
