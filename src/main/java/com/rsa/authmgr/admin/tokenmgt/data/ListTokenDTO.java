package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Place holder for storing the details of a listed token.
 */

public class ListTokenDTO implements Serializable {
	/**
	 * Package-private, read from outside through getSerialVersionUID; keep the value fixed for
	 * serialization compatibility.
	 */
	static final long serialVersionUID = -1233989673696146468L;
	public static final int STDCARD = 0;
	public static final int PINPAD = 1;
	public static final int KEYFOB = 2;
	public static final int WATCH = 3;
	public static final int SOFTID = 4;
	public static final int SMARTID = 5;
	public static final int MODEM = 6;
    /**
     * Token type codes are not in ascending order here: FLEXTOKEN is 10, 11 is not defined, and
     * REMOTE_TOKEN is 12; check for clashes before adding a code.
     */
    public static final int FLEXTOKEN = 10;
	public static final int CRYPTO = 7;
	public static final int PROTEUS = 8;
	public static final int USBCOSMO = 9;
	public static final int REMOTE_TOKEN = 12;
	//pinInfo
	public static final int USE_PASSCODE = 0;
	public static final int USE_TOKENCODE = 1;
	@Deprecated
    public static final int USE_PIN = 3;
	
	/**
	 * Values for the algorithm field; compared as exact strings, so case and hyphens matter.
	 */
	public static final String ALG_PRNG      = "PRNG";
	public static final String ALG_AES_TIME  = "AES-TIME";
	public static final String ALG_AES_EVENT = "AES-EVENT";
	
	// Token filter fields
	public static final String FILTER_PRINCIPAL_ID ="principalId";
	public static final String FILTER_SERIAL_NO ="serialNumber";
	public static final String FILTER_TOKEN_TYPE ="tokenType";
	public static final String FILTER_EXPIRES_ON ="tokenShutdownDate";
	public static final String FILTER_ASSIGNED_ON ="tokenAssignedDate";
	public static final String FILTER_LAST_LOGIN_ON ="tokenRuntime.lastLoginDate";
	public static final String FILTER_LAST_MODIFIED_ON ="lastUpdatedOn";
	public static final String FILTER_LAST_MODIFIED_BY ="lastUpdatedBy";
	public static final String FILTER_ASSIGNED_BY ="assignedBy";
	public static final String FILTER_LAST_EXPORTED_ON ="lastExportedOn";
	public static final String FILTER_LAST_EXPORTED_BY ="lastExportedBy";
	public static final String FILTER_IMPORTED_ON ="importedOn";
	public static final String FILTER_IMPORTED_BY ="importedBy";
	public static final String FILTER_ENABLED_TOKEN ="enabled";
	public static final String FILTER_LOST_TOKEN ="tokenLost";
	public static final String FILTER_SOFTWARE_TOKEN="softidDeployed";
	public static final String FILTER_ASSIGNED_TOKEN ="assignedToken";
	public static final String FILTER_REPLACED_TOKEN ="replacedByToken";
	public static final String FILTER_EXTENDED_TOKEN = "extendedByToken";
	public static final String FILTER_REQUIRE_PIN = "pinType";
	
	/**
	 * Seed sizes in bytes: 16 bytes is 128 bits for AES, 8 bytes is 64 bits for PRNG.
	 */
	public static final int AES_SEED_LEN_BYTES  = 16;
	public static final int PRNG_SEED_LEN_BYTES = 8;
	
	/**
	 * Reference fields default to null, and int and boolean fields to 0 and false, until their
	 * setters are called.
	 */
	private String guid = null;
    private String serialNumber = null;
    private int tokenType;
    private boolean enable;
    private boolean ctkipCapable;
    private boolean newPinMode;
    private boolean nextTokenMode;
    private int pinType;
    private boolean pinSet;
    private boolean temporaryTokenCodeUsed;
    private Date lastLoginDate = null;
    private Date expirationDate = null;
    private String securityDomainName = null;
    private String notes = null;
    private String assignedUser = null;
    private boolean tokenLost;
    private int replacementMode;
    private String replacedBy;
    private String replacementTkn;
    private int extensionMode;
    private String extensionTkn;
    private String willReplace;
    private String algorithm;
    /**
     * Only meaningful for event-based tokens; it stays 0 unless set.
     */
    private int eventTokenRemainingCounter = 0;
    private Date terminateDate;

	/**
     * Get the serialVersionUID of ListTokenDTO object.
     *
     */
    public static long getSerialVersionUID() {
        // Static accessor for the serialization version, usable without an instance.
        return serialVersionUID;
    }

	/**
	 * Returns the assigned user of the designated token.
	 *
	 * @return assignedUser The assigned user.
	 */
	public String getAssignedUser() {
		return assignedUser;
	}

	/**
	 * Set the assigned user of the the designated token.
	 * @param assignedUser The assigned user.
	 */
	public void setAssignedUser(String assignedUser) {
		this.assignedUser = assignedUser;
	}

	/**
     * @return Returns the expirationDate.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * @param expirationDate The expirationDate to set.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * @return Returns the guid.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid The guid to set.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @return Returns the lastLoginDate.
     */
    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    /**
     * @param lastLoginDate The lastLoginDate to set.
     */
    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * @return Returns the notes.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @param notes The notes to set.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @return Returns the securityDomainName.
     */
    public String getSecurityDomainName() {
        return securityDomainName;
    }

