package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * This class represents a security domain at the application level
 */
public final class SecurityDomain
{

	/**
	 * security domain name.
	 */
	public static final String NAME_ATTRIBUTE = "name";


	/**
	 * security domain description.
	 */
	public static final String DESCRIPTION_ATTRIBUTE = "description";


	/**
	 * last time it was updated
	 */
	public static final String LAST_MODIFIED_ON = "LAST_UPDATED_ON";

	/**
	 * last who updated
	 */
	public static final String LAST_MODIFIED_BY = "LAST_UPDATED_BY";


	/**
	 * Denotes that the search scope for the Security Domains to search for is
	 * just one level deep from the parent GUID provided
	 */
	public static final String SEARCH_SCOPE_ONE_LEVEL = "one-level";

	/**
	 * Denotes that the search scope for the Security Domains to search for is
	 * subtree of the parent GUID provided
	 */
	public static final String SEARCH_SCOPE_SUB = "sub";
	/**
	 * Unique identifier for this security domain.
	 */
	private GUID key = null;


	/**
	 * Name of this security domain.
	 */
	private String name = null;
	
	
	/**
	 * Name of this parent security domain.
	 */
	private String parentName = null;

	/**
	 * Denotes that this is a top level domain or a sub domain
	 */
	private boolean topLevel = false;

	/**
	 * Description of this security domain.
	 */
	private String description = null;

	/**
	 * Guid of parent domain.
	 */
	private GUID parentId = null;


	/**
	 * Guid of parent Top Level domain if there is one.
	 */
	private GUID topLevelId = null;
	/**
	 * Concurrence manager row version.
	 */
	private long rowVersion = 0;

	/**
	 * Last Updated By.
	 */
	private String updatedBy = null;

	/**
	 * Last Updated On.
	 */
	private java.util.Date updatedOn = null;

	public GUID getKey()
	{
		return key;
	}

	public void setKey(GUID aKey)
	{
		key = aKey;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String argName)
	{
		name = argName;
	}


	public boolean isTopLevel()
	{
		return topLevel;
	}

	public void setTopLevel(boolean argTopLevel)
	{
		topLevel = argTopLevel;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String argDescription)
	{
		description = argDescription;
	}

	public void setParentId(GUID argParent)
	{
		parentId = argParent;
	}

	public GUID getParentId()
	{
		return parentId;
	}

	/**
	 * The row version comes from the store and is used to catch concurrent updates. Pass back the
	 * value that was read, not a new one, when updating.
	 */
	public void setRowVersion(long argRowVer)
	{
		rowVersion = argRowVer;
	}

	public long getRowVersion()
	{
		return rowVersion;
	}

	public java.lang.String getUpdatedBy()
	{
		return updatedBy;
	}

	public void setUpdatedBy(java.lang.String argUpdatedBy)
	{
		this.updatedBy = argUpdatedBy;
	}

	public java.util.Date getUpdatedOn()
	{
		return updatedOn;
	}

	public void setUpdatedOn(java.util.Date argUpdatedOn)
	{
		this.updatedOn = argUpdatedOn;
	}

	/**
	 * Holds the guid of the top level domain above this one. It stays null when there is none.
	 */
	public GUID getTopLevelId(){
		return topLevelId;
	}

	public void setTopLevelId(GUID argTopLevelId){
		topLevelId = argTopLevelId;
	}

	/**
	 * Only the name is held here; it is not checked against the parent id.
	 */
	public String getParentName()
	{
		return parentName;
	}

	public void setParentName(String argParent)
	{
		parentName = argParent;
	}

	@Override
	public String toString()
	{
		// Every field is printed, with nulls shown as "null". Nothing here is hidden, so the
		// output is not meant for places that must stay private.
		return "SecurityDomain{" +
				"key=" + key +
				", name='" + name + '\'' +
				", parentName='" + parentName + '\'' +
				", topLevel=" + topLevel +
				", description='" + description + '\'' +
				", parentId=" + parentId +
				", topLevelId=" + topLevelId +
				", rowVersion=" + rowVersion +
				", updatedBy='" + updatedBy + '\'' +
				", updatedOn=" + updatedOn +
				'}';
	}

	private DomainObjectDetails logDetails;

	/**
	 * Builds the audit view once and caches it. The view reads the outer fields on every call, so
	 * later name or key changes still show in the audit record.
	 */
	public DomainObjectDetails getDomainObjectDetails()
	{
		if(logDetails == null)
		{
			logDetails = new DomainObjectDetails()
			{
				@Override
				public String getName()
				{
					return SecurityDomain.this.name;
				}

				@Override
				public DomainObjectType getType()
				{
					return DomainObjectType.SECURITY_DOMAIN;
				}

				@Override
				public String getId()
				{
					// A missing key or a key without an id is reported as "SYSTEM", so an audit
					// record always carries a non-null id.
					return (SecurityDomain.this.key == null ? "SYSTEM" : (SecurityDomain.this.key.getId() == null ? "SYSTEM" : SecurityDomain.this.key.getId()));
				}

				@Override
				public String getIdentitySourceId()
				{
					// A security domain belongs to no identity source, so this is always null.
					return null;
				}

				@Override
				public String getSecurityDomainId()
				{
					// Uses the same rule as getId, so the domain reports its own key, or "SYSTEM",
					// as its security domain id.
					return (SecurityDomain.this.key == null ? "SYSTEM" : (SecurityDomain.this.key.getId() == null ? "SYSTEM" : SecurityDomain.this.key.getId()));
				}
			};
		}
		return logDetails;
	}


}
