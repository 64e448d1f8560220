package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IdentifiableDomainObject;

import java.util.Set;

/**
 * Determines the access control for a given authenticated use in the Admin API.
 * This interface receives control requests based on a generic action string and
 * the definition of the resource being accessed.
 */
public interface Authorization 
{
   /**
    * The assigned HashId for the Super Administrator role.
    */
   public static final String SUPER_ADMIN_ROLE_ID = "000000000000000000001000e0031000";
   
   /**
    * The assigned HashId for the Cross Realm Administrator role. 
    */
   public static final String CROSS_REALM_ADMIN_ROLE_ID = "000000000000000000001000e0031001";
   
   /**
    * The assigned HashId for sub-component access by system users.
    */
   public static final String SELF_MODIFICATION_ROLE_ID = "Self-Modification-Role-ID";
   
   /**
    * The assigned HashId for trusted application.
    */
   public static final String TRUSTED_APPLICATION_ROLE_ID = "Trusted-Application-Role-ID";
   
   /**
    * The bean name for this component.
    */
   public static final String BEAN_NAME = "Authorization";
   
   /**
    * Does the logged-in principal have super-administrator or system rights?
    */
   public boolean isSystemOrSuperAdmin() throws UnexpectedDataStoreException;
   
   /**
    * Does the logged-in principal have administrator rights?
    */
   public boolean isAdmin() throws UnexpectedDataStoreException;
   
   /**
    * Check to ensure that the provided guid matches that of the logged-in identity.
    */
   public boolean isPrincipal(GUID principal);
   
   /**
    * Retrieves all of the security domains that the logged-in user can see.
    */
   public GUID[] getVisibleDomains() throws UnexpectedDataStoreException;

   /**
    * Retrieves all of the security domains that the logged-in user with the provided
    * privileges can see.
    */
   public GUID[] getVisibleDomains(String privilegeId) throws UnexpectedDataStoreException;

   /**
    * Filter the attributes that the logged-in user can access.  Attributes that are
    * not visible to the user are removed from the array.  Similar to the filter methods
    * below, except the methods below perform filter by evaluating the attribute against the
    * set of privileges/scopes on the realm, not the attribute's scope..
    */
   public GUID[] filterVisibleAttributes(String privilegeId, GUID identitySource, GUID domainId, GUID[] attributes)
      throws UnexpectedDataStoreException;

   /**
    * Filter the attributes that the logged-in user can access.  Attributes that are
    * not visible to the user are removed from the set.  Similar to the filter methods
    * below, except the methods below perform filter by evaluating the attribute against the
    * set of privileges/scopes on the realm, not the attribute's scope..
    */
   public Set<IdentifiableDomainObject> filterVisibleAttributes(
           String privilegeId, GUID identitySource, GUID domainId, Set<IdentifiableDomainObject> attributes
           ) throws UnexpectedDataStoreException;

   /**
    * Filter the domains that the logged-in user can access.  Domains that are
    * not visible to the user are removed from the array.
    */
   public GUID[] filterVisibleDomains(String privilegeId, GUID[] domains)
      throws UnexpectedDataStoreException;

   /**
    * Filter the domains that the logged-in user can access.  Domains that are
    * not visible to the user are removed from the array.
    */
   public GUID[] filterVisibleDomains(String privilegeId, GUID identitySourceId, GUID[] domains)
      throws UnexpectedDataStoreException;

   /**
    * Filter the attributes that the user has access to using the provided privilegeId
    * and domain context.
    */
   public GUID[] filterAttributes(String privilegeCategory, ResourceData resource, GUID[] attributes)
      throws UnexpectedDataStoreException;

   /**
    * Filter the attributes that the user has access to using the provided privilegeId
    * and domain context.
    */
   public Set<IdentifiableDomainObject> filterAttributes(String privilegeCategory, ResourceData resource, Set<IdentifiableDomainObject> attributes)
      throws UnexpectedDataStoreException;

   /**
    * Check for access privileges based only upon the logged-in user and 
    * privilege category.
    */
   public boolean checkAccess(String privilegeCategory, String privilegeId)
      throws UnexpectedDataStoreException;

   /**
    * Check for access to a resource using the logged-in user, privilege category,
    * and resource guid.
    * 
    * To avoid lots of null checks, check the logic for isSystemOrSuperAdmin to
    * shortcut security filtering.
    */
   public boolean checkAccess(String privilegeCategory, ResourceData resource)
      throws UnexpectedDataStoreException;

   /**
    * Check for access on a set of attributes associated to the resource.
    * The attributes must live within the same realm.
    */
   public boolean checkAccess(String privilegeCategory, ResourceData resource, GUID[] attributes)
      throws UnexpectedDataStoreException;

   /**
    * Check for access to a set of resources using the logged-in user,
    * privilege category, and resource guids.  The system will only
    * return a successful state when the user has the specified privilege
    * to ALL resources.
    * 
    * The resources MUST be within the same domain.
    * 
    * To avoid lots of null checks, check the logic for isSystemOrSuperAdmin to
    * shortcut security filtering.
    */
   public boolean checkAccess(String privilegeCategory, ResourceData[] resources)
      throws UnexpectedDataStoreException;

}
