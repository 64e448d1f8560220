/*
 * Holds the summary fields of one token policy as a serializable bean: its identifiers, name,
 * notes, realm-default flag, and the minimum and maximum length and lifetime for PINs and for
 * passcodes. Setters store values as given, with no range checks, so nothing here keeps a minimum
 * at or below its maximum. TokenPolicyDTO extends it with the detailed policy settings and uses
 * the REQUIRE_ constants as its defaults.
 */
package com.rsa.authmgr.admin.tokenpolicy.data;

import java.io.Serializable;

/**
 * A data transfer object for Listing the Token Policies
 */
public class ListTokenPolicyDTO implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds; changing it makes older
     * serialized forms fail to deserialize.
     */
    static final long serialVersionUID = -3844430602724648429L;
    /**
     * Codes for an alphanumeric requirement, held in int fields of TokenPolicyDTO; 0 is the
     * default there, so an unset requirement reads as REQUIRE_ALPHANUM.
     */
    public static final int REQUIRE_ALPHANUM = 0;
    public static final int REQUIRE_ALPHABETIC_ONLY = 1;
    public static final int REQUIRE_NUMERIC_ONLY = 2;
    
    // Basic information
    private String guid;
    private String realmGuid;
    private String name;
    /**
     * None of these fields is initialised, so an unset length or lifetime reads as 0 and
     * realmDefault as false.
     */
    private int minPinLength;    
    private int maxPinLength;
    /**
     * No unit is stored with the lifetime values; they are kept exactly as the caller passes them.
     */
    private long maxPinLifetime;
    private long minPinLifetime;
    private boolean realmDefault;
    private String notes;
    private int minPasscodeLength;
    private int maxPasscodeLength;
    private long maxPasscodeLifetime;
    private long minPasscodeLifetime;
    
    
    /**
     * Unlike the other setters, this builds a new String from the argument, so a null guid throws
     * NullPointerException instead of being stored.
     */
    public void setGuid(String guid) {
        this.guid = new String(guid);
    }
    
    public String getGuid() {
        return guid;
    }
    
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }
    
    public String getRealmGuid() {
        return realmGuid;
    }
        
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public void setMinPinLength(int minPinLength) {
        this.minPinLength = minPinLength;
    }

    public int getMinPinLength() {
        return minPinLength;
    }
    
    public void setMaxPinLength(int maxPinLength) {
        this.maxPinLength = maxPinLength;
    }

    public int getMaxPinLength() {
        return maxPinLength;
    }
    
    public void setMaxPinLifetime(long maxPinLifetime) {
        this.maxPinLifetime = maxPinLifetime;
    }

    public long getMaxPinLifetime() {
        return maxPinLifetime;
    }

    public void setMinPinLifetime(long minPinLifetime) {
        this.minPinLifetime = minPinLifetime;
    }

    public long getMinPinLifetime() {
        return minPinLifetime;
    }
    
    public void setRealmDefault(boolean realmDefault) {
        this.realmDefault = realmDefault;
    }

    public boolean isRealmDefault() {
        return realmDefault;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }
    
    /**
     * @return the minPasscodeLength
     */
    public int getMinPasscodeLength() {
        return minPasscodeLength;
    }
    /**
     * @param minPasscodeLength the minPasscodeLength to set
     */
    public void setMinPasscodeLength(int minPasscodeLength) {
        this.minPasscodeLength = minPasscodeLength;
    }
    /**
     * @return the maxPasscodeLength
     */
    public int getMaxPasscodeLength() {
        return maxPasscodeLength;
    }
    /**
     * @param maxPasscodeLength the maxPasscodeLength to set
     */
    public void setMaxPasscodeLength(int maxPasscodeLength) {
        this.maxPasscodeLength = maxPasscodeLength;
    }
    /**
     * @return the maxPasscodeLifetime
     */
    public long getMaxPasscodeLifetime() {
        return maxPasscodeLifetime;
    }
    /**
     * @param maxPasscodeLifetime the maxPasscodeLifetime to set
     */
    public void setMaxPasscodeLifetime(long maxPasscodeLifetime) {
        this.maxPasscodeLifetime = maxPasscodeLifetime;
    }
    /**
     * @return the minPasscodeLifetime
     */
    public long getMinPasscodeLifetime() {
        return minPasscodeLifetime;
    }
    /**
     * @param minPasscodeLifetime the minPasscodeLifetime to set
     */
    public void setMinPasscodeLifetime(long minPasscodeLifetime) {
        this.minPasscodeLifetime = minPasscodeLifetime;
    }

}
