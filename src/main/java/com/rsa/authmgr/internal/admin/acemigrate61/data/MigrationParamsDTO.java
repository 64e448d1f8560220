package com.rsa.authmgr.internal.admin.acemigrate61.data;

import java.util.Map;

/**
 * Data of Migration Params DTO as it is carried between the commands and the services.
 */
public class MigrationParamsDTO implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Values are Strings here, while PreMigrationContext maps the same kind of key to GUID, so
     * convert when moving data between the two.
     */
    private Map<Integer, String> syncJobToISMapping;
    private Object logDumpFileName;
    private Object dumpFileName;
    private Object licenseFileName;

    public Map<Integer, String> getSyncJobToISMapping() {
        return syncJobToISMapping;
    }

    public Object getLogDumpFileName() {
        return logDumpFileName;
    }

    public Object getDumpFileName() {
        return dumpFileName;
    }

    public Object getLicenseFileName() {
        return licenseFileName;
    }
}
