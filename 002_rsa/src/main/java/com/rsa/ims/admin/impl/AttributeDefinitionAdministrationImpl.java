/*
 * Manages attribute definitions and their mappings to physical attributes of identity sources.
 * Write paths authorize the caller, validate, persist through the data-access object, broadcast a
 * change event, audit, and then flush every cache key that could hold stale data. Read paths go
 * through trusted* methods. These check the fixed system-attribute table or the shared cache
 * first, and on a needs-refresh miss they load from the data-access object and put the result. If
 * loading throws, they cancel the pending update instead. Public, non-trusted reads add an access
 * check and then return either full definitions, obscured copies or an empty array. All
 * collaborators are injected through setters and must be set before any method runs.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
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
import com.rsa.ims.admin.SecurityDomain;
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
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The single attribute cache holds differently shaped values under different keys: a
 * CachedAttribute under an attribute GUID id, an AttributeDefinition[] under an identity source
 * id, a security domain id, CORE_ATTRIBUTES or a domain id plus INTRINSIC_ATTRIBUTES, and a
 * name-keyed map under "<identitySourceId>.<objectType>". Every flush in the write methods targets
 * one of these key shapes.
 */
public final class AttributeDefinitionAdministrationImpl implements AttributeDefinitionAdministration {

    /**
     * Records both admin events (successes and authorization failures) and system events (failed
     * event broadcasts).
     */
    private AuditLog auditLog = AuditLogFactory.getLog(AttributeDefinitionAdministrationImpl.class);

    /**
     * Performs every read and write against the data store; the cached read paths call it only
     * when the cache reports that an entry needs a refresh.
     */
    private AttributeDefinitionAccess attributeAccessDAO;
    private SecurityDomainAdministration secDomAdmin;
    private IdentitySourceAdministration idsrcAdmin;
    private Authorization authz;

    private IMSCacheManager cache;
    /**
     * This class only flushes this cache and never reads it; it is flushed for each identity
     * source whose mappings change.
     */
    private IMSCacheManager identitySourceCache = null;
    /**
     * Receives a DomainObjectEvent after each add, update and delete; a PublicationException is
     * audited and does not abort the operation.
     */
    private Publisher publisher;


    /**
     * Used to find the caller's security domain in canViewFullAttributeDefinition and to flush
     * principal caches after mapping changes.
     */
    private PrincipalAdministration principalAdministration;
    /**
     * CORE_ATTRIBUTES is a cache key on its own, while INTRINSIC_ATTRIBUTES is appended to a
     * security domain id with no separator, giving keys like "<domainId>INTRINSIC_ATTRIBUTES".
     */
    private static final String CORE_ATTRIBUTES = "CORE_ATTRIBUTES";
    private static final String INTRINSIC_ATTRIBUTES = "INTRINSIC_ATTRIBUTES";

    /**
     * Builds one entry of the fixed system-attribute table with domain object type "PRINCIPAL";
     * the byte and data-type arguments are passed to the constructor unchanged.
     */
    private static AttributeDefinition makePrincipalSystemAttribute(String guid, String name, char dataType) {
        return new AttributeDefinition(
            new IMSGUID(guid),
            name,
            (byte) 1,
            dataType,
            "PRINCIPAL");
    }

    /**
     * trustedLookup scans this table before the cache, so these definitions never come from the
     * data store. trustedGetSystemAttributes returns this same array instance.
     */
    private static final AttributeDefinition SYSTEM_ATTRIBUTES[] = new AttributeDefinition[]{
        makePrincipalSystemAttribute("9f97decd3358670a018dfef84f2c6ef0", "ADMINISTRATOR_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9facbe5c3358670a00c4aad362da5a89", "AUTHENTICATORS", '\u0258'),
        makePrincipalSystemAttribute("9f2584d8197cc1755095e92355e8b537", "CHANGE_PASSWORD_DATE", '\u01f8'),
        makePrincipalSystemAttribute("9f2c7e526c4e4b01a9cf0ff841e0499d", "CHANGE_PASSWORD_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9faeb2183358670a00ce5b1c39134a66", "DESCRIPTION", '\u01f7'),
        makePrincipalSystemAttribute("9faed75c3358670a01bfc93acf701293", "ENABLE_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9faf03733358670a0034196045f012c0", "EXPIRATION_DATE", '\u01f8'),
        makePrincipalSystemAttribute("9faf21f83358670a006e293a5325ddba", "EXPIRE_LOCKOUT_DATE", '\u01f8'),
        makePrincipalSystemAttribute("9f6fee9ae8b444be31395fddf8da5e63", "FAIL_PASSWORD_COUNT", '\u01f5'),
        makePrincipalSystemAttribute("9fb4a8cb532bd72143c6770fc2453adc", "FAIL_PASSWORD_DATE", '\u01f8'),
        makePrincipalSystemAttribute("9faf8fc43358670a01e8a1f69bb68446", "IDENTITY_SOURCE", '\u01f7'),
        makePrincipalSystemAttribute("9fafadc93358670a01e152c50a16b98b", "IMPERSONATABLE_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9fafd29c3358670a0001319cc339d041", "IMPERSONATOR_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9faffbc83358670a006025e76a401704", "LAST_UPDATED_BY", '\u01f7'),
        makePrincipalSystemAttribute("9fb019a93358670a00587c944cab0bef", "LAST_UPDATED_ON", '\u01f8'),
        makePrincipalSystemAttribute("9fb030d03358670a0037fb1e6565d497", "LOCKOUT_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9fb080113358670a01543c8816d80f5c", "LOGINUID", '\u01f7'),
        makePrincipalSystemAttribute("9fb0a4483358670a015212bc65a72f16", "LOGIN_FAILURE_COUNT", '\u01f5'),
        makePrincipalSystemAttribute("9fb0c29a3358670a014c11038a0c1b1d", "REGISTRATION_FLAG", '\u01f4'),
        makePrincipalSystemAttribute("9fb0e4a63358670a00f11404a5483b5c", "SECURITY_DOMAIN", '\u01f7'),
        makePrincipalSystemAttribute("9fb103893358670a00a352a59a4f77a6", "START_DATE", '\u01f8')
    };


    // Nested Types -------------------------------------------------------

    private static class CachedAttribute {
        /**
         * The definition and its mappings are loaded together on a miss. This lets trustedLookup
         * and trustedGetMappings share one entry under the attribute GUID id, and whichever runs
         * first fills both fields.
         */
        private AttributeDefinition definition;
        /**
         * Keys are identity source GUIDs and values are physical attribute names in that source.
         */
        private Map<GUID, String> mappings;

        @Override
        public String toString() {
            return "CachedAttribute{" +
                    "definition=" + definition +
                    ", mappings=" + mappings +
                    '}';
        }
    }

    // Construction/Finalization -------------------------------------------

    public void setAttributeDefinitionAccess(AttributeDefinitionAccess attributeAccessDAO) {
        this.attributeAccessDAO = attributeAccessDAO;
    }

    public void setSecurityDomainAdministration(SecurityDomainAdministration secDomAdmin) {
        this.secDomAdmin = secDomAdmin;
    }

    public void setIdentitySourceAdministration(IdentitySourceAdministration idsrcAdmin) {
        this.idsrcAdmin = idsrcAdmin;
    }

    public void setAuthorization(Authorization authz) {
        this.authz = authz;
    }

    public void setAttributeDefinitionCache(IMSCacheManager cache) {
        this.cache = cache;
    }

    public void setIdentitySourceCache(IMSCacheManager identitySourceCache) {
        this.identitySourceCache = identitySourceCache;
    }


