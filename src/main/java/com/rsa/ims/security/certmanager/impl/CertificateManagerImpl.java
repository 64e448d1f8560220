/*
 * Stores, reads, searches and deletes certificates through CertificateManagerAccess, and decrypts
 * certificate bytes with a key built in init before anything is cached or parsed. Each public
 * operation first requires a system or super admin, then delegates to a trusted counterpart that
 * skips that check, and finally writes an audit event. Four caches (by GUID, by search filter
 * text, KeyStore by purpose, X509 list by purpose) are filled on a miss and flushed after each
 * write. The injected collaborators must be set before init, which builds the key and preloads the
 * LDAP trusted keystore. The chain methods use the JDK PKIX builder and validator against stored
 * STS trust anchors and intermediate CA certificates, and can store anchors and intermediates not
 * seen before.
 */
package com.rsa.ims.security.certmanager.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.common.search.FilterSQLAbstract;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.CertificateSearchResult;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.certmanager.dal.CertificateManagerAccess;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.keymanager.utils.ManagedKeyProducer;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.security.SecurityContext;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The public methods call checkAuthz and then the trusted method of the same name. The trusted
 * methods do the storage and cache work, so internal callers such as the chain validation can use
 * them without an admin caller.
 */
public class CertificateManagerImpl implements CertificateManager {

   /**
    * Identifier that init passes to KeyManagerUtils.getKey, together with a DataEnciphermentKey
    * generator, to get the managed key behind all certificate decryption.
    */
   private static final String KEY_ID = "com.ims.configuration";
   private static final TraceLog TRACE_LOG = 
      TraceLog.getTraceLogger(CertificateManagerImpl.class);
   private static final AuditLog AUDIT_LOG =
      AuditLogFactory.getLog(CertificateManagerImpl.class);
   // certificate encryption key
   protected DatabaseCryptoKey key;
   private KeyManager keyManager;
   private CryptoFactory cryptoFactory;
   private CertificateManagerAccess access;
   // authorization instance
   private Authorization authorization;
   // cache manager instance
   private IMSCacheManager cache;
   /**
    * Keyed by the filter's string form; holds decrypted StoredCertificate arrays.
    */
   private IMSCacheManager searchCache;
   /**
    * Keyed by CertificatePurpose.toString(); holds the parsed X509Certificate lists built by
    * trustedGetCertificates.
    */
   private IMSCacheManager certificatePurposeCache;
   /**
    * Keyed by CertificatePurpose.toString(); holds the KeyStore built by trustedGetKeyStore for
    * that purpose.
    */
   private IMSCacheManager keyStoreCache;

   /**
    * Init certificate manager before using it.
    *
    * @throws CryptoException
    * @throws IOException 
    * @throws KeyStoreException 
    * @throws CertificateException 
    * @throws NoSuchAlgorithmException 
    */
   public void init() 
      throws CryptoException, NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
     
      ManagedKeyProducer keyGen = new ManagedKeyGenerator(
         DataEnciphermentKey.class);
      // The local variable shadows the field of the same name, which is why the assignment below
      // uses this.key.
      ManagedKey key = KeyManagerUtils.getKey(KEY_ID, null, keyManager,
         keyGen);
      
      // The managed key's raw material becomes a DataEnciphermentKey and is passed twice to
      // DatabaseCryptoKey. decrypt uses the resulting field, so reads that miss the cache before
      // init has run have no key.
      DataEnciphermentKey parentKey =
         cryptoFactory.constructDataEnciphermentKey(key.getKey());
      this.key = new DatabaseCryptoKey(parentKey, parentKey);
      
