package com.rsa.ims.security.certmanager;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Interface for a service to allow storing and retrieving certificates and keys.
 */
public interface CertificateManager {
    /**
     * Add the specified certificate to the database.
     * 
     * @param stored
     *                 An instance of the StoredCertificate class that holds the
     *                 data for the certificate. The guid of this instance is ignored.
     * @return 
     *                 The newly created and assigned GUID for this certificate.
     * @throws DuplicateDataException
     *                 If the new certificate matches some other certificate, e.g., it has the same name.
     * @throws InsufficientPrivilegeException
     *                 Only an administrator can perform this task.
     * @throws InvalidArgumentException
     *                 If the StoredCertificate contains invalid element values.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be added to the database.
     * @throws InvalidCertificateException
     *                 If the certificate was not valid.
     */
    GUID add( final StoredCertificate stored )
    throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, 
    UnexpectedDataStoreException, InvalidCertificateException;

    /**
     * Add the specified certificate to the database.
     * 
     * @param stored
     *                 An instance of the StoredCertificate class that holds the
     *                 data for the certificate. The guid of this instance is ignored.
     * @return 
     *                 The newly created and assigned GUID for this certificate.
     * @throws DuplicateDataException
     *                 If the new certificate matches some other certificate, e.g., it has the same name.
     * @throws InvalidArgumentException
     *                 If the StoredCertificate contains invalid element values.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be added to the database.
     * @throws InvalidCertificateException
     *                 If the certificate is not valid.
     */
    GUID trustedAdd( final StoredCertificate stored )
    throws DuplicateDataException, InvalidArgumentException, UnexpectedDataStoreException, InvalidCertificateException;
    
    /**
     * Update the specified certificate to the database.
     * 
     * @param stored
     *                 An instance of the StoredCertificate class that holds the
     *                 data for the certificate. The guid of this instance must be set.
     * @throws ConcurrentUpdateException
     *                 If the certificate has been modified since it was last read.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws DuplicateDataException
     *                 If the updated certificate matches some other certificate, e.g., it has the same name.
     * @throws InsufficientPrivilegeException
     *                 Only an administrator can perform this task.
     * @throws InvalidArgumentException
     *                 If the StoredCertificate contains invalid element values.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be updated in the database.
     * @throws InvalidCertificateException
     *                 If the certificate was not valid.
     */
    void update( final StoredCertificate stored )
    throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, 
        InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, InvalidCertificateException;
    
    /**
     * Trusted update of the specified certificate to the database.
     * 
     * @param stored
     *                 An instance of the StoredCertificate class that holds the
     *                 data for the certificate. The guid of this instance must be set.
     * @throws ConcurrentUpdateException
     *                 If the certificate has been modified since it was last read.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws DuplicateDataException
     *                 If the updated certificate matches some other certificate, e.g., it has the same name.
     * @throws InvalidArgumentException
     *                 If the StoredCertificate contains invalid element values.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be updated in the database.
     * @throws InvalidCertificateException
     *                 If the certificate is not valid.
     */
    void trustedUpdate( final StoredCertificate stored )
    throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, 
    InvalidArgumentException, UnexpectedDataStoreException, InvalidCertificateException;
    
    /**
     * Deletes the specified certificate from the database.
     * 
     * @param guid
     *                 The GUID for the certificate that you wish to delete.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws InsufficientPrivilegeException
     *                 Only an administrator can perform this task.
     * @throws InvalidArgumentException
     *                 If the GUID is null.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be updated in the database.
     */
    void delete( final GUID guid )
    throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;
    
    /**
     * Deletes the specified certificate from the database.
     * 
     * @param guid
     *                 The GUID for the certificate that you wish to delete.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws InvalidArgumentException
     *                 If the GUID is null.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be updated in the database.
     */
    void trustedDelete( final GUID guid )
    throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException;
    
