/*
 * Serializable bean carrying one principal alias between layers: its own guid, the parent group's
 * guid, the alias user id, a shell path, a row version and a radius profile guid. Each getter and
 * setter pair reads or writes one field as given, with no checks, so a null is stored and returned
 * unchanged.
 */
package com.rsa.authmgr.admin.principalmgt.data;

import java.io.Serializable;

public class AMPrincipalAliasDTO implements Serializable {

    /**
     * Explicit value, so Java serialization uses this number instead of computing one from the
     * class shape.
     */
    static final long serialVersionUID=8981367299117184921L;
    
    //  relative unique identifier for this alias
    private String guid = null;

    /** Relative identifier for the parent group. */
    private String groupGuid = null;

    /** user id of the group alias */
    private String aliasUserID = null;
    
    private String shellPath = null;
    
    /**
     * Starts at -1 until a caller sets a stored row's version; the setter accepts any long.
     */
    private long rowVersion = -1;
    // new attributes used by radius
    private String radiusProfileGuid;
    
    /** Creates a new instance of AMPrincipalAliasDTO */
    public AMPrincipalAliasDTO() {
    }
    
    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }
    
    public String getGroupGuid() {
        return this.groupGuid;
    }

    public void setAliasUserID(String aliasUserID) {
        this.aliasUserID = aliasUserID;
    }

    public String getAliasUserID() {
        return this.aliasUserID;
    }

    public void setShellPath(String shellPath) {
        this.shellPath = shellPath;
    }

    public String getShellPath() {
        return this.shellPath;
    }
    
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    public long getRowVersion() {
        return rowVersion;
    }
    
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getRadiusProfileGuid() {
        return radiusProfileGuid;
    }

    public void setRadiusProfileGuid(String radiusProfileGuid) {
        this.radiusProfileGuid = radiusProfileGuid;
    }
}
