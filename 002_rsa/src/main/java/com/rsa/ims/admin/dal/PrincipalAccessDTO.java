/*
 * Describes a principal record whose seven core fields can be reached in two ways: by the named
 * getters and setters, or by integer index through getCoreValue, setCoreValue, getCoreMap and
 * setCoreMap. The index constants, the DEFAULT_CORE names and the DEFAULT_CORE_TYPES classes line
 * up by position, so index 4 is LAST_NAME with type String.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;

import java.util.Date;

public interface PrincipalAccessDTO
{
    /**
     * Valid core indices run from 0 to 6, and each is the position of the matching name in
     * DEFAULT_CORE. Adding a field means extending both arrays at the same position.
     */
    public final static int CERTDN          = 0;
    public final static int EMAIL           = 1;
    public final static int FIRST_NAME      = 2;
    public final static int MIDDLE_NAME     = 3;
    public final static int LAST_NAME       = 4;
    public final static int LOGINUID        = 5;
    public final static int PASSWORD        = 6;

    public final static String[] DEFAULT_CORE =
    {
        "CERT_DN",
        "EMAIL",
        "FIRST_NAME",
        "MIDDLE_NAME",
        "LAST_NAME",
        "LOGINUID",
        "PASSWORD"
    };
    /**
     * Must keep the same length and order as DEFAULT_CORE; all seven entries are String.
     */
    public final static Class[]  DEFAULT_CORE_TYPES =
    {
        String.class,
        String.class,
        String.class,
        String.class,
        String.class,
        String.class,
        String.class

    };

    /**
     * Plain string keys that sit outside the indexed core set.
     */
    public final static String NATIVE_ENABLED_FLAG="enabledFlag";
    public final static String EXUID="exuid";


    GUID getGuid();


    void setGuid(
            GUID p_guid);


    void setExuid(
            String p_exuid);


    String getExuid();


    Attribute[] getCoreAttributes();


    void setCoreAttributes(
            Attribute[] p_coreAttributes);


    Attribute[] getExtendedAttributes();


    void setExtendedAttributes(
            Attribute[] p_extendedAttributes);


    String getCertDN();

    String getCertDNMap();

    void setCertDN(
            String p_dn);


    String getEmail();

    String getEmailMap();

    void setEmail(
            String p_email);


    String getFirstName();

    String getFirstNameMap();

    void setFirstName(
            String p_firstName);


    String getMiddleName();

    String getMiddleNameMap();

    void setMiddleName(
            String p_middleName);


    String getLastName();

    String getLastNameMap();

    void setLastName(
            String p_lastName);


    String getUserID();

    String getUserIDMap();

    void setUserID(
            String p_userId);


    String getPassword();

    String getPasswordMap();

    void setPassword(
            String p_password);


    boolean isNativeEnabled();


    void setNativeEnabled(
    		boolean p_enabled);


    Date getNativeExpirationDate();


    void setNativeExpirationDate(
    		Date p_expirationDate);


    String getCoreValue(
            int p_index);

    String getCoreMap(
    		int p_index);

    void setCoreMap(int p_index,String p_value);

    void setCoreValue(
            int p_index,
            String p_value);

}
