/*
 * Implements Authorization by granting everything: every checkAccess and every is-method returns
 * true, and every filter returns its input unchanged, whatever the privilege, resource, domain or
 * identity source arguments say. The only state is an RTDomainAccess supplied through setAccess.
 * getVisibleDomains uses it to list every domain and returns an empty array until it is set, so
 * setAccess must be called before domain listings mean anything.
 */
package com.rsa.ims.da.simple;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.da.dal.RTDomainAccess;

import java.util.Set;

/**
 * Authorization implementation that performs no auth checks and allows
 * everying to take place.
 */
public class AuthorizationAllow implements Authorization 
{
   /**
    * Used to list all domains. 
    */
   private RTDomainAccess access;
   
   /**
    * Dont really bother to check for anything.
    */
   public boolean checkAccess(String privilegeId, String assignedTo) throws UnexpectedDataStoreException
   {
      // Both arguments are ignored, including null ones.
      return true;
   }

   public boolean checkAccess(String privilegeCategory, ResourceData resource)
         throws UnexpectedDataStoreException
   {
      return true;
   }

   public boolean checkAccess(String privilegeCategory, ResourceData resource, GUID[] attributes)
      throws UnexpectedDataStoreException
   {
      return true;
   }

   public boolean checkAccess(String privilegeCategory, ResourceData[] resources)
         throws UnexpectedDataStoreException
   {
      return true;
   }

   public GUID[] filterAttributes(String privilegeCategory, ResourceData resource, GUID[] attributes)
      throws UnexpectedDataStoreException
   {
      // The same array reference is returned, not a copy, so a null input comes back as null and
      // changes to the result also change the caller's array.
      return attributes;
   }
   
   public Set<IdentifiableDomainObject> filterAttributes(String privilegeCategory, ResourceData resource, Set<IdentifiableDomainObject> attributes)
      throws UnexpectedDataStoreException
   {
      return attributes;
   }

   public GUID[] filterVisibleAttributes(String privilegeCategory, GUID identitySource, GUID domainId, GUID[] attributes)
      throws UnexpectedDataStoreException
   {
      return attributes;
   }

   public Set<IdentifiableDomainObject> filterVisibleAttributes(String privilegeCategory, GUID identitySource, GUID domainId, Set<IdentifiableDomainObject> attributes)
      throws UnexpectedDataStoreException
   {
      return attributes;
   }

   public GUID[] filterVisibleDomains(String privilegeId, GUID[] domains)
      throws UnexpectedDataStoreException
   {
      return domains;
   }

   public GUID[] filterVisibleDomains(String privilegeId, GUID identitySourceId, GUID[] domains)
      throws UnexpectedDataStoreException
   {
      return domains;
   }
      
   /**
    * Return the GUID array of all domains at simple installs.
    */
   public GUID[] getVisibleDomains() 
      throws UnexpectedDataStoreException
   {
      // This delegates with a null privilege; the one-argument form ignores the privilege anyway.
      return getVisibleDomains(null);
   }

   /**
    * Return the GUID array of all domains at simple installs.
    */
   public GUID[] getVisibleDomains(String privilegeId)
      throws UnexpectedDataStoreException
   {
      // If no access has been injected, an empty array is returned rather than null, so callers
      // can iterate without a null check.
      if (access == null)
         return new GUID[0];
      // Passing a zero-length GUID array makes toArray return a GUID array sized to the
      // collection.
      return access.getAllDomains().toArray(new GUID[0]);
   }
   
   public boolean isAdmin() throws UnexpectedDataStoreException
   {
      return true;
   }

   @Override
   public boolean isPrincipal(GUID principal)
   {
      // Any GUID, including null, is treated as the logged-in principal.
      return true;
   }

   @Override
   public boolean isSystemOrSuperAdmin() throws UnexpectedDataStoreException
   {
      return true;
   }
   
   /**
    * Sets the domain listing access.
    */
   public void setAccess(RTDomainAccess access)
   {
      this.access = access;
   }
}
