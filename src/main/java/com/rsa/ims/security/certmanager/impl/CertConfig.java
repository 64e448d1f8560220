package com.rsa.ims.security.certmanager.impl;

/**
 * Names of configuration data used by this module.
 *
 * Some of these names use %d format specifiers, where a slot number is used
 * to uniquely identify an item in a list. For example,
 * 'ims.certmanager.cert.0.name' provides the name of the cert stored in
 * slot 0.
 */
public final class CertConfig {

    //--------------------------------------------------------------------------
    // Configuration keys.
    //--------------------------------------------------------------------------

    public static final String CERT_LIST = "ims.certmanager.cert_list";

    // The 'ims.certmanager.cert.%d.' refers to deployment scope config data,
    // where each cert is specified with a number. Each cert is a line element
    // in the 'cert_list' config entry, where the line element is a string in
    // the form "guid;number". Given this number, we look up the deploy config
    // data under a name like "ims.certmanager.cert.N.".
    public static final String DATA_SECTION = "ims.certmanager.cert.%d.";
    /**
     * Format with a slot number first, e.g. String.format(NAME, 3) gives
     * "ims.certmanager.cert.3.name".
     */
    public static final String NAME = DATA_SECTION + "name";
    public static final String DESCRIPTION = DATA_SECTION + "description";
    public static final String PURPOSE = DATA_SECTION + "purpose";
    /**
     * Holds the raw certificate bytes. It is installed as sensitive, unlike the other three keys.
     */
    public static final String DATA = DATA_SECTION + "data";

}
