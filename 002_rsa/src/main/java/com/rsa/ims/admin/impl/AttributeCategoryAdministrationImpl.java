package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.admin.AttributeCategory;
import com.rsa.ims.admin.AttributeCategoryAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.AttributeCategoryAccess;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;

import java.util.List;

/**
 * This administration is delegated to be responsible for maintaining and referencing the 
 * attribute categories. The purpose of this structure is to provide a more detailed and
 * arbitrarily definable sequence to display attributes -- that is,
 * guaranteeing that Categoies are displayed, and placement of uncategorized is
 * optionally placed before or after the categories by directive.
 * 
 * The implementation of the attribute category administration does not perform or
 * manage caches internally -- deference is made to the caller to manage these
 * appropriately.
 */
public class AttributeCategoryAdministrationImpl implements AttributeCategoryAdministration 
{
	private AttributeCategoryAccess attributeCategoryDAO;
	private IdentitySourceAdministration idsrcAdmin;
	private SecurityDomainAdministration secDomAdmin;
	private Authorization authz;
	private PrincipalAdministration principalAdministration;
    private IMSCacheManager cache;
	private AuditLog auditLog = AuditLogFactory.getLog(AttributeCategoryAdministrationImpl.class);
	
	private IMSCacheManager identitySourceCache = null;

	/**
	 * Access is checked against the category's own security domain. A denial is audited as FAIL
	 * before the exception is thrown, so every refused request leaves a record.
	 */
	private void authzCheck(final AttributeCategory attributeCategory, final String action, final AdminActionKey key)
		throws InsufficientPrivilegeException
	{
		  ResourceData resource = new ResourceData("ATTRIBUTE_CATEGORY", attributeCategory.getSecurityDomain());

		  if (!authz.checkAccess(action, resource))
		  {
              auditLog.logAdminEvent(key, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, attributeCategory.getDomainObjectDetails(), null);
			  throw new InsufficientPrivilegeException( "Administrator unauthorized for requested attribute action." );
		  }
	}
	
	/**
	 * This method provides a means to update, and initialize the attribute
	 * categories, or to delete them.  The pre-condition is that the attribute
	 * categories provided here are all a complete and valid set.
	 * 
	 * @param category the categories to update.
	 * @throws ConcurrentUpdateException if the attribute categories are changed concurrently
	 */
	public void update(final AttributeCategory category)
		throws DuplicateDataException,
			InsufficientPrivilegeException,
			ConcurrentUpdateException,
			InvalidArgumentException,
			ObjectInUseException
	{
		// Authorization comes before any read or write, so an unauthorized caller changes nothing.
		authzCheck(category, "MANAGE", AdminActionKey.MANAGE_ATTR_CATEGORY); 

		NameValuePair [] categories = category.getCategories();
		// Entries still in this list after the loop are categories absent from the request, and
		// they are deleted. This relies on the request being the complete set.
		List existingCategories = attributeCategoryDAO.getExistingCategories();
		for ( int i=0; i<categories.length; i++ )
		{
			String name = (String)categories[i].getName();
			String value = (String)categories[i].getValue();
			if ( value == null )
			{
				// An entry with no GUID value is a new category. Display order is its 1-based
				// position, so the third entry gets 3.
				attributeCategoryDAO.addAttributeCategory( name, i+1 );
			}
			else
			{
				// The same category object is reused as the carrier for each update, so its GUID,
				// order and name fields end up holding the last updated entry.
				category.setGuid( value );
				category.setDisplayOrder( i+1 );
				category.setCategory( name );
				attributeCategoryDAO.updateAttributeCategory( category );
				// Removal must match the GUID strings the DAO returned; otherwise a kept category
				// would be deleted.
				existingCategories.remove( value );
			}
		}
		if ( existingCategories.size() > 0 )
		{
			String[] guids = new String[existingCategories.size()];
			existingCategories.toArray(guids);
			category.setDeleteGuids( guids );
			// Deletion runs after all adds and updates, passing every leftover GUID in one call.
			attributeCategoryDAO.deleteAttributeCategory(category);
		}

		// Auditing happens only after all DAO calls succeed. A failed audit throws, but the data
		// changes have already been made.
		auditLog(category, AdminActionKey.MANAGE_ATTR_CATEGORY);
	}
	
	public AttributeCategoryAccess getAttributeCategoryDAO()
	{
		return attributeCategoryDAO;
	}

	public void setAttributeCategoryDAO(AttributeCategoryAccess attributeCategoryDAO)
	{
		this.attributeCategoryDAO = attributeCategoryDAO;
	}

    public AuditLog getAuditLog()
    {
        return auditLog;
    }
    
    public void setAuditLog( AuditLog auditLog )
    {
        this.auditLog = auditLog;
    }

	public Authorization getAuthorization()
	{
	    return this.authz;
	}
	
	public void setAuthorization( Authorization authorization )
	{
	    this.authz = authorization;
	}

	public IMSCacheManager getAttributeCategoryCache()
	{
		return this.cache;
	}
	
	public void setAttributeCategoryCache( IMSCacheManager cache )
	{
		this.cache = cache;
	}

    public IMSCacheManager getIdentitySourceCache()
    {
        return identitySourceCache;
    }
    
    public void setIdentitySourceCache( IMSCacheManager identitySourceCache )
    {
        this.identitySourceCache = identitySourceCache;
    }

	public IdentitySourceAdministration getIdentitySourceAdministration()
	{
	    return idsrcAdmin;
	}
	
	public void setIdentitySourceAdministration( IdentitySourceAdministration idsrcAdmin )
	{
	    this.idsrcAdmin = idsrcAdmin;
	}
	
	public PrincipalAdministration getPrincipalAdministration()
	{
	    return principalAdministration;
	}
	
	public void setPrincipalAdministration( PrincipalAdministration principalAdministration )
	{
	    this.principalAdministration = principalAdministration;
	}

	public SecurityDomainAdministration getSecurityDomainAdministration()
	{
	    return secDomAdmin;
	}
	
	public void setSecurityDomainAdministration( SecurityDomainAdministration secDomAdmin )
	{
	    this.secDomAdmin = secDomAdmin;
	}
	
	/**
	 * Writes a successful admin event for the category, failing if the
	 * audit log could not record it.
     */
    private void auditLog( AttributeCategory attributeCategory, AdminActionKey actionKey ) throws AuditLogFailureException
    {
        // logAdminEvent reports failure through its return value, which is turned into an
        // exception here.
        if ( !auditLog.logAdminEvent( actionKey, attributeCategory.getDomainObjectDetails() ) )
        {
            throw new AuditLogFailureException();
        }
    }
}
