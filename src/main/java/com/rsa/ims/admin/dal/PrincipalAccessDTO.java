package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;

import java.util.Date;

/**
 * an interface to the Data transfer object used by the Data Access layer.
 *
 */
public interface PrincipalAccessDTO {


	/**
	 * Constants used for core attribute index
	 */
	public static final int CERTDN = 0;
	/**
	 * Each index constant selects a slot in DEFAULT_CORE and DEFAULT_CORE_TYPES, so the three must
	 * stay in the same order.
	 */
	public static final int EMAIL = 1;
	public static final int FIRST_NAME = 2;
	public static final int MIDDLE_NAME = 3;
	public static final int LAST_NAME = 4;
	public static final int LOGINUID = 5;
	public static final int PASSWORD = 6;
	public static final int PRINCIPAL_IS_DESCRIPTION = 7;
	
	/**
	 * Default attribute names, one per index constant above; its length sets the size of every
	 * core attribute array.
	 */
	public static final String[] DEFAULT_CORE = new String[]{
		"CERT_DN",
		"EMAIL",
		"FIRST_NAME",
		"MIDDLE_NAME",
		"LAST_NAME",
		"LOGINUID",
		"PASSWORD",
		"PRINCIPAL_IS_DESCRIPTION"
	};
	
	/**
	 * Java type of each core value, in the same order as DEFAULT_CORE; all eight are String.
	 */
	public static final Class<?>[] DEFAULT_CORE_TYPES = new Class<?>[]{
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		String.class
	};
	
	/**
	 * Names used for the native enabled and lockout flags.
	 */
	static final String NATIVE_ENABLED_FLAG = "enabledFlag";
	static final String NATIVE_LOCKOUT_FLAG = "lockoutFlag";
	
	/**
	 * Get the GUID for this principal
	 */
	public abstract GUID getGuid();
	/**
	 * Set the Principal's GUID
	 * @param aGuid the GUID value to set for the principal
	 */
	public abstract void setGuid(GUID aGuid);

	/**
	 * External user identifier, kept separate from the GUID.
	 */
	public abstract void setExuid(String exuid);
	public abstract String getExuid();
	/**
	 * Get the array of core Attributes
	 * @return the array of core Attributes for this Principal
	 */
	abstract public Attribute[] getCoreAttributes();
	/**
	 * Sets the array of core Attributes
	 * @param aAttributes the array of core Attributes to set for this Principal
	 */
	abstract public void setCoreAttributes(Attribute[] aAttributes);
	/**
	 * Get the array of extended Attributes
	 * @return the array of extended Attributes for this Principal
	 */
	abstract public Attribute[] getExtendedAttributes();
	/**
	 * Sets the array of extended Attributes
	 * @param aAttributes the array of extended Attributes to set for this Pricipal
	 */
	abstract public void setExtendedAttributes(Attribute[] aAttributes);
	/**
	 *  Gets the Distinguished Name found in this Principals certificate.
	 *  This is generally used for certificate based authentication providing
	 *  an additional unique question to authenticate on.
	 *
	 * @return the unique Certificate Distinguished Name of this Principal
	 */
	public String getCertDN();
	/**
	 * Each ...Map getter returns the attribute name the value is mapped to, not the value itself.
	 */
	public String getCertDNMap();
	/**
	 * Set the certificate distinguished name for this Principal.
	 * @param dn the Distinguished Name found in this Principals certificate.
	 */
	public abstract void setCertDN(String dn);
	/**
	 * Get the email address for this Principal
	 * @return the email address for this Principal
	 */
	public abstract String getEmail();
	public abstract String getEmailMap();
	/**
	 * Set the email address for this Principal
	 * @param aEmail the email address to set for this Principal
	 */
	public abstract void setEmail(String aEmail);
	/**
	 *  Get the first name for this Principal
	 * @return the first name for this Principal
	 */
	public abstract String getFirstName();
	public abstract String getFirstNameMap();
	/**
	 *  Sets the first name for this Principal
	 * @param firstName the first name to set for this Principal
	 */
	public abstract void setFirstName(String firstName);
	/**
	 * Gets the middle name for this Principal
	 * @return the middle name for this Principal
	 */
	public abstract String getMiddleName();
	public abstract String getMiddleNameMap();
	/**
	 * Sets the middle name for this Principal
	 * @param middleName the middle name to set for this Principal
	 */
	public abstract void setMiddleName(String middleName);
	/**
	 * Gets the last name for this Principal
	 * @return the last name for this Principal
	 */
	public abstract String getLastName();
	public abstract String getLastNameMap();
	/**
	 * Sets the last name for this Principal
	 * @param lastName the last name for this Principal
	 */
	public abstract void setLastName(String lastName);
	/**
	 * Get the user id for this Principal
	 * @return the User Id for this Principal
	 */
	public abstract String getUserID(); 
	public abstract String getUserIDMap(); 
	/**
	 * Sets the User Id for this Principal
	 * @param uid the login id or user id for this Principal
	 */
	public abstract void setUserID(String uid);
	/******
	 * get encrypted password
	 * @return encrypted password
	 *******/
	public abstract String getPassword();
	public abstract String getPasswordMap();
	/**
	 *  Sets The Users encrypted password
	 */
	public abstract void setPassword(String password);
	/****************
	 * Set the description of the Identity Source mapping  appears in DB the IDSOURCE_DESCRIPTION value
	 * this value is considered a core attribute so it overrides the one stored at the Identity Source
	 * definition level
	 */
	public abstract void setIdSourceDescription(String description);
	/**
	 * Paired accessors for the description value and its mapped attribute name.
	 */
	public abstract String getIdSourceDescription();
	public abstract String getIdSourceDescriptionMap();
	
	/********************
	 * return the state of the enabled flag for use when user is being created for first time with corresponding feature
	 */
	public boolean isNativeEnabled() ;
	/**
	 * Only meaningful when a user is created for the first time with the native feature.
	 */
	public void setNativeEnabled(boolean aEnabled) ;
	/*********
	 * return state of the lockout flag for use when user created the first time with corresponding feature
	 */
	public boolean isNativeLockout() ;
	/**
	 * Like setNativeEnabled, only used on first-time creation.
	 */
	public void setNativeLockout(boolean aLockout) ;
	/**
	 * Return the native expiration date for this primary Principal, this is set only if 
	 * this identity source for this mapping is the *native* , aka: IMS proper.
	 * @return the nativeExpirationDate
	 */
	public Date getNativeExpirationDate();
	/**
	 * @param nativeExpirationDate the nativeExpirationDate to set
	 */
	public void setNativeExpirationDate(Date nativeExpirationDate);

	/**
	 * coreConst must be one of the index constants above; anything else goes past the core array
	 * bounds.
	 */
	public abstract String getCoreValue(int coreConst);
	public abstract String getCoreMap(int coreConst);
	/**
	 * Renames the mapped attribute for a core slot without changing its value.
	 */
	public abstract void setCoreMap(int coreConst, String name);
	
	public abstract void setCoreValue(int coreConst, String value);
	
	/**
	 * A plain long timestamp, separate from the last-updated date.
	 */
	public void setTimestamp(long timestamp) ;
	public long getTimestamp();
}
