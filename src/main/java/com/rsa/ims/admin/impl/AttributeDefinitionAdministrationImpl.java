package com.rsa.ims.admin.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.NameValuePair;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.AttributeDefinitionAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * An implementation of the AttributeDefinitionAdministration interface.
 * <p>
 * In addition to managing and updating attribute definitions, this class also maps
 * attributes to physical attributes of identity sources and looks up attributes given an identity source.
 */
public final class AttributeDefinitionAdministrationImpl implements AttributeDefinitionAdministration
{
   /**
    * Cache key for the core attributes.
    */
   private static final String CORE_ATTRIBUTES = "CORE_ATTRIBUTES";
   
   /**
    * Key suffix used when core attributes are left out of a per-source dictionary. The plain
    * CORE_ATTRIBUTES value also serves as the global core key, which differs from the dictionary
    * key because that one starts with the source id.
    */
   private static final String NON_CORE_ATTRIBUTES = "NON_CORE_ATTRIBUTES";
   
   /**
    * Cache key (suffix) for the intrinsic attributes.
    */
   private static final String INTRINSIC_ATTRIBUTES = "INTRINSIC_ATTRIBUTES";
   
   /**
    * Key suffix for dictionaries built without intrinsic attributes; paired with one of the core
    * suffixes, it gives four variants per source and type.
    */
   private static final String NON_INTRINSIC_ATTRIBUTES = "NON_INTRINSIC_ATTRIBUTES";
   
   /**
    * List of all the system attributes.
    * Hard-coded as they cannot be changed or deleted.
    */
          