    /**
     * Retrieves the specified certificate from the database.  This always returns the latest 
     * certificate version known to the Authentication Framework.
     * 
     * @param guid
     *             The GUID for the certificate that you wish to retrieve.
     * @return
     *             The StoredCertificate object.  Note that the guid of
     *             this object will be the same guid that was passed in.  However,
     *             the certificateBytes data may (will) be a different certificate than what was
     *             created by the add calls.  This is because references are stored as different 
     *             versions of the certificate in the external keystore.  When a request is made to
     *             Authnetication Framework to retrieve a certificate reference, the reference is 
     *             fetched from the database and the actual certificate data is looked up from
     *             the KeyStore via an AliasProvider.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws InsufficientPrivilegeException
     *                 If the user does not have access to retrieve this certificate information.  This
     *               usually occurs when the user tries to retrieve an administrative only certificate.
     * @throws InvalidArgumentException
     *                 If the GUID is null.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be looked up.
     */
    StoredCertificate lookup( final GUID guid )
    throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;

    /**
     * Retrieves the specified certificate from the database.  This always returns the latest 
     * certificate version known to the Authentication Framework.  This method is only for trusted
     * callers.  It differs from the lookup( guid ) method in that it will retrieve a certificate
     * without checking the access rights of the caller. 
     * 
     * @param guid
     *             The GUID for the certificate that you wish to retrieve.
     * @return
     *             The StoredCertificate object.  Note that the guid of
     *             this object will be the same guid that was passed in.  However,
     *             the certificateBytes data may (will) be a different certificate than what was
     *             created by the add calls.  This is because references are stored as different 
     *             versions of the certificate in the external keystore.  When a request is made to
     *             Authnetication Framework to retrieve a certificate reference, the reference is 
     *             fetched from the database and the actual certificate data is looked up from
     *             the KeyStore via an AliasProvider.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws InvalidArgumentException
     *                 If the GUID is null.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be updated in the database.
     */
    StoredCertificate trustedLookup( final GUID guid )
    throws DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException;
    
    /**
     * Retrieves the specified certificate from the database, returning only the certificate metadata.  
     * This always returns the latest certificate version known to the Authentication Framework.
     * 
     * @param guid
     *             The GUID for the certificate that you wish to retrieve.
     * @return
     *             The CertificateSearchResult object.  The certificateBytes data will not be 
     *             populated.
     * @throws CertificateException
     *                 If the certificate metadata (the expiration date) for the certificate could not 
     *               be parsed into a java Certificate object.
     * @throws DataNotFoundException
     *                 If the certificate is not found in the datastore.
     * @throws InsufficientPrivilegeException
     *                 If the user does not have access to retrieve this certificate information.  This
     *               usually occurs when the user tries to retrieve an administrative only certificate.
     * @throws InvalidArgumentException
     *                 If the GUID is null.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be looked up.
     */
    CertificateSearchResult lookupAndReturnMetadata( final GUID guid )
    throws CertificateException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, 
    UnexpectedDataStoreException;

    /**
     * Retrieves a collection of certificates from the database matching the specified filter condition.  
     * This always returns the latest certificate version known to the Authentication Framework.  This
     * method is only for trusted callers.  It differs from the search method in that it will retrieve
     * certificates without checking the access rights of the caller. 
     * 
     * @param filter
     *             An instance of the com.rsa.common.search.Filter class that holds the search filter 
     *             information.
     * @return
     *             The StoredCertificate objects.  Note that the guid of
     *             this object will be the same guid that was passed in.  However,
     *             the certificateBytes data may (will) be a different certificate than what was
     *             created by the add calls.  This is because references are stored as different 
     *             versions of the certificate in the external keystore.  When a request is made to
     *             Authnetication Framework to retrieve a certificate reference, the reference is 
     *             fetched from the database and the actual certificate data is looked up from
     *             the KeyStore via an AliasProvider.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificates could not be looked up.
     */
    StoredCertificate[] trustedSearch( final Filter filter )
    throws UnexpectedDataStoreException;
    
