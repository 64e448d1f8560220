package com.rsa.authmgr.internal.admin.acemigrate61;

import com.rsa.authmgr.internal.admin.acemigrate61.data.AceSyncJobDetails;
import com.rsa.common.GUID;
import java.util.Map;
import java.util.Set;

/**
 * Pre Migration Context.
 */
public class PreMigrationContext {
    /**
     * Keyed by Integer sync job number. The getter returns this map itself, not a copy, so any
     * change a caller makes is seen by every holder of this context.
     */
    private Map<Integer, AceSyncJobDetails> syncJobParameters;
    private String homeInstanceGUID;
    private Map<Integer, GUID> syncJobToISMap;
    private Set<String> ntlmDomainNames;

    public Map<Integer, AceSyncJobDetails> getSyncJobParameters() {
        return syncJobParameters;
    }

    public String getHomeInstanceGUID() {
        return homeInstanceGUID;
    }

    /**
     * Uses Integer keys like syncJobParameters, but the values are GUID objects;
     * MigrationParamsDTO holds the same kind of mapping with String values.
     */
    public Map<Integer, GUID> getSyncJobToISMap() {
        return syncJobToISMap;
    }

    public Set<String> getNtlmDomainNames() {
        return ntlmDomainNames;
    }
}
