/*
 * Declares the certificate store contract: add assigns and returns a new GUID, while update,
 * delete and lookup act on a certificate already known by its GUID. The search methods select
 * stored certificates with a Filter. Each "AndReturnMetadata" variant returns
 * CertificateSearchResult objects and can also throw CertificateException, because it parses the
 * stored bytes.
 */
package com.rsa.ims.security.certmanager;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.security.cert.CertificateException;

public interface CertificateManager {

    /**
     * The returned GUID is the only handle the later calls accept; a clash with a stored
     * certificate is reported as DuplicateDataException.
     */
    public GUID add(StoredCertificate cert)
            throws UnexpectedDataStoreException, InsufficientPrivilegeException,
            DuplicateDataException;

    public void update(StoredCertificate cert)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException;

    public void delete(GUID guid) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException;

    public StoredCertificate lookup(GUID guid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException;

    /**
     * Same lookup as above, but the result also carries the expiry, subject and issuer read from
     * the certificate bytes.
     */
    public CertificateSearchResult lookupAndReturnMetadata(GUID guid)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException,
            CertificateException;

    public StoredCertificate[] search(Filter filter)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException;

    public CertificateSearchResult[] searchAndReturnMetadata(Filter filter)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, CertificateException;
}