    /**
     * Retrieves a collection of certificates from the database matching the specified filter condition.  
     * This always returns the latest certificate version known to the Authentication Framework.
     * 
     * @param filter
     *             An instance of the com.rsa.common.search.Filter class that holds the search filter 
     *             information.
     * @return
     *             The StoredCertificate objects.  Note that the guid of
     *             this object will be the same guid that was passed in.  However,
     *             the certificateBytes data may (will) be a different certificate than what was
     *             created by the add calls.  This is because references are stored as different 
     *             versions of the certificate in the external keystore.  When a request is made to
     *             Authnetication Framework to retrieve a certificate reference, the reference is 
     *             fetched from the database and the actual certificate data is looked up from
     *             the KeyStore via an AliasProvider.
     * @throws InsufficientPrivilegeException
     *                 If the user does not have access to retrieve some or all of the requested certificate 
     *               information.  This usually occurs when the user tries to retrieve some administrative 
     *               certificates.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificates could not be looked up.
     */
    StoredCertificate[] search( final Filter filter )
    throws InsufficientPrivilegeException,UnexpectedDataStoreException;
    
    /**
     * Retrieves a collection of certificates from the database matching the specified filter condition, 
     * returning only the certificate metadata.  This always returns the latest certificate version known 
     * to the Authentication Framework.
     * 
     * @param filter
     *             An instance of the com.rsa.common.search.Filter class that holds the search filter 
     *             information.
     * @return
     *             The CertificateSearchResult objects.  The certificateBytes data will not be populated.
     * @throws CertificateException
     *                 If the certificate metadata (the expiration date) for any of the certificate could 
     *               not be parsed into a java Certificate object.
     * @throws InsufficientPrivilegeException
     *                 If the user does not have access to retrieve this certificate information.  This
     *               usually occurs when the user tries to retrieve an administrative only certificate.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificate could not be looked up.
     */
    CertificateSearchResult[] searchAndReturnMetadata( final Filter filter )
    throws CertificateException, InsufficientPrivilegeException, UnexpectedDataStoreException;

    /**
     * Construct a KeyStore from the specified certificate purpose.  All of the certificates in the KeyStore 
     * generated by calling this method will match the specified CertificatePurpose.
     * 
     * @param purpose
     *             The purpose used to include the certificates in the returned KeyStore.
     *             
     * @return
     *             A KeyStore instance that will contain all certificates that match the specified purpose.  If 
     *          no certificates match the purpose, the KeyStore will contain no entries.
     *             
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws KeyStoreException
     */
    KeyStore trustedGetKeyStore( final CertificatePurpose purpose )
    throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException;
    
    /**
     * This retrieves all of the certificates whose purpose matches the specified CertificatePurpose
     *  
     * @param purpose
     *             The purpose used to match the certificates returned by this method. 
     *             
     * @return
     *             A List instance that will contain all certificates that match the specified purpose.  If 
     *             no certificates match the purpose, the list will contain no entries.
     *             
     * @throws UnexpectedDataStoreException
     *             If for some reason the certificates could not be looked up.
     * @throws CertificateException
     *             If for some reason the certificateBytes data of one of the certificates
     *             could not be parsed into a java Certificate object.
     */
    List<X509Certificate> trustedGetCertificates( final CertificatePurpose purpose )
    throws UnexpectedDataStoreException, CertificateException;
    
