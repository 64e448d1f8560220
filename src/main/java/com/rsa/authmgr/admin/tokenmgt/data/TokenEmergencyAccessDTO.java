package com.rsa.authmgr.admin.tokenmgt.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * Data encapsulation class for holding the emergency access fields for a token
 *
 *
 */
public final class TokenEmergencyAccessDTO implements Serializable
{
    /**
     * The serialVersionUID is fixed, so serialized forms stay compatible as long as this value is
     * left unchanged, even when fields are added or removed.
     */
    static final long serialVersionUID = -1;


	/** Disable emergency access immediately after online authentication to stop downloading tokencodes */
	public static final int DISABLE_EA_ON_AUTH  = 1;		

    /** Disable emergency access at the expiration date for emergency access */ 
	public static final int DISABLE_EA_ON_EXPIRE  = 2;	

	/** Disable emergency access when its current one to one ratio sequence is about to end */
	public static final int DISABLE_EA_NEVER = 3;	
	
	/** 
	 * Disable temporary emergency access immediately after online authentication to stop downloading tokencodes
	 * @deprecated Use DISABLE_EA_ON_AUTH instead
	 */
	@Deprecated
	public static final int DISABLE_TFT_ON_AUTH  = DISABLE_EA_ON_AUTH;		


    /** 
	 * Disable temporary emergency access at the expiration date for emergency access
	 * @deprecated Use DISABLE_EA_ON_EXPIRE instead
	 */
	@Deprecated
	public static final int DISABLE_TFT_ON_EXPIRE  = DISABLE_EA_ON_EXPIRE;	


	/** 
	 * Disable temporary emergency access when its current one to one ratio sequence is about to end
	 * @deprecated Use DISABLE_EA_NEVER instead
	 */
	@Deprecated
	public static final int DISABLE_TFT_NEVER = DISABLE_EA_NEVER;	


    /** Platform independent new line separator */
	private final String eol = System.getProperty("line.separator");
		
	/** Token guid */
	private String id;

	/** Token algorithm */
    private int algorithm;

    /** Token validDownloadedData */
	private boolean validDownloadedData;

	/** Token serial number */
    private String serialNumber;
    
    /** Token Emergency Access enabled */
    private boolean offlineAuthAllowed;
    
    /** Emergency Access Temporary Fixed Tokencode enabled */
    private boolean emergencyAccessTokenCodeAllowed;
    
 /** Token validOnlineData
  * @see isValidOnlineData() 
  */
	private boolean validOnlineData;

	/** Token tokenLost */
    private boolean tokenLost;
    
    /** temporaryFixedTokencode */
    private String temporaryFixedTokencode;

	/** Disable temporary emergency access after (on authentication - online) or (on expire) */
	private int lostMode;

	/** Emergency access tokencode usage is enabled as of last online authentication */
	private Date lastEaAuth;

	/** Emergency access expiration date */
	private Date eaExpiration;
	
	
	/** Mode */
	private int eaMode;
	
	/** OneTimeTokenSet */
	private String [] otts;

	/** Number of unused tokencodes */
	private int numUnusedCodes = 0;
	
	/** Should unused Tokencodes be deleted in FM Signed token exports */
	private boolean clearUnusedCodes;
    
 /** Token validOfflineData 
  * @see isValidOfflineData()
  */
	private boolean validOfflineData;
	
    /** emergencyAccessTokenCode */
    private String emergencyAccessTokenCode;
    
    /** eacExpiresON */
    private Date eacExpiresOn;
    
    /** DownloadEaTokencode */
    private boolean downloadNewEaTokenCode;
    /** TokenType */
    private int tokenType;
    
    /**
     * Retrieve what type of token is this
     * @return tokenType
     */
    public int getTokenType() {
		return tokenType;
	}

