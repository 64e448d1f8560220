package com.rsa.authmgr.internal.admin.acemigrate61.data;

/**
 * Data of Ace Sync Job Details as it is carried between the commands and the services.
 */
public class AceSyncJobDetails implements java.io.Serializable {

    /**
     * Fixed at 1. Change it only together with an incompatible field change, or instances
     * serialized earlier will no longer load.
     */
    private static final long serialVersionUID = 1L;
    private Object searchScope;
    private Object syncGroupScope;
    private Object ldapType;

    public Object getSearchScope() {
        return searchScope;
    }

    public Object getSyncGroupScope() {
        return syncGroupScope;
    }

    public Object getLdapType() {
        return ldapType;
    }
}