    /**
     * @param securityDomainName The securityDomainName to set.
     */
    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

    /**
     * @return Returns the serialNumber.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber The serialNumber to set.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return Returns the tokenType.
     */
    public int getTokenType() {
        // Returns one of the type codes above, such as KEYFOB (2); 0 is both the default and
        // STDCARD.
        return tokenType;
    }

    /**
     * @param tokenType The tokenType to set.
     */
    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }
    /**
     * @return Returns the Enable.
     */
    public boolean getEnable() {
        return enable;
    }
    /**
     * @param enable The enable flag to set.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

   
    /**
     * @return Returns the newPinMode.
     */
    public boolean getNewPinMode() {
        return newPinMode;
    }
    /**
     * @param newPinMode The newPinMode to set.
     */
    public void setNewPinMode(boolean newPinMode) {
        this.newPinMode = newPinMode;
    }
    /**
     * @return Returns the nextTokenMode.
     */
    public boolean getNextTokenMode() {
        return nextTokenMode;
    }
    /**
     * @param nextTokenMode The nextTokenMode to set.
     */
    public void setNextTokenMode(boolean nextTokenMode) {
        this.nextTokenMode = nextTokenMode;
    }
    /**
     * @return Returns the temporaryTokenCodeUsed.
     */
    public boolean getTemporaryTokenCodeUsed() {
        return temporaryTokenCodeUsed ;
    }
    /**
     * @param temporaryTokenCodeUsed The temporaryTokenCodeUsed to set.
     */
    public void setTemporaryTokenCodeUsed(boolean temporaryTokenCodeUsed) {
        this.temporaryTokenCodeUsed = temporaryTokenCodeUsed;
    }


   /**
     * @return Returns the tokenLost.
     */
    public boolean getTokenLost() {
        return tokenLost;
    }
    /**
     * @param tokenLost The tokenLost flag to set.
     */
    public void setTokenLost(boolean tokenLost) {
        this.tokenLost = tokenLost;
    }


    /**
	 * @return the pinType
	 */
	public int getPinType() {
		// Returns one of the PIN constants; 0 is both the default and USE_PASSCODE.
		return pinType;
	}

	/**
	 * @param pinType the pinType to set
	 */
	public void setPinType(int pinType) {
		this.pinType = pinType;
	}

	/**
     * @return Returns the replacedBy.
     */
    public String getReplacedBy() {
        return replacedBy;
    }
    /**
     * @param replacedBy The replacedBy to set.
     */
    public void setReplacedBy(String replacedBy) {
        this.replacedBy = replacedBy;
    }

 
    /**
     * @return Returns the replacementMode.
     */
    public int getReplacementMode() {
        return replacementMode;
    }
    /**
     * @param replacementMode The replacementMode to set.
     */
    public void setReplacementMode(int replacementMode) {
        this.replacementMode = replacementMode;
    }

    
    /**
     * @return Returns the replacementTkn.
     */
    public String getReplacementTkn() {
        return replacementTkn;
    }
    /**
     * @param replacementTkn The replacementTkn to set.
     */
    public void setReplacementTkn(String replacementTkn) {
        this.replacementTkn = replacementTkn;
    }

    
    /**
     * @return Returns the willReplace.
     */
    public String getWillReplace() {
        return willReplace;
    }
    /**
     * @param willReplace The willReplace to set.
     */
    public void setWillReplace(String willReplace) {
        this.willReplace = willReplace;
    }
    /**
     * @return Returns the CTKIP Capable.
     */
    public boolean getCtkipCapable() {
        return ctkipCapable;
    }
    /**
     * @param ctkipCapable The CTKIP Capable flag to set.
     */
    public void setCtkipCapable(boolean ctkipCapable) {
        this.ctkipCapable = ctkipCapable;
    }
   
    /**
     * @return Returns the Algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }
    /**
     * @param algorithm The algorithm to set.
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
    
    /**
     * @return Returns counter for an event based tokens
     */
	public int getEventTokenRemainingCounter() {
		return eventTokenRemainingCounter;
	}

	/**
	 * @param eventTokenRemainingCounter The counter to set.
	 */
	public void setEventTokenRemainingCounter(int eventTokenRemainingCounter) {
		this.eventTokenRemainingCounter = eventTokenRemainingCounter;
	}
	/**
	 * 
	 * @return if a token PIN has been set.
	 */
	public boolean isPinSet() {
		return pinSet;
	}

	/**
	 * 
	 * @param pinSet The pinSet flag to set.
	 */
	public void setPinSet(boolean pinSet) {
		this.pinSet = pinSet;
	}
	
	/**
	 * GUID of the extension token, or null when none is set.
	 */
	public String getExtensionTkn() {
		return extensionTkn;
	}

	public void setExtensionTkn(String extensionTkn) {
		this.extensionTkn = extensionTkn;
	}

	public int getExtensionMode() {
		return extensionMode;
	}

	public void setExtensionMode(int extensionMode) {
		this.extensionMode = extensionMode;
	}

	public Date getTerminateDate() {
		return terminateDate;
	}

	public void setTerminateDate(Date terminateDate) {
		this.terminateDate = terminateDate;
	}
}
