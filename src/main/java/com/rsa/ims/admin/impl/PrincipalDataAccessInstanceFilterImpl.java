/*
 * Resolves principals from an LDAP or NIS identity source to their stored extra data rows, and
 * checks single data rows back against the identity source. The list form of matches builds one
 * lookup key per principal (a normalized DN for LDAP, the raw ID for NIS), fetches all rows in one
 * DAO call, then pairs rows with principals by array position. It keeps only rows whose owner is
 * in domainSet and stops at limit. The two-argument matches goes the other way: it searches
 * principals by the row's key combined with the configured filter, then copies the hit into the
 * caller's DTO through deepCopyPrincipalAccess. All settings come from the constructor and no
 * method reassigns them.
 */
package com.rsa.ims.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Filter for matching a user and the extra data, given a
 * list of all matches and a selected list of user IDs.
 */
public class PrincipalDataAccessInstanceFilterImpl implements SystemISPrincipalAccess.PrincipalFilter {
    
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(PrincipalDataAccessInstanceFilterImpl.class);
    private SystemISPrincipalAccess principalDataAccessDAO;
    private PrincipalAccess principalAccessDAO;
    /**
     * Maximum number of entries the list form of matches returns; with 0 or less the pairing loop
     * never runs and the result is empty.
     */
    private int limit;
    private PrincipalAccessAttributeMask mask;
    private Filter filter;
    private IdentitySource identitySource;
    /**
     * Security domain IDs that a data row's owner ID must be in for the row to be returned.
     */
    private Set<String> domainSet;
    
    public PrincipalDataAccessInstanceFilterImpl(SystemISPrincipalAccess principalDataAccessDAO,
            PrincipalAccess principalAccessDAO,
            int limit, 
            PrincipalAccessAttributeMask mask, 
            Filter filter,
            IdentitySource is,
            Set<String> domainSet) {
        this.principalDataAccessDAO = principalDataAccessDAO;
        this.principalAccessDAO = principalAccessDAO;
        this.limit = limit;
        this.mask = mask;
        this.identitySource = is;
        this.domainSet = domainSet;
        this.filter = filter;
    }
    
    public boolean isaMatch(PrincipalAccessDTO principal,
            PrincipalDataAccessDTO principalData) {
        return false;
    }
    
    public boolean matches(Object object) throws InvalidArgumentException {
        return false;
    }
    
    /**
     * Returns principal GUID to data row pairs; principals without a row, or whose row has an
     * owner outside domainSet, are left out rather than mapped to null.
     */
    public Map<GUID, PrincipalDataAccessDTO> matches(List<PrincipalAccessDTO> objects) 
    throws InvalidArgumentException, DataNotFoundException {
        Map<String, PrincipalDataAccessDTO> principalDataAccessDTOs = new HashMap<String, PrincipalDataAccessDTO>();
        HashMap<GUID, PrincipalDataAccessDTO> principalMap = new HashMap<GUID, PrincipalDataAccessDTO>();
        
        // Only LDAP and NIS sources are handled; for any other source the empty principalMap is
        // returned without a DAO call.
        if (identitySource.isLDAP() || identitySource.isNIS() ) {
            domainSet.contains(identitySource.getSecurityDomainGuid().getId());
            
            // An empty input list returns a fresh empty map before any key building or lookup.
            if (objects.size()==0) {
                return new HashMap<GUID, PrincipalDataAccessDTO>();
            }
            // create a key list: normalized DN's for LDAP, plain IDs otherwise
            String identitySourceKeys[] = new String[objects.size()];
            // The key at index i belongs to objects.get(i), and the pairing loop below relies on
            // that same index to find each principal's row.
            if (identitySource.isLDAP()) {
                for (int i=0; i<objects.size(); i++) {
                    identitySourceKeys[i] = DNGUID.normalize(objects.get(i).getGuid().getId());
                }
            } else {
                for (int i=0; i<objects.size(); i++) {
                     identitySourceKeys[i] = objects.get(i).getGuid().getId();
                }
            }
            
            principalDataAccessDTOs = principalDataAccessDAO.lookupPrincipalData(identitySource, filter,
                    identitySourceKeys,
                    domainSet, mask);
            // No rows found for any key gives an empty result.
            if (principalDataAccessDTOs.size() == 0) {
                return new HashMap<GUID, PrincipalDataAccessDTO>();
            }
            // too many entries for this filter.
            if  (principalDataAccessDTOs.size() > objects.size()) {
                throw new UnexpectedDataStoreException("Multiple principals in identity source:" +
                        identitySource.getGuid());
            }
            
            // map each principal GUID to its data entry, up to the limit
            for (int i=0; i<objects.size() && principalMap.size() < limit; i++) {
                PrincipalAccessDTO user = objects.get(i);
                PrincipalDataAccessDTO dto = principalDataAccessDTOs.get(identitySourceKeys[i]);
                
                // An exception while checking or storing one entry is logged as a warning with the
                // source name and user ID, and the loop goes on with the next principal.
                try {
                    if (dto != null &&
                            domainSet.contains(dto.getOwnerId())) {
                        principalMap.put(user.getGuid(), dto);
                    }
                } catch (Exception iae) {
                    AUDIT_LOG.logSystemEvent(SystemActionKey.READ_PRINCIPAL, Result.WARN, 
                            ReasonKey.UNEXPECTED_EXCEPTION, iae, 
                            new String[] {identitySource.getName(), user.getUserID()});
                }
            }
        }
        
        return principalMap;
    }
    
