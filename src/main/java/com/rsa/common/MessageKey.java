package com.rsa.common;

/**
 * Message keys of the identity core. Each key's string value equals its field
 * name, and the {@link Description} title is the message text shown for that key.
 * Classes of other areas implement this interface to add their own keys.
 */
public interface MessageKey
{
    @Description(title = "Unable to connect to the NIS server.")
    String NIS_TEST_CONNECTION_FAILED = "NIS_TEST_CONNECTION_FAILED";

    /**
     * Used when no detail is available. The _DETAIL key below carries one.
     */
    @Description(title = "Unable to connect to the directory server.")
    String LDAP_SLOT_TEST_CONNECTION_FAILED = "LDAP_SLOT_TEST_CONNECTION_FAILED";

    /**
     * The {0} placeholder is filled from the first message parameter, so exceptions using this key
     * pass one parameter. The key above takes none.
     */
    @Description(title = "Unable to connect to the directory server: {0}")
    String LDAP_SLOT_TEST_CONNECTION_FAILED_DETAIL = "LDAP_SLOT_TEST_CONNECTION_FAILED_DETAIL";

    @Description(title = "Authentication with the directory server failed. Check the user name and password.")
    String LDAP_SLOT_TEST_AUTHENTICATION_FAILED = "LDAP_SLOT_TEST_AUTHENTICATION_FAILED";

    @Description(title = "The directory server host is unknown.")
    String LDAP_SLOT_TEST_UNKNOWN_HOST = "LDAP_SLOT_TEST_UNKNOWN_HOST";

    @Description(title = "The SSL connection to the directory server failed.")
    String LDAP_SLOT_TEST_SSL_FAILED = "LDAP_SLOT_TEST_SSL_FAILED";

    @Description(title = "No available directory server slots found.")
    String LDAP_SLOT_NONE_AVAILABLE = "LDAP_SLOT_NONE_AVAILABLE";
}
