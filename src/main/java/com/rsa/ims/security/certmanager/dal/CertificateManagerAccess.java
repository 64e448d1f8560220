/*
 * Declares the storage contract for stored certificates. add returns the GUID the new record is
 * stored under, update and delete act on an existing record, lookup fetches one record by GUID,
 * and search returns the records that match a filter. Duplicate, missing, concurrent-update,
 * bad-argument and data-store failures reach callers through each method's declared checked
 * exceptions.
 */
package com.rsa.ims.security.certmanager.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.security.certmanager.StoredCertificate;

public interface CertificateManagerAccess {
   GUID add(StoredCertificate certificate)
         throws DuplicateDataException, InvalidArgumentException,
         UnexpectedDataStoreException;

   void update(StoredCertificate certificate) throws ConcurrentUpdateException,
         DataNotFoundException, DuplicateDataException,
         InvalidArgumentException, UnexpectedDataStoreException;

   void delete(GUID guid) throws InvalidArgumentException,
         DataNotFoundException, UnexpectedDataStoreException;

   StoredCertificate lookup(GUID guid) throws DataNotFoundException,
         InvalidArgumentException, UnexpectedDataStoreException;

   StoredCertificate[] search(Filter filter) throws UnexpectedDataStoreException;
}
