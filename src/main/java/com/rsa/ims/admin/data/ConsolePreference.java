/*
 * Serializable bean for one console preference: a name-value string pair with its own GUID and its
 * owner's GUID, filled by the constructor or the setters.
 */
package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.io.Serializable;

public final class ConsolePreference implements Serializable {

    /** Unique id for this class */
    static final long serialVersionUID = 8335645514055682763L;

    private GUID guid;

    private GUID ownerGuid;

    private String name;

    private String value;

    /**
     * Leaves every field null until the setters fill them.
     */
    public ConsolePreference() {
        guid = null;
        ownerGuid = null;
        name = null;
        value = null;
    }

    /**
     * Takes all four values at once: id goes to guid and ownerId to ownerGuid, with no null
     * checks.
     */
    public ConsolePreference(GUID id, GUID ownerId, String name, String value) {
        this.guid = id;
        this.ownerGuid = ownerId;
        this.name = name;
        this.value = value;
    }

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GUID getOwnerGuid() {
        return ownerGuid;
    }

    public void setOwnerGuid(GUID ownerGuid) {
        this.ownerGuid = ownerGuid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
