package com.rsa.ims.admin;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.Map;

/**
 * The AttributeDefinitionAdministration is responsible for all Attribute operations related to repository operations
 * on the administration thread.
 */
public interface AttributeDefinitionAdministration
{
   /**
    * This is the name for the Bean.
    */
   String BEAN_NAME = "AttributeDefinitionAdministration";

   /**
    * Add an Attribute.  The mappings for the Attribute should be a list of the IdentitySource GUID and the
    * name that should be used locally.
    *
    * @param aAttribute
    * @param aMappings
    * @return The GUID of the new Attribute.
    */
   GUID add( AttributeDefinition aAttribute, Map<GUID,String> aMappings )
         throws InsufficientPrivilegeException, DataNotFoundException,
                DuplicateDataException, InvalidArgumentException, SystemException;

   /**
    * Update a attribute in the IMS Repository
    * @param aAttribute
    * @param aMappings
    */
   void update( AttributeDefinition aAttribute, Map<GUID,String> aMappings )
         throws InsufficientPrivilegeException, DuplicateDataException,
                InvalidArgumentException, DataNotFoundException,
                ConcurrentUpdateException;

   /**
    *  Delete an attribute within the IMS Repository.
    */
   void delete( GUID guid )
         throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException, ObjectInUseException;

   /**
    *  Lookup an attribute.
    */
   AttributeDefinition lookup( GUID guid )
         throws InsufficientPrivilegeException, DataNotFoundException;

   /**
    *  Lookup attributes matching the filter and limited to a specific provider.
    */
   AttributeDefinition[] search( GUID aProvider, Filter aTerms, String aOrder )
         throws InvalidArgumentException, InsufficientPrivilegeException;

   /**
    *  Lookup attributes matching the filter, limited to a specific provider, and limited 
    *  to a specific security domain.
    */
   AttributeDefinition[] search( GUID aProvider, GUID aSecurityDomain, Filter aTerms,
           String aOrder ) throws InvalidArgumentException, InsufficientPrivilegeException;

   /**
    *  Lookup an attribute.
    */
   AttributeDefinition trustedLookup( GUID guid ) throws DataNotFoundException;
   
   /**
    * Lookup information on a attribute for an external identity source.
    *
    * @param maschineLocalName The GUID of the attribute.
    * @param externalName The name of the data as used by the external identity source.
    * @param identitySourceId The identity source.
    * @return The requested information.
    */
   public AttributeDefinition trustedLookup( GUID maschineLocalName, String externalName, String identitySourceId )
         throws DataNotFoundException;

   /**
    * Returns a list of AttributeDefinitions for the given IMS repository and domain object type.  The domain object
    * type may be null.
    *
    * @param aProviderGUID The GUID of the IMS repository to target.
    * @param aDomainObjectType The domain object type, either USER, GROUP, ROLE, or ACTION; or null.
    * @param aOnlyExportable Only return exportable attributes.
    * @param aOnlyCollectionAttributes Only return collection attributes.
    * @return The attributes local to the IMS repository.
    */     
   AttributeDefinition[] getAttributesForIdentitySource( GUID aProviderGUID, String aDomainObjectType,
      boolean aOnlyExportable, boolean aOnlyCollectionAttributes )
      throws DataNotFoundException, InvalidArgumentException;

   /**
    * Returns a list of AttributeDefinitions for the given IMS repository and domain object type.  The domain object
    * type may be null.
    *
    * @param aProviderGUID The GUID of the IMS repository to target.
    * @param aDomainObjectType The domain object type, either USER, GROUP, ROLE, or ACTION; or null.
    * @param aOnlyCollectionAttributes Only return collection attributes.
    * @return The attributes local to the IMS repository.
    */   
   AttributeDefinition[] trustedGetAttributesForIdentitySource( GUID aProviderGUID, String aDomainObjectType, boolean aOnlyCollectionAttributes );

   /**
    * Returns a list of AttributeDefinitions for the given IMS repository and domain object type.  The domain object
    * type may be null.
    *
    * @param aProviderGUID The GUID of the IMS repository to target.
    * @param aDomainObjectType The domain object type, either USER, GROUP, ROLE, or ACTION; or null.
    * @param aOnlyCollectionAttributes Only return collection attributes.
    * @param aIncludeExportable Include exportable attributes.
    * @return The attributes local to the IMS repository.
    */   
   AttributeDefinition[] trustedGetAttributesForIdentitySource( GUID aProviderGUID, String aDomainObjectType, boolean aOnlyCollectionAttributes, boolean aIncludeExportable );

