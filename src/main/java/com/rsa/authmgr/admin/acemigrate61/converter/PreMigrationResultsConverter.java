/*
 * Builds the pre-migration result DTO from a PreMigrationContext. BeanConverter.convert is applied
 * first to the result and then to each sync job detail. Explicit setters afterwards fill string
 * forms of scope and type values, the home instance GUID, and array forms of the context's maps
 * and set. Both maps are walked in ascending integer key order through a TreeSet, so each output
 * array follows sync job number whatever order the maps hold.
 */
package com.rsa.authmgr.admin.acemigrate61.converter;

import com.rsa.authmgr.admin.acemigrate61.data.Pre61MigrationResultsDTO;
import com.rsa.authmgr.admin.acemigrate61.data.Pre61MigrationSyncJobDetailsDTO;
import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.internal.admin.acemigrate61.PreMigrationContext;
import com.rsa.authmgr.internal.admin.acemigrate61.data.AceSyncJobDetails;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Data converter for migration of 6.1, it is used to convert from business data from one type to other
 *
 */
public final class PreMigrationResultsConverter {

    /**
     * Helper method to convert from {@link PreMigrationContext} to {@link Pre61MigrationResultsDTO}
     * This is convert method is used to convert business bean to command-bean for migration
     * 
     * @param bizDTO {@link PreMigrationContext}
     * @return commandDTO {@link Pre61MigrationResultsDTO}
     */
    public static Pre61MigrationResultsDTO convertBizToCommandDTO(PreMigrationContext bizDTO) {

        Pre61MigrationResultsDTO commandDTO = new Pre61MigrationResultsDTO();

        BeanConverter.convert(commandDTO, bizDTO);

        // construct sorted set of lists of sync details
        Map<Integer, AceSyncJobDetails> bizSync = bizDTO.getSyncJobParameters();
        // getSyncJobParameters must return a non-null map, because its key set is read here. Keys
        // are copied into a TreeSet, so for keys {7, 3} the loop visits 3 and then 7.
        Iterator syncJobDetailsKey = new TreeSet<Integer>(bizSync.keySet()).iterator();
        ArrayList<Pre61MigrationSyncJobDetailsDTO> syncJobDetails = new ArrayList<Pre61MigrationSyncJobDetailsDTO>();
        if (syncJobDetailsKey != null) {
            // the sync jobs are processed in ascending key order
            while (syncJobDetailsKey.hasNext()) {
                Pre61MigrationSyncJobDetailsDTO detail = new Pre61MigrationSyncJobDetailsDTO();
                AceSyncJobDetails biz = bizSync.get(syncJobDetailsKey.next());
                BeanConverter.convert(detail, biz);

                // Each scope and the LDAP type are carried as their toString form only when
                // present; a null leaves the matching Str field of the detail unset.
                if (biz.getSearchScope() != null) {
                    detail.setSearchScopeStr(biz.getSearchScope().toString());
                }
                if (biz.getSyncGroupScope() != null) {
                    detail.setSyncGroupScopeStr(biz.getSyncGroupScope().toString());
                }
                if (biz.getLdapType() != null) {
                    detail.setLdapTypeStr(biz.getLdapType().toString());
                }
                // Every detail takes the context's home instance GUID, not a value from the job
                // itself.
                detail.setHomeInstanceGUID(bizDTO.getHomeInstanceGUID());
                syncJobDetails.add(detail);
            }
        }
        // With no sync jobs the result gets an empty array rather than null.
        commandDTO.setLdapSyncJobDetails(syncJobDetails.toArray(new Pre61MigrationSyncJobDetailsDTO[0]));

        Map<Integer, GUID> syncToISGUID = bizDTO.getSyncJobToISMap();
        // The mapping array is set only when the map has entries; a null or empty map leaves the
        // property as the new DTO had it. Entries go in ascending key order, with x as the next
        // free slot, so {5→g5, 2→g2} becomes [(2,g2), (5,g5)].
        if ((syncToISGUID != null) && (syncToISGUID.size() > 0)) {
            NameValuePair[] syncToNvp = new NameValuePair[syncToISGUID.size()];
            Iterator<Integer> syncJobGUIDIterator = new TreeSet<Integer>(syncToISGUID.keySet()).iterator();
            Integer syncJobId = null;
            GUID syncJobValue = null;
            int x = 0;

            while (syncJobGUIDIterator.hasNext()) {
                syncJobId = syncJobGUIDIterator.next();
                syncJobValue = syncToISGUID.get(syncJobId);
                syncToNvp[x] = new NameValuePair();
                syncToNvp[x].setName(syncJobId);
                syncToNvp[x].setValue(syncJobValue);
                x++;
            }
            commandDTO.setSyncJobToISGuidMapping(syncToNvp);
        }

        Set<String> ntlmDomainNamesFound = bizDTO.getNtlmDomainNames();
        if (ntlmDomainNamesFound != null) {
            // The array follows the set's own iteration order.
            commandDTO.setNtlmDomainNamesFound(ntlmDomainNamesFound.toArray(new String[0]));
        }

        return commandDTO;
    }
}