      // Load JAVA default trusted certs
      trustedGetKeyStore(CertificatePurpose.LDAP_TRUSTED_CERT);
   }

   /**
    * The setters must all be called before init, because init uses keyManager and cryptoFactory,
    * and its keystore load uses keyStoreCache and, on a miss, access.
    */
   public void setKeyManager(KeyManager keyManager) {
      this.keyManager = keyManager;
   }

   public void setCryptoFactory(CryptoFactory factory) {
      this.cryptoFactory = factory;
   }

   public void setCertificateManagerAccess(CertificateManagerAccess access) {
      this.access = access;
   }

   public void setAuthorization(Authorization authorization) {
      this.authorization = authorization;
   }

   public void setCacheManager(IMSCacheManager cache) {
      this.cache = cache;
   }

   public void setCertificatePurposeCacheManager(IMSCacheManager certificatePurposeCache) {
	  this.certificatePurposeCache = certificatePurposeCache;
	}
   
   public void setSearchCacheManager(IMSCacheManager searchCache) {
      this.searchCache = searchCache;
   }
   
   public void setKeyStoreCacheManager(IMSCacheManager keyStoreCache) {
      this.keyStoreCache = keyStoreCache;
   }   

   /**
    * API to add a certificate.
    *
    * @param certificate certificate
    * @return object identifier
    * @throws DuplicateDataException
    * @throws InsufficientPrivilegeException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    * @throws InvalidCertificateException 
    */
   public GUID add(StoredCertificate certificate)
      throws DuplicateDataException, InsufficientPrivilegeException,
      InvalidArgumentException, UnexpectedDataStoreException,
      InvalidCertificateException {
      // check authorization
      checkAuthz("add");
      
      // Authorization is checked before the insert, so a refused caller changes nothing. The audit
      // event is written only once trustedAdd has returned a GUID, so a failed add leaves no ADD
      // event.
      GUID guid = trustedAdd(certificate);
      
      // audit log
      AUDIT_LOG.logAdminEvent(
         AdminActionKey.ADD_CERTIFICATE,
         new SimpleDomainObjectDetails(
            DomainObjectType.CERTIFICATE,
            certificate.getName(),
            guid,
            null
         ),
         new String[0]);
      
      return guid;
   }
   
   /**
    * API to add a certificate.
    *
    * @param certificate certificate
    * @return object identifier
    * @throws DuplicateDataException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    * @throws InvalidCertificateException 
    */
   public GUID trustedAdd(StoredCertificate certificate)
   throws DuplicateDataException, InvalidArgumentException,
   UnexpectedDataStoreException, InvalidCertificateException {
      if (certificate == null)
         throw new InvalidArgumentException("Invalid certificate", 
            "INVALID_ARGUMENT");
      
      // validate certificate
      validate(certificate);

      // The record is stamped with the current principal and time. The row version starts at 1 for
      // a new row.
      certificate.setLastModifiedBy(
         SecurityContext.getCurrentPrincipal().getName());
      certificate.setLastModifiedOn(new Date());
      certificate.setRowVersion(1);

      // After the insert, every search entry is dropped, because any cached filter might now match
      // the new row. The keystore and X509-list caches are keyed by purpose, so only the entries
      // for this certificate's purpose are dropped.
      GUID guid = access.add(certificate);
      // Flush the caches.
      searchCache.flushAll();
      keyStoreCache.flushEntry(certificate.getPurpose().toString());
      certificatePurposeCache.flushEntry(certificate.getPurpose().toString());

      return guid;
   }

   /**
    * API to remove a certificate.
    *
    * @param guid certificate object id
    * @throws DataNotFoundException
    * @throws InsufficientPrivilegeException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    */
   public void delete(GUID guid)
      throws DataNotFoundException, InsufficientPrivilegeException,
      InvalidArgumentException, UnexpectedDataStoreException {
      // check authorization
      checkAuthz("delete");
      
      // The DELETE audit event carries only the GUID, since the certificate's name is never loaded
      // here.
      trustedDelete(guid);
      
      // audit log
      AUDIT_LOG.logAdminEvent(
         AdminActionKey.DELETE_CERTIFICATE,
         new SimpleDomainObjectDetails(
            DomainObjectType.CERTIFICATE,
            null,
            guid,
            null
         ),
         new String[] {
            guid.getId()
         });
   }

   /**
    * API to remove a certificate.
    *
    * @param guid certificate object id
    * @throws DataNotFoundException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    */
   public void trustedDelete(GUID guid)
      throws DataNotFoundException, InvalidArgumentException,
      UnexpectedDataStoreException {
      // The purpose of the deleted row is not known here without a lookup. So all keystore and
      // purpose-list entries are flushed, not only one, along with the GUID entry and all
      // searches.
      access.delete(guid);
      // flush the cache
      cache.flushEntry(guid.toString());
      searchCache.flushAll();
      keyStoreCache.flushAll();
      certificatePurposeCache.flushAll();
   }

   /**
    * API obtain a certificate by object id.
    *
    * @param guid certificate object id
    * @return certificate
    * @throws DataNotFoundException
    * @throws InsufficientPrivilegeException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    */
   public StoredCertificate lookup(GUID guid)
      throws DataNotFoundException, InsufficientPrivilegeException,
      InvalidArgumentException, UnexpectedDataStoreException {
      // check authorization
      checkAuthz("lookup");

      // Goes through trustedLookup, so the certificate comes from the GUID cache when present, and
      // a READ event is logged for it.
      StoredCertificate sc = trustedLookup(guid);
      
      auditLog(sc);
      
      return sc;
   }

   /**
    * API obtain a certificate by object id.
    *
    * @param guid certificate object id
    * @return certificate
    * @throws DataNotFoundException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    */
   public StoredCertificate trustedLookup(GUID guid)
      throws DataNotFoundException, InvalidArgumentException,
      UnexpectedDataStoreException {
      // The null check must come first, since the cache key is guid.toString().
      if (guid == null)
         throw new InvalidArgumentException("Invalid certificate GUID",
            "INVALID_ARGUMENT");
      
      // A cache hit returns the stored object directly. A miss or stale entry is signalled by
      // IMSCacheEntryNeedsRefreshException, which starts the load path below.
      StoredCertificate sc = null;
      
      // check in cache first
      try {
         // if this call throws exception, client needs to refresh cache entry
         sc = (StoredCertificate) cache.get(guid.toString());
      } catch (IMSCacheEntryNeedsRefreshException e) {
         // if (anything out of try) is failed, 
         // it needs to cancelUpdate cache entry
         boolean cancel = true;
         // If the data store lookup, decrypt or put throws, cancel is still true and the finally
         // block calls cancelUpdate for this key. This ensures the refresh begun by the failed get
         // is not left open.
         try {
            // get certificate by lookup id
            sc = access.lookup(guid);
            // Decrypting before the put means the cache holds plaintext bytes, so later hits skip
            // decryption.
            decrypt(sc);

            // return the lookup result and put into cache
            cache.put(guid.toString(), sc);
            cancel = false;
         } finally {
            if (cancel)
               cache.cancelUpdate(guid.toString());
         }
      }

      return sc;
   }

   /**
    * API to update a certificate.
    *
    * @param certificate data
    * @throws ConcurrentUpdateException
    * @throws DataNotFoundException
    * @throws DuplicateDataException
    * @throws InsufficientPrivilegeException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    * @throws InvalidCertificateException 
    */
   public void update(StoredCertificate certificate)
      throws ConcurrentUpdateException, DataNotFoundException,
      DuplicateDataException, InsufficientPrivilegeException,
      InvalidArgumentException, UnexpectedDataStoreException,
      InvalidCertificateException {
      // check authorization
      checkAuthz("update");

      // Authorization runs first. The UPDATE event uses the name and GUID from the argument as the
      // caller passed it, after trustedUpdate has stamped it.
      trustedUpdate(certificate);
      
      // audit log
      AUDIT_LOG.logAdminEvent(
         AdminActionKey.UPDATE_CERTIFICATE,
         new SimpleDomainObjectDetails(
            DomainObjectType.CERTIFICATE,
            certificate.getName(),
            certificate.getGuid(),
            null
         ),
         new String[0]);
   }

   /**
    * API to update a certificate.
    *
    * @param certificate data
    * @throws ConcurrentUpdateException
    * @throws DataNotFoundException
    * @throws DuplicateDataException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    * @throws InvalidCertificateException 
    */
   public void trustedUpdate(StoredCertificate certificate)
   throws ConcurrentUpdateException, DataNotFoundException,
   DuplicateDataException, InvalidArgumentException,
   UnexpectedDataStoreException, InvalidCertificateException {
      // Validation, stamping and flushing follow trustedAdd, but the row version is left as the
      // caller supplied it and passed on to access.update.
      if (certificate == null)
         throw new InvalidArgumentException("Invalid certificate", 
            "INVALID_ARGUMENT");
      
      // validate certificate
      validate(certificate);
      
      certificate.setLastModifiedBy(
         SecurityContext.getCurrentPrincipal().getName());
      certificate.setLastModifiedOn(new Date());

      // The store is written before any cache is flushed. A concurrent cache miss therefore
      // reloads the new data rather than refilling with old data after the flush.
      access.update(certificate);

      // Flush the caches.
      cache.flushEntry(certificate.getGuid().toString());
      searchCache.flushAll();
      keyStoreCache.flushEntry(certificate.getPurpose().toString());
      certificatePurposeCache.flushEntry(certificate.getPurpose().toString());
   }

   /**
    * Delegates to lookup, so the admin check and READ audit apply. initializeMetadata may throw
    * CertificateException, which reaches the caller.
    */
   public CertificateSearchResult lookupAndReturnMetadata(GUID guid)
      throws CertificateException, DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException,
      UnexpectedDataStoreException {
      CertificateSearchResult searchResult = 
         new CertificateSearchResult(lookup(guid));
      searchResult.initializeMetadata();
      
      return searchResult;
   }

   /**
    * API used to search for certificates.
    *
    * @param filter search filter
    * @return certificates
    * @throws InsufficientPrivilegeException
    * @throws UnexpectedDataStoreException
    */
   public StoredCertificate[] search(Filter filter)
      throws InsufficientPrivilegeException, UnexpectedDataStoreException {
      // check authorization
      checkAuthz("search");

      // One READ audit event is written per returned certificate, so an empty result logs nothing.
      StoredCertificate[] scs = trustedSearch(filter);
      
      for (StoredCertificate sc : scs)
         auditLog(sc);
      
      return scs;
   }

   /**
    * API used to search for certificates.
    *
    * @param filter search filter
    * @return certificates
    * @throws UnexpectedDataStoreException
    */
   public StoredCertificate[] trustedSearch(Filter filter)
      throws UnexpectedDataStoreException {
      // search
      StoredCertificate[] scs = null;
      // check in cache first
      String searchCacheKey = "";
      // A null filter leaves the initial key in place, so all unfiltered searches share one entry.
      // Filters with the same string form also share an entry.
      if(filter !=null){
         searchCacheKey = FilterSQLAbstract.toString(filter);
      }
      try {
         // if this call throws exception, client needs to refresh cache entry
         scs = (StoredCertificate[]) searchCache.get(searchCacheKey);
      } catch (IMSCacheEntryNeedsRefreshException e) {
         // if (anything out of try) is failed, 
         // it needs to cancelUpdate cache entry
         boolean cancel = true;
         try {
            // The filter is passed to the data store unchanged, including null. Each certificate
            // is decrypted in place before the array is cached.
            scs = access.search(filter);

            for (StoredCertificate sc : scs)
               decrypt(sc);

            // return the lookup result and put into cache
            searchCache.put(searchCacheKey, scs);
            cancel = false;
         } finally {
            if (cancel)
               searchCache.cancelUpdate(searchCacheKey);
         }
      }
      return scs;
   }

   /**
    * Writes a READ_CERTIFICATE event with the certificate's name and GUID. The certificate must be
    * non-null.
    */
   private void auditLog(StoredCertificate sc) {
      // audit log
      AUDIT_LOG.logAdminEvent(
         AdminActionKey.READ_CERTIFICATE,
         new SimpleDomainObjectDetails(
            DomainObjectType.CERTIFICATE,
            sc.getName(),
            sc.getGuid(),
            null
         ),
         new String[0]);
   }

   /**
    * API used to search for certificates.
    *
    * @param filter search filter
    * @return certificates
    * @throws CertificateException 
    * @throws InsufficientPrivilegeException 
    * @throws UnexpectedDataStoreException 
    */
   public CertificateSearchResult[] searchAndReturnMetadata(Filter filter)
      throws CertificateException, InsufficientPrivilegeException,
      UnexpectedDataStoreException {
      // search
      StoredCertificate[] foundCerts = search(filter);
      // wrap each certificate with its metadata
      List<CertificateSearchResult> results = 
         new ArrayList<CertificateSearchResult>();
      // Goes through search, so the admin check and per-certificate READ events apply. A
      // CertificateException from any one certificate's metadata aborts the whole call and returns
      // no partial result.
      for (StoredCertificate certificate : foundCerts) {
         CertificateSearchResult result = 
            new CertificateSearchResult(certificate);
         result.initializeMetadata();
         results.add(result);
      }
      
      return results.toArray(new CertificateSearchResult[0]);
   }

	/**
	 * Builds a JKS KeyStore for one purpose from the JRE default trust store plus every stored
	 * certificate of that purpose. The result is cached per purpose until a write touching that
	 * purpose flushes it.
	 */
	public KeyStore trustedGetKeyStore(CertificatePurpose purpose)
			throws NoSuchAlgorithmException, CertificateException, IOException,
			KeyStoreException {
		KeyStore keystore = null;
		String cacheKey = purpose.toString();

		try {
			keystore = (KeyStore) keyStoreCache.get(cacheKey);
		} catch (IMSCacheEntryNeedsRefreshException e) {
			boolean cancel = true;
			try {

				keystore = KeyStore.getInstance("JKS");

				// Load default Java certificates
				String filename = System.getProperty("java.home")
						+ File.separatorChar + "lib"
						+ File.separatorChar + "security"
						+ File.separatorChar + "cacerts";
				// The path is <java.home>/lib/security/cacerts. The stream is closed in the
				// finally block even if load throws.
				InputStream is = new FileInputStream(filename);
				try {
					keystore.load(is, "changeit".toCharArray());
				} finally {
					is.close();
				}

				// Load the imported certificates
				StoredCertificate[] scs = access.search(Filter.equal(
						"PURPOSE", cacheKey));

				// Reads straight from the data store rather than through trustedSearch, so this
				// path neither uses nor fills the search cache.
				if (scs != null && scs.length > 0) {
					int i = 0;
					Certificate cert = null;
					CertificateFactory certFactory = CertificateFactory
							.getInstance("X.509");

					for (StoredCertificate sc : scs) {
						// Each certificate is decrypted before parsing. Aliases are a running
						// counter, so three stored certificates become entries "0", "1" and "2". A
						// parse failure throws out of the loop and the cache update is cancelled.
						decrypt(sc);
						cert = certFactory
								.generateCertificate(new ByteArrayInputStream(
										sc.getCertificateBytes()));
						keystore.setEntry(Integer.toString(i++),
								new KeyStore.TrustedCertificateEntry(cert),
								null);

					}
				}

				// return the lookup result and put into cache
				keyStoreCache.put(cacheKey, keystore);
				cancel = false;
			} finally {
				if (cancel)
					keyStoreCache.cancelUpdate(cacheKey);
			}
		}
		return keystore;
	}

	/**
	 * Returns the parsed X509 certificates stored for a purpose. Results are cached per purpose
	 * and handed out as an unmodifiable view, so callers cannot change the cached list.
	 */
	public List<X509Certificate> trustedGetCertificates(
			CertificatePurpose purpose) throws UnexpectedDataStoreException,
			CertificateException {
		List<X509Certificate> certificates = null;
		String cacheKey = purpose.toString();

		try {
			certificates = (List<X509Certificate>) certificatePurposeCache
					.get(cacheKey);
		} catch (IMSCacheEntryNeedsRefreshException e) {
			boolean cancel = true;
			// The list is created before the load. If parsing fails, the exception propagates and
			// the partly filled list is never returned.
			certificates = new ArrayList<X509Certificate>();
			try {
				// Goes through trustedSearch, so the bytes come back already decrypted and are not
				// decrypted again here. A purpose with no rows caches an empty list.
				StoredCertificate[] scs = trustedSearch(Filter.equal("PURPOSE",
						cacheKey));

				if (scs != null && scs.length > 0) {
					X509Certificate cert = null;
					CertificateFactory certFactory = CertificateFactory
							.getInstance("X.509");

					for (StoredCertificate sc : scs) {
						cert = (X509Certificate) certFactory
								.generateCertificate(new ByteArrayInputStream(
										sc.getCertificateBytes()));
						certificates.add(cert);
					}
				}

				// return the lookup result and put into cache
				certificatePurposeCache.put(cacheKey, certificates);
				cancel = false;
			} finally {
				if (cancel)
					certificatePurposeCache.cancelUpdate(cacheKey);
			}
		}
		return Collections.unmodifiableList(certificates);
	}

	/**
	 * Requires an admin caller, the same as add, and then runs the trusted chain validation, which
	 * may store new certificates.
	 */
	public GUID[] validateAndAddCertChain(List<X509Certificate> certChain)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			UnexpectedDataStoreException, CertificateException,
			DuplicateDataException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, CertPathBuilderException,
			InvalidCertificateException {

		// check authorization
		checkAuthz("add");

		return trustedValidateAndAddCertChain(certChain);

	}
	
   /**
    * Parses the bytes as X.509 only to reject data that is not a certificate; the parsed object is
    * discarded. A parse failure becomes InvalidCertificateException.
    */
   private void validate(StoredCertificate storedCert)
      throws InvalidArgumentException, InvalidCertificateException {

      if (storedCert == null || storedCert.getCertificateBytes() == null)
         throw new InvalidArgumentException("null certificate data.",
            "INVALID_ARGUMENT");

      try {
         CertificateFactory certFactory = CertificateFactory
            .getInstance("X.509");
         certFactory.generateCertificate(new ByteArrayInputStream(
            storedCert.getCertificateBytes()));
      } catch (CertificateException e) {
         throw new InvalidCertificateException("Invalid certificate.",
            "INVALID_ARGUMENT");
      }
   }
   
	/**
	 * Validates a chain ordered from end-entity to top, and stores the new top anchor or
	 * intermediates only after a PKIX path is built. It returns the GUIDs of the certificates it
	 * added, which may be none.
	 */
	public GUID[] trustedValidateAndAddCertChain(List<X509Certificate> certChain)
			throws InvalidArgumentException, UnexpectedDataStoreException,
			CertificateException, DuplicateDataException,
			NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			CertPathBuilderException, InvalidCertificateException {
		if (certChain == null || certChain.size() == 0)
			throw new InvalidArgumentException("Invalid certificate chain",
					"INVALID_ARGUMENT");
		
		int length = certChain.size();

		// Validate the certificate chain and add if necessary

		// [first cert] end-entity cert (should not be added)
		// [second cert -> last cert - 1] intermediate certs (maybe added)
		// [last cert] trusted anchor / intermediate cert (maybe added)
		
		// Retrieve existing certs to find new trusted
		// anchor/intermediate cert
		List<X509Certificate> trustedAnchors = trustedGetCertificates(CertificatePurpose.STS_TRUST_CERT);
		// The stored trust anchors and intermediates decide which certificates in the chain count
		// as new.
		List<X509Certificate> intermediateCACerts = trustedGetCertificates(CertificatePurpose.INTERMEDIATE_CA_CERT);
		
		List<X509Certificate> intermediateCACertsToAdd = new ArrayList<X509Certificate>();
		
		//check the last certificate if not present
		X509Certificate lastCert = certChain.get(certChain.size() - 1);
		X509Certificate trustAnchorToAdd = null;
		// For example, [EE, I1, Root] with a self-signed Root not yet stored makes Root the new
		// anchor. [EE, I1, I2] with I2 not self-signed and not stored queues I2 as an
		// intermediate. A single certificate that is not self-signed adds nothing, because length
		// is 1.
		if (!checkIfCertificateExists(lastCert, trustedAnchors)) {
			// A certificate whose subject equals its issuer is treated as self-signed, and so as a
			// trust anchor.
			if (lastCert.getSubjectX500Principal().equals(
					lastCert.getIssuerX500Principal())) {
				// it is a trust anchor
				trustAnchorToAdd = lastCert;
			} else if (length != 1) {
				// it is an intermediate CA
				if (!checkIfCertificateExists(lastCert, intermediateCACerts)) {
					intermediateCACertsToAdd.add(lastCert);
				}
			}
		}
		//add intermediate CA
		for (int i = 1; i < length - 1; i++) {
			X509Certificate cert = certChain.get(i);
			if (!checkIfCertificateExists(cert, intermediateCACerts)) {
				intermediateCACertsToAdd.add(cert);
			}
		}
		
		// The path must run from the end-entity at index 0 to a stored anchor or the new anchor,
		// using stored and new intermediates. build throws CertPathBuilderException when no path
		// exists, and its result is not otherwise used.
		CertPathBuilder certPathBuilder = CertPathBuilder.getInstance("PKIX");
		PKIXBuilderParameters builderParams = 
			constructCertPathBuilderParams(certChain.get(0), 
					trustAnchorToAdd, intermediateCACertsToAdd);

		certPathBuilder.build(builderParams);
		
		// the path builder does not check the validity period of a
		// trust anchor, so check a new one here
		if (trustAnchorToAdd != null) {
			try {
				// checkValidity tests the current time. A failure is rethrown as
				// CertPathBuilderException so callers see one failure type for a rejected chain.
				trustAnchorToAdd.checkValidity();
			} catch (CertificateException ce) {
				throw new CertPathBuilderException(ce);
			}
		}
		
		// Store the new certificates only after the chain is validated
		List<GUID> newlyAddedCerts = new ArrayList<GUID>();
		// Intermediates are stored before the anchor, and the returned GUIDs follow that order.
		// Each gets a generated unique name, and trustedAdd flushes the affected caches each time.
		for (X509Certificate intermediateCert :intermediateCACertsToAdd) {
			StoredCertificate sc = new StoredCertificate();
			sc.setPurpose(CertificatePurpose.INTERMEDIATE_CA_CERT);
			sc.setCertificateBytes(intermediateCert.getEncoded());
			sc.setName(UniqueIDGenerator.generate());
			GUID newlyAddedCert = trustedAdd(sc);
			newlyAddedCerts.add(newlyAddedCert);
		}
		if (trustAnchorToAdd != null) {
			StoredCertificate sc = new StoredCertificate();
			sc.setPurpose(CertificatePurpose.STS_TRUST_CERT);
			sc.setCertificateBytes(trustAnchorToAdd.getEncoded());
			sc.setName(UniqueIDGenerator.generate());
			GUID newlyAddedCert = trustedAdd(sc);
			newlyAddedCerts.add(newlyAddedCert);
		}
		return newlyAddedCerts.toArray(new GUID[newlyAddedCerts.size()]);
	}

	/**
	 * Treats the first certificate as the target and the rest as candidate intermediates. It
	 * builds a path to a stored anchor only, with no new anchor, and returns the full chain with
	 * the anchor appended.
	 */
	public List<X509Certificate> trustedValidatePartialOrCompleteChain(
			List<X509Certificate> certificates)
			throws NoSuchAlgorithmException, CertificateException,
			UnexpectedDataStoreException, InvalidAlgorithmParameterException,
			CertPathBuilderException, InvalidArgumentException {
		if (certificates == null || certificates.size() == 0)
			throw new InvalidArgumentException("Invalid certificate chain",
					"INVALID_ARGUMENT");
		
		CertPathBuilder certPathBuilder = 
			CertPathBuilder.getInstance("PKIX");
		
		List<X509Certificate> copy = new ArrayList<X509Certificate>();
		// Copies elements 1 to the end, so the target is not offered as its own intermediate.
		for(int i = 1; i < certificates.size(); i++) {
			copy.add(certificates.get(i));
		}
		X509Certificate targetCert = certificates.get(0);
		
		PKIXBuilderParameters builderParams = 
			constructCertPathBuilderParams(targetCert, null, copy);

		// The built path excludes the trust anchor, which is why the anchor is appended after the
		// path certificates.
		PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) 
			certPathBuilder.build(builderParams);
		
		//create certificate chain
		
	   // certPath does not contain the trust anchor certificate,
	   // it needs to be added
		Certificate trustedCACert = result.getTrustAnchor().getTrustedCert();
		List<? extends Certificate> certificateChainList = 
			result.getCertPath().getCertificates();
		List<X509Certificate> certChain = new ArrayList<X509Certificate>(
			certificateChainList.size() + 1);
		// keep PKIX path order
		for (Certificate cert : certificateChainList) {
			certChain.add((X509Certificate) cert);
		}
		certChain.add((X509Certificate) trustedCACert);
		
		//Validate the first n-1 certificates with the certificate passed
		for (int i = 0, j = 0; 
				i < certificates.size() - 1 && j < certChain.size() - 1; 
				i++, j++) {
			// Checks that the input matches the built chain position by position, except for each
			// list's last element. For example, input [EE, I1, Root] built as [EE, I1, Root]
			// compares EE and I1. A one-element input skips the loop and returns the built chain.
			if (!certificates.get(i).equals(certChain.get(j)))
				throw new CertPathBuilderException(
						"Unable to find valid certification path");
		}
		
		return certChain;
	}

	/**
	 * Validates the chain exactly as given, target first, against the stored STS anchors with
	 * revocation off, and returns the anchor certificate that terminated it. With no stored
	 * anchors, the PKIXParameters constructor throws InvalidAlgorithmParameterException.
	 */
	public X509Certificate trustedValidateCompleteChain(
			List<X509Certificate> certificateChain)
			throws UnexpectedDataStoreException, CertificateException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException,
			CertPathValidatorException, InvalidArgumentException {
		if (certificateChain == null || certificateChain.size() == 0)
			throw new InvalidArgumentException("Invalid certificate chain",
				"INVALID_ARGUMENT");
		
		//Create trusted anchors
		List<X509Certificate> trustedAnchors = 
			trustedGetCertificates(CertificatePurpose.STS_TRUST_CERT);
		Set<TrustAnchor> trustedAnchorsSet = new HashSet<TrustAnchor>();
		
		for (X509Certificate trustedCert : trustedAnchors) {
			trustedAnchorsSet.add(new TrustAnchor(trustedCert, null));
		}
		
		PKIXParameters params = new PKIXParameters(trustedAnchorsSet);
		params.setRevocationEnabled(false); // no revocation checking
		
		//Validate Certificate Path
		CertPathValidator certPathValidator = 
				CertPathValidator.getInstance(CertPathValidator.getDefaultType());
	    CertificateFactory certFactory = 
				CertificateFactory.getInstance("X.509");
	    CertPath certPath = certFactory.generateCertPath(certificateChain);
	    PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) 
	    	certPathValidator.validate(certPath, params);

	    return result.getTrustAnchor().getTrustedCert();
	 }
	   
    /**
     * Targets the exact given certificate. Trust anchors are the stored STS certificates plus the
     * optional extra anchor. Stored intermediates and the extra certificates become separate
     * Collection cert stores, each added only when non-empty. With no anchors at all, the
     * PKIXBuilderParameters constructor throws InvalidAlgorithmParameterException.
     */
    private PKIXBuilderParameters constructCertPathBuilderParams(
            X509Certificate targetCertificate,
            X509Certificate additionalTrustAnchor,
            List<X509Certificate> additionalCerts)
            throws NoSuchAlgorithmException, UnexpectedDataStoreException,
            CertificateException, InvalidAlgorithmParameterException {

       X509CertSelector targetConstraints = new X509CertSelector();
       targetConstraints.setCertificate(targetCertificate);

       // look up all trusted anchors
       List<X509Certificate> trustedAnchors = trustedGetCertificates(CertificatePurpose.STS_TRUST_CERT);
       
       Set<TrustAnchor> trustedAnchorsSet = new HashSet<TrustAnchor>();
       for (X509Certificate trustedCert : trustedAnchors) {
          trustedAnchorsSet.add(new TrustAnchor(trustedCert, null));
       }
       
       if (additionalTrustAnchor != null)
          trustedAnchorsSet.add(new TrustAnchor(additionalTrustAnchor, null));
       
       PKIXBuilderParameters builderParams = new PKIXBuilderParameters(
          trustedAnchorsSet, targetConstraints);
       
       builderParams.setRevocationEnabled(false); // no revocation checking

       // intermedicate CA certs
       List<X509Certificate> intermediateCACertsList = 
    	   trustedGetCertificates(CertificatePurpose.INTERMEDIATE_CA_CERT);

       if (intermediateCACertsList != null
             && intermediateCACertsList.size() > 0) {
          CertStore intermediateCACertsstore = CertStore.getInstance(
                "Collection", new CollectionCertStoreParameters(
                      intermediateCACertsList));
          builderParams.addCertStore(intermediateCACertsstore);
       }

       if (additionalCerts != null
             && additionalCerts.size() > 0) {
          CertStore additionalCertStore = CertStore.getInstance(
                "Collection", new CollectionCertStoreParameters(
                additionalCerts));
          builderParams.addCertStore(additionalCertStore);
       }
       
       return builderParams;
    }
    

    /**
     * Identity is subject, issuer and serial number rather than encoded bytes. A reissued
     * certificate with the same three values counts as already present, and an empty collection
     * always yields false.
     */
    private boolean checkIfCertificateExists(X509Certificate certificate,
            List<X509Certificate> collection) {
       for (X509Certificate cert : collection) {
          if (certificate.getSubjectX500Principal().equals(
                cert.getSubjectX500Principal())
                && certificate.getIssuerX500Principal().equals(
                      cert.getIssuerX500Principal())
                && certificate.getSerialNumber().equals(
                      cert.getSerialNumber())) {
             return true;
          }
       }
       return false;
    }
	
   /**
    * Checks system or super admin ROLE.
    * @throws InsufficientPrivilegeException if the caller is not permitted.
    */
   private void checkAuthz(String action)
      throws InsufficientPrivilegeException {
      // The refusal message names the caller principal and the attempted action. It is traced at
      // ERROR and carried by the thrown exception.
      if (!authorization.isSystemOrSuperAdmin()) {
         String msg = SecurityContext.getCallerPrincipal()
            + " does not have permission to " + action + " certificates";
         TRACE_LOG.log(Level.ERROR, msg);
         throw new InsufficientPrivilegeException(msg,
            "INSUFFICIENT_PRIVILEGE");
      }
   }

   /**
    * Replaces the certificate's bytes in place with the output of key.decrypt. A null certificate
    * or null bytes is skipped. An IOException or CryptoException is swallowed, so the original
    * bytes stay and the caller gets no sign of failure.
    */
   private void decrypt(StoredCertificate sc) {
      if (sc != null && sc.getCertificateBytes() != null) {
         byte[] certBytes = sc.getCertificateBytes();
         try {
            Base64.decode(certBytes, 0, certBytes.length);
            byte[] data = key.decrypt(certBytes);
            sc.setCertificateBytes(data);
         } catch (IOException e) {
            // no need to throw in this case
         } catch (CryptoException e) {
            // no need to throw in this case
         }
      }
   }
}
