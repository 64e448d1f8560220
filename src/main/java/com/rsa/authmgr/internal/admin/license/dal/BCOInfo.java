package com.rsa.authmgr.internal.admin.license.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Date;

/**
 * Class representing a licensed BCO and its activation state.
 *
 */
public class BCOInfo implements DataObject {

    private String licenseUID;
    private Date featureExpiration;
    private Date activationExpiration;
    private int numUnusedActivations;
    private int activationDays;
    private int numAdditionalUsers;
    private boolean active;
    public static int counter;
    private static final String dataObjectType = fromXorChars(toXorChars(""));

    public Date getActivationExpiration() {
        return activationExpiration;
    }

    public void setActivationExpiration(Date activationExpiration) {
        this.activationExpiration= activationExpiration;
    }

    public Date getFeatureExpiration() {
        return featureExpiration;
    }

    public void setFeatureExpiration(Date featureExpiration) {
        this.featureExpiration= featureExpiration;
    }

    public String getLicenseUID() {
        return licenseUID;
    }

    public void setLicenseUID(String licenseUID) {
        this.licenseUID= licenseUID;
    }
    public int getNumUnusedActivations() {
        return numUnusedActivations;
    }

    public void setNumUnusedActivations (int numUnusedActivations){
        this.numUnusedActivations = numUnusedActivations;
    }
    
    public int getActivationDays (){
        return activationDays;
    }

    public void setActivationDays (int activationDays){
        this.activationDays = activationDays;
    }

    public int getNumAdditionalUsers(){
        return numAdditionalUsers;
    }

    public void setNumAdditionalUsers (int numAdditionalUsers){
        this.numAdditionalUsers = numAdditionalUsers;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

   

    @Override
    public String getDataObjectType() {
        return dataObjectType;
    }

    @Override
    public void setId(GUID id) {

    }

    @Override
    public GUID getId() {
        return null;
    }

    @Override
    public String getNaturalKey() {
        return licenseUID;
    }

    public DomainObjectDetails getSimpleDomainObjectDetails() {
        SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(AMDomainObjectType.AM_BCO_INFO,
                getNaturalKey(), getId(), null);
        if (Token.stateFlag) {
            counter++;
        }
        return details;
    }

     /**
     * Masks the first character of a one-character string for the data object type.
     */
    private static char[] toXorChars(String str){
        char[] ch = str.toCharArray() ;
        if (ch.length < 2){
            ch[0] ^= 0x4c;
        }
        return ch;
    }

    /**
     * Applies the five-byte xor key to the characters and returns the interned result.
     */

    private static String  fromXorChars(char[] ch) {
        for (int i =0; i < ch.length; i++){
            final int v;
            switch (i % 0x5) {
                case 0:
                    v = 0x6a;
                    break;
                case 1:
                    v = 0x41;
                    break;
                case 2:
                    v = 0x31;
                    break;
                case 3:
                    v = 0x54;
                    break;
                default:
                    v = 0x4C;
                    break;
            }
            ch[i] ^= v;
        }
        return new String(ch).intern();
    }
}