    /**
     * Set the token type
     * @param tokenType
     */
	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}

	/**
	 * Instructs if a new EA token code needs to be downloaded
	 * @return downloadNewEaTokenCode
	 */
    public boolean isDownloadNewEaTokenCode() {
		return downloadNewEaTokenCode;
	}

    /**
     * Instructs if a new EA token code needs to be downloaded
     * @param downloadNewEaTokenCode
     */
	public void setDownloadNewEaTokenCode(boolean downloadNewEaTokenCode) {
		this.downloadNewEaTokenCode = downloadNewEaTokenCode;
	}

	/**
	 * Retruieve the expiration date of the offline tokencode
	 * @return eacExpiresOn
	 */
    public Date getEacExpiresOn() {
		return eacExpiresOn;
	}

    /**
     * Set  the expiration date for the offline tokencode
     * @param eacExpiresOn
     */
	public void setEacExpiresOn(Date eacExpiresOn) {
		this.eacExpiresOn = eacExpiresOn;
	}

	/**
	 * Retrieve the Emergency Access Offline tokencode
	 * @return emergencyAccessTokenCode
	 */
    public String getEmergencyAccessTokenCode() {
		return emergencyAccessTokenCode;
	}

    /**
     * Set the Emergency Access Offline tokencode
     * @param emergencyAccesTokenCode
     */
	public void setEmergencyAccessTokenCode(String emergencyAccesTokenCode) {
		this.emergencyAccessTokenCode = emergencyAccesTokenCode;
	}

	/**
	 * Retrieve  the token ID
	 * @return  the token ID
	 */
    public String getId() {
		return id;
	}

	/** 
	 * Set  the token ID
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Retrieve the last EA authentication date
	 * @return lastEaAuth
	 */
    public Date getLastEaAuth() {
		return lastEaAuth;
	}


    /**
     *  Set the last EA authentication date
     * @param lastEaAuth
     */
	public void setLastEaAuth(Date lastEaAuth) {
		this.lastEaAuth = lastEaAuth;
	}

	/**
	 * Retrieve the token lost mode.
	 * @return lostMode
	 */
    public int getLostMode() {
		return lostMode;
	}

	/**
	 * Set the token lost mode
	 * @param lostMode
	 */
	public void setLostMode(int lostMode) {
		this.lostMode = lostMode;
	}

	/**
	 * Determines if this token can be used to authenticate in a disconnected environment
	 * @return true/false
	 */
    public boolean isEmergencyAccessTokenCodeAllowed() {
		return emergencyAccessTokenCodeAllowed;
	}

	/**
	 * Enables this token to authenticate in a disconnected environment
	 * @param tftAllowed
	 */
	public void setEmergencyAccessTokenCodeAllowed(boolean tftAllowed) {
		this.emergencyAccessTokenCodeAllowed = tftAllowed;
	}

	/**
	 * @param offlineAuthAllowed
	 */
	public void setOfflineAuthAllowed(boolean offlineAuthAllowed) {
		this.offlineAuthAllowed = offlineAuthAllowed;
	}

	/**
	 * @return offlineAuthAllowed
	 */
    public boolean isOfflineAuthAllowed() {
		return offlineAuthAllowed;
	}

    /**
     * Retrieve the Temporary Fixed Tokencode get the value of temporaryFixedTokencode
     * @return  the Temporary Fixed Tokencode
     */
    public String getTemporaryFixedTokencode()
    {
        return temporaryFixedTokencode;
    }

    /**
     * Enable/disable the Temporary Fixed Tokencode
     * @param temporaryFixedTokencode the value to set into temporaryFixedTokencode
     */
    public void setTemporaryFixedTokencode(String temporaryFixedTokencode)
    {
        this.temporaryFixedTokencode = temporaryFixedTokencode;
    }

    /**
     * Retrieve he emergency session expiration date  the value of eaExpiration
     * @return  emergency session expiration date date
     */
    public Date getEaExpiration()
    {
        return eaExpiration;
    }

    /**
     * Allow or disable the emergency session expiration date
     * @param eaExpiration the value to set into eaExpiration
     */
    public void setEaExpiration(Date eaExpiration)
    {
        this.eaExpiration = eaExpiration;
    }

    /**
     * Indicate if the token is lost or not get the value of lost
     * @return  the lost
     */
    public boolean isTokenLost()
    {
        return tokenLost;
    }

    /**
     * Set the Indicate if the token is lost or not into lost
     * @param lost the value to set into lost
     */
    public void setTokenLost(boolean lost)
    {
        this.tokenLost = lost;
    }

    /**
     * Get the token serial number
     * @return the serial number
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * Set  the token serial number
     * @param serialNumber
     */
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    /**
     * Indicate if the returned emergency access data needs to be processed to become an exported one
     * @return validDownloadedData
     */
    public boolean isValidDownloadedData()
    {
        return validDownloadedData;
    }

    /**
     * set the whether the returned emergency access data needs to be processed to become an exported one
     * @param signingDownloadedData
     */
    public void setValidDownloadedData(boolean signingDownloadedData)
    {
        this.validDownloadedData = signingDownloadedData;
    }

    /**
     * Determines if the token offline data (tftPIN) hast been downloaded at least once
     * @return validOfflineData
     */
    public boolean isValidOfflineData()
    {
        return validOfflineData;
    }

    /**
     * Set if the token offline data (tftPIN) hast been downloaded at least once
     * @param signedDownloadedData
     */
    public void setValidOfflineData(boolean signedDownloadedData)
    {
        this.validOfflineData = signedDownloadedData;
    }


    /**
     * Gates the online section of toString: when false, tokenLost, temporaryFixedTokencode,
     * lostMode, lastEaAuth and eaExpiration are not printed even if set.
     */
    public boolean isValidOnlineData()
    {
        return validOnlineData;
    }


    /**
     * Only the flag is stored; the online fields themselves are kept as they are when this is set
     * to false.
     */
    public void setValidOnlineData(boolean versionChangedDownloadedData)
    {
        this.validOnlineData = versionChangedDownloadedData;
    }

    /**
     * Retrieve the token algorithm
     * @return algorithm
     */
    public int getAlgorithm()
    {
        return algorithm;
    }

    /**
     * 
     * Set the token algorithm 
     * @param algorithm
     */
    public void setAlgorithm(int algorithm)
    {
        this.algorithm = algorithm;
        
    }
    
    
    /**
     *  Get the EA mode
     * @return    Returns the mode.
     */
    public int getEaMode()
    {
        return eaMode;
    }
    
    /**
     * Set the EA mode
     * @param mode    The mode to set.
     */
    public void setEaMode(int mode)
    {
        this.eaMode = mode;
    }
    
    /**
     * Retrieve an array containing the OneTimeTokencodes set 
     * @return  the OneTimeTokencodes
     */
    public String[] getOneTimeTokencodeSet()
    {
        // Returns the stored array itself, so changes a caller makes to its elements show up in
        // this object.
        return otts;
    }
    
    /**
     * Set a list of OneTimeTokencodes
     * @param values   The OneTimeTokencodes set value to set.
     */
    public void setOneTimeTokencodeSet(String[] values)
    {
        // The array is kept by reference, not copied, and numUnusedCodes is not derived from its
        // length; the two are set independently.
        this.otts = values;
    }
    
    /**
     * Retrieve the number of unused OneTimeTokencodes
     * @return  the number of unused OneTimeTokencodes
     */
    public int getNumUnusedCodes()
    {
        return numUnusedCodes;
    }

    /**
     * Set the number of unused OneTimeTokencodes
     * @param   numUnusedCodes
     */
    public void setNumUnusedCodes(int numUnusedCodes)
    {
        this.numUnusedCodes = numUnusedCodes;
    }

	/** 
	 * Retrieve the last Temporary authentication date
	 * @return lastEaAuth
	 * @deprecated Use getLastEaAuth() instead
	 */
    @Deprecated
	public Date getLastTFTAuth(){
		// Reads the same field as getLastEaAuth, so the old and new accessors always agree.
		return lastEaAuth;
	}

	/** 
	 * set the last Temporary authentication date
	 * @param lastEaAuth
	 * @deprecated Use setLastEaAuth() instead
	 */
	@Deprecated	
	public void setLastTFTAuth(Date lastEaAuth) {
		this.lastEaAuth = lastEaAuth;
	}

	/** 
	 * Retrieve the Temporary expiration date
	 * @return eaExpiration
	 * @deprecated Use getEaExpiration() instead
	 */
	@Deprecated	
	public Date getTftExpiration()
    {
        // Shares the eaExpiration field with getEaExpiration, so either setter overwrites the
        // other.
        return eaExpiration;
    }

	/** 
	 * set the Temporary expiration date
	 * @param eaExpiration
	 * @deprecated Use setEaExpiration() instead
	 */
	@Deprecated	
	public void setTftExpiration(Date eaExpiration)
    {
        this.eaExpiration = eaExpiration;
    }


    @Override
    public String toString()
	{
		// Each value is followed by eol, so the output spans several lines ending with a
		// separator, or just after "online params:" when no section is valid.
		final StringBuffer buf = new StringBuffer("TokenEmergencyAccessDTO:");
		buf.append(" token serial number: " + (serialNumber == null ? "<null>" : serialNumber));
		buf.append(this.eol);
		buf.append(" token guid: " + (id == null ? "<null>" : id));
		buf.append(this.eol);
		buf.append(" token validDownloadedData: " + String.valueOf(validDownloadedData));
		buf.append(this.eol);
		buf.append(" (OAPolicy) offlineAuthAllowed: ");
		buf.append(offlineAuthAllowed);
		buf.append(this.eol);
		buf.append(" (OAPolicy) emergencyAccessTokenCodeAllowed: ");
		buf.append(emergencyAccessTokenCodeAllowed);
		buf.append(this.eol);
		buf.append(" offline params:");
		buf.append(this.eol);
		
		// The offline block is printed only when validOfflineData is true; otherwise the heading
		// appears with nothing under it.
		if(validOfflineData){
				
			buf.append(" - emergencyAccessTokenCode: ");
			// Only whether a tokencode is present is shown, never its value, so this string can be
			// logged without exposing the code.
			buf.append(emergencyAccessTokenCode == null ? "<null>" : "<emergencyAccessTokenCode>");
			buf.append(this.eol);
			
			buf.append(" - eacExpiresOn: ");
			if(eacExpiresOn!=null){
				// Date.toString gives the default time zone of the JVM, so the same instant prints
				// differently on different hosts.
				buf.append(eacExpiresOn);
			}else{
				buf.append("<null>");				
			}
			buf.append(this.eol);
			buf.append(" - downloadNewEaTokenCode: ");
			buf.append(downloadNewEaTokenCode);
			buf.append(this.eol);

		}

		
		buf.append(" online params:");
		buf.append(this.eol);
		if(validOnlineData){
			
			buf.append(" - tokenLost: ");
			buf.append(tokenLost);
			buf.append(this.eol);

			buf.append(" - temporaryFixedTokencode: ");
			// As with the emergency access code, the fixed tokencode is masked and only its
			// presence is reported.
			buf.append(temporaryFixedTokencode == null ? "<null>" : "<temporaryFixedTokencode>");
			buf.append(this.eol);

			buf.append(" - lostMode: ");
			buf.append(lostMode);
			buf.append(this.eol);
			
			buf.append(" - lastEaAuth: ");
			if(lastEaAuth!=null){
				buf.append(lastEaAuth);
			}else{
				buf.append("<null>");				
			}
			buf.append(this.eol);
			
			buf.append(" - eaExpiration: ");
			if(eaExpiration!=null){
				buf.append(eaExpiration);
			}else{
				buf.append("<null>");				
			}
			buf.append(this.eol);

		}

		return buf.toString();
	}

	/**
	 * Whether to delete unused Tokencodes in FM signed token
	 * @return clearUnusedCodes
	 */
	public boolean isClearUnusedCodes() {
		return clearUnusedCodes;
	}

    /**
     * Set whether to delete unused Tokencodes in FM signed token
     * @param clearUnusedCodes
     */
	public void setClearUnusedCodes(boolean clearUnusedCodes) {
		this.clearUnusedCodes = clearUnusedCodes;
	}
    
	

}
