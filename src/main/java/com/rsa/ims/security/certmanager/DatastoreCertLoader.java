package com.rsa.ims.security.certmanager;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * This interface defines operations for a service that sets up and manages a java KeyStore object 
 * that reseides in a data store.
 */
public interface DatastoreCertLoader {

    /**
     * Loads the certificates from the database to the KeyStore.
     * 
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws KeyStoreException
     * @throws IOException
     */
    void refresh()
    throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException;
    

    /**
     * Get a KeyStore that represents the certificates in the database known by the CertificateManager.
     * 
     * @return
     *             A KeyStore instance that will contain all certificates known by the CertificateManager.
     */
    public KeyStore getDatabaseKeyStore();
    
}
