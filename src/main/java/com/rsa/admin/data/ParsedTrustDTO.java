package com.rsa.admin.data;

import java.io.Serializable;

/**
 * A DTO used to transfer parsed trust information.
 */
public class ParsedTrustDTO implements Serializable 
{
    //~ Constants ---------------------------------------------------------------

    /** Used for serialization. */
    private static final long serialVersionUID = 6099348530099885250L;
        
    //~ Instance Fields ---------------------------------------------------------
    
    /** The trust information. */
    private TrustDTO trust = null;
    
    /** The code to confirm the current realm. */
    private String currentRealmConfirmationCode = null;
    
    /** The code to confirm the trusted realm. */
    private String trustedRealmConfirmationCode = null;
    
    //~ Methods -----------------------------------------------------------------
    
	/**
	 * @return the trust
	 */
	public TrustDTO getTrust()
	{
		// It is null until setTrust is called. Both confirmation codes are separate and may be set
		// without a trust.
		return this.trust;
	}
	
	/**
	 * @param trust the trust to set
	 */
	public void setTrust(final TrustDTO trust)
	{
		this.trust = trust;
	}
	
	/**
	 * @return the currentRealmConfirmationCode
	 */
	public String getCurrentRealmConfirmationCode()
	{
		return this.currentRealmConfirmationCode;
	}
	
	/**
	 * @param currentRealmConfirmationCode the currentRealmConfirmationCode to set
	 */
	public void setCurrentRealmConfirmationCode(final String currentRealmConfirmationCode)
	{
		// No format is checked. The code is stored exactly as given.
		this.currentRealmConfirmationCode = currentRealmConfirmationCode;
	}
	
	/**
	 * @return the trustedRealmConfirmationCode
	 */
	public String getTrustedRealmConfirmationCode()
	{
		return this.trustedRealmConfirmationCode;
	}
	
	/**
	 * @param trustedRealmConfirmationCode the trustedRealmConfirmationCode to set
	 */
	public void setTrustedRealmConfirmationCode(final String trustedRealmConfirmationCode)
	{
		// This is kept apart from the current-realm code. Both are needed to confirm the trust in
		// both directions.
		this.trustedRealmConfirmationCode = trustedRealmConfirmationCode;
	}
}