   private static final AttributeDefinition SYSTEM_ATTRIBUTES[] = 
   {
      makePrincipalSystemAttribute("9f97decd3358670a018dfef84f2c6ef0", "ADMINISTRATOR_FLAG", (char) 500),
      makePrincipalSystemAttribute("9facbe5c3358670a00c4aad362da5a89", "AUTHENTICATORS", (char) 600),
      makePrincipalSystemAttribute("9f2584d8197cc1755095e92355e8b537", "CHANGE_PASSWORD_DATE", (char) 504),
      makePrincipalSystemAttribute("9f2c7e526c4e4b01a9cf0ff841e0499d", "CHANGE_PASSWORD_FLAG", (char) 500),
      makePrincipalSystemAttribute("9faeb2183358670a00ce5b1c39134a66", "NOTES", (char) 503),
      makePrincipalSystemAttribute("9faed75c3358670a01bfc93acf701293", "ENABLE_FLAG", (char) 500),
      makePrincipalSystemAttribute("9faf03733358670a0034196045f012c0", "EXPIRATION_DATE", (char) 504),
      makePrincipalSystemAttribute("9faf21f83358670a006e293a5325ddba", "EXPIRE_LOCKOUT_DATE", (char) 504),
      makePrincipalSystemAttribute("9f6fee9ae8b444be31395fddf8da5e63", "FAIL_PASSWORD_COUNT", (char) 501),
      makePrincipalSystemAttribute("9fb4a8cb532bd72143c6770fc2453adc", "FAIL_PASSWORD_DATE", (char) 504),
      makePrincipalSystemAttribute("9faf8fc43358670a01e8a1f69bb68446", "IDENTITY_SOURCE", (char) 503),
      makePrincipalSystemAttribute("9fafadc93358670a01e152c50a16b98b", "IMPERSONATABLE_FLAG", (char) 500),
      makePrincipalSystemAttribute("9fafd29c3358670a0001319cc339d041", "IMPERSONATOR_FLAG", (char) 500),
      makePrincipalSystemAttribute("9faffbc83358670a006025e76a401704", "LAST_UPDATED_BY", (char) 503),
      makePrincipalSystemAttribute("9fb019a93358670a00587c944cab0bef", "LAST_UPDATED_ON", (char) 504),
      makePrincipalSystemAttribute("9fb030d03358670a0037fb1e6565d497", "LOCKOUT_FLAG", (char) 500),
      makePrincipalSystemAttribute("9fb080113358670a01543c8816d80f5c", "LOGINUID", (char) 503),
      makePrincipalSystemAttribute("9fb0a4483358670a015212bc65a72f16", "LOGIN_FAILURE_COUNT", (char) 501),
      makePrincipalSystemAttribute("9fb0c29a3358670a014c11038a0c1b1d", "REGISTRATION_FLAG", (char) 500),                                        
      makePrincipalSystemAttribute("9fb0e4a63358670a00f11404a5483b5c", "SECURITY_DOMAIN", (char) 503),                             
      makePrincipalSystemAttribute("9fb103893358670a00a352a59a4f77a6", "START_DATE", (char) 504)
   };
   
   
   /**
    * Every system attribute is a principal attribute and gets the same fixed flag byte; only its
    * GUID, name and type differ.
    */
   private static AttributeDefinition makePrincipalSystemAttribute(String guid,
                                                          String name, 
                                                          char type)
   {
      return new AttributeDefinition(
         new IMSGUID(guid),
         name,
         (byte)0x01,
         type,
         "PRINCIPAL"
         );
   }

   
   private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AttributeDefinitionAdministrationImpl.class);
   
   /*
    * System property to skip the physical attribute validation of the
    * identity source before an attribute mapping is added.
    */
   private static final boolean SKIP_IS_VALIDATION = 
                  Boolean.getBoolean( "ims.skip.is.validation" );

   /**
    * Authorization reference.
     */
   private com.rsa.ims.da.Authorization authz = null;

   /**
    * SQL-Data Access Object reference
    */
   private AttributeDefinitionAccess attributeAccessDAO;
   
   /**
    * The administration interface used to manage identity sources.
    */
   private IdentitySourceAdministration idsrcAdmin;
   
   /**
    * The administration interface used to manage security domains
    */
   private SecurityDomainAdministration secDomAdmin;

   /**
    * One key space holds several kinds of entry: attribute ids (CachedAttribute), security domain
    * ids (that domain's attributes), domain id plus INTRINSIC_ATTRIBUTES, identity source ids
    * (attribute arrays, grouped), the per-source dictionary keys, and CORE_ATTRIBUTES. Ids from
    * these kinds must never coincide.
    */
   private IMSCacheManager cache;
   /**
    * Its caches are flushed when mappings change, since principal views depend on them.
    */
   private PrincipalAdministration principalAdministration;
   
   /**
    * A separate cache whose entries are keyed by identity source id. Every mapping change flushes
    * the affected source's entry.
    */
   private IMSCacheManager identitySourceCache = null;
   private Publisher publisher;
   
   /**
    * This class is the structure that is stored in the cache. It holds the attribute definition
    * and the attribute's mappings.
    */
   static class CachedAttribute
   {
      /**
       * Loaded together with the mappings, so trustedLookup and trustedGetMappings share one entry
       * per attribute id.
       */
      AttributeDefinition          definition;
      /**
       * Keyed by identity source GUID; each value is the physical attribute name in that source.
       */
      Map<GUID,String>             mappings;

      @Override
      public String toString() {
         return "CachedAttribute{" +
                 "definition=" + definition +
                 ", mappings=" + mappings +
                 '}';
      }
   }

   
   /**
    * Creates a new AttributeDefinitionAdmin using data access objects for storage.
    */
   public AttributeDefinitionAdministrationImpl()
   {
      // Collaborators arrive only through the setters below; a method using one that is still
      // unset fails with NullPointerException.
      super();
   }

   /**
    * Adds the given attribute to the system with the given identity source mappings.
    * 
    * @param attribute The attribute to be added.
    * @param mappings The identity source mappings for the target attribute.
    * 
    * @throws InsufficientPrivilegeException If requestor does not have the necessary privileges.
    * @throws InvalidArgumentException contains detailed information if the attribute definition is not well formed.
    * @throws DuplicateDataException If the attribute already exist
    * @throws SystemException wraps non-specific error messages.
    * @throws DataNotFoundException for specific mappings which are specified, the identity sources must exist.
    */
    public GUID add(AttributeDefinition attribute, Map<GUID, String> mappings)
                    throws InsufficientPrivilegeException, InvalidArgumentException,
                           DuplicateDataException, SystemException, DataNotFoundException
                    
    {  
      // authorize requestor 
      authzCheck(attribute, "CREATE", AdminActionKey.CREATE_ATTRIBUTE);
      
      // can only add to top level security domain
      if (!isTopLevelSecurityDomain(attribute.getSecurityDomain()))
         throw new InvalidArgumentException("Attribute definition can only be "+
                                            "created in a top-level security domain",
                                            "COREMGT_ATTRIBUTE_TOP_LEVEL_DOMAIN_ONLY",
                                            new Object[]{attribute.getName()});
         
      // can't add a system attribute
      if (attribute.isSystemAttribute())
         throw new InvalidArgumentException("Can't add System Attribute",
                                            "COREMGT_SYSTEM_ATTRIBUTES_IMMUTABLE",
                                            new Object[]{attribute.getName()});

      // can't add a core attribute
      if (attribute.isCoreAttribute())
         throw new InvalidArgumentException("Can't add Core Attribute",
                                            "COREMGT_CORE_ATTRIBUTES_IMMUTABLE",
                                            new Object[]{attribute.getName()});

      // can't add mappings for external attribute
      if (attribute.isExternalAttribute() && mappings != null)
         throw new InvalidArgumentException("External attribute cannot have " + 
                                            "mappings to identity sources.",
                                            "COREMGT_CANT_MAP_EXTERNAL_ATTRIBUTE",
                                            new Object[]{attribute.getName()});
      
      // INTRINSIC attribute can never be a REQUIRED attribute
      if (attribute.isIntrinsic() && attribute.isRequired())
      {
         throw new InvalidArgumentException( "Intrinsic attribute cannot be a " +
                                             "required attribute.",
                                             "COREMGT_INTRINSIC_ATTRIBUTE_REQUIRED",
                                             new Object[]{attribute.getName()} );
      }
      
      // validate the mappings of extended attributes
      if (attribute.isExtendedAttribute() && mappings != null)
      {
         validateMappings(attribute, mappings);
      }
      
      // The caller's object is changed in place. SecurityContext must have a current principal, or
      // this throws.
      attribute.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
      attribute.setLastUpdatedOn( new Date() );
      attribute.setRowVersion(1);
      attributeAccessDAO.addAttribute(attribute);
      
      // An empty mapping map adds no rows.
      if (mappings != null && mappings.size() > 0)
      {
         attributeAccessDAO.addIdentitySourceMappings(
              attribute.getGuid(), mappings);
      }

      // The event is broadcast only after the DAO write; a publish failure is audited but does not
      // undo the add.
      DomainObjectEvent event =
              new DomainObjectEvent( (byte) 10,
                                     "AttributeDefinition",
                                     attribute.getGuid().getId(),
                                     System.currentTimeMillis());
      try
      {
         publisher.broadcast(event);
      }
      catch (PublicationException e)
      {
         AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_ATTRIBUTE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{attribute.getName()});
      }

      auditLog(attribute, AdminActionKey.CREATE_ATTRIBUTE);
      // The security domain's attribute list now holds the new attribute, so its entry is dropped.
      cache.flushEntry(attribute.getSecurityDomain().getId());
      if(attribute.isIntrinsic())
      {
         cache.flushEntry(attribute.getSecurityDomain().getId() +
                          INTRINSIC_ATTRIBUTES);
      }
      // Flushes each mapped source's group and identity source cache entry; a null map flushes
      // nothing.
      flushCachedMappings(mappings);
      
      return attribute.getGuid();
   }

   /**
    * This method validates mappings specified for the attribute 
    * @param attribute
    * @param mappings
    * @throws DuplicateDataException
    * @throws DataNotFoundException
    * @throws InvalidArgumentException
    * @throws InsufficientPrivilegeException
    */
   private void validateMappings(AttributeDefinition attribute, Map<GUID, String> mappings)
                                 throws DuplicateDataException,
                                        DataNotFoundException,
                                        InvalidArgumentException,
                                        InsufficientPrivilegeException
   {
      for (Iterator<Map.Entry<GUID, String>> i = mappings.entrySet().iterator();
           i.hasNext(); )
      {
         Map.Entry<GUID, String> entry = i.next();
         
         GUID identitySource = entry.getKey();
         
         IdentitySource identitySourceDTO = idsrcAdmin.trustedLookup(identitySource);
         
         String value = entry.getValue();
         
         // This map is keyed by attribute GUID id, not by name, so the GUID comparison below can
         // tell this attribute's own mapping apart from another's.
         Map<String, String> attrToSchemaMap =
               trustedGetMappingsForIdentitySource(
                     identitySource, attribute.getDomainObjectType());
         
         // A physical name already used by another attribute is a duplicate; it is allowed only
         // when this same attribute already maps to that exact value, which lets an update
         // resubmit its own unchanged mappings.
         if (attrToSchemaMap.containsValue(value) &&
                  (attribute.getGuid() == null ||
                   ! value.equals(attrToSchemaMap.get(
                         attribute.getGuid().getId()))))
            throw new DuplicateDataException(
                  "Mapping for target attribute ("+ value +") already exists!",
                  "COREMGT_DUPLICATE_ATTRIBUTE_MAPPING", value);
         
         // Unlike trustedAddMapping, this check is never skipped by the validation setting.
         if (! idsrcAdmin.checkPhysicalAttribute(
               identitySource, attribute.getDomainObjectType(), value))
            throw new InvalidArgumentException(
                  "Physical attribute ("+ value + ") doesn't exist "
                  + "in identity source or the attribute syntax is "
                  + "not supported.",
                  "COREMGT_PHYSICAL_ATTRIBUTE_DOESNT_EXIST", 
                  new Object[]{value});
         
         // Check if the attribute is either editable or has a fixed
         // mapping in case of External SQL resolver.
         if ((identitySourceDTO.isExternalSQL()) && 
                  (!((attribute.isCoreAttribute())) && 
         		!(attributeAccessDAO.checkPhysicalAttribute(
         				identitySourceDTO, attribute.getDataType(), value))))
            throw new InvalidArgumentException(
                  "Attribute ("+ value + ") doesn't exist "
                  + "in identity source or the data type does not match.",
                  "COREMGT_EXTERNAL_SQL_IS_ATTRIBUTE_DOESNT_EXIST",
                  new Object[] { value });
        
         /* Check the physical attribute name in case of non External SQL
          * identity sources and non intrinsic attributes
          */
         if(!identitySourceDTO.isExternalSQL() && 
        	 !attribute.isIntrinsic() && 
        	 value != null && value.contains(" "))
		 {
		    // The value is not trimmed here, unlike in trustedAddMapping. Example: " mail" is
		    // rejected here, while trustedAddMapping checks " mail".trim() = "mail" and lets it
		    // through.
		    throw new InvalidArgumentException("Physical mapping name of the attribute is invalid.",
		                                        "INVALID_ATTR_MAPPING_NAME",
		                                        new Object[] {attribute.getName()});
		 }
      }
   }

   /**
    * Update the given attribute.
    * <p>
    * This will remove and re-add all mappings to the attribute.
    * This method does NOT add or remove the logical attribute from identity sources
    * or principals.
    *
    * @param attribute The attribute to update.
    * @param mappings The identity source mappings for the target attribute.
    *
    * @throws InsufficientPrivilegeException
    * @throws DuplicateDataException for just submitted mappings
    * @throws InvalidArgumentException contains the detailed information if the attribute definition provided is invalid.
    * @throws ConcurrentUpdateException
    * @throws SystemException wraps non-specific error messages and exceptions
    * @throws DataNotFoundException for specified mappings where identity source must exist
    */
    public void update(AttributeDefinition attribute, Map<GUID, String> mappings)
                       throws InsufficientPrivilegeException, DuplicateDataException,
                              InvalidArgumentException, ConcurrentUpdateException,
                              SystemException, DataNotFoundException
    {
      // authorize requestor and ensure legal changes only
      authzCheck(attribute, "UPDATE", AdminActionKey.UPDATE_ATTRIBUTE);
      // The old mappings are captured before the update so their identity source groups can be
      // flushed afterwards, even for sources no longer mapped.
      AttributeDefinition oldAttr = trustedLookup(attribute.getGuid());
      // Read through the cache, so it may share the entry trustedLookup just filled.
      Map<GUID, String> oldMappings = trustedGetMappings(attribute.getGuid());
      // The entry is flushed before the read-only check so the later DAO update starts from fresh
      // data; it is flushed again after the update because trustedLookup may have repopulated it.
      cache.flushEntry(attribute.getGuid().getId());
      
      if (readOnlyFieldsChanged(oldAttr, attribute))
         throw new InvalidArgumentException("Cannot change read-only " + 
                                            "fields in Attribute " + attribute.getName(),
                                            "COREMGT_READ_ONLY_ATTRIBUTE_DEFINITION_FIELD",
                                            new Object[]{attribute.getName()});
      
      // Names are compared case-sensitively, so changing only the case of a delegable attribute's
      // name also counts as a rename.
      if (oldAttr.isDelegatable()  && !oldAttr.getName().equals(attribute.getName()))
         throw new InvalidArgumentException("Cannot rename delegable attribute "+oldAttr.getName(),
                                            "COREMGR_CANT_RENAME_DELEGABLE_ATTRIBUTE",
                                            new Object[]{oldAttr.getName()});
                                            
      if (attribute.isSystemAttribute() && mappings != null)
         throw new InvalidArgumentException("System attribute cannot have " + 
                                            "mappings to identity sources.",
                                            "COREMGT_CANT_MAP_SYSTEM_ATTRIBUTE",
                                            new Object[]{attribute.getName()});

      if (attribute.isExternalAttribute() && mappings != null)
         throw new InvalidArgumentException("External attribute cannot have " + 
                                            "mappings to identity sources.",
                                            "COREMGT_CANT_MAP_EXTERNAL_ATTRIBUTE",
                                            new Object[]{attribute.getName()});
      
      // INTRINSIC attribute cannot update mapping
      if (attribute.isIntrinsic() && mappings != null)
      {
          throw new InvalidArgumentException( "Cannot update internal extended " +
                                              "attribute mapping",
                                              "COREMGT_CANT_UPDATE_INTRINSIC_MAP",
                                              new Object[]{attribute.getName()} );
      }
      
      // Mappings are validated before the definition row is written.
      if (mappings != null)
      {
         // Every non-null map is validated here, whereas add validates mappings only for extended
         // attributes.
         validateMappings(attribute, mappings);
      }

      attribute.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
      attribute.setLastUpdatedOn( new Date() );
      // rowVersion is passed on as the caller sent it. Only add sets it, to 1.
      attributeAccessDAO.updateAttribute(attribute);
      
      if (mappings != null)
      {
         // Passing null deletes every mapping of the attribute; an empty map therefore clears all
         // mappings.
         attributeAccessDAO.deleteIdentitySourceMappings( attribute.getGuid(), null);
         if (mappings.size() > 0)
         {
            attributeAccessDAO.addIdentitySourceMappings(attribute.getGuid(), mappings);
         }

         // Principal caches are flushed only when mappings were given; a definition-only update
         // leaves them alone.
         principalAdministration.flushCaches();
      }
      
      // Broadcast event to all admin instances.
      DomainObjectEvent updateEvent =
               new DomainObjectEvent( (byte) 12,
                                      "AttributeDefinition",
                                      attribute.getGuid().getId(),
                                      System.currentTimeMillis() );
      try
      {
         publisher.broadcast(updateEvent);
      }
      catch (PublicationException e)
      {
         AUDIT_LOG.logSystemEvent(SystemActionKey.UPDATE_ATTRIBUTE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{attribute.getName()});
      }

      auditLog(attribute, AdminActionKey.UPDATE_ATTRIBUTE);
      // The domain is read from the new definition; readOnlyFieldsChanged has already made sure it
      // matches the stored one.
      GUID secDomID = attribute.getSecurityDomain();
      cache.flushEntry(attribute.getGuid().getId());
      // Both old and new identity sources are flushed because either set may have gained or lost
      // this attribute.
      flushCachedMappings(oldMappings);
      flushCachedMappings(mappings);
      if(attribute.isIntrinsic())
      {
         cache.flushEntry(secDomID.getId() +
                          INTRINSIC_ATTRIBUTES);
      }
      // Core attributes live under one global key rather than a per-domain key, so only that entry
      // needs flushing.
      if(attribute.isCoreAttribute())
      {
    	  cache.flushEntry(CORE_ATTRIBUTES);
      }
      else if(null != secDomID)
      {
         cache.flushEntry(secDomID.getId());
      }
    }
    
    /**
     * Returns true if fields considered read-only where changed
     */
    private boolean readOnlyFieldsChanged(AttributeDefinition oldAttr, AttributeDefinition newAttr)
    {
      // Any difference in these flags, the domain object type or the data type makes the update
      // illegal.
      boolean readOnlyChanged = oldAttr.isCoreAttribute() != newAttr.isCoreAttribute() ||
                   oldAttr.isExternalAttribute() != newAttr.isExternalAttribute()     ||
                   oldAttr.isMultiValue() != newAttr.isMultiValue()                   ||
                   oldAttr.isIntrinsic() != newAttr.isIntrinsic()                     ||
                   ! oldAttr.getDomainObjectType().equals(newAttr.getDomainObjectType()) ||
                   oldAttr.getDataType() != newAttr.getDataType();
      
      if (readOnlyChanged)
         return true;
      
      GUID  oldSecDom = oldAttr.getSecurityDomain();
      GUID  newSecDom = newAttr.getSecurityDomain();
      
      // Two null domains count as unchanged; one null and one set counts as changed.
      if (oldSecDom != null && newSecDom != null)
         return ! oldSecDom.equals(newSecDom);
      else
         return oldSecDom != newSecDom;
    }

    
    /**
     * Remove the given attribute from the system.
     * 
     * @param attribute The attribute to delete.
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws SystemException
     */
    public void delete(GUID attribute)
                       throws InsufficientPrivilegeException, DataNotFoundException,
                              SystemException, InvalidArgumentException,
                              ObjectInUseException
    {
      // The attribute is looked up before the privilege check because the check needs its security
      // domain.
      AttributeDefinition dto = trustedLookup(attribute);
      // Captured before the delete so the mapped identity sources can still be flushed once the
      // rows are gone.
      Map<GUID, String> oldMapping = trustedGetMappings(attribute);
      authzCheck(dto, "DELETE", AdminActionKey.DELETE_ATTRIBUTE);
      
      // The core and system checks follow the privilege check, so a caller without DELETE rights
      // gets InsufficientPrivilegeException first.
      if (dto.isCoreAttribute())
         throw new InvalidArgumentException("Cannot delete core attribute.",
                                            "COREMGT_CORE_ATTRIBUTES_IMMUTABLE");
      if (dto.isSystemAttribute())
         throw new InvalidArgumentException("Cannot delete system attribute.",
                                            "COREMGT_SYSTEM_ATTRIBUTES_IMMUTABLE");
      
      attributeAccessDAO.deleteAttribute( attribute );
      // Here the audit entry comes before the broadcast; add and update broadcast first.
      auditLog(dto, AdminActionKey.DELETE_ATTRIBUTE);
      
      // Broadcast event to all admin instances.
      DomainObjectEvent deleteEvent =
               new DomainObjectEvent( (byte) 11,
                                      "AttributeDefinition",
                                      attribute.getId(), System.currentTimeMillis() );
      try
      {
         publisher.broadcast(deleteEvent);
      }
      catch (PublicationException e)
      {
         AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_ATTRIBUTE, Result.FAIL, 
        		 		ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, new String[]{dto.getName()});
      }

      // Throws if the stored attribute has no security domain.
      String secDomID = dto.getSecurityDomain().getId();
      cache.flushEntry(attribute.getId());
      cache.flushEntry(secDomID);

      if(dto.isIntrinsic())
      {
         cache.flushEntry(secDomID + INTRINSIC_ATTRIBUTES);
      }
      flushCachedMappings(oldMapping);
    }

    /**
     *  Return the given attribute from the system.
     *
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws SystemException
     */
    public AttributeDefinition lookup(GUID attributeID)
                                      throws DataNotFoundException,
                                             SystemException,
                                             InsufficientPrivilegeException
    {
      // The lookup precedes authorization, so an unknown id throws DataNotFoundException before
      // any privilege check.
      AttributeDefinition dto = trustedLookup(attributeID); 
      authzCheck(dto, "READ", AdminActionKey.READ_ATTRIBUTE);
      return dto;
    }

    /**
     * Find an attribute filtered on the Security Domain based on the filter criteria.
     *
     *
     * @param securityDomain The security domain of the attributes
     * @param filter the filter criteria
     * @param domainObjectType used to filter attributes that apply to specific domain object like users/realms/idsrcs/roles.
     *
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws SystemException
     */
    public AttributeDefinition[] search(GUID securityDomain, Filter filter, String domainObjectType)
                                        throws InvalidArgumentException, 
                                               InsufficientPrivilegeException, 
                                               SystemException
    {
      // authorize requestor; resource secDomain !
      if ( ! canViewFullAttributeDefinition(securityDomain))
         return new AttributeDefinition[0];
      else
         return attributeAccessDAO.searchAttributes(securityDomain, filter, domainObjectType);
    }
    
    
    /**
     * The mapped set comes from the three-argument overload, which excludes core and intrinsic
     * attributes. Neither kind can appear in the result, even when the search returns them. Order
     * follows searchResult.
     */
    public AttributeDefinition[] search(GUID securityDomain, GUID mappedIdSrc, 
                                        Filter filter, String domainObjectType)
                                        throws InvalidArgumentException, InsufficientPrivilegeException
    {
      // If the caller has only a partial view, search returns an empty array and so does this
      // method. If the caller has no view at all, the exception propagates.
      AttributeDefinition[] searchResult = search(securityDomain, filter, domainObjectType);
      AttributeDefinition[] mappedAttrs = trustedGetAttributesForIdentitySource(
              mappedIdSrc, domainObjectType, false);
      
      // An empty search result is returned as is; an empty mapped set means no intersection, so it
      // is returned as the empty answer.
      if (searchResult.length == 0)
         return searchResult;
      else
         if (mappedAttrs.length == 0)
            return mappedAttrs;
         
      // Keeps attributes that are both visible to the search and mapped to the identity source,
      // comparing by GUID in O(n*m).
      ArrayList<AttributeDefinition> intersection = new ArrayList<AttributeDefinition>();
      
      for (int i = 0; i < searchResult.length; i++)
      {
         for (int j = 0; j < mappedAttrs.length; j++)
         {
            // break makes each search hit count once, even if mappedAttrs repeats a GUID.
            if (searchResult[i].getGuid().equals(mappedAttrs[j].getGuid()))
            {
               intersection.add(searchResult[i]);
               break;
            }
         }
      }
      
      searchResult = new AttributeDefinition[intersection.size()];
      intersection.toArray(searchResult);
      
      return searchResult;
    }

    /**
   * Verifies that an AttributeDefinition exists and returns it from the cache or the database if necessary.
   *
   * @param attributeID
   * @return
   * @throws com.rsa.common.DataNotFoundException
   */
    public AttributeDefinition trustedLookup(GUID attributeID) throws DataNotFoundException
    {
      CachedAttribute cachedAttr = null;
      String          cacheKey;

      cacheKey  = attributeID.getId();
      
      // check for system attributes first
      for (int i = 0; i < SYSTEM_ATTRIBUTES.length; i++)
      {
         // System attributes never reach the cache or the DAO. The shared static instance is
         // returned, so a caller that changes it changes it for every later lookup.
         if (SYSTEM_ATTRIBUTES[i].getGuid().equals(attributeID))
            return SYSTEM_ATTRIBUTES[i];
      }
      
      try
      {
         cachedAttr = (CachedAttribute)cache.get(cacheKey);
      }
      catch (IMSCacheEntryNeedsRefreshException e)
      {
         // cancelUpdate in finally releases the pending cache entry if the DAO throws, so other
         // readers waiting on this key are not blocked.
         boolean cancel = true;

         try
         {
             cachedAttr = new CachedAttribute();
             // The definition and its mappings are read as two separate DAO calls and stored
             // together.
             cachedAttr.definition = attributeAccessDAO.lookupAttribute(attributeID);
             cachedAttr.mappings = attributeAccessDAO.getIdentitySourceMappings(attributeID);
             

            // The cache entry holds both definition and mappings, so this also fills the entry
            // trustedGetMappings reads.
            cache.put(cacheKey, cachedAttr);
            cancel = false;
         }
         finally
         {
            if ( cancel )
               cache.cancelUpdate(cacheKey);
         }
      }

      return cachedAttr.definition;
   }

    /*
   * This method retrieves a specific attribute by name.  The attriute domain object
   * applicibility is determined by the domainObjectType argument and the attribute name.
   * @param domainObjectType  the domain object type, e.g. "PRINCIPAL"
   */
    public AttributeDefinition trustedLookup(GUID identitySrc, String domainObjectType, String attributeName)
                                             throws SystemException, DataNotFoundException
    {
      // Core and intrinsic attributes are included, so a name lookup finds any of them; names are
      // unique in the result since later entries replace earlier ones.
      Map<String,AttributeDefinition> attribs = trustedGetAttributesForIdentitySourceAsDict(identitySrc, domainObjectType, true, true) ;

      if (attribs != null)
      {
         // The name must match exactly, case included, because the TreeMap uses String's natural
         // order.
         AttributeDefinition  attr = attribs.get(attributeName);
         if (attr!=null)
            return attr;
      }
      throw new DataNotFoundException("Attribute not found: " + domainObjectType + "." + attributeName, "DATA_NOT_FOUND");
    }

   /**
   * This method retrieves all of the attributes for the given identity
   * source.  The attribute domain object applicibility is determined by the
    * domainObjectType argument.
    * @param domainObjectType  the domain object type, e.g. "PRINCIPAL"
    * @param includeCore determines whether core attribues should be returned
    * @param includeIntrinsic determines whether intrinsic attributes should be returned
   */
   public Map<String,AttributeDefinition> trustedGetAttributesForIdentitySourceAsDict (GUID identitySource, String domainObjectType, boolean includeCore, boolean includeIntrinsic)
                                                                               throws SystemException
   {
      Map<String,AttributeDefinition> result = null;
      String coreKey = includeCore ? CORE_ATTRIBUTES : NON_CORE_ATTRIBUTES;
      String intrinsicKey = includeIntrinsic ? INTRINSIC_ATTRIBUTES :
                                            NON_INTRINSIC_ATTRIBUTES;
      // The key joins the identity source id, the domain object type and both flag suffixes, so
      // each of the four flag combinations is cached apart; a null type yields the literal "null"
      // in the key.
      String cacheKey = identitySource.getId() + "." + domainObjectType+coreKey+intrinsicKey;
      try
      {
         // The cached value is an unchecked cast; only dictionaries built below are ever stored
         // under these keys.
         Map<String,AttributeDefinition> resultUnchecked = (Map) cache.get(cacheKey);
         result = resultUnchecked;
      }
      catch (IMSCacheEntryNeedsRefreshException e)
      {
         boolean cancel = true;
         try
         {
            AttributeDefinition[] allAttributes = trustedGetAttributesForIdentitySource(identitySource);
            // TreeMap keeps the dictionary sorted by name. If two attributes share a name, the
            // later one replaces the earlier one.
            result = new TreeMap<String, AttributeDefinition>();

            // The outer loop runs exactly once over a single-element array, so this is a plain
            // iteration over allAttributes.
            for (AttributeDefinition[] attributeDefinitions : new AttributeDefinition[][]{allAttributes})
            {
                for (AttributeDefinition attrDef : attributeDefinitions)
                {
                   if ((includeCore || !attrDef.isCoreAttribute()) &&
                       (domainObjectType == null || domainObjectType.equals(attrDef.getDomainObjectType())))
                   {
                      result.put(attrDef.getName(), attrDef);
                   }
               }
            }
           // Intrinsic attributes only apply to principals and come from the internal identity
           // source's security domain.
           if (includeIntrinsic)
           {
              // A null domain object type, or any type other than "PRINCIPAL", adds no intrinsic
              // attributes even when includeIntrinsic is true.
              if("PRINCIPAL".equals(domainObjectType))
              {
                 // The intrinsic attributes come from the internal identity source's security
                 // domain, not from the domain of identitySource. The four-argument
                 // trustedGetAttributesForIdentitySource uses the given source's domain instead,
                 // so the two views can list different intrinsic attributes.
                 IdentitySource systemIS =
                       idsrcAdmin.trustedGetInternalIdentitySource();

                 AttributeDefinition[] intrinsicAttrs =
                       trustedGetIntrinsicAttributes(
                             systemIS.getSecurityDomainGuid() );

                 for (AttributeDefinition attrDef : intrinsicAttrs)
                 {
                    // An intrinsic attribute replaces a stored attribute with the same name.
                    result.put(attrDef.getName(), attrDef);
                 }
              }
           }
           // The entry is stored in the identity source's group, so a flushGroup on the identity
           // source id also drops every core/intrinsic/domain-type variant of this map.
           cache.put(cacheKey, result, new String[] { identitySource.getId()});
            cancel = false;
         }
         finally
         {
            if ( cancel )
               cache.cancelUpdate(cacheKey);
         }
      }
      return result;
   }

    /**
   * This method retrieves all of the attributes for the given identity
   * source.
    * <p/>
    * The attribute domain object applicibility is determined by the
    * domainObjectType argument.
    *
    * @param identitySource
    * @param domainObjectType  the domain object type, e.g. "PRINCIPAL"
    * @param includeCore determines whether core attribues should be returned
    * @param includeIntrinsic determines whether intrinsic attributes should
    *       be returned
   *
   * @throws SystemException
   * @throws DataNotFoundException
   */
    public AttributeDefinition[] getAttributesForIdentitySource(GUID identitySource,
                                                                String domainObjectType,
                                                                boolean includeCore,
                                                                boolean includeIntrinsic)
                                                                throws SystemException,
                                                                       DataNotFoundException
    {
      // An unknown identity source throws DataNotFoundException here, before any attributes are
      // read.
      IdentitySource idsrc = idsrcAdmin.trustedLookup(identitySource);
      AttributeDefinition[] defs = trustedGetAttributesForIdentitySource(
                                                         identitySource,
                                                         domainObjectType,
                                                         includeCore,
                                                         includeIntrinsic);
      
      try
      {
         if ( ! canViewFullAttributeDefinition(idsrc.getSecurityDomainGuid()) )
            defs = createObscuredClone(defs);
      }
      catch (InsufficientPrivilegeException e)
      {
         // A caller with neither a full nor a partial view gets an empty array instead of an
         // exception.
         defs = new AttributeDefinition[0];
      }
      
      return defs;
    }
    
    public AttributeDefinition[] trustedGetAttributesForIdentitySource(GUID identitySource, 
                                                                       String domainObjectType, 
                                                                       boolean includeCore)
                                                                       throws SystemException
    {
      return trustedGetAttributesForIdentitySource(identitySource, domainObjectType, includeCore, false);
    }
    
    /**
     * No duplicates are removed. When one side is null the other array is returned as it is, not
     * copied. Example: lengths 3 and 2 give a new array of 5, in a then b order.
     */
    private AttributeDefinition[] combineAttributeDefArrays(AttributeDefinition[] a, 
                                                            AttributeDefinition[] b)
    {
      if (a == null && b == null)
      {
         return new AttributeDefinition[0];
      }
      if (a == null)
      {
         return b;
      }
      else if (b == null)
      {
         return a;
      }
      else
      {
         AttributeDefinition[] c = new AttributeDefinition[a.length+b.length];
         System.arraycopy(a, 0, c, 0, a.length);
         System.arraycopy(b, 0, c, a.length, b.length);
         
         return c; 
      }
    }
    
    public void trustedAddMapping(AttributeDefinition attr, 
                                  IdentitySource idsrc, 
                                  String value) 
                                  throws InsufficientPrivilegeException, 
                                         DataNotFoundException, 
                                         SystemException, 
                                         InvalidArgumentException
    {
      GUID attribute = attr.getGuid();
      GUID identitySource = idsrc.getGuid();
       
      if(attr.isSystemAttribute())
      {
         throw new InvalidArgumentException( "System attribute cannot have " + 
                                             "mappings to identity sources.",
                                             "COREMGT_CANT_MAP_SYSTEM_ATTRIBUTE",
                                             new Object[] { attr.getName() } );
      }
         
      if(attr.isExternalAttribute())
      {
         throw new InvalidArgumentException( "External attribute cannot have " + 
                                             "mappings to identity sources.",
                                             "COREMGT_CANT_MAP_EXTERNAL_ATTRIBUTE",
                                             new Object[] { attr.getName() } );
      }
      
      // Only addMapping sets the skip flag from the system property; other callers pass whatever
      // flag the IdentitySource object already carries.
      if (! idsrc.isSkipValidation() && !idsrcAdmin.checkPhysicalAttribute(
          identitySource, attr.getDomainObjectType(), value))
      {
         throw new InvalidArgumentException(
               "Physical attribute " + value + " doesn't exist "
                     + "in identity source or the attribute syntax is "
                     + "not supported.",
               "COREMGT_PHYSICAL_ATTRIBUTE_DOESNT_EXIST", new Object[]
               { 
                  value 
               });
      }
      // Check if the attribute is either editable or has a fixed 
      // mapping in case of External SQL resolver.
      if ((idsrc.isExternalSQL()) && 
              (!((attr.isCoreAttribute())) && 
               !(attributeAccessDAO.checkPhysicalAttribute(
                       idsrc, attr.getDataType(), value))))
      {
         throw new InvalidArgumentException(
                  "Attribute (" + value + ") doesn't exist "
                  + "in identity source or the data type does not match.",
                  "COREMGT_EXTERNAL_SQL_IS_ATTRIBUTE_DOESNT_EXIST",
                  new Object[] { value });
      }

     /* Check the physical attribute name in case of non External SQL identity sources */
     if(!idsrc.isExternalSQL() && 
        !attr.isIntrinsic() && 
        value != null && value.trim().contains(" "))
     {
        throw new InvalidArgumentException("Physical mapping name of the attribute is invalid.",
                                           "INVALID_ATTR_MAPPING_NAME",
                                           new Object[]{attr.getName()});
     }

      // A mapping must stay inside one security domain unless the attribute's domain id is
      // "SYSTEM", compared without case.
      if (attr.getSecurityDomain() != null &&
            ! "SYSTEM".equalsIgnoreCase(attr.getSecurityDomain().getId()) &&
            ! attr.getSecurityDomain().equals(idsrc.getSecurityDomainGuid()))
      {
         throw new InvalidArgumentException(
               "Attribute and Identity source belong to different " +
               "security domains.",
               "COREMGT_DISPARATE_ATTRIBUTE_MAPPING");
      }
      
      Map<String, String> currentMapping =
            trustedGetMappingsForIdentitySourceByName(identitySource, 
                  attr.getDomainObjectType());
      
      /*
       * Skip all the checks in case if mapping is not modified
       */
      if (value.equals(currentMapping.get(attr.getName())))
      {
         // An unchanged mapping returns before the LOGINUID check, the DAO, the audit log and
         // every cache flush. Resubmitting the current LOGINUID value therefore succeeds even when
         // the source is linked to a realm.
         return;
      }
      /* 
       * Checks for duplicate mapping
       * Allow duplicate mapping between loginuid and email
       * for read-only identity sources
       */
      else if (currentMapping.containsValue(value))
      {   
         String attrName = attr.getName();
         
         // For read-only identity sources LOGINUID and EMAIL may share one physical name, but only
         // when the other of the pair already holds that same value; every other duplicate is
         // rejected.
         if(!((idsrc.isReadOnly())&&
                (attrName.equals("LOGINUID")||
                   attrName.equals("EMAIL")) && 
                 !(attrName.equals("LOGINUID")&& 
                   !value.equals(currentMapping.get("EMAIL"))||
                   attrName.equals("EMAIL") && 
                   !value.equals(currentMapping.get("LOGINUID")))))
           {
            // Worked example for a read-only source where EMAIL already maps to "mail". Setting
            // LOGINUID to "mail" passes this check. Setting LOGINUID to "uid" while another
            // attribute holds "uid" throws. On a writable source, any value already in
            // currentMapping throws.
            throw new InvalidArgumentException(
               "Mapping for target attribute ("+ value +
               ") already exists!",
               "COREMGT_DUPLICATE_ATTRIBUTE_MAPPING", new Object[]{value});
         }
         
      }
      // Any change to the LOGINUID mapping is refused once the identity source has a security
      // domain.
      if (idsrc.getSecurityDomainGuid() != null && 
            attr.getName().equals("LOGINUID"))
      {
         // This is reached only after a changed value has passed the duplicate check, so any
         // LOGINUID change on a linked source fails here.
         throw new InvalidArgumentException(
               "User ID mapping cannot be modified " +
               "while the identity source is linked to a realm",
               "USERID_CANNOT_BE_MODIFIED");
      }
      // An update that touches no row means no mapping existed yet, so the mapping is inserted
      // instead.
      boolean mapUpdated = attributeAccessDAO.updateIdentitySourceMapping(
                                                 attribute,
                                                 identitySource,
                                                 value);

      if (!mapUpdated)
      {
         // A single-entry map lets the insert reuse the bulk DAO method used by add and update.
         HashMap<GUID, String> map = new HashMap<GUID, String>(1);      
         map.put(identitySource, value);
         try
         {
            attributeAccessDAO.addIdentitySourceMappings(attribute, map);
         }
         catch (DuplicateDataException e)
         {
            // A duplicate here means the row appeared between the failed update and the insert, so
            // it is reported as a data store fault rather than a caller error.
            throw new UnexpectedDataStoreException(e); 
         }
      }
      else
      {
        // Principal caches are flushed only when an existing mapping row was updated. A newly
        // inserted mapping flushes the identity source group below instead.
        principalAdministration.flushCaches();
      }
      
      auditLog(attr, idsrc, AdminActionKey.CREATE_ATTRIBUTE_MAPPING);
      
      // Only a new mapping changes which attributes the identity source has, so only then is its
      // whole cache group dropped.
      if (!mapUpdated)
         cache.flushGroup(identitySource.getId());
      // The attribute's cached entry holds its mappings, so it is flushed on both the insert and
      // the update path.
      cache.flushEntry(attribute.getId());
      // The identity source cache is flushed on every change, unlike the group flush above.
      identitySourceCache.flushEntry(identitySource.getId());

      if(attr.isIntrinsic())
      {
         // Intrinsic lists are keyed by security domain, so the source's domain is looked up to
         // build the key.
         String cacheKey = idsrcAdmin.trustedGetSecurityDomain(
                                                identitySource).getId();
         cache.flushEntry(cacheKey + INTRINSIC_ATTRIBUTES);
      }
    }
    
    /**
     * Returns the attributes for the given identity source, filtered by the
     * core flag and the domain object type, optionally including the intrinsic
     * attributes of the identity source's security domain.
     */
    public AttributeDefinition[] trustedGetAttributesForIdentitySource(
        GUID identitySource, String domainObjectType,
        boolean includeCore, boolean includeIntrinsic) throws SystemException
    {
      AttributeDefinition[] attributes;

      attributes = trustedGetAttributesForIdentitySource(identitySource);

      if( includeIntrinsic )
      {
         // Get the intrinsic attributes for identity source security
         // domain (realm).
         if( "PRINCIPAL".equals(domainObjectType) )
         {
            // An unknown identity source is not an error here; intrinsic attributes are just left
            // out.
            GUID rootID = null;
            try
            {
              IdentitySource is = idsrcAdmin.trustedLookup(identitySource);
              rootID = is.getSecurityDomainGuid();
            }
            catch( DataNotFoundException dnf )
            {
               // Do nothing.
            }

            if( rootID != null )
            {
               AttributeDefinition[] intrinsicArray = trustedGetIntrinsicAttributes(rootID);
               // combineAttributeDefArrays builds a new array when both sides are non-null, so the
               // cached identity source array is not changed by the union.
               attributes = combineAttributeDefArrays( attributes, intrinsicArray );
            }
         }
      }

      // With core included and no type filter, the array is returned without copying; it may be
      // the instance held in the cache.
      if (includeCore && domainObjectType == null)
      {
         // This path hands back the array from trustedGetAttributesForIdentitySource(GUID)
         // uncopied, unless intrinsic attributes were combined in. Callers must not write into it.
         return attributes;
      }

      // check that core is in return value
      // check that domain-object-type is appropriate
      LinkedList<AttributeDefinition> filteredAttrs = new LinkedList<AttributeDefinition>();
      for (int i = 0; i < attributes.length; i++)
      {
         if ((includeCore || ! attributes[i].isCoreAttribute()) &&
             (domainObjectType == null || domainObjectType.equals(attributes[i].getDomainObjectType()))) 
         {
            filteredAttrs.add(attributes[i]);
         }
      }

      attributes = new AttributeDefinition[filteredAttrs.size()];
      filteredAttrs.toArray(attributes);
      return attributes;
    }

   
    /**
     * Returns the attributes for the given identity source from the cache or
     * from the database, if necessary.
     */
    public AttributeDefinition[] trustedGetAttributesForIdentitySource(
                       GUID identitySource) throws SystemException
    {
     // Entries are cached under the identity source's own group so flushGroup on that id clears
     // this list and every derived variant.
     AttributeDefinition[] attributes = null;
     String                cacheKey;

     cacheKey = identitySource.getId();

     try
     {
        attributes = (AttributeDefinition[])cache.get(cacheKey);
     }
     catch (IMSCacheEntryNeedsRefreshException e)
     {
        boolean cancel = true;

        try
        {
           // get the attributes for this identity source
           attributes = attributeAccessDAO.getAttributesForIdentitySource(
                       identitySource);

           // The group name is the source's own id, so flushGroup on it drops this array and every
           // dictionary derived from it.
           cache.put(cacheKey, attributes, new String[] { identitySource.getId()});

           cancel = false;
        }
        finally
        {
           if ( cancel )
              cache.cancelUpdate(cacheKey);
        }
     }

     return attributes;
    }

    /**
     * Gets an array of intrinsic attribute definitions for a given security domain.
     * Intrinsic attributes are returned from the cache or from the database, if
     * necessary.
     *
     * @param securityDomain The security domain which the intrinsic attributes are for.
     * @return an array of intrinsic attribute defs.
     */
    public AttributeDefinition[] trustedGetIntrinsicAttributes( GUID securityDomain )
    {
      // The cache key is the domain id plus a suffix, so it never collides with the plain domain
      // entry holding that domain's attributes.
      AttributeDefinition[] attributes = null;
      String                cacheKey;

      // The plain domain id is only a prefix here; the stored key always carries the
      // INTRINSIC_ATTRIBUTES suffix.
      cacheKey = securityDomain.getId();

      try
      {
         attributes =
           (AttributeDefinition[])cache.get( cacheKey +
                                             INTRINSIC_ATTRIBUTES );
      }
      catch (IMSCacheEntryNeedsRefreshException e)
      {
         boolean cancel = true;

         try
         {
            // get intrinsic attributes for the given security domain.
            attributes = attributeAccessDAO.getIntrinsicAttributes( securityDomain );

            // This entry is stored without a group, so flushGroup on an identity source never
            // drops it. add, update, delete and trustedAddMapping flush it by its explicit key
            // instead.
            cache.put(cacheKey +
                      INTRINSIC_ATTRIBUTES, attributes);

            cancel = false;
         }
         finally
         {
            if ( cancel )
               cache.cancelUpdate(cacheKey + INTRINSIC_ATTRIBUTES);
         }
      }

      return attributes;
   }

    /**
     * Gets an array of intrinsic attribute definitions for a given security domain.
     * The definitions are obscured if the requester may only see a partial view.
     *
     * @param securityDomain The security domain which the intrinsic attributes are for.
     * @return an array of intrinsic attribute defs.
     */
    public AttributeDefinition[] getIntrinsicAttributes( GUID securityDomain )
    {
       AttributeDefinition[] defs = trustedGetIntrinsicAttributes( securityDomain );

      try
      {
         if ( ! canViewFullAttributeDefinition(securityDomain) )
            defs = createObscuredClone(defs);
      }
      catch (InsufficientPrivilegeException e)
      {
         defs = new AttributeDefinition[0];
      }

      return defs;
   }

    /**
     * By default, this method returns all of attributes for the given
     * security domain based upon the delegated attribute setting, including
     * core attributes.
     */
    public AttributeDefinition[] getAttributesForSecurityDomain(GUID securityDomain, boolean delegableOnly)
    {
      AttributeDefinition[] defs = trustedGetAttributesForSecurityDomain(securityDomain, delegableOnly);
      try
      {
         if ( ! canViewFullAttributeDefinition(securityDomain) )
            defs = createObscuredClone(defs);
      }
      catch (InsufficientPrivilegeException e)
      {
         defs = new AttributeDefinition[0];
      }
      return defs;
    }
    
    /**
     * Trusted version of getAttributesForSecurityDomain
     */
    public AttributeDefinition[] trustedGetAttributesForSecurityDomain(GUID securityDomain, boolean delegableOnly)
    {
      // Stored non-core attributes are cached per domain; core attributes are appended fresh from
      // their global entry on every call.
      AttributeDefinition[] attributes = null;
      String                cacheKey;

      cacheKey = securityDomain.getId();

      try
      {
         // This array may be the instance held in the cache. It is only read, and the filtered
         // result goes into a new array.
         attributes = (AttributeDefinition[])cache.get(cacheKey);
      }
      catch (IMSCacheEntryNeedsRefreshException e)
      {
         boolean cancel = true;

         try
         {
            // get attributes for this security domain
            attributes = attributeAccessDAO.getAttributesForSecurityDomain(securityDomain);

            cache.put(cacheKey, attributes);

            cancel = false;
         }
         finally
         {
            if ( cancel )
               cache.cancelUpdate(cacheKey);
         }
      }
      
      // Get core attributes.
      AttributeDefinition[] coreAttrs = trustedGetCoreAttributes();
      
      // Result order is the domain's own attributes first, then core attributes, each filtered by
      // delegableOnly.
      LinkedList<AttributeDefinition>  list = new LinkedList<AttributeDefinition>();
      for ( int i = 0; i < attributes.length; i++)
        if ((!delegableOnly) || attributes[i].isDelegatable())
           list.add(attributes[i]);

      for ( int i = 0; i < coreAttrs.length; i++)
        if ((!delegableOnly) || coreAttrs[i].isDelegatable())
           list.add(coreAttrs[i]);

      attributes = new AttributeDefinition[list.size()];
      list.toArray(attributes);
      
      return attributes;
    }
   
    /**
     * get core attributes.
     * 
     */
    public AttributeDefinition[] trustedGetCoreAttributes()
    {
       
       AttributeDefinition[] attributes = null;
       String cacheKey = CORE_ATTRIBUTES;
       try
       {
          attributes = (AttributeDefinition[])cache.get(cacheKey);
       }
       catch (IMSCacheEntryNeedsRefreshException e)
       {
          boolean cancel = true;

          try
          {
             // get core attributes in the system.
             attributes = attributeAccessDAO.getCoreAttributes();

             // This global entry has no group. add does not flush it; update flushes it for core
             // attributes.
             cache.put(cacheKey, attributes);

             cancel = false;
          }
          finally
          {
             if ( cancel )
                cache.cancelUpdate(cacheKey);
          }
       }
       
       return attributes;
    }
    
    /**
     * Get system attributes.
     * 
     */
    public AttributeDefinition[] trustedGetSystemAttributes()
    {
       // The static array itself is returned. Writing into it replaces a system attribute for
       // every caller and for trustedLookup.
       return SYSTEM_ATTRIBUTES;
    }
    
   /**
     * Add an Identity Source mapping to the given attribute.
    * 
     * @param attribute The guid of the attribute to map to the given identity source.
     * @param identitySource The Guid of the identity source to create a mapping to.
     * @param value The value of the target attribute
     * @throws DataNotFoundException if the attribute does not exist
     * @throws InsufficientPrivilegeException if the requestor does not have sufficient privileges
     * @throws SystemException signals an internal error.
     * @throws InvalidArgumentException signals that the mapping is invalid
     */
    public void addMapping(GUID attribute, GUID identitySource, String value)
          throws InsufficientPrivilegeException, DataNotFoundException,
                 SystemException, InvalidArgumentException
    {
      // Both lookups run before the privilege check, so an unknown attribute or source throws
      // DataNotFoundException first.
      AttributeDefinition attr = trustedLookup(attribute);
      IdentitySource idsrc = idsrcAdmin.trustedLookup(identitySource);
      // The process-wide system property decides whether the physical attribute check against the
      // identity source is skipped.
      idsrc.setSkipValidation(SKIP_IS_VALIDATION);
      // Creating a mapping needs UPDATE on the attribute's security domain.
      authzCheck(attr, idsrc, AdminActionKey.CREATE_ATTRIBUTE_MAPPING);
      trustedAddMapping(attr,idsrc, value);
    }

    /**
     * Find the value of an Identity Source mapping to the given attribute.
    *
     * @param attribute The guid of the attribute from the given identity source mapping.
     * @param identitySource The GUID of the identity source whose mapping is looked up. 
    *
     * @throws DataNotFoundException if the attribute DTO or mapping does not exist
     * @throws InsufficientPrivilegeException if the requestor does not have sufficient privileges
     * @throws SystemException if any internal error occurs
    */
    public String lookupMapping(GUID attribute, GUID identitySource)
                                    throws InsufficientPrivilegeException,
                                           DataNotFoundException,
                                           SystemException
    {
      IdentitySource idsrc = idsrcAdmin.trustedLookup(identitySource); 
      // Unlike getMappings, which asks for READ, this read goes through the mapping form of
      // authzCheck and so needs UPDATE on the attribute.
      authzCheck(trustedLookup(attribute), idsrc, AdminActionKey.READ_ATTRIBUTE_MAPPING);
      return trustedLookupMapping(attribute,identitySource);
    }

   /**
    * Performs a trusted lookup of an attribute given an identity source.
    *
    * @param attribute
    * @param identitySource
    * @return the value of the mapping
    * @throws SystemException
    * @throws DataNotFoundException
    */
    public String trustedLookupMapping(GUID attribute, GUID identitySource)
                                       throws SystemException, DataNotFoundException
    {
      // Unlike trustedLookup, this does not check SYSTEM_ATTRIBUTES first, so a system attribute
      // GUID goes through the cache and the DAO here.
      Map<GUID,String> mappings = trustedGetMappings(attribute);
      String schemaName = mappings.get(identitySource);
      
      // A missing mapping for this identity source is reported as DataNotFoundException, never as
      // null.
      if (schemaName == null)
         throw new DataNotFoundException("Mapping not found for attribute "+attribute+" idsource "+identitySource,
                                         "DATA_NOT_FOUND");
      
      return schemaName;
    }

    /**
     * Get a map from identity source guid to physical mapping for the given attribute.
     * 
     * @param attribute
     */
    public Map<GUID, String> getMappings(GUID attribute) throws InsufficientPrivilegeException,
                                                      SystemException,
                                                      DataNotFoundException
    {
      authzCheck(trustedLookup(attribute), "READ", AdminActionKey.READ_ATTRIBUTE_MAPPING);
      return trustedGetMappings(attribute);
    }
    
   /**
     * @throws SystemException
     * @throws DataNotFoundException
     */
    public Map<GUID, String> trustedGetMappings(GUID attribute) throws SystemException, DataNotFoundException
    {
      CachedAttribute   cachedAttr = null;
      String            cacheKey;

      cacheKey     = attribute.getId();

      try
      {
         // Uses the same key and entry type as trustedLookup, so whichever runs first fills both.
         cachedAttr = (CachedAttribute)cache.get(cacheKey);
      }
      catch (IMSCacheEntryNeedsRefreshException e)
      {
         boolean cancel = true;

         try
         {
             cachedAttr = new CachedAttribute();
             cachedAttr.definition = attributeAccessDAO.lookupAttribute(attribute);
             cachedAttr.mappings = attributeAccessDAO.getIdentitySourceMappings(attribute);
             

            cache.put(cacheKey, cachedAttr);
            cancel = false;
         }
         finally
         {
            if ( cancel )
               cache.cancelUpdate(cacheKey);
         }
      }

      // Returns the cached map itself; a null mapping set stored by the DAO makes callers fail.
      return cachedAttr.mappings;
   }
    
    public Map<String, String>  trustedGetMappingsForIdentitySource(GUID identitySource, 
                                                                    String domainObjectType) 
                                                                    throws SystemException
    {
      // Core and intrinsic attributes are both included, so their mappings count when
      // validateMappings looks for duplicates.
      AttributeDefinition[] attrs = trustedGetAttributesForIdentitySource(identitySource, domainObjectType, true, true);
      
      // The map is keyed by attribute GUID id; attributes with no mapping in this identity source
      // are skipped.
      Map<String,String> mappings = new HashMap<String,String>(attrs.length);
      
      for (int i=0; i<attrs.length; i++)
      {
         try
         {
            // Each attribute costs one trustedGetMappings call: a cache hit, or two DAO reads on a
            // miss.
            String schemaName = trustedLookupMapping(attrs[i].getGuid(), identitySource);
            
            mappings.put(attrs[i].getGuid().getId(), schemaName);
         }
         catch (DataNotFoundException e)
         {
            // ignore
         }
      }
      
      return mappings;
    }

    /**
     * Remove the identity source for the given attribute.
     *
     * @param attribute The guid of the attribute to lookup
     * @param identitySource The Guid of the identity source to clear a mapping.
     * @throws DataNotFoundException if the attribute DTO or mapping does not exist
     * @throws InsufficientPrivilegeException if the requestor does not have sufficient privileges
     * @throws InvalidArgumentException if the attribute being
     *         deleted is a required attribute. 
     * @throws SystemException if any internal error occurs
     */
    public void deleteMapping(GUID attribute, GUID identitySource)
          throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
      AttributeDefinition attr = trustedLookup(attribute);
      IdentitySource idsrc = idsrcAdmin.trustedLookup(identitySource);
      // The required check follows authorization, so an unauthorized caller never learns whether
      // the attribute is required.
      authzCheck(attr, idsrc, AdminActionKey.DELETE_ATTRIBUTE_MAPPING);
      // Required attributes must keep their mapping, so deleting it is refused.
      if (attr.isRequired())
      {
         throw new InvalidArgumentException(
               attr.getName() + " is a required attribute",
               "ATTR_MAPPING_REQUIRED_ATTRIBUTE", 
               new Object[] { attr.getName() });
      }
      internalDeleteMapping(idsrc, attr);
    }

   /**
     *
     * @param identitySource
    */
    public void trustedDeleteMappingsForIdentitySource(IdentitySource identitySource)
    {
      // A null type with core included returns every stored attribute of the source, without
      // intrinsic ones. Each is tried for deletion whether it is mapped or not.
      AttributeDefinition[] defs = trustedGetAttributesForIdentitySource(
                                        identitySource.getGuid(), null, true);

      // A missing mapping for one attribute does not stop removal of the others.
      for (AttributeDefinition element : defs)
      {
         try
         {
            internalDeleteMapping(identitySource, element);
         }
         catch (DataNotFoundException dex)
         {
            // Do nothing. Contiinue through the whole list
         }
      }
    }

   /**
     * @param identitySource
     * @param attr
     * @throws DataNotFoundException
    */
    private void internalDeleteMapping(IdentitySource identitySource, AttributeDefinition attr)
                                      throws DataNotFoundException
    {
      // Every mapping change flushes the attribute entry, the identity source group, principal
      // caches and the identity source cache, so no stale view is left in any of them.
      attributeAccessDAO.deleteIdentitySourceMappings(attr.getGuid(), new GUID[] { identitySource.getGuid()});
      // If the DAO delete throws DataNotFoundException, nothing is audited and no cache is
      // flushed. trustedDeleteMappingsForIdentitySource relies on that exception to skip
      // attributes without a mapping.
      auditLog(attr,identitySource, AdminActionKey.DELETE_ATTRIBUTE_MAPPING);
      cache.flushEntry(attr.getGuid().getId());
      cache.flushGroup(identitySource.getGuid().getId());
      principalAdministration.flushCaches();
      identitySourceCache.flushEntry(identitySource.getGuid().getId());

    }
    
    /**
     * Flushes the attribute definition and identity source caches.
     */
    public void flushCaches()
    {
     // Principal caches are not flushed here.
     cache.flushAll();
     identitySourceCache.flushAll();
      
    }
    /**
     * @param attribute
     * @param action
     */
    private void auditLog(AttributeDefinition attribute, AdminActionKey action)
    {
      AUDIT_LOG.logAdminEvent(action, 
                              attribute.getDomainObjectDetails(), 
                              new String[]{/*No parameters needed*/});
    }
    
    private void auditLog(AttributeDefinition attribute, IdentitySource idsrc, AdminActionKey action)
    {
      AUDIT_LOG.logAdminEvent(action, 
                              attribute.getDomainObjectDetails(), 
                              idsrc.getDomainObjectDetails(), 
                              new String[]{/*No parameters needed*/});
    }
    
    /**
    * Detemines if the requester can recieve a full view of the attribute defition or just a partial view.
    * A partial AttributeDefinition is one which only includes those fields which {@link #createObscuredClone}
    * does not wipe out.
    *
    * @param  secDomID A requester's primary security domain guid.
    * @return true if the requester may receive the full AttributeDefinition, or false if they may received a
    *          partial attribute definition (which is returned from this method).
    * @throws InsufficientPrivilegeException if the requester may not recieve a full or partial AttributeDefinition
    */
   private boolean canViewFullAttributeDefinition(GUID secDomID) throws InsufficientPrivilegeException
    {
      // The resource is scoped to the requested domain, not to the caller's domain.
      ResourceData resourceData = new ResourceData();
      resourceData.setAdminResource( "ATTRIBUTE" );
      resourceData.setSecurityDomain( secDomID );
      boolean canView = authz.checkAccess("READ", resourceData);

      if (! canView)
      {
         // The current principal must be an RSAPrincipal, or this cast throws ClassCastException.
         RSAPrincipal caller = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
         try
         {
             // DataNotFoundException from this lookup, or from the admin's realm root, is turned
             // into InsufficientPrivilegeException below.
             GUID callerRealm = principalAdministration.trustedLookup(caller.getGuid()).getSecurityDomain();
             // A caller denied READ is still given a partial view when the caller is an admin and
             // the requested domain is the root of the caller's own realm; any other caller gets
             // InsufficientPrivilegeException, which public readers turn into an empty array.
             if (!authz.isAdmin() || !secDomID.equals(secDomAdmin.getSecurityDomainRootId(callerRealm)))
             {
                 throw new InsufficientPrivilegeException(
                         caller.getName() + " shouldn't look outside of his Realm.");
             }

         }
        catch (DataNotFoundException e)
        {
           throw new InsufficientPrivilegeException("Caller " + caller.getName() + " have no Security Domain." +
                                                    "Access denied.");
        }
      }

      // false here means partial view only: the caller is an admin asking for the root domain of
      // its own realm. Callers outside that case never get here, because an exception is thrown
      // above.
      return canView;
    }
    
   /**
    * The copy leaves the cached definitions untouched; only the clones lose delegation, export,
    * logical type, provider, audit and row version fields.
    */
   private AttributeDefinition[] createObscuredClone(AttributeDefinition[] defs)
   {
      AttributeDefinition[] clone = new AttributeDefinition[defs.length];
      
      for (int i = 0; i < defs.length; i++)
      {
         clone[i] = new AttributeDefinition();
         try
         {
            // copyProperties copies bean properties by reference, so the clones share any mutable
            // field values with the cached definitions. Only the fields reset below are replaced.
            PropertyUtils.copyProperties(clone[i], defs[i]);
         }
         catch(java.lang.reflect.InvocationTargetException ite)
         {
            throw new SystemException(ite);
         }
         catch(IllegalAccessException iae)
         {
            throw new SystemException(iae);
         }
         catch(NoSuchMethodException nsme)
         {
            throw new SystemException(nsme);
         }
         clone[i].setDelegatable(false);
         clone[i].setExportable(false);
         // The logical type is reset to 0 in obscured clones.
         clone[i].setLogicalType((byte)0);
         clone[i].setExternalAttributeProvider(null);
         clone[i].setLastUpdatedBy(null);
         clone[i].setLastUpdatedOn(null);
         clone[i].setRowVersion(0);
      }
      
      return clone;
   }
   
   /**
    * The resource is scoped to the attribute's security domain, and a refusal is audited before
    * the exception.
    */
   private void authzCheck(AttributeDefinition attribute, String authAction, AdminActionKey objAction)
      throws InsufficientPrivilegeException
   {
      ResourceData resourceData = new ResourceData("ATTRIBUTE",
                                                   attribute.getSecurityDomain());

      // The refusal is audited before the exception, so every denied action leaves a FAIL entry.
      if ( ! authz.checkAccess(authAction, resourceData) )
      {
         AUDIT_LOG.logAdminEvent(objAction,
                                 Result.FAIL,
                                 ReasonKey.INSUFFICIENT_PRIVILEGE,
                                 attribute.getDomainObjectDetails(),
                                 null,
                                 new String[]{/* No parameters. */});

         throw new InsufficientPrivilegeException("Administrator unauthorized for " +
                                                  "requested attribute action.");
      }
   }

   /**
     * @see com.rsa.ims.admin.AttributeDefinitionAdministration#getCategories()
    */
    public NameValuePair[] getCategories() throws UnexpectedDataStoreException
    {
      return attributeAccessDAO.getCategories();
    }
    
   private void authzCheck(AttributeDefinition attribute, IdentitySource idsrc, AdminActionKey action)
      throws InsufficientPrivilegeException
   {
      ResourceData resourceData = new ResourceData("ATTRIBUTE", 
                                                   attribute.getSecurityDomain());

      // Mapping reads, creates and deletes all require UPDATE on the attribute, whatever action is
      // logged.
      if ( ! authz.checkAccess("UPDATE", resourceData) )
      {
         AUDIT_LOG.logAdminEvent(action, 
                                 Result.FAIL,
                                 ReasonKey.INSUFFICIENT_PRIVILEGE,
                                 attribute.getDomainObjectDetails(),
                                 idsrc.getDomainObjectDetails(), 
                                 new String[]{/* No parameters. */});

         throw new InsufficientPrivilegeException("Administrator unauthorized for " +
                                                  "requested attribute action.");
      }
   }

   /**
    * Any lookup failure makes the domain count as not top level, so add rejects it.
    */
   private boolean isTopLevelSecurityDomain(GUID secDomID)
   {
      try
      {
         return secDomAdmin.trustedLookup(secDomID).isTopLevel();
      }
      catch (LocalizableException e)
      {
         // Any lookup failure, including SystemException, makes the domain count as not top level.
         return false;
      }
      catch (SystemException e)
      {
         return false;
      }
   }
   
   /**
    * A null map means no mappings were given, so nothing is flushed.
    */
   private void flushCachedMappings(Map<GUID, String> mappings)
   {
      if (mappings == null)
         return;
      
      for (Iterator<GUID> i = mappings.keySet().iterator(); i.hasNext(); )
      {
         GUID idsrc = i.next();
         // Drops the source's attribute array and all its dictionary variants, since they share
         // this group.
         cache.flushGroup(idsrc.getId());
         identitySourceCache.flushEntry(idsrc.getId());
      }
   }
   
   private Map<String, String>  trustedGetMappingsForIdentitySourceByName(GUID identitySource, 
                                                                  String domainObjectType) 
                                                                  throws SystemException
   {
     // The three-argument overload leaves out intrinsic attributes, so they never count as holders
     // of a value in trustedAddMapping.
     AttributeDefinition[] attrs = trustedGetAttributesForIdentitySource(identitySource, domainObjectType, true);
                                                                         
     // Keyed by attribute name, unlike the GUID-keyed map, so callers can look up LOGINUID and
     // EMAIL by name.
     Map<String,String> mappings = new HashMap<String,String>(attrs.length);
     
     for (int i=0; i<attrs.length; i++)
     {
        try
        {
           String schemaName = trustedLookupMapping(attrs[i].getGuid(), identitySource);
           
           mappings.put(attrs[i].getName(), schemaName);
        }
        catch (DataNotFoundException e)
        {
           // ignore
        }
     }
     
     return mappings;
   }
   
    
    
    /**
     * @param acc  A reference to the SqlDataAccessObj object.
     */
    public void setAttributeDefinitionAccess( AttributeDefinitionAccess acc )
    {
      this.attributeAccessDAO = acc;
    }
    
    public void setSecurityDomainAdministration(SecurityDomainAdministration admin)
    {
      this.secDomAdmin =  admin;
    }
    
    public void setIdentitySourceAdministration(IdentitySourceAdministration admin)
    {
      this.idsrcAdmin = admin;
    }
    
    /**
     * @param az A reference tot he Authorization object.
     */
    public void setAuthorization( com.rsa.ims.da.Authorization az )
    {
      this.authz = az;
    }

    public void setAttributeDefinitionCache(IMSCacheManager cacheMgr)
    {
      cache = cacheMgr;
    }

    public void setIdentitySourceCache(IMSCacheManager manager)
    {
      identitySourceCache = manager;
    }

    public void setPrincipalAdministration(PrincipalAdministration principalAdministration)
    {
      this.principalAdministration = principalAdministration;
    }

    public void setPublisher(Publisher arg)
    {
       publisher = arg;
    }
}
