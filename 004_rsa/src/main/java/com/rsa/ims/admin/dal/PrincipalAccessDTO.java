package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;

import java.util.Date;

/**
 * Contract for a principal's core and extended attributes, each with a value and a map name.
 */
public interface PrincipalAccessDTO {

    /**
     * These indexes select entries in DEFAULT_CORE and DEFAULT_CORE_TYPES, and serve as the int
     * argument of getCoreValue, getCoreMap, setCoreMap and setCoreValue. Keep all three in step
     * when adding an entry.
     */
    public static final int CERTDN = 0;
    public static final int EMAIL = 1;
    public static final int FIRST_NAME = 2;
    public static final int MIDDLE_NAME = 3;
    public static final int LAST_NAME = 4;
    public static final int LOGINUID = 5;
    public static final int PASSWORD = 6;

    /**
     * Index 0 is "CERT_DN" while the constant is CERTDN, and LOGINUID sits at index 5. Order
     * matters, the names do not.
     */
    public static final String [] DEFAULT_CORE =
	    new String [] {"CERT_DN", "EMAIL", "FIRST_NAME", "MIDDLE_NAME", "LAST_NAME", "LOGINUID", "PASSWORD"};
    /**
     * Must have the same length and order as DEFAULT_CORE; all seven entries are String.
     */
    public static final Class<?>[] DEFAULT_CORE_TYPES =
	    new Class<?>[] {String.class, String.class, String.class, String.class, String.class, String.class, String.class};

    public static final String NATIVE_ENABLED_FLAG = "enabledFlag";

    GUID getGuid();
    void setGuid(GUID guid);

    void setExuid(String exuid);
    String getExuid();

    Attribute[] getCoreAttributes();
    void setCoreAttributes(Attribute[] coreAttributes);

    Attribute[] getExtendedAttributes();
    void setExtendedAttributes(Attribute[] extendedAttributes);

    String getCertDN();
    String getCertDNMap();
    void setCertDN(String certDN);

    String getEmail();
    String getEmailMap();
    void setEmail(String email);

    String getFirstName();
    String getFirstNameMap();
    void setFirstName(String firstName);

    String getMiddleName();
    String getMiddleNameMap();
    void setMiddleName(String middleName);

    String getLastName();
    String getLastNameMap();
    void setLastName(String lastName);

    String getUserID();
    String getUserIDMap();
    void setUserID(String userID);

    String getPassword();
    String getPasswordMap();
    void setPassword(String password);

    /**
     * Indicates whether this identity is enabled.
     *
     * @return true if the identity is enabled, false otherwise.
     */
    boolean isNativeEnabled();

    /**
     * Sets whether this identity is enabled.
     *
     * @param nativeEnabled
     *            Set to true if the identity is enabled, false otherwise.
     */
    void setNativeEnabled(boolean nativeEnabled);

    /**
     * Returns the administrative account expiration date.
     *
     * @return the administrative account expiration date.
     */
    Date getNativeExpirationDate();

    /**
     * Changes the administrative account expiration date.
     *
     * @param expirationDate
     *            New administrative account expiration date.
     */
    void setNativeExpirationDate(Date expirationDate);

    /**
     * The argument is one of the index constants above, from 0 to 6.
     */
    String getCoreValue(int attr);
    String getCoreMap(int attr);

    void setCoreMap(int attr, String map);
    void setCoreValue(int attr, String value);
}
