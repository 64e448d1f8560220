/*
 * Creates, updates, deletes and searches trust records through the TrustAccess data layer while
 * keeping their certificates, private keys, admin principals and admin-role links in step. add,
 * update and delete each check MANAGE access on the trust's security domain, adjust certificates
 * and the cross-realm admin principal, write the trust row, flush rtTrustCache and write an audit
 * event; add and update also rewrite the domain and instance children. Reads fill the returned
 * Trust with children, Base64 certificates and the admin user ID. Certificate-store work runs as
 * the system subject, and several methods sign certificates with a root CA keystore and build
 * exportable trust packages.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.RealmCertDTO;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.TrustPackageHandler;
import com.rsa.ims.admin.dal.TrustAccess;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.StringUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.Node;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException;
import com.rsa.ims.security.keymanager.KeyNotFoundException;
import com.rsa.ims.security.keymanager.KeyPasswordCheckException;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.ManagedKeyFactory;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.utils.CertAuthority;
import com.rsa.ims.security.utils.PemUtils;
import com.rsa.ims.security.utils.X509CertificateUtils;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.security.SecurityContext;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

public class TrustAdministrationImpl implements TrustAdministration {
	/**
	 * Number of characters in each generated admin password; getRandomPassword fills exactly this
	 * many positions on every attempt.
	 */
	private static final int PASSWORD_LENGTH = 20;
	public static final int MAX_NAME_LENGTH = 100;

	/**
	 * Shared by log and checkAccess; a false return from logAdminEvent is turned into
	 * AuditLogFailureException, so a failed audit write aborts the calling operation.
	 */
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(TrustAdministrationImpl.class);

	/**
	 * Holds two kinds of entries: a List<Trust> keyed by '<deploymentUUID>:<realmName>' and a
	 * single Trust, or null, keyed by an application certificate subject; add, update and delete
	 * flush all of it.
	 */
	private IMSCacheManager rtTrustCache;
	private TrustAccess trustDAL = null;
	private Authorization authorization = null;
	private CertificateManager certManager = null;
	private RegistrationService registry = null;
	private TopologyHelper topologyHelper;
	private ServerAccessInfo serverAccessInfo = null;
	
	private SecurityDomainAdministration securityDomainAdministration = null;
	private TrustPackageHandler trustPackageHandler = null;
	private KeyManager keyManager = null;
	private PrincipalAdministration principalAdmin = null;
	private IdentitySourceAdministration identitySourceAdmin = null;
	private AdminRoleAdministration adminRoleAdmin = null;
	/**
	 * Used both for admin passwords and for the random user ID suffix after a duplicate, so it
	 * must be injected before a type-1 trust creates its admin principal.
	 */
	private SecureRandom secureRandom;
	private PasswordValidator passwordValidator;

	/**
	 * Collaborators arrive through these setters; the methods dereference them without null
	 * checks, so each one a code path reaches must be set before that path runs.
	 */
	public void setRtTrustCache(IMSCacheManager ref) {
		this.rtTrustCache=ref;
	}
	public void setTrustAccess(TrustAccess ref) {
		this.trustDAL = ref;
	}
	public void setAuthorization(Authorization ref) {
		authorization = ref;
	}

	public void setCertManager(CertificateManager ref) {
		certManager = ref;
	}
	
	public void setRegistry(RegistrationService ref) {
		registry = ref;
	}
	
	public void setTopologyHelper(TopologyHelper ref) {
		topologyHelper = ref;
	}

	public void setServerAccessInfo(ServerAccessInfo ref) {
		serverAccessInfo = ref;
	}

	public void setSecurityDomainAdministration(SecurityDomainAdministration ref) {
		securityDomainAdministration = ref;
	}
	public void setTrustPackageHandler(TrustPackageHandler ref) {
		trustPackageHandler = ref;
	}
	public void setKeyManager(KeyManager ref) {
		keyManager = ref;
	}
	public void setPrincipalAdmin(PrincipalAdministration ref) {
		principalAdmin = ref;
	}
	public void setIdentitySourceAdmin(IdentitySourceAdministration ref) {
		identitySourceAdmin = ref;
	}
	public void setAdminRoleAdmin(AdminRoleAdministration ref) {
		adminRoleAdmin = ref;
	}
	public void setSecureRandom(SecureRandom secureRandom) {
		this.secureRandom = secureRandom;
	}
	public void setPasswordValidator(PasswordValidator passwordValidator) {
		this.passwordValidator = passwordValidator;
	}
	
	/**
	 * Create a new Trust with the specified values and last modified info,
	 * store its trust domains and instances and return the generated GUID.
	 * 
	 * @param trust
	 *            the trust
	 * 
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException 
	 * @throws InvalidArgumentException 
	 * @throws DuplicateDataException 
	 * @throws ObjectInUseException 
	 * @see com.rsa.ims.admin.TrustAdministration#add(com.rsa.ims.admin.Trust)
	 */
	public GUID add(Trust trust) throws DuplicateDataException,
			InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException{ 
		// Access is checked first so a caller without MANAGE on the trust's security domain
		// changes nothing, not even principals or stored certificates.
		checkAccess("MANAGE", trust, AdminActionKey.CREATE_TRUST);
		// Runs before the trust row is written so the admin GUID it sets on the trust is stored
		// with the row.
		ensureExternalRealmAdminExists(trust);
		validateTrust(trust);
		checkSecurityDomain(trust);
		// Both certificate steps set certificate IDs on the trust, so they must come before
		// addTrust writes the row.
		addCert(trust);
		addApplicationTrustCert(trust);
	    trust.setLastModifiedBy(getAdminName()); // whomever made the call
		trust.setLastModifiedOn(new Date());

		// The domain and instance children read trust.getKey() as their parent, so they are added
		// only after the trust row exists.
		GUID key = trustDAL.addTrust(trust);
			addTrustDomains(trust);
			addTrustInstances(trust);
			// Cached lookups by UUID and by subject could now miss or misreport this trust, so the
			// whole cache is cleared.
			rtTrustCache.flushAll();
		log(AdminActionKey.CREATE_TRUST, trust);
		return key;
	}	
	
	private void checkSecurityDomain(Trust trust) throws InvalidArgumentException,  UnexpectedDataStoreException, DataNotFoundException 
	 {
		 	
			if (trust.getSecurityDomain() == null) {
		        throw new InvalidArgumentException("Invalid or missing parameter value for GUID", "INVALID_GUID");
		    }
			// The name lookup is made only for its exceptions and its result is ignored, so a
			// security domain GUID that cannot be resolved surfaces as whatever that call throws.
			securityDomainAdministration.getSecurityDomainName(trust.getSecurityDomain());
				
	}

	 /**
	  * Writes each TrustInstance with the trust's key as parent and stores the returned GUID back
	  * on the element; a null array is skipped and set back unchanged.
	  */
	 private void addTrustInstances(Trust trust) throws DuplicateDataException,
     InvalidArgumentException {
		TrustInstance[] trustInstances = trust.getTrustInstances();
		if (trustInstances != null) {
			for (TrustInstance element : trustInstances) {
				element.setTrustGuid(trust.getKey());
				GUID guid = trustDAL.addTrustInstance(element);
				element.setKey(guid);
			}
		}
		trust.setTrustInstances(trustInstances);
	}
	
	 /**
	  * Same pattern as addTrustInstances for TrustDomain children; update calls it after deleting
	  * the old children, so re-added domains get fresh GUIDs.
	  */
	 private void addTrustDomains(Trust trust) throws DuplicateDataException,
     InvalidArgumentException {
		TrustDomain[] trustDomains = trust.getTrustDomains();
		if (trustDomains != null) {
			for (TrustDomain element : trustDomains) {
				element.setTrustGuid(trust.getKey());
				GUID guid = trustDAL.addTrustDomain(element);
				element.setKey(guid);
			}
		}
		trust.setTrustDomains(trustDomains);
	}
	 
	/**
	 * check certificate requirements for the given trust type
	 * @param trust to check
	 * @throws InvalidArgumentException
	 */
	private void addCert(Trust trust) throws InvalidArgumentException {
		String stringCert = trust.getDeploymentCert();
		// Types 1 and 3 need a Base64 deployment certificate, type 2 must have none, and any other
		// type passes untouched because validateTrust rejects it earlier in add and update.
		switch (trust.getType()) {
		case 1:
		case 3:
			{
				if( stringCert == null ) throw
					new InvalidArgumentException(
							"A certificate is required to create a trust of this type",
							"TRUST_CERTIFICATE_REQUIRED");
					
				// check certificate store to see if we already have the ID
				Filter filter = Filter.equal("NAME", trust.getDeploymentUUID()+ ":"+trust.getExternalRealmName());
				// The name '<deploymentUUID>:<externalRealmName>' identifies the certificate, so
				// trusts sharing both values reuse one stored entry, which deleteCert later counts
				// references to before removing.
				StoredCertificate[] storedCertificates = searchCertManager(filter);
	
				// Reuse happens only for exactly one match; zero or several matches both lead to a
				// new entry being stored.
				if (storedCertificates.length == 1) {
					trust.setDeploymentCertId(storedCertificates[0].getGuid());
				} else {
					// we have not found a cert with this name, so let's add it
					X509Certificate cert = X509CertificateUtils.base64ToCertificate(stringCert);
					StoredCertificate storedCert = new StoredCertificate();
					storedCert.setName(trust.getDeploymentUUID()+ ":"+trust.getExternalRealmName());
					storedCert.setPurpose(CertificatePurpose.REALM_TRUSTED_CERT);
					storedCert.setCertificateBytes(X509CertificateUtils.certificateToBytes(cert));
					// Added as the system subject through certManagerAdd; the returned GUID
					// becomes the trust's deployment certificate ID written with the row.
					GUID certGUID = certManagerAdd(storedCert);
					trust.setDeploymentCertId(certGUID);
				}
			}
			break;
		case 2:
			if (stringCert != null) throw
				new InvalidArgumentException(
						"A certificate is not allowed when creating a trust of this type",
						"TRUST_CERTIFICATE_NOT_ALLOWED");
			break;
		}
	}

	/**
	 * check certificate requirements for the application trust case
	 * @param trust to check
	 * @throws InvalidArgumentException
	 */
	
	private void addApplicationTrustCert(Trust trust) throws InvalidArgumentException {
		switch (trust.getType()) {
		case 3:
			{
				String stringCert = trust.getApplicationTrustCert();
				if( stringCert==null ) throw
					new InvalidArgumentException(
							"A certificate is required to create a trust of this type",
							"TRUST_CERTIFICATE_REQUIRED");
				X509Certificate cert = X509CertificateUtils.base64ToCertificate(stringCert);
				String subject = getSubjectCNForAppTrust(cert);
				// Only type 3, the type createApplicationTrust builds, has an application
				// certificate, stored under '<deploymentUUID>:<trust name>:<subject CN>'; for
				// example UUID u, name App and CN app1 give u:App:app1.
				String certName = trust.getDeploymentUUID() + ":"
						+ trust.getName() + ":" + subject;
				Filter filter = Filter.equal("NAME", certName);
				StoredCertificate[] storedCertificates = searchCertManager(filter);
				// An existing entry of the same name is deleted first, so re-running add or update
				// replaces it rather than adding a second; with two or more matches none is
				// deleted.
				if( storedCertificates.length == 1 )
					certManagerDelete(storedCertificates[0].getGuid());
				StoredCertificate storedCert = new StoredCertificate();
				storedCert.setName(certName);
				storedCert.setPurpose(CertificatePurpose.APPLICATION_TRUST_CERT);
				storedCert.setCertificateBytes(X509CertificateUtils.certificateToBytes(cert));
					
				GUID certGUID = certManagerAdd(storedCert);
				trust.setApplicationTrustCertId(certGUID);
				// The subject recorded here is the value trustedLookupBySubject filters on and
				// caches by.
				trust.setApplicationTrustCertSubject(subject);
			}
			break;
		default:
			break;
		}
	}
			
	/**
	 * Delete the Trust with the specified GUID.
	 * 
	 * @param trustID
	 *            the Trust GUID
	 * 
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException 
	 * @see com.rsa.ims.admin.TrustAdministration#delete(com.rsa.common.GUID)
	 */
	public void delete(GUID trustID) throws ConcurrentUpdateException,
			DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		// Loaded before the access check because the check needs the stored trust's security
		// domain, not one supplied by the caller.
		Trust trust = trustedLookup(trustID);
		checkAccess("MANAGE", trust, AdminActionKey.DELETE_TRUST);
		// The row goes first: the cleanup calls below search the remaining trusts, and the deleted
		// one must not count as still using the admin principal or the deployment certificate.
		trustDAL.deleteTrust(trustID);
		deleteExternalRealmAdmin(trust);
		deleteCert(trust);
		deleteApplicationTrustCert(trust);
		rtTrustCache.flushAll();
		log(AdminActionKey.DELETE_TRUST, trust);
	}
	
	/**
	 * Deletes the deployment certificate only when no stored trust row still refers to its ID; a
	 * search limit of 2 is enough to tell zero from some. On deletion the ID on the passed trust
	 * is cleared.
	 */
	private void deleteCert(Trust trust) {
		// we want to delete the cert if it is not shared with any trusts .. so search trusts with this cert
		if (trust.getDeploymentCertId() != null) {
			Filter filter = Filter.equal("DEPLOYMENT_CERT_ID",
					trust.getDeploymentCertId().getId());
			Trust[] trusts = trustDAL.searchTrust(filter, 2).toArray(
					new Trust[0]);
			if (trusts.length == 0) {
				certManagerDelete(trust.getDeploymentCertId());
				trust.setDeploymentCertId(null);
			}
		}
	}

	/**
	 * For type 3 the application certificate belongs to this trust alone, so it is deleted by ID
	 * without a reference search and the trust's three application-certificate fields are reset.
	 */
	private void deleteApplicationTrustCert(Trust trust) {
		if (trust.getType() == 3) {
			certManagerDelete(trust.getApplicationTrustCertId());
			trust.setApplicationTrustCertId(null);
			trust.setApplicationTrustCert(null);
			trust.setApplicationTrustCertSubject(null);
		}
	}

	/**
	 * Update a Trust with the specified values.
	 * 
	 * @param trust
	 *            the trust
	 * 
	 * @throws ConcurrentUpdateException
	 * @throws DataNotFoundException
	 * @throws ObjectInUseException 
	 * @see com.rsa.ims.admin.TrustAdministration#update(com.rsa.ims.admin.Trust)
	 * 
	 */
	 public void update(Trust trust) throws ConcurrentUpdateException, DuplicateDataException,
			 InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ObjectInUseException {
		 // Access is checked on the incoming trust's security domain; when the domain changes, a
		 // second check runs on the stored domain, so moving a trust needs MANAGE on both.
		 checkAccess("MANAGE", trust,  AdminActionKey.UPDATE_TRUST);
		 validateTrust(trust);
		 checkSecurityDomain(trust);
		 Trust oldTrust = trustedLookup(trust.getKey());
		 // Optimistic locking: the caller's row version must equal the stored one, so an edit
		 // based on a stale read fails before anything is changed.
		 if( oldTrust.getRowVersion() != trust.getRowVersion()) throw
		 	new ConcurrentUpdateException(
		 			"The trust is stale. Please refresh before updating",
		 			"CONCURRENT_UPDATE_ROW_VERSION");
		 if( !oldTrust.getSecurityDomain().equals(trust.getSecurityDomain()))checkAccess("MANAGE", oldTrust, AdminActionKey.UPDATE_TRUST);
		 
		 //if the UI sends over "null" to remove the external realm admin instead if sending null..
		 
		if (trust.getExternalRealmAdmin() != null
				&& trust.getExternalRealmAdmin().getId().compareToIgnoreCase(
						"null") == 0) {
			// The string 'null' in any letter case is turned into a real null so the trust is
			// stored without an external realm admin.
			trust.setExternalRealmAdmin(null);
		}
		trust.setLastModifiedBy(getAdminName()); // whomever made the call
		trust.setLastModifiedOn(new Date());
		 // Old certificate and admin state is removed and the new state built before updateTrust
		 // writes the row, so the row carries the new certificate IDs and admin GUID.
		 deleteCert(oldTrust);
		 ensureExternalRealmAdminExists(trust);
		 addCert(trust);
		 // For type 3 this deletes the old application certificate by ID and
		 // addApplicationTrustCert then stores the new one, so every update re-creates that entry
		 // even when the certificate is unchanged.
		 deleteApplicationTrustCert(oldTrust);
		 addApplicationTrustCert(trust);	
		 trustDAL.updateTrust(trust);	    
		 // Runs after updateTrust so getModernTrust sees the new type: if the trust stopped being
		 // type 1 and no other type-1 trust remains, the old admin principal is deleted.
		 deleteExternalRealmAdmin(oldTrust);
		 // Children are replaced wholesale: all old domains and instances are deleted and the
		 // incoming arrays re-added, so their GUIDs change on every update.
		 trustDAL.deleteTrustDomainsByTrust(trust.getKey());
		 addTrustDomains(trust);
		 trustDAL.deleteTrustInstancesByTrust(trust.getKey());
		 addTrustInstances(trust);
		 rtTrustCache.flushAll();
		 log(AdminActionKey.UPDATE_TRUST, trust);
	}

	 
	 
	/**
	 * Return a Trust.
	 * 
	 * @param trustGuid
	 *            the GUID
	 * 
	 * @return the Trust
	 * @throws DataNotFoundException 
	 * 
	 * @throws InsufficientPrivilegeException
	 * 
	 * @see com.rsa.ims.admin.TrustAdministration#lookup(com.rsa.common.GUID)
	 */
	 public Trust lookup(GUID trustGuid)
		throws InsufficientPrivilegeException, DataNotFoundException {
	
		// Fetched without access rights first; the MANAGE check then uses the stored security
		// domain, and only after it passes are the children and certificates loaded.
		Trust trust = trustedLookup(trustGuid);
		checkAccess("MANAGE", trust, AdminActionKey.READ_TRUST);
		trust.setTrustDomains(searchTrustDomainsByTrust(trustGuid));
		trust.setTrustInstances(searchTrustInstancesByTrust(trustGuid));
		lookupDeploymentCert(trust);
		lookupApplicationTrustCert(trust);
		trustedLookupExternalRealmUserId(trust);
		return trust;
		
		
		
	} 
	 /**
	  * Copies the DAL list into an array in iteration order; an empty list gives an empty array
	  * rather than null.
	  */
	 private TrustDomain[] searchTrustDomainsByTrust(GUID trustGuid) {
		 List<TrustDomain> data = trustDAL.searchTrustDomainsByTrust(trustGuid);
			TrustDomain[] results = new TrustDomain[data.size()];
			int i = 0;
			Iterator<TrustDomain> iter = data.iterator();
			while (iter.hasNext()) {
				results[i] = iter.next();
				i++;
			}				
			return results;
		}
	 private TrustInstance[] searchTrustInstancesByTrust(GUID trustGuid) {
		 List<TrustInstance> data = trustDAL.searchTrustInstancesByTrust(trustGuid);
			TrustInstance[] results = new TrustInstance[data.size()];
			int i = 0;
			Iterator<TrustInstance> iter = data.iterator();
			while (iter.hasNext()) {
				results[i] = iter.next();
				i++;
			}				
			return results;
		}
	 /**
	  * Sets the deployment certificate to Base64 of its stored bytes, looked up as the system
	  * subject; a null certificate ID sets it to null, and any lookup failure becomes a
	  * SystemException.
	  */
	 private void lookupDeploymentCert(Trust trust ) {
		 String asBase64 = null;
	       GUID trustGuid = trust.getDeploymentCertId();	    
	       if (trustGuid != null ) {

					Subject system = SecurityContext.getSystemSubject();
		
					PrivilegedExceptionAction<StoredCertificate> searchCertAction = 
						new PrivilegedExceptionAction<StoredCertificate>() {
							public StoredCertificate run() throws Exception
							{  return certManager.lookup(trustGuid); }
					};
		
					StoredCertificate storedCert=null;					
			        try {
						storedCert = SecurityContext.doAs(system,searchCertAction);
					} catch (Exception e) {
			            throw new SystemException("Unable to search SSL certs" + e.getMessage(), e);
					}
					
				asBase64 = Base64.encode(storedCert.getCertificateBytes());
			}
	       trust.setDeploymentCert(asBase64);
	    }
	 /**
	  * Same steps as lookupDeploymentCert, applied to the application certificate ID and field.
	  */
	 private void lookupApplicationTrustCert(Trust trust ) {
		 String asBase64 = null;
	       GUID appTrustCertGuid = trust.getApplicationTrustCertId();
	    
	       if (appTrustCertGuid != null ) {

					Subject system = SecurityContext.getSystemSubject();
		
					PrivilegedExceptionAction<StoredCertificate> searchCertAction = 
						new PrivilegedExceptionAction<StoredCertificate>() {
							public StoredCertificate run() throws Exception
							{  return certManager.lookup(appTrustCertGuid); }
					};
		
					StoredCertificate storedCert=null;					
			        try {
						storedCert = SecurityContext.doAs(system,searchCertAction);
					} catch (Exception e) {
			            throw new SystemException("Unable to search SSL certs" + e.getMessage(), e);
					}
					
				asBase64 = Base64.encode(storedCert.getCertificateBytes());
			}
	       trust.setApplicationTrustCert(asBase64);
	    }

	 /**
	  * Fills in the user ID of the external realm admin through principalAdmin.trustedLookup;
	  * nothing is set when the trust has no admin GUID.
	  */
	 private void trustedLookupExternalRealmUserId(Trust trust) throws DataNotFoundException {
		    
			GUID externalAdmin = trust.getExternalRealmAdmin();
			if (externalAdmin != null ) {
				Principal principal = principalAdmin.trustedLookup(externalAdmin);
				trust.setExternalRealmAdminUserID((principal.getUserID()));
			}
	 }
	
	/**
	 * Executes a trustedLookup using the specified trust GUID
	 * 
	 * @param trust
	 *            the GUID of the Trust to lookup
	 * @return the Trust DTO
	 * @throws DataNotFoundException
	 */
	private Trust trustedLookup(GUID trust) throws DataNotFoundException {

		// No access check here; delete, update and lookup, which call it, run checkAccess
		// themselves.
		Trust result = trustDAL.lookupTrust(trust);
		return result;
	}

	/**
	 * Return all Trusts
	 * 
	 * @return the Trust DTO
	 * 
	 * 
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException 
	 * 
	 * @see com.rsa.ims.admin.TrustAdministration#getAllTrusts()
	 */
	public Trust[] getAllTrusts() throws InsufficientPrivilegeException, DataNotFoundException {
		// Unlike search, this fills only the children and the deployment certificate, leaving the
		// application certificate and admin user ID unset.
		Trust[] results  = trustDAL.searchTrust(Filter.empty(), 0).toArray(new Trust[0]);
		for (Trust result : results) {
			result.setTrustDomains(searchTrustDomainsByTrust(result.getKey()));
			result.setTrustInstances(searchTrustInstancesByTrust(result.getKey()));
			lookupDeploymentCert(result); // technically did a lookup of all cert - costly
			} 
	
		return results;
	}

	/**
	 * Executes a search and keeps only the trusts belonging to the given
	 * security domain.
	 * 
	 * @param domainID the security domain - must be explicitly defined in the search criteria
	 * 
	 * @param filter
	 *            the search criteria
	 * @param limit
	 *            the maximum number of Trusts to return
	 * 
	 * @return the collection of Trust objects
	 * 
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException 
	 * 
	 * @see com.rsa.ims.admin.TrustAdministration#search(com.rsa.common.GUID,
	 *      com.rsa.common.search.Filter, int)
	 */
	
	public Trust[] search(GUID domainID, Filter filter,
			int limit) throws InsufficientPrivilegeException, DataNotFoundException {
		// The limit applies in the data layer before the domain filter, so fewer than limit trusts
		// can come back even when the domain holds more.
		Trust[] results = trustDAL.searchTrust(filter, limit).toArray(new Trust[0]);
		Collection<Trust> filteredTrusts = new ArrayList<Trust> (results.length);
		for (Trust result : results) {
			// GUIDs are compared by their id strings, ignoring case.
			if( result.getSecurityDomain().getId().equalsIgnoreCase(domainID.getId())) {
				result.setTrustDomains(searchTrustDomainsByTrust(result.getKey()));
				result.setTrustInstances(searchTrustInstancesByTrust(result.getKey()));
				lookupDeploymentCert(result); // technically did a lookup of all cert - costly
				lookupApplicationTrustCert(result); // technically did a lookup of all cert - costly
				trustedLookupExternalRealmUserId(result);
				filteredTrusts.add(result);
			}
		}
		return filteredTrusts.toArray(new Trust[filteredTrusts.size()]);
	}
	/**
	 * Writes a success audit event; it is called last in add, update and delete, so an
	 * AuditLogFailureException reaches the caller after the data changes are written.
	 */
	private void log(AdminActionKey actionKey, Trust trust) {
		if (!AUDIT_LOG.logAdminEvent(actionKey,trust.getDomainObjectDetails())) {
			throw new AuditLogFailureException();
		}
	}
	
	/**
	 * Authorizes the action on a 'TRUST' resource scoped to the trust's security domain. On denial
	 * it writes a FAIL audit event first; if that write fails the caller sees
	 * AuditLogFailureException instead of InsufficientPrivilegeException. It returns true or
	 * throws.
	 */
	private boolean checkAccess(String action, Trust trust, AdminActionKey actionKey)
	throws InsufficientPrivilegeException {
	
		GUID trustDomain = trust.getSecurityDomain();
		ResourceData resource = new ResourceData("TRUST", trustDomain);
		if (!authorization.checkAccess(action, resource)) {
			if (!AUDIT_LOG.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, trust.getDomainObjectDetails(), null)) {
				throw new AuditLogFailureException();
			}
			throw new InsufficientPrivilegeException(
					"Requested " + action + " trust action unauthorized");
			
		}
		return true;
	}

	/**
	 * Name of the principal bound to the current security context, recorded as the trust's last
	 * modifier.
	 */
	private static String getAdminName() {
		return SecurityContext.getCurrentPrincipal().getName();
	}
	
	/**
	 * Copies the DAL result into a new LinkedList and fills each trust's domain and instance
	 * children in place; certificates are not loaded.
	 */
	public List<Trust> searchLegacyTrustsByIP( String ip,
			int type, int limit) throws UnexpectedDataStoreException {
		List<Trust> data = new LinkedList<Trust> ();
		data.addAll(trustDAL.searchLegacyTrustsByIP( ip,type, limit));
		Iterator<Trust> iter = data.iterator();
		int i = 0; // we will just retain collection and modify it
		while (iter.hasNext()) {
			Trust trust = iter.next();
			trust.setTrustDomains((searchTrustDomainsByTrust(trust.getKey())));
			trust.setTrustInstances(searchTrustInstancesByTrust(trust.getKey()));
			i++;
		}
		return data;
	}

	public Trust[] trustedLookupTrustByUUID(UUID deploymentUUID,
			 String externalRealmName) throws DataNotFoundException, UnexpectedDataStoreException {
		// Builds the same '<uuid>:<realm>' key the cached overload splits, and turns an empty
		// result into DataNotFoundException.
		String deploymentUUIDRealmName = deploymentUUID + ":" + externalRealmName;
		Collection<Trust> trusts = trustedLookupTrustByUUID(deploymentUUIDRealmName);
		if(trusts.size()==0)
		{
			throw new DataNotFoundException("No trust could be found for the deployment UUID and realm name specified.",
	        "TRUST_BY_DEPLOYMENT_UUID_NOT_FOUND", deploymentUUID, externalRealmName);
		}
		return trusts.toArray(new Trust[trusts.size()]);
	}
	
	/**
	 * return a list of all trusts configured for the provided
	 * {@code <deployment UUID>:<realm name>} string; results are cached
	 */
	public Collection<Trust> trustedLookupTrustByUUID(String deploymentUUIDRealmName) throws UnexpectedDataStoreException {
		List<Trust> trusts = null;
		try {
			// The cache either returns the stored list or throws
			// IMSCacheEntryNeedsRefreshException, after which this method computes and puts the
			// entry itself.
			trusts = (List<Trust>) rtTrustCache.get(deploymentUUIDRealmName);
		} catch (IMSCacheEntryNeedsRefreshException e) {
			boolean cancel = true;
			try {
				// The key is split at its first colon: 'u1:realm:x' gives uuid 'u1' and realm
				// 'realm:x'. A key without a colon fails with UnexpectedDataStoreException.
				int colon = deploymentUUIDRealmName.indexOf(':');
				if( colon < 0 )
					throw new UnexpectedDataStoreException("Invalid argument format for trustedLookupTrustByUUID: " +
							deploymentUUIDRealmName);
				String uuid = deploymentUUIDRealmName.substring(0, colon);
				String realm = deploymentUUIDRealmName.substring(colon + 1);
				Filter filterDeployment = Filter.equal("DEPLOYMENT_UUID", uuid);
				Filter filterRealm = Filter.equal("EXTERNAL_REALM_NAME", realm);
				Filter filter = Filter.and(filterDeployment ,filterRealm);
				// An empty result is cached too, so repeated misses for the same key do not reach
				// the database until the next flush.
				trusts = trustDAL.searchTrust(filter, 500); // arbitrarily large limit
				rtTrustCache.put(deploymentUUIDRealmName, trusts);
				cancel = false;
			} finally {
				// True only when the format check or the search threw before put; cancelUpdate is
				// then called for the key the cache reported as needing refresh.
				if (cancel) {
					rtTrustCache.cancelUpdate(deploymentUUIDRealmName);
				}
			}
		}
		return trusts;
	}
	
	/**
	 * return the trust configured for the provided app cert subject,
	 * null if no trust configured
	 */
	public Trust trustedLookupBySubject(String subject) throws UnexpectedDataStoreException {
		Trust result=null;
		try {
			// A cached value may be null, meaning no trust has this subject; the cast accepts
			// that.
			result = (Trust) rtTrustCache.get(subject);
		} catch (IMSCacheEntryNeedsRefreshException e) {
			boolean cancel = true;
			try {
				// filter on the application trust certificate subject
				Filter filterSubject = Filter.equal("APPLICATION_TRUST_CERT_SUBJECT", subject);
				// search for the trust with this subject
				List<Trust> trusts = trustDAL.searchTrust(filterSubject,1);
				if( trusts.size()>0 ) {
					result=trusts.get(0);
				}
				rtTrustCache.put(subject, result);
				cancel = false;
			} finally {
				if (cancel) {
					rtTrustCache.cancelUpdate(subject);
				}
			}
			
		}
		return result;
	}
	
	/**
	 * create a new principal or retrieve an existing one in the internal IDS, for an external
	 * realm, if it is missing, + add it to the appropriate admin role
	 * 
	 * @param trust
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws DuplicateDataException
	 * @throws InvalidArgumentException
	 * @throws ObjectInUseException
	 */
	private void ensureExternalRealmAdminExists(Trust trust)
			throws DataNotFoundException, InsufficientPrivilegeException,
			DuplicateDataException, InvalidArgumentException, ObjectInUseException {
		// Type 1: as the system subject, reuse the admin of an existing type-1 trust or create one
		// in the internal identity source, then give it the trusted-realm admin role in that
		// source's security domain. Type 3: give the role to the admin already on the trust, in
		// the trust's own domain. Type 2 needs nothing.
		if( trust.getType() == 1 ) {
			try {
				GUID externalRealmAdminGuid = SecurityContext.doAsSystem(
						new PrivilegedExceptionAction<GUID>() {
							public GUID run() throws Exception {
								// During update of a type-1 trust the stored row is still type 1,
								// so a trust is found here and its admin is reused.
								Trust modernTrust = getModernTrust();
								IdentitySource identitySource = getInternalIdentitySource();
								GUID securityDomain = identitySource
										.getSecurityDomainGuid();
								GUID guid;
								if (modernTrust == null)
									guid = addExternalRealmAdmin(identitySource);
								else
									guid = modernTrust.getExternalRealmAdmin();
								ensureAdminRoleAssigned(securityDomain, guid);
								return guid;
							}
						});
				trust.setExternalRealmAdmin(externalRealmAdminGuid);
			} catch (DataNotFoundException e) {
				// The checked exceptions this method declares are rethrown unchanged; anything
				// else from the privileged action is wrapped in SystemException.
				throw e;
			} catch (InsufficientPrivilegeException e) {
				throw e;
			} catch (DuplicateDataException e) {
				throw e;
			} catch (InvalidArgumentException e) {
				throw e;
			} catch (ObjectInUseException e) {
				throw e;
			} catch (Exception e) {
				throw new SystemException("Unexpected Exception", e);
			}
		} else if (trust.getType() == 3) {
			GUID externalRealmAdmin = trust.getExternalRealmAdmin();
			GUID securityDomain = trust.getSecurityDomain();
			// assign the admin role to the app proxy
			ensureAdminRoleAssigned(securityDomain, externalRealmAdmin);
		}
	}
	/**
	 * delete the external realm admin if orphaned
	 * 
	 * @param trust
	 * @throws DataNotFoundException
	 * @throws IllegalArgumentException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	private void deleteExternalRealmAdmin(Trust trust) throws DataNotFoundException,
			IllegalArgumentException, InsufficientPrivilegeException,
			InvalidArgumentException {
		// if no modern trust then we can delete the internal ID
		if (trust.getType() == 1
				&& getModernTrust() == null) {
			// Reached only for a type-1 trust when no type-1 trust remains, since type-1 trusts
			// reuse one admin principal and it must outlive all of them.
			final GUID externalRealmAdmin = trust.getExternalRealmAdmin();
			final GUID identitySource = getInternalIdentitySource().getGuid();
			// Skipped when the trust has no admin or the internal identity source has no GUID.
			if( externalRealmAdmin !=null && identitySource != null)  {
				try {
					SecurityContext.doAsSystem(new PrivilegedExceptionAction(){
						public Object run() throws Exception {
							principalAdmin.delete( identitySource, externalRealmAdmin);
							return null;
						}});
				} catch (DataNotFoundException e) {
					throw e;
				} catch (InsufficientPrivilegeException e) {
					throw e;
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (InvalidArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new SystemException(
							"Unexpected Exception when running system do as", e);
				}
			}
		}

	}

	/**
	 * Finds the role named TrustedRealmAdminRole in the given domain, failing with
	 * TRUST_ROLE_NOT_FOUND when absent, and links it to the principal only if the principal's
	 * roles do not already contain it by AdminRole.equals, so repeated calls do not relink.
	 */
	private void ensureAdminRoleAssigned(GUID securityDomain, GUID externalRealmAdmin)
			throws DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException {
		
		Filter filter = Filter.equal("NAME", "TrustedRealmAdminRole");
		AdminRole[] adminRoles = adminRoleAdmin.search(securityDomain, filter, 1);
		if( adminRoles == null || adminRoles.length == 0) {
			throw new DataNotFoundException("The admin role under which cross-realm commands execute either does not exist or is not visible to you.",
						"TRUST_ROLE_NOT_FOUND", "TrustedRealmAdminRole");
		}
		//found the role, let's make sure our external realm admin is assigned this role
		AdminRole adminRole = adminRoles[0];
		// we will check if the trusted realm admin has this role. if not we will assign it to them
		adminRoles = adminRoleAdmin.getAdminRolesForPrincipal(externalRealmAdmin);
		if( ! Arrays.asList(adminRoles).contains(adminRole)) {
			adminRoleAdmin.linkPrincipals(new GUID[]{adminRole.getKey()}, new GUID[]{externalRealmAdmin}, true);
		}
		
	}

	/**
	 * Creates the admin principal 'TrustedRealmAdmin' with a random policy-compliant password in
	 * the internal identity source's domain and returns the GUID read from the principal after the
	 * add.
	 */
	private GUID addExternalRealmAdmin(IdentitySource identitySource)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException, ObjectInUseException {
		GUID securityDomain = identitySource.getSecurityDomainGuid();
		Principal principal = new Principal();
		principal.setLastName("TrustedRealmAdmin");
		principal.setUserID("TrustedRealmAdmin");
		principal.setNotes("Administrator used by Trusted Realms to enable inter-realm communiation");
		principal.setEnabled(true);
		principal.setPassword(getRandomPassword(securityDomain, identitySource.getSaltSize()));
		
	
		try {
			identitySource.getPrincipalRequiredAttribute();
			// The first add passes an extra true flag; if that user ID is taken, the retry appends
			// a Base64 suffix of 8 random bytes and uses the three-argument add.
			principalAdmin.add(securityDomain, identitySource.getGuid(), principal, true);
		} catch (DuplicateDataException e) {			
			//create a 12 char random suffix
			byte[] bytes = new byte[8];
			secureRandom.nextBytes(bytes);
			String suffix = Base64.encodeBytes(bytes);
			principal.setUserID(principal.getUserID() + suffix);
			principalAdmin.add(securityDomain, identitySource.getGuid(), principal);
		}
		
		return principal.getGuid();
	}

	private IdentitySource getInternalIdentitySource() {
		return identitySourceAdmin.trustedGetInternalIdentitySource();
	}
	
	/**
	 * @return get a modern trust if it exists, otherwise return null
	 */
	private Trust getModernTrust() {
		// Returns a type-1 trust only when the search, limited to 1, yields exactly one result;
		// otherwise null.
		Filter filter = Filter.equal("TRUST_TYPE", 1);
		List<Trust> modernTrust = trustDAL.searchTrust(filter, 1);
		if( modernTrust.size() == 1) return modernTrust.get(0);
		return null;
	}
	/**
	 * Resolves the domain name to a trust GUID; null when none matches, otherwise the full
	 * access-checked lookup.
	 */
	public Trust lookupByDomainName(String domainName) throws InsufficientPrivilegeException,
			  DataNotFoundException,  UnexpectedDataStoreException {
		GUID trustGuid =  trustDAL.lookupByDomainName(domainName);
		if(trustGuid == null ) return null;
		Trust trust =  lookup(trustGuid);
		return trust;
	}
	
	/**
	 * Issues a 40-year certificate with CN '<deploymentUUID>:<realmName>' signed by the root CA in
	 * rootFilename under rootAlias, after checking the realm is a top-level domain, then stores
	 * its private key under the realm name and its chain in the certificate store.
	 */
	public void generateRealmCertificate(final String realmName,
			final String rootFilename, final String rootAlias)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		final int yearsValid = 40;	
		validateRealm(realmName);
        String deploymentUUID = registry.getDeploymentUUID().toString();
        String cn = deploymentUUID + ":" + realmName;
        KeyStore.PrivateKeyEntry entry = generateTrustCertificate(rootFilename, rootAlias, yearsValid, cn);
        storeRealmCertificate(deploymentUUID, realmName, cn, entry);
    
	}
	
	/**
	 * Reports, for each top-level security domain, its name and the notBefore date of the stored
	 * certificate named '<deploymentUUID>:<name>'; the date stays null when none exists or reading
	 * it throws one of the two caught exceptions.
	 */
	public RealmCertDTO[] generateRealmCertificateList()
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		
		SecurityDomain[] secDomains = securityDomainAdministration.searchTopLevel(Filter.empty(),0);
		Collection<RealmCertDTO> dtos = new ArrayList<RealmCertDTO>(secDomains.length);
		for (SecurityDomain secDomain : secDomains) {
			String deploymentUUID = registry.getDeploymentUUID().toString();
			String cn = deploymentUUID + ":" + secDomain.getName();
			Filter filter = Filter.equal("NAME", cn);
			RealmCertDTO dto = new RealmCertDTO();
			dto.setName(secDomain.getName());
			Date dateIssued = null;
			try {
				StoredCertificate[] storedCerts = searchCertManager(filter);
				if( storedCerts.length > 0 ) {
					X509Certificate cert = X509CertificateUtils.bytesToCertificate(storedCerts[0].getCertificateBytes());
					dateIssued = cert.getNotBefore();
				}					
			} catch (UnexpectedDataStoreException e1) {
				
			} catch (InvalidArgumentException e) {		
			}
			dto.setDateGenerated(dateIssued);
			dtos.add(dto);
		}
		return dtos.toArray(new RealmCertDTO[dtos.size()]);
	}
	
	/**
	 * Removes the realm certificate of every top-level realm from the certificate store, and
	 * the private key stored for it under the realm name.
	 */
	public void deleteRealmCertificates() throws InsufficientPrivilegeException, DataNotFoundException {
		SecurityDomain[] secDomains = securityDomainAdministration.searchTopLevel(Filter.empty(), 0);
		String deploymentUUID = registry.getDeploymentUUID().toString();
		for (SecurityDomain secDomain : secDomains) {
			String cn = deploymentUUID + ":" + secDomain.getName();
			// Every stored certificate with the realm's CN name is deleted, matching the name
			// generateRealmCertificate stores it under.
			for (StoredCertificate storedCert : searchCertManager(Filter.equal("NAME", cn))) {
				certManagerDelete(storedCert.getGuid());
			}
			try {
				// The key is fetched with a null password under the realm name, the same way
				// addKey binds it.
				ManagedKey key = keyManager.fetch(null, secDomain.getName());
				if (key != null) {
					keyManager.unbind(null, key);
				}
			} catch (KeyNotFoundException e) {
				// no key was stored for this realm
			} catch (KeyPasswordCheckException e) {
				// a password-protected key of the same name is not the realm key: it stays
			}
		}
	}

	public Trust createApplicationTrust(String name, String appAdminUserID,
			byte[] certSignRequest, String notes)
	throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException, DuplicateDataException, ObjectInUseException {
		// Requires a non-empty name and exactly one principal with the given user ID in the
		// internal identity source; zero or several matches are rejected.
		if( name == null || name.length() == 0 )  throw
        	new InvalidArgumentException("Missing application trust name", "TRUST_APP_INVALID_NAME");
		Principal[] principal = principalAdmin.trustedSearchByUID(appAdminUserID, getInternalIdentitySource().getGuid(), false); 
		if( principal.length != 1) throw 
			new InvalidArgumentException("Invalid application trust administrator", "TRUST_APP_INVALID_ADMIN");
		
	    // The CSR is signed by the configured root CA; index 0 holds the application certificate
	    // and index 1 the root, both later stored by add.
	    final X509Certificate[] certChain = makeApplicationTrustCert(certSignRequest);
	    // A fresh random UUID per application trust means addCert finds no existing entry under
	    // the name built from it and stores a new root-certificate entry.
	    final String deploymentUUID = UUID.randomUUID().toString();
        X509Certificate appTrustCert = certChain[0];
        X509Certificate rootCert = certChain[1];
        
		String rootCertBase64 = X509CertificateUtils.certificateToBase64(rootCert);
		String appTrustCertBase64 = X509CertificateUtils.certificateToBase64(appTrustCert);
				  		
  		Trust trust = new Trust();
  		trust.setName(name);
  		trust.setExternalRealmName(name);
  		trust.setType(3);
  		trust.setNotes(notes);
  		trust.setEnabled(true);
  		trust.setAllowOutboundCD(false);
  		trust.setDeploymentCert(rootCertBase64);
  		trust.setApplicationTrustCert(appTrustCertBase64);
  		trust.setApplicationTrustCertSubject(getSubjectCNForAppTrust(appTrustCert));
  		trust.setDeploymentUUID(deploymentUUID);
  		trust.setExternalRealmAdmin(principal[0].getGuid());
  		trust.setExternalRealmAdminUserID(principal[0].getUserID());
  		// The trust lives in the admin's security domain, which is also recorded as the remote
  		// principal domain.
  		trust.setSecurityDomain((principal[0].getSecurityDomain()));
  		trust.setRemotePrincipalSDGuid((principal[0].getSecurityDomain()));
  		add(trust);
  		return trust;
    }
		
	private X509Certificate[] makeApplicationTrustCert(byte[] certSignRequest)
	throws  DataNotFoundException, InvalidArgumentException{
		final int yearsValid;
		final  String rootCAFile;
		final String rootCAAlias;
        final String rootPrivateKeyPassword;
        final String rootStorePassword;
		X509Certificate[] certChain = null;
		String errMsg = "Root certificate store password and root certificate private key password are required, but not defined.";
		try {
			// Path, alias and both passwords come from serverAccessInfo; a failure reading any of
			// them is reported as ROOT_CA_PASSWORDS_MISSING.
			rootCAFile = serverAccessInfo.getStringValue("com.rsa.ssl.ca.store.path"); // type: String
			rootCAAlias = serverAccessInfo.getStringValue("com.rsa.ssl.ca.alias"); // type: String
			rootPrivateKeyPassword = serverAccessInfo.getStringValue("com.rsa.ssl.root.key.password");
			rootStorePassword = serverAccessInfo.getStringValue("com.rsa.ssl.root.store.password");
			// Certificates signed from a CSR are valid for 10 years, against 40 for realm
			// certificates.
			yearsValid = 10;
		} catch (Exception e) {
			DataNotFoundException dnfe = new DataNotFoundException (
					errMsg,
					"ROOT_CA_PASSWORDS_MISSING", e);				
			
            throw dnfe;
		}
		
		try {
			CertAuthority ca = new CertAuthority();
			byte[] derRequest;
			try {
				// PEM input is converted to DER; a null result means the bytes were not PEM and
				// they are passed on as given.
				derRequest = PemUtils.pem2der(certSignRequest);
				if( derRequest == null) derRequest = certSignRequest; // not pem encoded
			} catch (IOException ioe) {
				throw new InvalidArgumentException("Not a valid PKCS10 certificate signing request.", "PKCS10_PARSE_ERROR");
			}
			certChain = ca.createAndSignCertFromPKCS10Request(derRequest, yearsValid, rootCAFile, rootStorePassword, rootPrivateKeyPassword, rootCAAlias);
		} catch (FileNotFoundException e) {
			throw new DataNotFoundException (
					"Could not find the CA keystore with the filename {0}.",
					"ROOT_KEYSTORE_NOT_FOUND", rootCAFile);
		} catch (InvalidArgumentException ie) {
			throw ie; // pass through detailed errors
		} catch (Exception e) {
			throw new SystemException("Could not create and sign application trust certificate.",e);
		} 
		return certChain;
	}
	
	/**
	 * Prefers the subject CN; if extracting it throws or yields null, falls back to the whole
	 * subject DN from getName(), in RFC 2253 form.
	 */
	private String getSubjectCNForAppTrust(X509Certificate cert) {
		String cn = null;
		try {
			cn = CertAuthority.getSubjectCN(cert);
		} catch (Exception e) {
			// ignore exceptions
		}
		if (cn == null)
			cn = cert.getSubjectX500Principal().getName();
		return cn;
	}
	/**
	 * Only type 3 is accepted. The admin is re-resolved by user ID, which also resets the trust's
	 * security domain to the admin's. With a CSR, new root and application certificates replace
	 * those on the trust; without one, the trust keeps the certificates it carries and update
	 * re-stores them.
	 */
	public Trust updateApplicationTrust(Trust trust, byte[] certSignRequest)
			throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException, DuplicateDataException,  ConcurrentUpdateException, ObjectInUseException {
		if( trust.getType() != 3 ) throw 
				new InvalidArgumentException("The trust type supplied is not valid", "TRUST_APP_INVALID_TYPE");
		String adminUserid = trust.getExternalRealmAdminUserID();
		Principal[] principal = principalAdmin.trustedSearchByUID(adminUserid, getInternalIdentitySource().getGuid(), false); 
		if( principal.length != 1) throw 
				new InvalidArgumentException("Invalid application trust administrator", "TRUST_APP_INVALID_ADMIN");
		trust.setExternalRealmAdmin(principal[0].getGuid());
       
		trust.setSecurityDomain((principal[0].getSecurityDomain()));
  		trust.setRemotePrincipalSDGuid((principal[0].getSecurityDomain()));
  		if( certSignRequest != null) {
        // Happens if we now have an updated new cert (not just an update of the trusted list)
	   final X509Certificate[] certChain = makeApplicationTrustCert(certSignRequest);
        X509Certificate appTrustCert = certChain[0];
        X509Certificate rootCert = certChain[1];
        
		String rootCertBase64 = X509CertificateUtils.certificateToBase64(rootCert);
		String appTrustCertBase64 = X509CertificateUtils.certificateToBase64(appTrustCert);		
		trust.setDeploymentCert(rootCertBase64);
  		trust.setApplicationTrustCert(appTrustCertBase64);
  		trust.setApplicationTrustCertSubject(getSubjectCNForAppTrust(appTrustCert));
  		}
		// update enforces the row-version check and MANAGE access on the old and new domains.
		update(trust);
		return trust;
	}
	

    /**
     * Fills certificates and the admin user ID but not the domain or instance children; only the
     * caller's filter limits which trust types are returned.
     */
    public Trust[] searchApplicationTrust(Filter filter,
            int limit) throws InsufficientPrivilegeException,
            DataNotFoundException {
        Trust[] results = trustDAL.searchTrust(filter, limit).toArray(new Trust[0]);
        for (Trust result : results) {
            lookupDeploymentCert(result); // technically did a lookup of all cert - costly
            lookupApplicationTrustCert(result);            
            trustedLookupExternalRealmUserId(result);
            } 
        return results;
	}

    /**
     * Server-side variant that also generates the key pair: issues a 10-year certificate with CN
     * '<random uuid>:<appName>', adds a type-3 trust for it, and returns a JKS keystore holding
     * the private key and chain. The admin is searched with the two-argument trustedSearchByUID.
     */
    @Deprecated
	public byte[] generateApplicationTrustCertificate(String appAdmin, String appName , final String rootFilename, final String rootAlias, String keyStorePass)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, DuplicateDataException, ObjectInUseException {
        if( appName == null || appName.length() == 0 )  throw
        	new InvalidArgumentException("Missing application realm name", "TRUST_APP_INVALID_NAME");
		Principal[] principal = principalAdmin.trustedSearchByUID(appAdmin, false); 
		if( principal.length != 1) throw 
			new InvalidArgumentException("Invalid application trust administrator", "TRUST_APP_INVALID_ADMIN");
        String deploymentUUID = UUID.randomUUID().toString();
        String cn = deploymentUUID + ":" + appName;
		final int yearsValid = 10;
        KeyStore.PrivateKeyEntry entry = generateTrustCertificate(rootFilename, rootAlias, yearsValid, cn);
		// trusted root CA is [1], the application identity is [0] in chain
		Certificate rootCert = entry.getCertificateChain()[1];		
		String deploymentCert = X509CertificateUtils.certificateToBase64((X509Certificate)rootCert);
		String appTrustCert = X509CertificateUtils.certificateToBase64((X509Certificate)entry.getCertificateChain()[0]);
		
  		Trust trust = new Trust();
  		trust.setName(appName);
  		trust.setExternalRealmName(appName);
  		trust.setNotes("Application Trust for " + appName);
  		trust.setType(3);
  		trust.setEnabled(true);
  		trust.setAllowOutboundCD(false);
  		trust.setDeploymentCert(deploymentCert);
  		trust.setApplicationTrustCert(appTrustCert);
  		trust.setDeploymentUUID(deploymentUUID);
  		trust.setExternalRealmAdmin(principal[0].getGuid());
  		trust.setSecurityDomain((principal[0].getSecurityDomain()));
  		trust.setRemotePrincipalSDGuid((principal[0].getSecurityDomain()));
  		// The subject is not set here; addApplicationTrustCert computes it from the application
  		// certificate during add.
  		add(trust);
  		
  		return makeApplicationTrustKeyStore( keyStorePass, entry);
	}
	
	/**
	 * Builds a JKS keystore in memory, stores the key and chain under alias 'client-identity' and
	 * serializes it, using keyStorePass for both the store and the key entry; keystore failures
	 * map to InvalidArgumentException.
	 */
	private byte[] makeApplicationTrustKeyStore(String keyStorePass, KeyStore.PrivateKeyEntry entry) throws InvalidArgumentException {
		try {
			final KeyStore ks = KeyStore.getInstance("jks");
			// Loading from a null stream initializes an empty keystore, which KeyStore requires
			// before entries can be set.
			ks.load(null, keyStorePass.toCharArray());
			ks.setKeyEntry("client-identity", entry.getPrivateKey(), keyStorePass.toCharArray(), entry.getCertificateChain());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ks.store(baos, keyStorePass.toCharArray());
			baos.flush();
			
			return baos.toByteArray();
		} catch (KeyStoreException e) {
			throw new InvalidArgumentException("Failed to create keystore, error: {0}", "TRUST_APP_KEYSTORE_FAILURE", e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidArgumentException("Failed to create keystore, error: {0}", "TRUST_APP_KEYSTORE_FAILURE", e.getLocalizedMessage());
		} catch (CertificateException e) {
			throw new InvalidArgumentException("Certificate invalid, error: {0}", "TRUST_APP_INVALID_KEYSTORE_CERTS", e.getLocalizedMessage());
		} catch (IOException e) {
			throw new InvalidArgumentException("Failed to create keystore, error: {0}", "TRUST_APP_KEYSTORE_FAILURE", e.getLocalizedMessage());	
		}
	}
	
	/**
	 * Unlike makeApplicationTrustCert, only the two passwords come from serverAccessInfo; the
	 * keystore path and alias are the caller's. The CA creates the key pair and signs a
	 * certificate for cn, returning key and chain together.
	 */
	private KeyStore.PrivateKeyEntry generateTrustCertificate(final String rootFilename, final String rootAlias, final int yearsValid, final String cn)
			throws SystemException, DataNotFoundException {
		
		
        final String rootPrivateKeyPassword;
        final String rootStorePassword;
		String errMsg = "Root certificate store password and root certificate private key password are required, but not defined.";
		try {
			rootPrivateKeyPassword = serverAccessInfo.getStringValue("com.rsa.ssl.root.key.password");
			rootStorePassword = serverAccessInfo.getStringValue("com.rsa.ssl.root.store.password");
		} catch (Exception e) {
			DataNotFoundException dnfe = new DataNotFoundException (
					errMsg,
					"ROOT_CA_PASSWORDS_MISSING", e);				
			
            throw dnfe;
		}
		
		try {
			CertAuthority ca = new CertAuthority();
			KeyStore.PrivateKeyEntry entry = ca.createAndSignCert(
					cn,
                    yearsValid,
                    rootFilename,
                    new String(rootStorePassword),
                    new String(rootPrivateKeyPassword),
                    rootAlias);
			return entry;
		} catch (FileNotFoundException e) {
			throw new DataNotFoundException (
					"Could not find the CA keystore with the filename {0}.",
					"ROOT_KEYSTORE_NOT_FOUND", rootFilename);
		} catch (Exception e) {
			throw new SystemException("Could not create and sign realm certificate.",e);
		} 
	}

	/**
	 * The root certificate at chain index 1 is stored under the bare deployment UUID with purpose
	 * DEPLOYMENT_CA_CERT, the name and purpose lookupDeploymentRootCertificate requires.
	 */
	private void storeRealmCertificate(String deploymentUUID,
			String realmName, String cn, KeyStore.PrivateKeyEntry entry)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		addKey(realmName, entry.getPrivateKey());
       
        Certificate[] certChain = entry.getCertificateChain();
        addCertificate(cn, certChain[0], CertificatePurpose.REALM_IDENTITY_CERT);
        addCertificate(deploymentUUID, certChain[1], CertificatePurpose.DEPLOYMENT_CA_CERT);
	}
	
	/**
	 * Binds the encoded key under keyName with a null password; if the name is taken, the old key
	 * is fetched, unbound and the bind retried, so regenerating a realm certificate replaces its
	 * key. A password-protected key with that name is left in place and reported as
	 * REALM_KEY_ALREADY_EXISTS.
	 */
	private void addKey(String keyName, PrivateKey privateKey) throws InsufficientPrivilegeException, InvalidArgumentException{		
        byte[] encodedKey = privateKey.getEncoded();
        ManagedKey key = ManagedKeyFactory.create(encodedKey, PrivateKey.class.getName());
        try {
			keyManager.bind(null, key, keyName);
		} catch (KeyNameAlreadyBoundException e) {
			try {
				ManagedKey keyToUnbind = keyManager.fetch(null, keyName);
				if(keyToUnbind != null){
					keyManager.unbind(null, keyToUnbind);
				}
			} catch (KeyNotFoundException e1) {
				throw new SystemException("Key not found while attempting to unbind due to KeyNameAlreadyBoundException.", e1);
			} catch (KeyPasswordCheckException e1) {
				throw new InvalidArgumentException
		        	("Could not add realm certificate private key because a password-protected key with the same name already exists.",
		        	 "REALM_KEY_ALREADY_EXISTS", keyName);
			}
			try {
				keyManager.bind(null, key, keyName);
			} catch (KeyNameAlreadyBoundException kab) {
				throw new SystemException("Key name still bound after unbind.", kab);
			}
		}		
    }
	
	/**
	 * Deletes every stored certificate with this name before adding the new one, so the name ends
	 * up with a single entry.
	 */
	private void addCertificate(String name, Certificate cert, CertificatePurpose purpose) {
		Filter filter = Filter.equal("NAME", name);
		StoredCertificate[] collisions = searchCertManager(filter);
		if(collisions.length>0){
			for(StoredCertificate collision: collisions){
				certManagerDelete(collision.getGuid());
			}
		}
		
		byte[] encodedCert;
		try {
			encodedCert = cert.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new SystemException("Could not encode certificate while adding to certificate store.",e);
		}
		
		StoredCertificate realmCertificate = new StoredCertificate();
        realmCertificate.setCertificateBytes(encodedCert);
        realmCertificate.setName(name);
        realmCertificate.setPurpose(purpose);
        certManagerAdd(realmCertificate);
	}
	
	/**
	 * Searches top-level security domains as the system subject so the caller's own rights do not
	 * hide the realm; no match gives REALM_NOT_FOUND.
	 */
	private void validateRealm(final String realmName) throws DataNotFoundException {
		SecurityDomain[] realms = (SecurityDomain[])SecurityContext.doAs
		(
				SecurityContext.getSystemSubject(),
				new PrivilegedAction<Object>()
				{
					public Object run() {
						Filter filter = Filter.equal("name", realmName);
						return securityDomainAdministration.searchTopLevel(filter, 1);
					}						
				}
		);
		if(realms.length==0){
			throw new DataNotFoundException(
					"No realm named {0} exists in this deployment.",
					"REALM_NOT_FOUND", realmName);
		}
	}
	
	/**
	 * Accepts only types 1, 2 and 3. Types 1 and 2 need a remote principal security-domain GUID
	 * whose string form is longer than one character.
	 */
	private void validateTrust(Trust trust) throws InvalidArgumentException {
		if( trust.getType() != 3 && trust.getType() != 2 && trust.getType() != 1)  throw
	       	new InvalidArgumentException("The trust type supplied is not valid", "TRUST_APP_INVALID_TYPE");    
	    if( (trust.getType() == 1 || trust.getType() == 2 ) &&  (trust.getRemotePrincipalSDGuid() == null || trust.getRemotePrincipalSDGuid().toString().length() <= 1)) throw
	    		new InvalidArgumentException("Trusted User Security Domain is required for this trust type", "INSUFFICIENT_DATA");
	    if( (trust.getType() == 1)) {
	    	// trust package can't be from this source
	    	UUID deploymentUUID = (UUID)SecurityContext.doAs
			(
				SecurityContext.getSystemSubject(),
				new PrivilegedAction<Object>()
				{
					public Object run() {
				    	try {
							return registry.getDeploymentUUID();
						} catch (DataNotFoundException e) {
							return null; //exception is ignored here, it is no big deal
						} catch (InsufficientPrivilegeException e) {
							return null; //exception is ignored here
						}
					}
				}
			);
	    	// A type-1 trust package whose deployment UUID equals this deployment's, compared
	    	// ignoring case, is rejected as generated here.
	    	if (trust.getDeploymentUUID().compareToIgnoreCase(deploymentUUID.toString()) == 0) {
	    		throw new InvalidArgumentException("The trust package being imported was generated by this deployment", "TRUST_SAME_DEPLOYMENT");
	    	}
	    }
	
	}
	
	/**
	 * Builds a trust package for one top-level realm: the primary instance's host name and URL,
	 * URLs for other instances that have nodes, the deployment UUID and the deployment root
	 * certificate, serialized by trustPackageHandler into bytes.
	 */
	public byte[] buildTrustPackage(String realmName) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
		TrustPackageImpl trustPackage = new TrustPackageImpl();
		
		validateRealm(realmName);
		trustPackage.setRealmName(realmName);

		GUID primaryGuid = new IMSGUID(registry.getPrimaryInstance());

		String primary = topologyHelper.getPrimaryInstanceHostName();
        // Falls back to the primary database host name when no primary instance host name is
        // known.
        if (primary == null) primary = topologyHelper.getPrimaryDBHostName();

		trustPackage.setPrimaryName(primary);
		trustPackage.setPrimaryURL(getAddress(registry, primaryGuid));
		
		// Replica URLs are set only when the registry returns an instance array; instances without
		// nodes are skipped.
		Instance[] instances = registry.searchInstances(null);
		if(instances != null){
			List<String> replicaURLs = new ArrayList<String>();
			for(Instance instance: instances){
				GUID instanceGuid = instance.getGuid();
				if(!instanceGuid.equals(primaryGuid)){
					String replicaURL = getAddress(registry, instanceGuid);
					if(replicaURL != null) {
						replicaURLs.add(replicaURL);
					}
				}
			}
			String[] replicaURLArray = new String[replicaURLs.size()];
			replicaURLArray = replicaURLs.toArray(replicaURLArray);
			trustPackage.setReplicaURLs(replicaURLArray);
		}
		
		// Registry failures become null inside the action and are reported as
		// TRUST_PACKAGE_WRITE_ERROR just below.
		final UUID deploymentUUID = (UUID)SecurityContext.doAs
		(
			SecurityContext.getSystemSubject(),
			new PrivilegedAction<Object>()
			{
				public Object run() {
			    	try {
						return registry.getDeploymentUUID();
					} catch (DataNotFoundException e) {
						return null; //exception is ignored here, it is no big deal
					} catch (InsufficientPrivilegeException e) {
						return null; //exception is ignored here
					}
				}
			}
		);
		if (deploymentUUID == null) throw
			new DataNotFoundException("UUID not found",	"TRUST_PACKAGE_WRITE_ERROR");
		
		// Runs as the system subject because lookupDeploymentRootCertificate queries certManager
		// directly under the current context; its checked exceptions become null and then
		// ROOT_CERTIFICATE_NOT_FOUND_IN_DATABASE.
		final X509Certificate rootCertificate = (X509Certificate)SecurityContext.doAs
		(
			SecurityContext.getSystemSubject(),
			new PrivilegedAction<Object>()
			{
				public Object run() {
					try {
						return lookupDeploymentRootCertificate(deploymentUUID);
					} catch (DataNotFoundException e) {
						return null; //exception is ignored here, it is no big deal
					} catch (InsufficientPrivilegeException e) {
						return null;
					} catch (InvalidArgumentException e) {
						return null;
					}
				}
			}
		);
		if(rootCertificate == null) throw
			new DataNotFoundException("Root Certificate not Found.", "ROOT_CERTIFICATE_NOT_FOUND_IN_DATABASE");
		
		trustPackage.setRootCertificate(rootCertificate);
		trustPackage.setDeploymentUUID(deploymentUUID);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		trustPackageHandler.build(os, trustPackage);

		return os.toByteArray();
	}
		
	/**
	 * Finds the certificate stored under the bare deployment UUID; exactly one match with purpose
	 * DEPLOYMENT_CA_CERT is required, otherwise DataNotFoundException.
	 */
	public X509Certificate lookupDeploymentRootCertificate(UUID deploymentUUID) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
		Filter filter = Filter.equal("NAME", deploymentUUID.toString());
		StoredCertificate[] storedCertificates = certManager.search(filter);
		
		if(storedCertificates.length != 1 || storedCertificates[0].getPurpose() != CertificatePurpose.DEPLOYMENT_CA_CERT ) {
			throw new DataNotFoundException("Could not find deployment root certificate in the database.",
				"ROOT_CERTIFICATE_NOT_FOUND_IN_DATABASE");
		}
		
		return X509CertificateUtils.bytesToCertificate(storedCertificates[0].getCertificateBytes());
	}
	
	private String getAddress(RegistrationService regService, GUID instanceGuid) throws InsufficientPrivilegeException {
		Node[] nodes = regService.getInstanceNodes(instanceGuid);
		if( nodes.length > 0 ) {
			List<String> nodeAddresses = new ArrayList<String>();
			for (Node node : nodes) {
				nodeAddresses.add(node.getHostName() + ":"
						+ Integer.toString(7022));
			}
			return "t3s://"	+ StringUtils.arrayToCSV(nodeAddresses.toArray(new String[0]), false);
		}
		return null;
	}
	
	/**
	 * Searches as the system subject, wrapping any failure in the unchecked SystemException so
	 * callers handle no checked exception.
	 */
	private StoredCertificate[] searchCertManager(final Filter filter) {
		Subject system = SecurityContext.getSystemSubject();

		PrivilegedExceptionAction<StoredCertificate[]> searchCertAction = 
			new PrivilegedExceptionAction<StoredCertificate[]>() {
				public StoredCertificate[] run() throws Exception
				{  return certManager.search(filter); }
		};

		StoredCertificate[] certs=null;					
        try {
			certs = SecurityContext.doAs(system,searchCertAction);
		} catch (Exception e) {
            throw new SystemException("Unable to search SSL certs" + e.getMessage(), e);
		}
		
		return certs;
	}
	
	/**
	 * Adds as the system subject and returns the new certificate GUID; failures become
	 * SystemException.
	 */
	private GUID certManagerAdd(final StoredCertificate storedCert) {
		Subject system = SecurityContext.getSystemSubject();

		PrivilegedExceptionAction<GUID> addCertAction = 
			new PrivilegedExceptionAction<GUID>() {
				public GUID run() throws Exception
				{  return certManager.add(storedCert); }
		};

		GUID certGuid=null;					
        try {
			certGuid = SecurityContext.doAs(system,addCertAction);
		} catch (Exception e) {
            throw new SystemException("Unable to add SSL cert: " + e.getMessage(), e);
		}
		
		return certGuid;
	}

	/**
	 * Deletes as the system subject; failures become SystemException.
	 */
	private void certManagerDelete(final GUID guid) {
		Subject system = SecurityContext.getSystemSubject();

		PrivilegedExceptionAction<Object> deleteCertAction = 
			new PrivilegedExceptionAction<Object>() {
				public Object run() throws Exception
				{  certManager.delete( guid); return null; }
		};

        try {
			SecurityContext.doAs(system,deleteCertAction);
		} catch (Exception e) {
            throw new SystemException("Unable to delete SSL cert: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Draws 20 characters, each one of 95 printable ASCII codes, and repeats whole draws until the
	 * domain's new-user password policy, given the salt size, accepts one; the loop ends only
	 * then.
	 */
	private String getRandomPassword(GUID sdGuid, int saltSize) {	
		char[] password = new char[PASSWORD_LENGTH];
		PolicyEvaluationResponse response;

		// need a secure generator and the password must follow the policy
		do {
			for (int i = 0; i < password.length; i++) {
				// generate printable characters between ASCII decimal (32 - 126)
				password[i] = (char)(32 + (secureRandom.nextInt(95))); 
			}
			response = passwordValidator.adminCheckPasswordPolicyNewUser(sdGuid, null, new String(password), false, saltSize);
		} while (!response.isPolicySatisfied());
		return new String(password);
	}
	
	
}
