/*
 * Holds a keystore of LDAP-trusted certificates fetched from the certificate manager, which must
 * be set before refresh is called. Refresh swaps in a new keystore with one assignment, and the
 * getter returns whatever the last successful refresh stored, or null before any refresh.
 */
package com.rsa.ims.security.certmanager.impl;

import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.DatastoreCertLoader;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Cert Loader module that retrieves the LDAP trusted certificates from the datastore.
 */
public class DatastoreCertLoaderImpl implements DatastoreCertLoader {

    /** Keystore data */
    private volatile KeyStore databaseKeyStore;

    private CertificateManager certificateManager;

    /**
     * {@inheritDoc}
     */
    public void refresh() throws NoSuchAlgorithmException, CertificateException,
            KeyStoreException, IOException {
        // The field is volatile, so a keystore swapped in here is seen by threads calling the
        // getter without locking; if the lookup throws, the previous keystore stays in place.
        databaseKeyStore = certificateManager
                .trustedGetKeyStore(CertificatePurpose.LDAP_TRUSTED_CERT);
    }

    /**
     * {@inheritDoc}
     */
    public KeyStore getDatabaseKeyStore() {
        return databaseKeyStore;
    }

    /**
     * @param certificateManager the certificateManager to set
     */
    public void setCertificateManager(final CertificateManager certificateManager) {
        this.certificateManager = certificateManager;
    }
}