    /**
     * Add the specified certificate chain to the database.
     * 
     * @param certificates
     *             A list of Certificate objects that represents a complete chain.  This means that
     *             the chain has enough information to determine the root trust anchor.
     *             
     * @return
     *             The newly created and assigned GUIDs for the certificates.
     *             
     * @throws InvalidArgumentException
     *                 If the supplied list is null or empty.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificates could not be added to the database.
     * @throws CertificateException
     *                 If there is a problem parsing a certificate or accessing data from a 
     *               parsed certificate.
     * @throws DuplicateDataException
     *                 If a GUID was set for one of the certificates in the list.  This means that
     *               an attempt is being made to add the same certificate twice.
     * @throws NoSuchAlgorithmException
     *                 If the certificate path could not be restored because the algorithm can not
     *               be found.
     * @throws InvalidAlgorithmParameterException
     *                 If the certificate path could not be restored because of invalid parameters.
     * @throws CertPathBuilderException
     *                 If the certificate path could not be restored.
     * @throws InvalidCertificateException
     *                 If any of the certificates are not valid.
     */
    GUID[] trustedValidateAndAddCertChain( final List<X509Certificate> certificates )
    throws InvalidArgumentException, UnexpectedDataStoreException, CertificateException, DuplicateDataException, 
    NoSuchAlgorithmException, InvalidAlgorithmParameterException, CertPathBuilderException, InvalidCertificateException;

    /**
     * Add the specified certificate chain to the database.
     * 
     * @param certificates
     *             A list of Certificate objects that represents a complete chain.  This means that
     *             the chain has enough information to determine the root trust anchor.
     *             
     * @return
     *             The newly created and assigned GUIDs for the certificates.
     *             
     * @throws InvalidArgumentException
     *                 If the supplied list is null or empty.
     * @throws InsufficientPrivilegeException
     *                 If the user does not have access to add the certificates to the to the database.
     *               This usually occurs when the user tries to add some administrative certificates.
     * @throws UnexpectedDataStoreException
     *                 If for some reason the certificates could not be added to the database.
     * @throws CertificateException
     *                 If there is a problem parsing a certificate or accessing data from a 
     *               parsed certificate.
     * @throws DuplicateDataException
     *                 If a GUID was set for one of the certificates in the list.  This means that
     *               an attempt is being made to add the same certificate twice.
     * @throws NoSuchAlgorithmException
     *                 If the certificate path could not be restored because the algorithm can not
     *               be found.
     * @throws InvalidAlgorithmParameterException
     *                 If the certificate path could not be restored because of invalid parameters.
     * @throws CertPathBuilderException
     *                 If the certificate path could not be restored.
     * @throws InvalidCertificateException
     *                 If any of the certificates are not valid.
     */
    GUID[] validateAndAddCertChain( final List<X509Certificate> certificates )
    throws InvalidArgumentException, InsufficientPrivilegeException, UnexpectedDataStoreException, CertificateException, DuplicateDataException, 
    NoSuchAlgorithmException, InvalidAlgorithmParameterException, CertPathBuilderException, InvalidCertificateException;
    
    /**
     * Validates a partial or complete certificate chain and return the root certificate.
     * 
     * @param chain
     *             A list of Certificate objects that represents a partial or complete chain.
     *             
     * @return
     *             The complete certificate chain.
     *             
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws UnexpectedDataStoreException
     * @throws InvalidAlgorithmParameterException
     * @throws CertPathBuilderException
     * @throws InvalidArgumentException
     *             If the chain is null or if the GUIDs of the list can not be determined
     *           because the certificate path could not be restored.
     */
    List<X509Certificate> trustedValidatePartialOrCompleteChain( final List<X509Certificate> chain ) 
    throws NoSuchAlgorithmException,CertificateException,UnexpectedDataStoreException,InvalidAlgorithmParameterException,
    CertPathBuilderException, InvalidArgumentException;

    /**
     * Validates a certificate chain and returns the peer (first position certificate in the chain)
     * 
     * @param chain
     *             A list of Certificate objects that represents a complete certificate trust chain
     *             
     * @return
     *             The peer certificate or null if a peer could not be determined
     *             
     * @throws InvalidArgumentException
     *             If the chain is null or if the peer cannot be determined
     *           because the certificate path could not be restored.
     * @throws UnexpectedDataStoreException
     * @throws CertificateException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws CertPathValidatorException
     */
    X509Certificate trustedValidateCompleteChain( final List<X509Certificate> chain )
    throws UnexpectedDataStoreException, CertificateException, InvalidAlgorithmParameterException,
    NoSuchAlgorithmException, CertPathValidatorException, InvalidArgumentException;
}
