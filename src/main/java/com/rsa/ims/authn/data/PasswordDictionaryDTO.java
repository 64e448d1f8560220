package com.rsa.ims.authn.data;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * Name, guid and notes of a password dictionary, as the password dictionary administration
 * hands them out.
 */
public class PasswordDictionaryDTO implements Serializable {
    /**
     * Keep this value fixed so serialized instances stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 5519304866742095213L;

    /**
     * Any field may be null, because no setter checks its input.
     */
    private GUID guid;

    private String name;

    private String notes;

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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