    public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }

    public void setPublisher(Publisher pub) {
        publisher = pub;
    }


    // Instance Methods (Public) ------------------------------------------

    /**
     * Creates a new attribute definition.
     */
    public GUID add(AttributeDefinition attr, Map<GUID,String> mappings)
        throws
            InsufficientPrivilegeException,
            InvalidArgumentException,
            DuplicateDataException,
            SystemException,
            DataNotFoundException {
        
        // Checks CREATE access on the attribute's security domain first; a denial is audited as a
        // failed CREATE_ATTRIBUTE and thrown before any validation or write.
        authzCheck(attr, "CREATE", AdminActionKey.CREATE_ATTRIBUTE);

        // The domain is looked up under the system subject, and a lookup that throws counts as not
        // top-level, so an unknown domain is rejected here too.
        if (!isTopLevelSecurityDomain(attr.getSecurityDomain())) {
            throw new InvalidArgumentException("Attribute definition can only be created in a top-level security domain",
                                               "COREMGT_ATTRIBUTE_TOP_LEVEL_DOMAIN_ONLY",
                                               attr.getName());
        }

        // System and core attributes cannot be created through this method; both cases throw
        // before anything is written.
        if (attr.isSystemAttribute()) {
            throw new InvalidArgumentException("Can't add System Attribute",
                                               "COREMGT_SYSTEM_ATTRIBUTES_IMMUTABLE",
                                               attr.getName());
        }
        if (attr.isCoreAttribute()) {
            throw new InvalidArgumentException("Can't add Core Attribute",
                                               "COREMGT_CORE_ATTRIBUTES_IMMUTABLE",
                                               attr.getName());
        }
        // The test is on null, not on size, so an external attribute passed an empty mapping map
        // is still rejected.
        if (attr.isExternalAttribute() && mappings != null) {
            throw new InvalidArgumentException("External attribute cannot have mappings to identity sources.",
                                               "COREMGT_CANT_MAP_EXTERNAL_ATTRIBUTE",
                                               attr.getName());
        }
        // Mapping validation (duplicates, physical existence, spaces in names) runs only when the
        // attribute reports itself as extended.
        if (attr.isExtendedAttribute() && mappings != null) {
            validateMappings(attr, mappings);
        }

        // The audit fields are stamped with the calling principal's name and the current time just
        // before the row is written.
        attr.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
        attr.setLastUpdatedOn(new Date());
        // The attribute row is written before its mappings, and attr.getGuid() is read only after
        // this call, both for the mapping insert and for the return value.
        attributeAccessDAO.addAttribute(attr);
        // An empty map skips the mapping insert entirely.
        if (mappings != null && mappings.size() > 0)
            attributeAccessDAO.addIdentitySourceMappings(attr.getGuid(), mappings);

        // Type code 10 is used here, while update uses 12 and delete uses 11; the event carries
        // the attribute's GUID id and the current time in milliseconds.
        DomainObjectEvent event = new DomainObjectEvent((byte) 10,
                "AttributeDefinition",
                attr.getGuid().getId(),System.currentTimeMillis());
        // A broadcast failure is only logged as a failed CREATE_ATTRIBUTE system event, and the
        // method goes on to audit and return normally.
        try {
              publisher.broadcast(event);
        } catch (PublicationException e) {
              auditLog.logSystemEvent(SystemActionKey.CREATE_ATTRIBUTE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e,attr.getName());
        }

        // If the audit log refuses the entry, AuditLogFailureException is thrown after the write
        // and the broadcast have already happened.
        auditLog(attr, AdminActionKey.CREATE_ATTRIBUTE);

        // Must flush cache for each identity source involved
        cache.flushEntry(attr.getSecurityDomain().getId());
        // Intrinsic attributes are also listed under the domain-plus-suffix key read by
        // trustedGetIntrinsicAttributes, so that key must go as well.
        if (attr.isIntrinsic()) {
            cache.flushEntry(attr.getSecurityDomain().getId() + INTRINSIC_ATTRIBUTES);
        }
        // Drops the per-source attribute lists and name maps of each newly mapped identity source;
        // a null map is ignored.
        flushCachedMappings(mappings);

        return attr.getGuid();
    }

    /** Checks if all mappings are valid. */
    private void validateMappings(AttributeDefinition attr, Map<GUID,String> mappings)
        throws DuplicateDataException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {

        // Each entry pairs an identity source GUID with the physical attribute name requested for
        // it; the raw entry type makes the casts below necessary.
        for(Map.Entry me : mappings.entrySet()) {
            GUID idsrc = (GUID)me.getKey();
            String targetAttr = (String)me.getValue();
            // Keyed by attribute GUID id string, with core and intrinsic attributes included, so a
            // clash with any of them counts as a duplicate.
            Map existing = trustedGetMappingsForIdentitySource(idsrc, attr.getDomainObjectType());
            // A name already used in the source is a duplicate unless it is this attribute's own
            // current mapping. Example: attribute G already maps source S to "mail", so existing
            // holds {G.id: "mail"} and re-submitting "mail" passes. A new attribute with a null
            // GUID asking for "mail" throws DuplicateDataException.
            if (existing.containsValue(targetAttr) &&
                    !(attr.getGuid() != null &&
                            targetAttr.equals(existing.get(attr.getGuid().getId()))))
                throw new DuplicateDataException(
                        "Mapping for target attribute (" + targetAttr + ") already exists!",
                        "COREMGT_DUPLICATE_ATTRIBUTE_MAPPING",
                        targetAttr);
            // The identity source administration decides whether the physical name exists for this
            // object type and has a supported syntax.
            if (!idsrcAdmin.checkPhysicalAttribute(idsrc, attr.getDomainObjectType(), targetAttr)) {
                throw new InvalidArgumentException(
                        "Physical attribute (" + targetAttr + ") doesn't exist in identity source or the attribute syntax is not supported.",
                        "COREMGT_PHYSICAL_ATTRIBUTE_DOESNT_EXIST",
                        targetAttr);
            }
            // Mapping names of intrinsic attributes may contain spaces
            if (!attr.isIntrinsic() && targetAttr  !=null && targetAttr.contains(" "))
                   throw new InvalidArgumentException("Physical mapping name of the attribute is invalid.",
                                        "INVALID_ATTR_MAPPING_NAME", attr.getName());
        }
    }

    /**
     * Updates an existing attribute definition.
     */
    public void update(AttributeDefinition attr, Map<GUID,String> mappings)
        throws
            InsufficientPrivilegeException,
            DuplicateDataException,
            InvalidArgumentException,
            ConcurrentUpdateException,
            SystemException,
            DataNotFoundException {

        // Access is checked on the security domain of the incoming object, before the stored
        // definition is read.
        authzCheck(attr, "UPDATE", AdminActionKey.UPDATE_ATTRIBUTE);

        // Throws DataNotFoundException for an unknown GUID; a system attribute's GUID resolves to
        // its entry in the fixed table.
        AttributeDefinition oldAttr = trustedLookup(attr.getGuid());

        // Old mappings are captured before the write so their identity sources can still be
        // flushed at the end, even if the new map drops them.
        Map oldMappings = trustedGetMappings(attr.getGuid());

        // The cached entry is dropped before validation, so if a check below throws, the next read
        // reloads from the data store instead of keeping the entry loaded just above.
        cache.flushEntry(attr.getGuid().getId());

        // Rejects any change to the attribute's kind flags, multi-value flag, object type, data
        // type or security domain.
        if (readOnlyFieldsChanged(oldAttr, attr)) {
            throw new InvalidArgumentException(
                    "Cannot change read-only fields in Attribute " + attr.getName(),
                    "COREMGT_READ_ONLY_ATTRIBUTE_DEFINITION_FIELD",
                    attr.getName());
        }

        // The comparison is against the stored name, so a delegable attribute can be updated only
        // under its existing name.
        if (oldAttr.isDelegatable() && !oldAttr.getName().equals(attr.getName())) {
            throw new InvalidArgumentException(
                    "Cannot rename delegable attribute " + oldAttr.getName(),
                    "COREMGR_CANT_RENAME_DELEGABLE_ATTRIBUTE",
                    oldAttr.getName());
        }

        // These flag checks read the incoming object; readOnlyFieldsChanged has already ensured
        // that its external and intrinsic flags match the stored ones.
        if (attr.isSystemAttribute() && mappings != null) {
            throw new InvalidArgumentException("System attribute cannot have mappings to identity sources.",
                                               "COREMGT_CANT_MAP_SYSTEM_ATTRIBUTE",
                                               attr.getName());
        }
        if (attr.isExternalAttribute() && mappings != null) {
            throw new InvalidArgumentException("External attribute cannot have mappings to identity sources.",
                                               "COREMGT_CANT_MAP_EXTERNAL_ATTRIBUTE",
                                               attr.getName());
        }
        // Intrinsic attribute mappings cannot be changed through update; a non-null map, even an
        // empty one, is rejected.
        if (attr.isIntrinsic() && mappings != null) {
             throw new InvalidArgumentException("Cannot update internal extended attribute mapping",
                                               "COREMGT_CANT_UPDATE_INTRINSIC_MAP",
                                               attr.getName());
        }

        // Mappings are validated before the definition row is written.
        if (mappings != null) {
            // Unlike add, validation here runs for any non-null map, whatever kind of attribute it
            // belongs to.
            validateMappings(attr, mappings);
        }

        attr.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
        attr.setLastUpdatedOn(new Date());
        // The definition row is written before the mappings are touched.
        attributeAccessDAO.updateAttribute(attr);
        if (mappings != null) {
            // Mappings are replaced as a whole: the delete call passes null instead of a source
            // array, and then the new map is inserted only if it is non-empty.
            attributeAccessDAO.deleteIdentitySourceMappings(attr.getGuid(), null);
            if (mappings.size() > 0)
                attributeAccessDAO.addIdentitySourceMappings(attr.getGuid(), mappings);
            // Principal caches are flushed only when mappings were supplied.
            principalAdministration.flushCaches();
        }

         // Broadcast failures are audited as failed UPDATE_ATTRIBUTE system events and do not stop
         // the update.
         DomainObjectEvent event = new DomainObjectEvent((byte) 12,
                                                         "AttributeDefinition",
                                                         attr.getGuid().getId(),System.currentTimeMillis());
        try {
              publisher.broadcast(event);
        } catch (PublicationException e) {
              auditLog.logSystemEvent(SystemActionKey.UPDATE_ATTRIBUTE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT ,e,attr.getName());
        }
        auditLog(attr, AdminActionKey.UPDATE_ATTRIBUTE);

        GUID securityDomainID = attr.getSecurityDomain();

        // The entry is flushed again after the write, so an entry reloaded by another read between
        // the first flush and the write does not survive.
        cache.flushEntry(attr.getGuid().getId());
        // Both the old and the new sources are flushed, covering sources that gained, kept or lost
        // a mapping.
        flushCachedMappings(oldMappings);
        flushCachedMappings(mappings);

        if (attr.isIntrinsic()) {
            cache.flushEntry(securityDomainID.getId() + INTRINSIC_ATTRIBUTES);
        }

        // A core attribute invalidates the shared core list; any other attribute invalidates its
        // security domain list, unless its domain is null.
        if (attr.isCoreAttribute())
            cache.flushEntry(CORE_ATTRIBUTES);
        else if (null != securityDomainID) {
            cache.flushEntry(securityDomainID.getId());
        }
    }

    /**
     * Returns true if any field treated as read-only differs between the stored and the incoming
     * definition. The object type is compared through the stored value's equals, so the stored
     * type must be non-null.
     */
    private boolean readOnlyFieldsChanged(AttributeDefinition oldAttr, AttributeDefinition newAttr) {
        if (!(oldAttr.isCoreAttribute() == newAttr.isCoreAttribute() &&
                oldAttr.isExternalAttribute() == newAttr.isExternalAttribute() &&
                oldAttr.isMultiValue() == newAttr.isMultiValue() &&
                oldAttr.isIntrinsic() == newAttr.isIntrinsic() &&
                oldAttr.getDomainObjectType().equals(newAttr.getDomainObjectType()) &&
                oldAttr.getDataType() == newAttr.getDataType()))
            return true;
        // Comparing domain GUIDs; either of them may be null.
        GUID domainGuid1 = oldAttr.getSecurityDomain(), domainGuid2 = newAttr.getSecurityDomain();
        // With both domains present, the result is value inequality.
        if (domainGuid1 != null && domainGuid2 != null)
            return !domainGuid1.equals(domainGuid2);

        // Reached only when at least one domain is null, so reference comparison is true exactly
        // when one side is null. Example: null and null gives false (unchanged), while null and X
        // gives true.
        return domainGuid1 != domainGuid2;
    }

    /**
     * Deletes an existing attribute definition.
     */
    public void delete(GUID guid)
        throws InsufficientPrivilegeException, DataNotFoundException, SystemException, InvalidArgumentException,
            ObjectInUseException {

        // The definition is loaded before the access check because the check needs its security
        // domain, so an unknown GUID raises DataNotFoundException before any permission test.
        AttributeDefinition attrDef = trustedLookup(guid);
        // Mappings are read before the row is deleted so their identity sources can be flushed
        // afterwards.
        Map mappings = trustedGetMappings(guid);

        authzCheck(attrDef, "DELETE", AdminActionKey.DELETE_ATTRIBUTE);

        if (attrDef.isCoreAttribute()) {
            throw new InvalidArgumentException("Cannot delete core attribute.", "COREMGT_CORE_ATTRIBUTES_IMMUTABLE");
        }
        if (attrDef.isSystemAttribute()) {
            throw new InvalidArgumentException("Cannot delete system attribute.", "COREMGT_SYSTEM_ATTRIBUTES_IMMUTABLE");
        }

        attributeAccessDAO.deleteAttribute(guid);
        // Unlike add and update, the audit entry is written before the event is broadcast.
        auditLog(attrDef, AdminActionKey.DELETE_ATTRIBUTE);

        DomainObjectEvent event = new DomainObjectEvent((byte) 11,
                                                        "AttributeDefinition", guid.getId(),
                                                        System.currentTimeMillis());
        try {
              publisher.broadcast(event);
        } catch (PublicationException e) {
              auditLog.logSystemEvent(SystemActionKey.DELETE_ATTRIBUTE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT,e, attrDef.getName());
        }
        // Flushes the attribute entry, its domain list, the domain's intrinsic list when relevant,
        // and each formerly mapped identity source.
        String securityDomainID = attrDef.getSecurityDomain().getId();
        cache.flushEntry(guid.getId());
        cache.flushEntry(securityDomainID);
        if (attrDef.isIntrinsic()) {
            cache.flushEntry(securityDomainID + INTRINSIC_ATTRIBUTES);
        }
        flushCachedMappings(mappings);
    }

    /**
     * Returns a populated AttributeDefinition object.
     */
    public AttributeDefinition lookup(GUID guid)
        throws DataNotFoundException, SystemException, InsufficientPrivilegeException {

        // The load happens first and READ access is checked afterwards, so an unknown GUID raises
        // DataNotFoundException whatever the caller's rights.
        AttributeDefinition obj = trustedLookup(guid);
        authzCheck(obj, "READ", AdminActionKey.READ_ATTRIBUTE);
        return obj;
    }

    /**
     * Returns a list of attributes matching the given filter.
     */
    public AttributeDefinition[] search(GUID securityDomainID, Filter filter, String domainObjType)
        throws InvalidArgumentException, InsufficientPrivilegeException, SystemException {

        // Without full view this overload returns an empty array rather than obscured copies.
        // canViewFullAttributeDefinition may also throw InsufficientPrivilegeException, which
        // propagates.
        if (false == canViewFullAttributeDefinition(securityDomainID)) {
            return new AttributeDefinition[0];
        }

        // The search goes straight to the data store; its results are not cached.
        return attributeAccessDAO.searchAttributes(securityDomainID, filter, domainObjType);
    }

    /**
     * Returns a list of attributes associated with the given identitySource.
     */
    public AttributeDefinition[] search(
        GUID securityDomainID, GUID identitySourceID, Filter filter, String domainObjType)
        throws InvalidArgumentException, InsufficientPrivilegeException {

        // Returns the attributes from the domain search whose GUID also appears in the identity
        // source's non-core list, keeping the search order. Example: search [A,B,C] and source
        // [B,D] gives [B].
        AttributeDefinition[] searchResults = search(securityDomainID, filter, domainObjType);
        // Core attributes are excluded from the source side and intrinsic attributes are not
        // added, so neither can appear in the result.
        AttributeDefinition[] idSrcResults = trustedGetAttributesForIdentitySource(
            identitySourceID, domainObjType, false);

        // Either empty side gives an empty result, returned without building a list.
        if (searchResults.length == 0)
            return searchResults;

        if (idSrcResults.length == 0)
            return idSrcResults;

        ArrayList aList = new ArrayList();
        for (int i = 0; i < searchResults.length; i++) {
            // Each search result scans the source list until its first match, so the cost grows
            // with the product of the two lengths.
            for (int j = 0; j < idSrcResults.length; j++) {
                if (searchResults[i].getGuid().equals(idSrcResults[j].getGuid())) {
                    aList.add(searchResults[i]);
                    break;
                }
            }
        }
        AttributeDefinition[] retVal = new AttributeDefinition[aList.size()];
        aList.toArray(retVal);

        return retVal;
    }

    /**
     * Core services trusted API to lookup attribute.
     */
    public AttributeDefinition trustedLookup(GUID guid) throws DataNotFoundException {

        // Resolves in order: the fixed system table, then the cache, then the data store on a
        // refresh miss.
        CachedAttribute cAttr = null;
        String id = guid.getId();

        for (int i = 0; i < SYSTEM_ATTRIBUTES.length; ++i) {
            if (SYSTEM_ATTRIBUTES[i].getGuid().equals(guid)) {
                return SYSTEM_ATTRIBUTES[i];
            }
        }

        try {
            // A needs-refresh exception from the cache is the miss signal; the catch block below
            // performs the reload.
            cAttr = (CachedAttribute) cache.get(id);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            // If either data-store call throws (for example DataNotFoundException for an unknown
            // GUID), the finally block cancels the pending update for this key and the exception
            // propagates.
            boolean updateFailed = true;
            try {
                cAttr = new CachedAttribute();
                cAttr.definition = attributeAccessDAO.lookupAttribute(guid);
                // Mappings are loaded in the same step so that trustedGetMappings finds them
                // already cached.
                cAttr.mappings = attributeAccessDAO.getIdentitySourceMappings(guid);
                cache.put(id, cAttr);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(id);
                }
            }
        }

        return cAttr.definition;
    }

    /**
     * Core services trusted API to lookup attribute by name.
     */
    public AttributeDefinition trustedLookup(GUID securityDomainID, String domainObjType, String attrName)
        throws SystemException, DataNotFoundException {

        // The given GUID is used as the identity-source key of the name map, with core and
        // intrinsic attributes requested.
        Map attributes = trustedGetAttributesForIdentitySourceAsDict(securityDomainID, domainObjType, true, true);
        if (attributes != null) {
            // A name absent from the map, or a null map, ends in DataNotFoundException with a
            // message such as "Attribute not found: PRINCIPAL.EMAIL".
            AttributeDefinition cAttribute = (AttributeDefinition)attributes.get(attrName);
            if (cAttribute != null) {
                return cAttribute;
            }
        }

        String msg = "Attribute not found: " + domainObjType + "." + attrName;
        throw new DataNotFoundException(msg, "DATA_NOT_FOUND");
    }

    /**
     * Returns a map from attribute name to definition, cached under
     * "<identitySourceId>.<objectType>", for example "abc.PRINCIPAL".
     */
    public Map<String, AttributeDefinition> trustedGetAttributesForIdentitySourceAsDict(GUID identitySourceGuid, String domainObjType, boolean coreAttrs, boolean intrinsicAttrs)
        throws SystemException {

        // cache key identitySourceGuid.domainObjType => (attribute name : AttributeDefinition)

        String dictID = identitySourceGuid.getId() + "." + domainObjType;
        Map retMap = null;

        try {
            // A cached map is returned as is; the coreAttrs and intrinsicAttrs flags only shape
            // the map when it is built on a miss.
            retMap = (Map)cache.get(dictID);
        } catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                // Starts from the unfiltered attribute list for the source, which is itself cached
                // under the bare source id.
                AttributeDefinition[] attrDefArray = trustedGetAttributesForIdentitySource(identitySourceGuid);
                // A TreeMap keeps the names sorted; a later put with the same name replaces the
                // earlier definition.
                retMap = (Map)new TreeMap();
                for (AttributeDefinition attrDef : attrDefArray) {
                    if ((coreAttrs || !attrDef.isCoreAttribute()) &&
                        (domainObjType == null || domainObjType.equals(attrDef.getDomainObjectType()))) {
                        retMap.put(attrDef.getName(), attrDef);
                    }
                }

                // Intrinsic attributes are added only for PRINCIPAL, taken from the internal
                // identity source's security domain. Because they are put last, an intrinsic
                // attribute replaces a same-named attribute from the source list.
                if (intrinsicAttrs && "PRINCIPAL".equals(domainObjType)) {
                    AttributeDefinition[] intrinsicAttrDefArray = this.trustedGetIntrinsicAttributes(
                            idsrcAdmin.trustedGetInternalIdentitySource().getSecurityDomainGuid());
                    for (AttributeDefinition intrinsicAttrDef : intrinsicAttrDefArray) {
                        retMap.put(intrinsicAttrDef.getName(), intrinsicAttrDef);
                    }
                }

                cache.put(dictID, retMap);

                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(dictID);
                }
            }
        }

        // May return null only if the cache held a null value under this key.
        return retMap;
    }

    /**
     * Returns a List of AttributeDefinition objects associated with the given identity source.
     */
    public AttributeDefinition[] getAttributesForIdentitySource(GUID idSrcID, String domainObjType, boolean coreAttrs, boolean intrinsicAttrs)
        throws SystemException, DataNotFoundException {
        // The identity source must exist; otherwise DataNotFoundException is thrown before any
        // attributes are read.
        AttributeDefinition[] retVal = null;
        IdentitySource idSrc = lookupIdentitySource(idSrcID);
        if (idSrc == null) {
            throw new DataNotFoundException("Identity source not found.", "DATA_NOT_FOUND_1", idSrcID);
        }

        retVal = trustedGetAttributesForIdentitySource(idSrcID, domainObjType, coreAttrs, intrinsicAttrs);
        try {
            // Callers without READ access get obscured copies (see createObscuredClone); callers
            // denied outright get an empty array instead of an exception.
            if (false == canViewFullAttributeDefinition(idSrc.getSecurityDomainGuid())) {
                retVal = createObscuredClone(retVal);
            }
        } catch (InsufficientPrivilegeException e) {
            retVal = new AttributeDefinition[0];
        }
        return retVal;
    }

    /**
     * Convenience overload that never adds intrinsic attributes.
     */
    public AttributeDefinition[] trustedGetAttributesForIdentitySource(GUID idSrcID, String domainObjType, boolean coreAttrs)
        throws SystemException {
        return trustedGetAttributesForIdentitySource(idSrcID, domainObjType, coreAttrs, false);
    }


    /**
     * Concatenates two arrays with arr1's elements first, treating null as empty. Example: lengths
     * 3 and 2 give a new array of 5.
     */
    private AttributeDefinition[] combineAttributeDefArrays(AttributeDefinition[] arr1, AttributeDefinition[] arr2) {
        if (arr1 == null && arr2 == null) {
            return new AttributeDefinition[0];
        }

        if ((arr1 == null && arr2 != null) ||
            (arr1 != null && arr2 == null)) {

            // When exactly one input is null, the other array itself is returned rather than a
            // copy.
            return arr1 == null ? arr2 : arr1;
        }

        AttributeDefinition[] result = new AttributeDefinition[arr1.length + arr2.length];

        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);

        return result;
    }

    /**
     * Starts from the cached source list, appends the intrinsic attributes of the source's own
     * security domain for PRINCIPAL, and then filters by core flag and object type.
     */
    public AttributeDefinition[] trustedGetAttributesForIdentitySource(
        GUID idSrcID, String domainObjType, boolean coreAttrs, boolean intrinsicAttrs)
        throws SystemException {

        AttributeDefinition[] retVal = trustedGetAttributesForIdentitySource(idSrcID);

        if (intrinsicAttrs && "PRINCIPAL".equals(domainObjType)) {
            GUID idSrcSecurityDomainGuid = null;

            // If the source cannot be found, intrinsic attributes are skipped without error and
            // only the cached list is used.
            try {
                IdentitySource idSrc = idsrcAdmin.trustedLookup(idSrcID);
                idSrcSecurityDomainGuid = idSrc.getSecurityDomainGuid();
            } catch (DataNotFoundException e) {
                // do nothing
            }

            if (idSrcSecurityDomainGuid != null) {
                AttributeDefinition[] intrinsicAttrs2 = trustedGetIntrinsicAttributes(idSrcSecurityDomainGuid);
                retVal = combineAttributeDefArrays(retVal, intrinsicAttrs2);
            }
        }
        // Filtering runs only when core attributes must be removed or an object type is given.
        // With coreAttrs true, a null type and no intrinsic merge, the cached array itself is
        // returned.
        if (!coreAttrs || domainObjType != null) {
            // Remove core attr or requested domain
            LinkedList tmpList = new LinkedList();
            for (int i = 0; i < retVal.length; i++) {
                // Example: with coreAttrs false and type "GROUP", only non-core attributes whose
                // object type is GROUP are kept.
                if ((coreAttrs || !retVal[i].isCoreAttribute()) &&
                    (domainObjType == null || domainObjType.equals(retVal[i].getDomainObjectType()))) {
                    tmpList.add(retVal[i]);
                }
            }
            retVal = new AttributeDefinition[tmpList.size()];
            tmpList.toArray(retVal);
        }

        return retVal;

    }

    /**
     * Returns every attribute defined for the source, without any filtering, cached under the
     * source's bare id.
     */
    public AttributeDefinition[] trustedGetAttributesForIdentitySource(GUID idSrcID)
        throws SystemException {

        AttributeDefinition attrDefArray[] = null;
        String ID = idSrcID.getId();

        try {
            attrDefArray = (AttributeDefinition[])cache.get(ID);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                // The same finally-cancel pattern as trustedLookup: a throwing load cancels the
                // pending update for this key.
                attrDefArray = attributeAccessDAO.getAttributesForIdentitySource(idSrcID);
                cache.put(ID, attrDefArray);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(ID);
                }
            }
        }

        return attrDefArray;
    }

    /**
     * Returns a list of intrinsic attributes applicable for the given security domain.
     */
    public AttributeDefinition[] trustedGetIntrinsicAttributes(GUID securityDomainID) {
        // Cached under the domain id plus INTRINSIC_ATTRIBUTES, which is the key that add, update,
        // delete and addMapping flush for intrinsic attributes.
        AttributeDefinition[] intrinsicAttrs = null;

        String guid = securityDomainID.getId();


        try {
            intrinsicAttrs = (AttributeDefinition[])cache.get(guid + INTRINSIC_ATTRIBUTES);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                intrinsicAttrs = attributeAccessDAO.getIntrinsicAttributes(securityDomainID);
                cache.put(guid + INTRINSIC_ATTRIBUTES, intrinsicAttrs);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(guid + INTRINSIC_ATTRIBUTES);
                }
            }
        }
        return intrinsicAttrs;
    }

    /**
     * Full view returns the cached array, a restricted admin gets obscured copies, and any other
     * caller gets an empty array.
     */
    public AttributeDefinition[] getIntrinsicAttributes(GUID securityDomainID) {
        AttributeDefinition retVal[] = trustedGetIntrinsicAttributes(securityDomainID);
        try {
            if (false == canViewFullAttributeDefinition(securityDomainID)) {
                retVal = createObscuredClone(retVal);
            }
        } catch (InsufficientPrivilegeException e) {
            retVal = new AttributeDefinition[0];
        }
        return retVal;
    }

    /**
     * Returns a list of attributes that can be delegated to the given security domain.
     * If delegatableOnly is 'false', all attributes are returned.
     */
    public AttributeDefinition[] getAttributesForSecurityDomain(GUID securityDomainID, boolean delegatableOnly) {
        // Applies the same three-way visibility rule as getIntrinsicAttributes to the domain's
        // list.
        AttributeDefinition retVal[] = trustedGetAttributesForSecurityDomain(securityDomainID, delegatableOnly);
        try {
            if (false == canViewFullAttributeDefinition(securityDomainID)) {
                retVal = createObscuredClone(retVal);
            }
        } catch (InsufficientPrivilegeException e) {
            retVal = new AttributeDefinition[0];
        }
        return retVal;
    }

    /**
     * Returns a list of attributes that can be delegated to the given security domain.
     * If delegatableOnly is 'false', all attributes are returned.
     */
    public AttributeDefinition[] trustedGetAttributesForSecurityDomain(GUID securityDomainID, boolean delegatableOnly) {
        // The domain-specific list is cached under the bare domain id. The core list is appended
        // on every call, and the delegatableOnly filter applies to both, with domain attributes
        // first.
        AttributeDefinition attrDefArray[] = null;

        String ID = securityDomainID.getId();

        try {
            attrDefArray = (AttributeDefinition[])cache.get(ID);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                attrDefArray = attributeAccessDAO.getAttributesForSecurityDomain(securityDomainID);
                cache.put(ID, attrDefArray);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(ID);
                }
            }
        }

        // include core attributes
        AttributeDefinition coreAttrDefArray[] = trustedGetCoreAttributes();
        // Always builds a new array, so the cached domain and core arrays are never returned
        // directly from here.
        LinkedList tmpList = new LinkedList();

        for (int i = 0; i < attrDefArray.length; i++)
            if (!delegatableOnly || attrDefArray[i].isDelegatable()) {
                tmpList.add(attrDefArray[i]);
            }

        for (int i = 0; i < coreAttrDefArray.length; i++)
            if (!delegatableOnly || coreAttrDefArray[i].isDelegatable()) {
                tmpList.add(coreAttrDefArray[i]);
            }

        AttributeDefinition retVal[] = new AttributeDefinition[tmpList.size()];

        tmpList.toArray(retVal);

        return retVal;
    }

    /**
     * Returns a list of core attributes for IMS.
     */
    public AttributeDefinition[] trustedGetCoreAttributes() {
        // The single core list shared by all domains, cached under the CORE_ATTRIBUTES key, which
        // update flushes whenever a core attribute changes.
        AttributeDefinition attrDefArray[] = null;

        try {
            attrDefArray = (AttributeDefinition[])cache.get(CORE_ATTRIBUTES);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                attrDefArray = attributeAccessDAO.getCoreAttributes();
                cache.put(CORE_ATTRIBUTES, attrDefArray);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(CORE_ATTRIBUTES);
                }
            }
        }

        return attrDefArray;
    }

    /**
     * Returns the static array itself, not a copy.
     */
    public AttributeDefinition[] trustedGetSystemAttributes() {
        return SYSTEM_ATTRIBUTES;
    }

    /**
     * Maps an attribute definition to a logical attribute of an identity source.
     */
    public void addMapping(GUID attrID, GUID idSrcID, String physAttrName)
        throws
            InsufficientPrivilegeException,
            DataNotFoundException,
            SystemException,
            InvalidArgumentException {

        // Steps run in this order: load, access check, kind checks, physical-name checks, source
        // existence, domain match, duplicate check, LOGINUID rule, upsert, audit and flush. Any
        // failure before the upsert leaves the data store unchanged.
        AttributeDefinition attrDef = trustedLookup(attrID);

        // This overload of authzCheck always tests UPDATE access on the attribute's domain.
        authzCheck(attrDef, idSrcID, AdminActionKey.CREATE_ATTRIBUTE_MAPPING);

        if (attrDef.isSystemAttribute()) {
            throw new InvalidArgumentException("System attribute cannot have mappings to identity sources.",
                                               "COREMGT_CANT_MAP_SYSTEM_ATTRIBUTE",
                                               attrDef.getName());
        }

        if (attrDef.isExternalAttribute()) {
            throw new InvalidArgumentException("External attribute cannot have mappings to identity sources.",
                                               "COREMGT_CANT_MAP_EXTERNAL_ATTRIBUTE",
                                               attrDef.getName());
        }

        // The identity source administration decides whether the physical name exists for the
        // attribute's object type in this source.
        if (!idsrcAdmin.checkPhysicalAttribute(idSrcID, attrDef.getDomainObjectType(), physAttrName)) {
            throw new InvalidArgumentException(
                    "Physical attribute " + physAttrName + " doesn't exist in identity source or the attribute syntax is not supported.",
                    "COREMGT_PHYSICAL_ATTRIBUTE_DOESNT_EXIST",
                    physAttrName);
        }
        // Mapping names of intrinsic attributes may contain spaces
        if (!attrDef.isIntrinsic() && physAttrName != null && physAttrName.trim().contains(" ")) {
            // Surrounding spaces are trimmed before the test, so " uid " passes but "given name"
            // throws for a non-intrinsic attribute.
            throw new InvalidArgumentException("Physical mapping name of the attribute is invalid.",
                                               "INVALID_ATTR_MAPPING_NAME", attrDef.getName());
        }

        // check that the idSrcID actually exists.
        IdentitySource idSrc = lookupIdentitySource(idSrcID);
        // A missing source is reported only here, after the physical-name check has already
        // queried it.
        if (idSrc == null) {
            throw new DataNotFoundException("Identity Source not found: " + idSrcID, "DATA_NOT_FOUND_1", idSrcID);
        }

        // An attribute with no security domain skips the check; otherwise its domain must equal
        // the source's domain.
        if (attrDef.getSecurityDomain() != null &&
                !attrDef.getSecurityDomain().equals(idSrc.getSecurityDomainGuid())) {
            throw new InvalidArgumentException(
                    "Attribute and Identity source belong to different security domains.",
                    "COREMGT_DISPARATE_ATTRIBUTE_MAPPING");
        }

        // Keyed by attribute name, with core attributes included and intrinsic ones not. If this
        // attribute already maps to the same physical name, the next statement returns without
        // writing, auditing or flushing.
        Map existingMappings = trustedGetMappingsForIdentitySourceByName(idSrcID, attrDef.getDomainObjectType());

        //check if the existing mapping has the same physical Attribute Name.
        if(physAttrName.equals(existingMappings.get(attrDef.getName()))) return;

        // Check if attribute mapping failure is acceptable
        if (existingMappings.containsValue(physAttrName)) {
            // Example: on a read-only source where EMAIL already maps to "mail", mapping LOGINUID
            // to "mail" passes this check, while the same request on a writable source throws.
            String attrDefName = attrDef.getName();
            // On a read-only source, 'Login UID' and 'Email' may share
            // the same physical attribute; anything else is a duplicate.
            if(!idSrc.isReadOnly() ||
                    (!attrDefName.equals("LOGINUID") && !attrDefName.equals("EMAIL")) ||
                    (attrDefName.equals("LOGINUID") && !physAttrName.equals(existingMappings.get("EMAIL"))) ||
                    (attrDefName.equals("EMAIL") && !physAttrName.equals(existingMappings.get("LOGINUID")))) {

                // A clash found here raises InvalidArgumentException, whereas validateMappings
                // raises DuplicateDataException for the same condition.
                throw new InvalidArgumentException("Mapping for target attribute (" + physAttrName + ") already exists!",
                                                   "COREMGT_DUPLICATE_ATTRIBUTE_MAPPING",
                                                   physAttrName);
            }
        }

        // Runs after the duplicate check and blocks any LOGINUID mapping when the source has a
        // security domain, whatever the duplicate check decided.
        if(idSrc.getSecurityDomainGuid()!= null && attrDef.getName().equals("LOGINUID"))
              throw new InvalidArgumentException(
                    "User ID mapping cannot be modified while the identity source is linked to a realm",
                    "USERID_CANNOT_BE_MODIFIED");

        // Tries to update an existing row first and returns whether one existed; false means a new
        // mapping must be inserted.
        boolean mappingExistsAlready = attributeAccessDAO.updateIdentitySourceMapping(attrID, idSrcID, physAttrName);
        if (!mappingExistsAlready) {
            // No mapping existed to update, so add a new one.
            Map m = new HashMap(1);
            m.put(idSrcID, physAttrName);

            try {
                attributeAccessDAO.addIdentitySourceMappings(attrID, m);
            } catch (DuplicateDataException e) {
                // The insert only runs after the update reported no row, so a duplicate here is
                // reported as an unexpected data-store state.
                throw new UnexpectedDataStoreException(e);
            }
        }
        else {
            // Principal caches are flushed only when an existing mapping was changed.
            principalAdministration.flushCaches();
        }

        auditLog(attrDef, idSrcID, AdminActionKey.CREATE_ATTRIBUTE_MAPPING);
        // A new mapping changes which attributes the source has, so its attribute list and name
        // map are flushed as well. An updated mapping only needs the attribute entry and the
        // identity source cache flushed.
        if (!mappingExistsAlready) {
            cache.flushEntry(idSrcID.getId());
            cache.flushEntry(idSrcID.getId() + "." + attrDef.getDomainObjectType());
        }
        cache.flushEntry(attrID.getId());
        identitySourceCache.flushEntry(idSrcID.getId());

        // intrinsic attributes are cached per security domain
        if (attrDef.isIntrinsic()) {
            // Intrinsic lists are cached per security domain, so the domain is resolved from the
            // identity source.
            String securityDomainID = idsrcAdmin.trustedGetSecurityDomain(idSrcID).getId();
            cache.flushEntry(securityDomainID + INTRINSIC_ATTRIBUTES);
        }
    }

    /**
     * Returns name of physical attribute mapped to given logical (from identity source)
     * attribute.
     */
    public String lookupMapping(GUID attrID, GUID idSrcID)
        throws InsufficientPrivilegeException, DataNotFoundException, SystemException {
        // Because the identity-source overload of authzCheck tests UPDATE, reading a mapping needs
        // update rights on the attribute's domain; a denial is audited as READ_ATTRIBUTE_MAPPING.
        AttributeDefinition attrDef = trustedLookup(attrID);
        authzCheck(attrDef, idSrcID, AdminActionKey.READ_ATTRIBUTE_MAPPING);
        return trustedLookupMapping(attrID, idSrcID);
    }

    public String trustedLookupMapping(GUID attrID, GUID idSrcID)
        throws SystemException, DataNotFoundException {

        // Served from the CachedAttribute entry, so no extra data-store call is made when the
        // attribute is already cached.
        Map mappings = trustedGetMappings(attrID);
        String mapping = (String)mappings.get(idSrcID);
        // A source with no mapping for this attribute raises DataNotFoundException;
        // trustedGetMappingsForIdentitySource relies on that to skip unmapped attributes.
        if (mapping == null) {
            throw new DataNotFoundException("Mapping not found for attribute " + attrID +
                    " idsource " + idSrcID,
                                            "DATA_NOT_FOUND");
        }
        return mapping;
    }

    /**
     * Returns all identity source mappings for a particular attribute.
     * Keys = identity source IDs (GUIDs), values = attribute names from the
     * corresponding identity source.
     */
    public Map<GUID,String> getMappings(GUID attrID)
        throws InsufficientPrivilegeException, SystemException, DataNotFoundException {
        // Unlike lookupMapping, this method checks READ access.
        AttributeDefinition attrDef = trustedLookup(attrID);
        authzCheck(attrDef, "READ", AdminActionKey.READ_ATTRIBUTE_MAPPING);
        return trustedGetMappings(attrID);
    }

    /**
     * Returns all identity source mappings for a particular attribute
     * Keys = identity source IDs (GUIDs), values = attribute names from the
     * corresponding identity source.
     */
    public Map<GUID,String> trustedGetMappings(GUID attrID)
        throws SystemException, DataNotFoundException {

        // Shares the cache entry and the reload step with trustedLookup(GUID). It does not consult
        // the system table, so a system attribute GUID goes to the data store on a miss.
        CachedAttribute cAttr = null;
        String id = attrID.getId();
        try {
            cAttr = (CachedAttribute) cache.get(id);
        }
        catch (IMSCacheEntryNeedsRefreshException e) {
            boolean updateFailed = true;
            try {
                cAttr = new CachedAttribute();
                cAttr.definition = attributeAccessDAO.lookupAttribute(attrID);
                cAttr.mappings = attributeAccessDAO.getIdentitySourceMappings(attrID);
                cache.put(id, cAttr);
                updateFailed = false;
            } finally {
                if (updateFailed) {
                    cache.cancelUpdate(id);
                }
            }
        }

        // Returns the cached map itself.
        return cAttr.mappings;
    }

    /**
     * Returns all mapped attributes for a real identity source.
     * Keys = attribute GUID ids in IMS.
     * values = mapped attribute names in that identity source.
     */
    public Map<String,String> trustedGetMappingsForIdentitySource(GUID idSrcID, String domainObjType)
        throws SystemException {

        // Keys the result by attribute GUID id string. There is one mapping lookup per attribute,
        // and each goes through the attribute cache; attributes without a mapping in this source
        // are left out.
        AttributeDefinition attrDefArray[] = trustedGetAttributesForIdentitySource(idSrcID, domainObjType, true, true);
        Map retVal = new HashMap(attrDefArray.length);
        for (int i = 0; i < attrDefArray.length; i++) {
            try {
                String mapAttr = trustedLookupMapping(attrDefArray[i].getGuid(), idSrcID);
                retVal.put(attrDefArray[i].getGuid().getId(), mapAttr);
            }
            catch (DataNotFoundException e) {
                // do nothing if we didn't find a mapping
            }
        }
        return retVal;
    }

    /**
     * Unmaps the physical attribute corresponding to the given logical (IMS)
     * attribute and identity source.
     */
    public void deleteMapping(GUID attrID, GUID idSrcID)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {

        // The access check runs before the source-existence and required checks, so a denied
        // caller gets no information about the source.
        AttributeDefinition attrDef = trustedLookup(attrID);
        authzCheck(attrDef, idSrcID, AdminActionKey.DELETE_ATTRIBUTE_MAPPING);

        IdentitySource idSrc = lookupIdentitySource(idSrcID);
        if (idSrc == null) {
            throw new DataNotFoundException("Identity Source not found: " + idSrcID, "DATA_NOT_FOUND_1", idSrcID);
        }
        // A required attribute must stay mapped, so removing its mapping is refused.
        if (attrDef.isRequired()) {
            throw new InvalidArgumentException(attrDef.getName() + " is a required attribute", "ATTR_MAPPING_REQUIRED_ATTRIBUTE", new Object[]{attrDef.getName()});
        }

        GUID[] idSrcIDArray = new GUID[]{idSrcID};
        // Only this one source's mapping is removed, passed as a single-element array.
        attributeAccessDAO.deleteIdentitySourceMappings(attrID, idSrcIDArray);
        auditLog(attrDef, idSrcID, AdminActionKey.DELETE_ATTRIBUTE_MAPPING);

        // Flushes principal caches, the attribute entry, the source's attribute list and name map,
        // and the identity source cache entry.
        principalAdministration.flushCaches();
        cache.flushEntry(attrID.getId());
        cache.flushEntry(idSrcID.getId());
        cache.flushEntry(idSrcID.getId() + "." + attrDef.getDomainObjectType());
        identitySourceCache.flushEntry(idSrcID.getId());
    }

    /**
     * Clears both caches entirely, including the core, intrinsic and per-domain lists.
     */
    public void flushCaches() {
        cache.flushAll();
        identitySourceCache.flushAll();
    }

    // Instance Methods (Local) -------------------------------------------

    private void auditLog(AttributeDefinition attrDef, AdminActionKey key)
        throws AuditLogFailureException {

        // logAdminEvent returning false is turned into an exception, so callers fail after their
        // write has already been made.
        if (!auditLog.logAdminEvent(key, attrDef.getDomainObjectDetails()))
            throw new AuditLogFailureException();
    }

    private void auditLog(AttributeDefinition attrDef, GUID idSrcID, AdminActionKey key)
        throws AuditLogFailureException, DataNotFoundException, InsufficientPrivilegeException {

        // Uses the non-trusted lookup, so the audit step itself can raise DataNotFoundException or
        // InsufficientPrivilegeException.
        IdentitySource idSrc = idsrcAdmin.lookup(idSrcID);
        if (!auditLog.logAdminEvent(
            key, attrDef.getDomainObjectDetails(), idSrc.getDomainObjectDetails()))
            throw new AuditLogFailureException();
    }

    /**
     * Returns true when the caller has READ access, and false only for an admin whose own realm
     * root is the requested domain. Every other caller gets InsufficientPrivilegeException, which
     * the public readers turn into an empty array.
     */
    private boolean canViewFullAttributeDefinition(GUID securityDomainId) throws InsufficientPrivilegeException {
        // Full view needs READ access to attributes of the domain. Without it, only an admin
        // looking at his own realm root gets through (with an obscured view); others are denied.
        ResourceData rd = new ResourceData();
        rd.setAdminResource("ATTRIBUTE");
        rd.setSecurityDomain(securityDomainId);
        boolean hasAccess = authz.checkAccess("READ", rd);
        if (false == hasAccess) {
            RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
            try {
                // The caller's security domain comes from a principal lookup; if the principal
                // cannot be found, the caller is denied.
                GUID callerSecurityDomainId = principalAdministration.trustedLookup(principal.getGuid())
                        .getSecurityDomain();
                // Example: an admin in a sub-domain of realm R asking about R itself gets false
                // (obscured view), while asking about another realm throws.
                if (false == authz.isAdmin() ||
                    false == securityDomainId.equals(secDomAdmin.getSecurityDomainRootId(callerSecurityDomainId))) {
                    String msg = principal.getName() + " shouldn't look outside of his Realm.";
                    throw new InsufficientPrivilegeException(msg);
                }
            } catch (DataNotFoundException e) {
                String msg = "Caller " + principal.getName() + " have no Security Domain." + "Access denied.";
                throw new InsufficientPrivilegeException(msg);
            }
        }
        return hasAccess;
    }

    /**
     * Each definition is copied into a new object by bean-property copying, and then the listed
     * fields are cleared, so the cached originals are left unchanged. Any reflection failure is
     * wrapped in SystemException.
     */
    private AttributeDefinition[] createObscuredClone(AttributeDefinition[] attrDefArray) {
        AttributeDefinition[] clones = new AttributeDefinition[attrDefArray.length];
        for (int i = 0; i < attrDefArray.length; i++) {
            clones[i] = new AttributeDefinition();
            try {
                PropertyUtils.copyProperties(clones[i], attrDefArray[i]);
            } catch (InvocationTargetException e) {
                throw new SystemException(e);
            } catch (IllegalAccessException e) {
                throw new SystemException(e);
            } catch (NoSuchMethodException e) {
                throw new SystemException(e);
            }
            // Zero-out attribute definition fields
            clones[i].setDelegatable(false);
            clones[i].setExportable(false);
            clones[i].setLogicalType((byte) 0);
            clones[i].setExternalAttributeProvider(null);
            clones[i].setLastUpdatedBy(null);
            clones[i].setLastUpdatedOn(null);
            clones[i].setRowVersion(0);
        }
        return clones;
    }

    private void authzCheck(AttributeDefinition attrDef, String action, AdminActionKey adminActionOnFailure)
            throws InsufficientPrivilegeException {
        // Access is evaluated on the ATTRIBUTE resource within the attribute's security domain.
        ResourceData rd = new ResourceData("ATTRIBUTE", attrDef.getSecurityDomain());

        if (!authz.checkAccess(action, rd)) {
            // The failure is audited with no second object, and then the exception is thrown.
            auditLog.logAdminEvent(adminActionOnFailure, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    attrDef.getDomainObjectDetails(), null);
            throw new InsufficientPrivilegeException(
                    "Administrator unauthorized for requested attribute action.");
        }
    }

    /**
     * Passes straight through to the data store without caching or an access check.
     */
    public NameValuePair[] getCategories() throws UnexpectedDataStoreException {
        return attributeAccessDAO.getCategories();
    }

    private void authzCheck(AttributeDefinition attrDef, GUID idSrcID, AdminActionKey adminActionOnFailure)
        throws InsufficientPrivilegeException, DataNotFoundException {
        ResourceData rd = new ResourceData(
            "ATTRIBUTE", attrDef.getSecurityDomain());

        // The action is fixed to UPDATE, whatever admin action is being audited.
        if (!authz.checkAccess("UPDATE", rd)) {
            // The source is looked up only on denial; if it is missing, DataNotFoundException
            // replaces the privilege error.
            IdentitySource idSrc = idsrcAdmin.lookup(idSrcID);
            auditLog.logAdminEvent(adminActionOnFailure, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    attrDef.getDomainObjectDetails(), idSrc.getDomainObjectDetails());
            throw new InsufficientPrivilegeException(
                "Administrator unauthorized for requested attribute action.");
        }
    }

    private boolean isTopLevelSecurityDomain(final GUID secDomID) throws SystemException {
        // Runs the lookup as the system subject, so the caller's own rights do not affect it; any
        // lookup exception is swallowed and yields false.
        return SecurityContext.doAs(SecurityContext.getSystemSubject(),
                                    new PrivilegedAction<Boolean>() {
                                        public Boolean run() {
                                            SecurityDomain sd = null;
                                            try {
                                                sd = secDomAdmin.lookup(secDomID);
                                            } catch (LocalizableException e) {
                                                // Do nothing.
                                            } catch (SystemException e) {
                                                // Do nothing.
                                            }
                                            return (sd != null) ? sd.isTopLevel() : false;
                                        }
                                    }
                ).booleanValue();
    }

    /**
     * Returns null instead of throwing when the source does not exist; each caller checks for null
     * and raises its own DataNotFoundException.
     */
    private IdentitySource lookupIdentitySource(GUID idSrcID) {
        IdentitySource source = null;
        try {
            source = idsrcAdmin.trustedLookup(idSrcID);
        } catch (DataNotFoundException e) {
            // do nothing
        }
        return source;
    }

    // Flushes each identity source from cache that has mappings.
    private void flushCachedMappings(Map<GUID, String> mappings) {
        // A null map means no sources to flush; update calls this with null when no new mappings
        // were given.
        if (mappings == null) {
            return;
        }
        // For each source, flushes the attribute list, both object-type name maps (PRINCIPAL and
        // GROUP) and the identity source cache entry.
        for (GUID gid : mappings.keySet()) {
            cache.flushEntry(gid.getId());
            cache.flushEntry(gid.getId() + "." + "PRINCIPAL");
            cache.flushEntry(gid.getId() + "." + "GROUP");
            identitySourceCache.flushEntry(gid.getId());
        }
    }

    private Map<String, String> trustedGetMappingsForIdentitySourceByName(GUID idSrcID, String domainObjType)
        throws SystemException {
        // Includes core attributes but no intrinsic ones, and is keyed by attribute name;
        // addMapping uses this map for its duplicate and LOGINUID/EMAIL checks.
        AttributeDefinition attrDefArray[] = trustedGetAttributesForIdentitySource(idSrcID, domainObjType, true);
        Map retVal = new HashMap(attrDefArray.length);
        for (int i = 0; i < attrDefArray.length; i++) {
            try {
                String mapAttr = trustedLookupMapping(attrDefArray[i].getGuid(), idSrcID);
                // An attribute with no mapping in this source is skipped through the empty catch
                // below.
                retVal.put(attrDefArray[i].getName(), mapAttr);
            }
            catch (DataNotFoundException e) {
            }
        }
        return retVal;
    }

}