    /**
     * object must be a PrincipalDataAccessDTO; accessDto is cast to PrincipalAccessDTO only when a
     * match is found and is then filled in place.
     */
    public boolean matches(Object object, Object accessDto) 
    throws InvalidArgumentException {
        PrincipalDataAccessDTO principalData = (PrincipalDataAccessDTO)object;
        Filter keyFilter;
        String principalKey = principalData.getIdentitySourceKey();
        
        // The attribute matched against the row's key depends on the source type: DN for LDAP, uid
        // for NIS, ID otherwise.
        if (identitySource.isLDAP()) {
            keyFilter = Filter.equal("DN", principalKey);
            
        } else if (identitySource.isNIS()) {
            keyFilter = Filter.equal("uid", principalKey);
        } else {
            keyFilter = Filter.equal("ID", principalKey);
        }
        // The search combines the configured filter with the key filter and returns at most 100
        // principals.
        List<PrincipalAccessDTO> pDtos = principalAccessDAO.searchPrincipal(identitySource, true,
                Filter.and(filter, keyFilter),
                100, mask);
        
        // For LDAP several results can come back, so the first whose normalized DN equals the key,
        // ignoring case, is taken.
        if (identitySource.isLDAP()) {
            for (int i=0; i<pDtos.size(); i++) {
                if (principalKey.equalsIgnoreCase(DNHelper.normalize(pDtos.get(i).getGuid().getId()))) {
                    deepCopyPrincipalAccess(pDtos.get(i), (PrincipalAccessDTO)accessDto);
                    return true;
                }
            }
            
        } else if (pDtos.size() == 1) {
            // For other sources, only exactly one result counts as a match; zero or several
            // results return false.
            deepCopyPrincipalAccess(pDtos.get(0), (PrincipalAccessDTO)accessDto);
            return true;
        }
        return false;
    }
    
    // get in source class, put into target class.
    private void deepCopyPrincipalAccess(PrincipalAccessDTO source,
            PrincipalAccessDTO target) {
        // Overwrites the target field by field from the search hit; only the fields set here are
        // transferred.
        target.setCertDN(source.getCertDN());
        target.setCoreAttributes(source.getCoreAttributes());
        target.setEmail(source.getEmail());
        target.setExtendedAttributes(source.getExtendedAttributes());
        target.setExuid(source.getExuid());
        target.setFirstName(source.getFirstName());
        target.setGuid(source.getGuid());
        target.setIdSourceDescription(source.getIdSourceDescription());
        target.setLastName(source.getLastName());
        target.setMiddleName(source.getMiddleName());
        target.setNativeEnabled(source.isNativeEnabled());
        target.setNativeLockout(source.isNativeLockout());
        target.setPassword(source.getPassword());
        target.setUserID(source.getUserID());
    }
    
}
