package com.rsa.authn.data;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Password history of one principal, oldest entry first, as handed between the
 * password policy and its callers.
 */
public class PasswordHistoryDTO implements Serializable {
    /**
     * Changing this value makes instances serialized with the current value fail to deserialize.
     */
    static final long serialVersionUID = -6310894436253720548L;

    private GUID principalGuid;

    /**
     * Starts as an empty list, but setEntries can replace it with any list or with null.
     */
    private List<Entry> entries = new ArrayList<Entry>();

    /**
     * One password that was in use, hashed as stored, and when it was recorded.
     */
    public static class Entry implements Serializable {
        static final long serialVersionUID = 2877014613785120317L;

        private String password;

        private Date dateinHistory;

        private GUID guid;

        /**
         * Entry has no setters, so its fields are fixed here.
         */
        public Entry(String password, Date dateinHistory, GUID guid) {
            this.password = password;
            this.dateinHistory = dateinHistory;
            this.guid = guid;
        }

        public String getPassword() {
            return password;
        }

        public Date getDateinHistory() {
            return dateinHistory;
        }

        public GUID getGuid() {
            return guid;
        }
    }

    public GUID getPrincipalGuid() {
        return principalGuid;
    }

    public void setPrincipalGuid(GUID principalGuid) {
        this.principalGuid = principalGuid;
    }

    public List<Entry> getEntries() {
        // Returns the stored list itself, so changes made by the caller change this DTO.
        return entries;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }
}