  /**
   * Returns a Map of AttributeDefinition policies for the given identity source and domain object type keyed by
   * the attribute name.  The domain object type may be null.
   *
   * @param aProviderGUID The GUID of the IMS repository to target.
   * @param aDomainObjectType The domain object type, either USER, GROUP, ROLE, or ACTION; or null.
   * @param aOnlyCollectionAttributes Only return collection attributes.
   * @param aOnlyExportable Only return exportable attribtues
   * @return The attributes local to the IMS repository.
   */
  public Map<String, AttributeDefinition> trustedGetAttributesForIdentitySourceAsDict(
      GUID                aProviderGUID,
      String              aDomainObjectType,
      boolean             aOnlyCollectionAttributes,
      boolean             aOnlyExportable );

  /**
   * Return the attributes for a specific security domain.
    *
    * @param domain The GUID of the domain for which we are interested in attributes.
    * @param onlyExportable Flag indicating this is limited to only attributes that can be exported.
    * @return The attributes.
    */
   AttributeDefinition[] getAttributesForSecurityDomain( GUID domain, boolean onlyExportable )
      throws InvalidArgumentException;

   /**
    * Return intrinsic attributes -- those that are attached directly to objects rather than using a value store.
    * @param domain
    */
   AttributeDefinition[] trustedGetIntrinsicAttributes( GUID domain );

   /**
    * Return the attributes for a specific security domain.
    * @param domain
    * @param onlyExportable
    */
   AttributeDefinition[] trustedGetAttributesForSecurityDomain( GUID domain, boolean onlyExportable );

   /**
    * Return the system attributes.
    */
   AttributeDefinition[] trustedGetSystemAttributes(); 

   /**
    * Return the core attributes.
    */
   AttributeDefinition[] trustedGetCoreAttributes();

   /**
    * Add a mapping between an attribute and a provider.
    */
   public void addMapping( GUID aAttribute, GUID aProviderGUID, String aName )
         throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException;

   /**
    * Lookup an attribute by name and provider
    *
    * @param aName
    * @param aProviderGUID
    */
   public String lookupMapping( GUID aName, GUID aProviderGUID )
         throws InsufficientPrivilegeException, DataNotFoundException;

   /**
    * Lookup an attribute by name and provider
    * @param aName
    * @param aProviderGUID
    */
   public String trustedLookupMapping( GUID aName, GUID aProviderGUID )
         throws DataNotFoundException;

   /**
    * Lookup the attribute's names for all defined providers.  This will return
    * the name of the attribute (local usually) for the key set of specific identity sources.
    *
    * @param aGUID
    */
   public Map<GUID,String> getMappings( GUID aGUID )
         throws InsufficientPrivilegeException, DataNotFoundException;

   /**
    * Lookup the attribute's names for all defined providers.  This will return
    * the name of the attribute (local usually) for the key set of specific identity sources.
    *
    * @param aGUID 
    */
   public Map<GUID,String> trustedGetMappings( GUID aGUID )
         throws DataNotFoundException;

   /**
    * This returns the mappings for a specific identity source.
    *
    * @param identitySourceGUID The GUID of the IMS repository to target.
    * @param domObjectTypeToQueryAbout this is a symbolic name like "USER" or "GROUP"
    */
   public Map<String, String> trustedGetMappingsForIdentitySource( GUID identitySourceGUID, String domObjectTypeToQueryAbout );

   /**
    * delete a mapping between an IMS repository and a ext system
    * @param aName
    * @param aProviderGUID
    */
   public void deleteMapping( GUID aName, GUID aProviderGUID )
         throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException;

   /**
    * Flushes the internal caches in this bean
    */
   public void flushCaches();

   /**
    * Supplies the category info of attributes.
    */
   NameValuePair[] getCategories() throws UnexpectedDataStoreException;

   

   /**
    * Maps the attribute to the given physical name in the identity source.
    */
   void trustedAddMapping(AttributeDefinition attr, IdentitySource idsrc, String value)
       throws InsufficientPrivilegeException, DataNotFoundException, SystemException, InvalidArgumentException;

   /**
    * Removes all the attribute mappings of the identity source.
    */
   void trustedDeleteMappingsForIdentitySource(IdentitySource identitySource);
}
