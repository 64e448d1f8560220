package com.rsa.authmgr.admin.principalmgt.data;

import java.io.Serializable;
import java.util.Date;

public final class AMPrincipalEmergencyAccessDTO implements Serializable {

    static final long serialVersionUID = -1L;

    private static final String EOL = System.getProperty("line.separator");

    /**
     * The unique identifier for this principal.
     */
    private String id;
    
    /** principal eac expiration date */
    private Date eacExpiresOn;

    /** Whether a new emergency access passcode is to be downloaded */
    private boolean downloadNewEaPasscode;

    private String emergencyAccessPasscode;

    private boolean validDownloadedData;

    /** Whether emergency access passcodes are allowed. */
    private boolean eapcAllowed;
    
    public AMPrincipalEmergencyAccessDTO() {
    }
    
    /**
     * Returns the 'id' for this principal.
     * 
     * @return Identifier for this known principal.
     */
    public String getId() {
        return id;
    }

    /**
     * Used to set the GUID of the principal.
     * 
     * @param id
     *            Relative identifier for this known principal.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns whether or not the downloaded user has appropriate user settings
     * to support auto-refreshing emergency access passcodes.
     * 
     * @return Downloaded user settings support for emergency access passcode
     *         auto-refresh.
     */
    public boolean isDownloadNewEaPasscode() {
        return downloadNewEaPasscode;
    }

    /**
     * Used to allow auto-refreshing emergency access passcodes.
     * 
     * @param downloadNewEaPasscode
     *            The downloadNewEaPasscode to set.
     */
    public void setDownloadNewEaPasscode(boolean downloadNewEaPasscode) {
        this.downloadNewEaPasscode = downloadNewEaPasscode;
    }
    
    /**
     * Used to set the expiration date of principal's emergency access 
     * passcode.
     * 
     * @param emergencyAccessCodeExpirationDate
     *              principal's emergency access code expiration date.
     */
    public void setEacExpiresOn(Date emergencyAccessCodeExpirationDate) {
        this.eacExpiresOn = emergencyAccessCodeExpirationDate;
    }
    
    /**
     * Returns the emergency access code expiration date.
     * 
     * @return emergency access code expiration date.
     */
    public Date getEacExpiresOn() {
        return eacExpiresOn;
    }

    /**
     * Request the principal's emergency access passcode be set to the supplied 
     * value.
     * 
     * @param newEmergencyAccessPasscode
     *            Principal's new emergency access passcode.
     */
    public void setEmergencyAccessPasscode(String newEmergencyAccessPasscode) {
        this.emergencyAccessPasscode = newEmergencyAccessPasscode;
    }
    
    /**
     * Returns the emergency access passcode for this principal.
     * 
     * @return Emergency access passcode for the principal.
     */
    public String getEmergencyAccessPasscode() {
        return emergencyAccessPasscode;
    }

      /**
       * Returns a description of this object holding the principal guid.
       * 
       * @return String A representation of this object.
       */
      public String toString() {
          StringBuffer sb = new StringBuffer("AMPrincipalEmergencyAccessDTO:");
          sb.append(new StringBuilder(" principal guid: ").append(null == id ? "<null>" : id).toString());
          sb.append(EOL);
          sb.append(" params:");
          sb.append(EOL);
          return sb.toString();
      }

    public boolean isEapcAllowed() {
        return eapcAllowed;
    }

    public void setEapcAllowed(boolean eapcAllowed) {
        this.eapcAllowed = eapcAllowed;
    }

    /**
     * @return True if valid data downloaded, false otherwise.
     */
    public boolean isValidDownloadedData() {
        return validDownloadedData;
    }

    public void setValidDownloadedData(boolean validDownloadedData) {
        this.validDownloadedData = validDownloadedData;
    }
}
