package com.rsa.authmgr.internal.token.aes;

import java.util.HashMap;

import java.util.Date;

/**
 * Token Record.
 */
public class TokenRecord {
    /**
     * A plain holder. No setter checks its value, unset numbers read as 0 and unset objects as
     * null.
     */
    private boolean ctkipCapable;
    private int currentCounter;
    private int maxCounter;
    /**
     * A raw map from String names to String values. getTokenAttributeValue casts each value to
     * String, so a non-String put in through getTokenAttributes makes that read throw
     * ClassCastException.
     */
    private HashMap tokenAttributes = new HashMap();
    private String sN;
    private int digits;
    private int interval;
    private Date death;
    private Date birth;
    private int mode;
    private byte[] seedBytes;
    private int copyProtection;
    private int addPIN;
    private int pinType;
    private int keypad;
    private int localPIN;
    private long formFactor;
    private int appDerivedSeeds;
    private int alg;
    private short smallWin;
    private short mediumWin;
    private short largeWin;
    private short precision;
    private short protLevel;
    private int timeDerivedSeeds;
    private String deviceTypeFamily;
    private String deviceTypeVersion;

    public String getSN() {
        return sN;
    }

    public boolean isCtkipCapable() {
        return ctkipCapable;
    }

    public int getDigits() {
        return digits;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * The Date is returned as stored, so changing it in place changes this record.
     */
    public Date getDeath() {
        return death;
    }

    public Date getBirth() {
        return birth;
    }

    public int getMode() {
        return mode;
    }

    public long getFormFactor() {
        return formFactor;
    }

    public int getAddPIN() {
        return addPIN;
    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller alter this record.
     */
    public byte[] getSeedBytes() {
        return seedBytes;
    }

    public int getAlg() {
        return alg;
    }

    public int getCopyProtection() {
        return copyProtection;
    }

    public int getKeypad() {
        return keypad;
    }

    public int getLocalPIN() {
        return localPIN;
    }

    public int getAppDerivedSeeds() {
        return appDerivedSeeds;
    }

    public short getSmallWin() {
        return smallWin;
    }

    public short getMediumWin() {
        return mediumWin;
    }

    public short getLargeWin() {
        return largeWin;
    }

    public short getPrecision() {
        return precision;
    }

    public short getProtLevel() {
        return protLevel;
    }

    public int getTimeDerivedSeeds() {
        return timeDerivedSeeds;
    }

    public int getCurrentCounter() {
        return currentCounter;
    }

    public int getMaxCounter() {
        return maxCounter;
    }

    /** The value of the named token attribute, or null. */
    public String getTokenAttributeValue(String name) {
        // Also null when the name is absent. A null name is allowed because HashMap accepts null
        // keys.
        return tokenAttributes == null ? null : (String) tokenAttributes.get(name);
    }

    /**
     * Hands out the map itself, so entries callers add or remove change this record.
     */
    public HashMap getTokenAttributes() {
        return tokenAttributes;
    }

    public void setSN(String sN) {
        this.sN = sN;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setDeath(Date death) {
        this.death = death;
    }

    public void setBirth(Date birth) {
        this.birth = birth;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setSeedBytes(byte[] seedBytes) {
        this.seedBytes = seedBytes;
    }

    public void setCopyProtection(int copyProtection) {
        this.copyProtection = copyProtection;
    }

    public void setAddPIN(int addPIN) {
        this.addPIN = addPIN;
    }

    public void setPinType(int pinType) {
        this.pinType = pinType;
    }

    public void setKeypad(int keypad) {
        this.keypad = keypad;
    }

    public void setLocalPIN(int localPIN) {
        this.localPIN = localPIN;
    }

    public void setFormFactor(long formFactor) {
        this.formFactor = formFactor;
    }

    public void setAppDerivedSeeds(int appDerivedSeeds) {
        this.appDerivedSeeds = appDerivedSeeds;
    }

    public void setAlg(int alg) {
        this.alg = alg;
    }

    public void setSmallWin(short smallWin) {
        this.smallWin = smallWin;
    }

    public void setMediumWin(short mediumWin) {
        this.mediumWin = mediumWin;
    }

    public void setLargeWin(short largeWin) {
        this.largeWin = largeWin;
    }

    public void setPrecision(short precision) {
        this.precision = precision;
    }

    public void setProtLevel(short protLevel) {
        this.protLevel = protLevel;
    }

    public void setTimeDerivedSeeds(int timeDerivedSeeds) {
        this.timeDerivedSeeds = timeDerivedSeeds;
    }

    /** Sets the named token attribute. */
    @SuppressWarnings("unchecked")
    public void setTokenAttributes(String name, String value) {
        // Recreates the map if the field is ever null, matching the null check on reading.
        if (tokenAttributes == null) {
            tokenAttributes = new HashMap();
        }
        // A repeated name replaces its earlier value. Despite the plural name, only one entry
        // changes.
        tokenAttributes.put(name, value);
    }

    public void setDeviceTypeFamily(String deviceTypeFamily) {
        this.deviceTypeFamily = deviceTypeFamily;
    }

    public void setDeviceTypeVersion(String deviceTypeVersion) {
        this.deviceTypeVersion = deviceTypeVersion;
    }
}
