/*
 * Manages trust records: it adds, updates, deletes, looks up and searches them through a data
 * access layer, with an authorization check and an audit entry around each administrative call.
 * Alongside each trust it keeps a deployment certificate in the certificate manager and, for types
 * 1 and 3, an external realm admin principal linked to the TrustedRealmAdminRole. A second group
 * of methods signs realm and application certificates with a CA keystore, stores the resulting
 * keys and certificates, and builds trust packages describing this deployment. All collaborators
 * arrive through setters and must be injected before any public call. Certificate manager,
 * registry and principal calls that need elevated rights run as the system subject.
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
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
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
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.FieldsManager;
import com.rsa.ims.security.utils.CertAuthority;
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
import java.util.Random;
import java.util.UUID;

import javax.security.auth.Subject;

/**
 * Administration of Trust objects.
 * 
 */
public class TrustAdministrationImpl implements TrustAdministration {
	public static final int MAX_NAME_LENGTH = 100;

	/* Various internal objects */
	private final AuditLog auditLog = AuditLogFactory.getLog(TrustAdministrationImpl.class);

	/**
	 * The trust DAL
	 */
	private TrustAccess trustDAL = null;

	/**
	 * Every read and write of trusts, trust domains and trust instances in this class goes through
	 * this DAL.
	 */
	public void setTrustAccess(TrustAccess dal) {
		trustDAL = dal;
	}

	/**
	 * The Authorization from the DA.
	 */
	private Authorization authorization = null;

	/**
	 * Dependency Injection - Authorization
	 * 
	 */
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

	/**
	 * Used through the system-subject wrappers at the end of the class and directly by
	 * lookupDeploymentRootCertificate, which buildTrustPackage calls as the system subject.
	 */
	private CertificateManager certManager = null;
	/**
	 * Dependency Injection - CertifcateManager
	 * 
	 */
	public void setCertManager(CertificateManager certManager) {
		this.certManager = certManager;
	}

	/**
	 * Supplies the deployment UUID, the primary instance, the instance list and the nodes of each
	 * instance.
	 */
	private RegistrationService registry = null;
	/**
	 * Dependency Injection - RegistrationService
	 *
	 */
	public void setRegistry(RegistrationService registry){
		this.registry = registry;
	}

	/**
	 * Source of the root keystore and root key passwords read in generateTrustCertificate.
	 */
	private FieldsManager fieldsManager = null;
	/**
	 * Gives buildTrustPackage the primary instance host name, with the primary DB host name as
	 * fallback.
	 */
	private TopologyHelper topologyHelper;

	/**
	 * Returns the injected helper; it is null until setTopologyHelper has run.
	 */
	public TopologyHelper topologyImsHelper() {
		return topologyHelper;
	}

	public void setTopologyHelper(TopologyHelper topologyHelper) {
		this.topologyHelper = topologyHelper;
	}

	/**
	 * Dependency Injection - FieldsManager
	 * 
	 */
	public void setFieldsManager(FieldsManager fieldsManager){

		this.fieldsManager = fieldsManager;
	}

	/**
	 * Used to confirm that a trust's security domain exists and to find top-level realms by name.
	 */
	private SecurityDomainAdministration securityDomainAdministration = null;
	/**
	 * Dependency Injection - SecurityDomainAdministration
	 * 
	 */
	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
		this.securityDomainAdministration = securityDomainAdministration;
	}

	/**
	 * Dependency Injection - TrustPackageHandler
	 */
	private TrustPackageHandler trustPackageHandler = null;
	/**
	 * Serializes the TrustPackage that buildTrustPackage assembles.
	 */
	public void setTrustPackageHandler(TrustPackageHandler trustPackageHandler){
		this.trustPackageHandler = trustPackageHandler;
	}

	/**
	 * Holds realm private keys, bound under the realm name by addKey.
	 */
	private KeyManager keyManager = null;
	/**
	 * Dependency Injection - KeyManager
	 *
	 */
	public void setKeyManager(KeyManager keyManager){
		this.keyManager = keyManager;
	}

	/**
	 * Creates and deletes the shared external realm admin and looks up application trust admins by
	 * UID.
	 */
	private PrincipalAdministration principalAdmin = null;
	public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
		this.principalAdmin = principalAdmin;
	}

	/**
	 * Provides the internal identity source, where the shared type 1 admin account is created and
	 * deleted.
	 */
	private IdentitySourceAdministration identitySourceAdmin = null;
	public void setIdentitySourceAdmin(IdentitySourceAdministration identitySourceAdmin) {
		this.identitySourceAdmin = identitySourceAdmin;
	}

	/**
	 * Finds the TrustedRealmAdminRole and links principals to it.
	 */
	private AdminRoleAdministration adminRoleAdmin = null;
	public void setAdminRoleAdmin(AdminRoleAdministration adminRoleAdmin) {
		this.adminRoleAdmin = adminRoleAdmin;
	}

	// ********************************************************************************************************************
	// Administrative interface implementation
	// ********************************************************************************************************************
	@Override
	public GUID add(Trust trust) throws DuplicateDataException, InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException {
		// Check for authorized access & admin exists
		checkAccess("MANAGE", trust, AdminActionKey.CREATE_TRUST);
		// Runs before validateTrust. For a type 1 trust the shared admin and its role link can
		// therefore already exist when validation then rejects the trust. The call also overwrites
		// the trust's external realm admin for type 1.
		ensureExternalRealmAdminExists(trust);

		// Rejects unknown types and a missing remote principal security domain. It also rejects a
		// type 1 package generated by this deployment.
		validateTrust(trust);

		// Validate the Trust Security Domain GUID passed
		checkSecurityDomain(trust);

		GUID retval = null;

		// Sets deploymentCertId before the trust row is written, so the stored row references the
		// certificate. The catch blocks below undo this through deleteCert.
		addCert(trust);

		// Save changes
		trust.setLastModifiedBy(getAdminName());
		// Stamps the current principal and the current time. Both are persisted with the trust.
		trust.setLastModifiedOn(new java.util.Date());

		// Only the three listed exceptions trigger deleteCert before rethrowing. deleteCert keeps
		// the certificate whenever some stored trust already refers to its id, for example one
		// reused by addCert.
		try {

			// First call the DA to save the Trust
			retval = this.trustDAL.addTrust(trust);

			// Domains and instances are added after the trust itself, each stamped with
			// trust.getKey().
			addTrustDomains(trust);

			addTrustInstances(trust);

		} catch (UnexpectedDataStoreException e) {
			deleteCert(trust);
			throw e;
		} catch (DuplicateDataException e) {
			deleteCert(trust);
			throw e;
		} catch (InvalidArgumentException e) {
			deleteCert(trust);
			throw e;
		}
		// Auditing
		log(AdminActionKey.CREATE_TRUST, trust);
		// Returns the GUID from the DAL. An audit failure in log would already have thrown, after
		// the trust was stored.
		return retval;
	}

	private void checkSecurityDomain(Trust trust) throws InvalidArgumentException, UnexpectedDataStoreException,
			DataNotFoundException {
		// A null security domain is reported as an invalid GUID.
		if (trust.getSecurityDomain() == null)
			throw new InvalidArgumentException("Invalid or missing parameter value for GUID", "INVALID_GUID");
		// The returned name is discarded. The call serves only to make an unknown security domain
		// fail with DataNotFoundException.
		securityDomainAdministration.getSecurityDomainName(trust.getSecurityDomain());
	}

	/**
	 * A null instance array adds nothing. Otherwise each instance gets the trust key as its parent
	 * and receives its own key from the DAL in place.
	 */
	private void addTrustInstances(Trust trust) throws DuplicateDataException, InvalidArgumentException {
		// Add Trust Instances
		TrustInstance[] instances = trust.getTrustInstances();
		if (instances != null) {
			for (TrustInstance inst : instances) {
				inst.setTrustGuid(trust.getKey());
				inst.setKey(trustDAL.addTrustInstance(inst));
			}
		}
		// Writes the same array back, or null if there was none, so the caller's trust reflects
		// the new keys.
		trust.setTrustInstances(instances);
	}

	/**
	 * Mirrors addTrustInstances for domains. A null array adds nothing, and each domain gets the
	 * parent key and its own DAL-assigned key.
	 */
	private void addTrustDomains(Trust trust) throws DuplicateDataException, InvalidArgumentException {
		// Add Trust Domains
		TrustDomain[] domains = trust.getTrustDomains();
		if (domains != null) {
			for (TrustDomain domain : domains) {
				domain.setTrustGuid(trust.getKey());
				domain.setKey(trustDAL.addTrustDomain(domain));
			}
		}
		trust.setTrustDomains(domains);
	}

	private void addCert(Trust trust) throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException {
		// check for certificate that has been set, add to SSL cert storage
		String deploymentCert = trust.getDeploymentCert();
		// Types 1 and 3 require a base64 certificate and type 2 forbids one. Any other type falls
		// through without touching certificates, although validateTrust has already rejected such
		// types on add and update.
		switch (trust.getType()) {
		case 1:
		case 3:
			if (deploymentCert == null) {
				throw new InvalidArgumentException("A certificate is required to create a trust of this type",
						"TRUST_CERTIFICATE_REQUIRED");
			}
			// check to see if cert exists already in certMgr, create or use existing
			StoredCertificate[] existingCerts = searchCertManager(Filter
					.equal("name", trust.getDeploymentUUID() + ":" + trust.getExternalRealmName()));
			// The stored name is deploymentUUID:externalRealmName. For UUID u1 and realm R the
			// search is for name u1:R. Exactly one match is reused by GUID; zero or several
			// matches fall to the else branch and a new certificate is stored.
			if (existingCerts.length == 1) {
				trust.setDeploymentCertId(existingCerts[0].getGuid());
			} else {
				// name must be: deployment-uuid:realm-name
				X509Certificate cert = X509CertificateUtils.base64ToCertificate(deploymentCert);
				StoredCertificate sCert = new StoredCertificate();
				sCert.setName(trust.getDeploymentUUID() + ":" + trust.getExternalRealmName());
				sCert.setPurpose(CertificatePurpose.REALM_TRUSTED_CERT);
				sCert.setCertificateBytes(X509CertificateUtils.certificateToBytes(cert));
				trust.setDeploymentCertId(certManagerAdd(sCert));
			}
			break;
		case 2:
			if (deploymentCert != null) {
				throw new InvalidArgumentException("A certificate is not allowed when creating a trust of this type",
						"TRUST_CERTIFICATE_NOT_ALLOWED");
			}
			break;
		}
	}

	@Override
	public void delete(GUID trustGuid) throws ConcurrentUpdateException, DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException {
		// Loading first gives the access check the trust's security domain and gives the cleanup
		// steps its type and certificate id. An unknown GUID throws DataNotFoundException.
		Trust trust = trustedLookup(trustGuid);

		// Check for authorized access
		checkAccess("MANAGE", trust, AdminActionKey.DELETE_TRUST);

		// First delete the associated trust entry
		this.trustDAL.deleteTrust(trustGuid);

		// Runs after the row is deleted, so getModernTrust can no longer find this trust. The
		// shared type 1 account is removed only when no other type 1 trust remains.
		deleteExternalRealmAdmin(trust);
		
		// After deletion this trust no longer counts in deleteCert's reference search, so the
		// certificate is removed unless another trust still uses it.
		deleteCert(trust);

		log(AdminActionKey.DELETE_TRUST, trust);
	}

	private void deleteCert(Trust trust) {
		// delete deployment cert, if not being used by another trust
		if (trust.getDeploymentCertId() != null) {
			// Searches for at most 2 trusts that still reference the certificate id; any hit keeps
			// the certificate. In the add rollback path the passed trust may not be stored at all.
			Filter filter = Filter.equal("DEPLOYMENT_CERT_ID", trust.getDeploymentCertId().getId());
			List<Trust> refs = this.trustDAL.searchTrust(filter, 2);
			if (refs.toArray(new Trust[0]).length == 0) {
				// no trust reference this certificate, safe to delete
				certManagerDelete(trust.getDeploymentCertId());
				// Clears the id only on the passed object, which lets callers see that the
				// certificate is gone.
				trust.setDeploymentCertId(null);
			}
		}
	}

	@Override
	public void update(Trust trust) throws ConcurrentUpdateException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {

		// Check for authorized access
		checkAccess("MANAGE", trust, AdminActionKey.UPDATE_TRUST);

		// The same validation as add, applied to the incoming values.
		validateTrust(trust);

		// Validate the Trust Security Domain GUID passed
		checkSecurityDomain(trust);

		// Lookup the stored trust, ensure exists
		Trust current = trustedLookup(trust.getKey());
		// Optimistic concurrency check: the caller's copy must carry the stored row version. With
		// a stored version of 5 and an incoming version of 4, ConcurrentUpdateException is thrown.
		if (current.getRowVersion() != trust.getRowVersion())
			throw new ConcurrentUpdateException("The trust is stale. Please refresh before updating",
					"CONCURRENT_UPDATE_ROW_VERSION");

		// The first checkAccess covered the new domain. Moving a trust also requires MANAGE in the
		// domain it currently belongs to.
		if (!current.getSecurityDomain().equals(trust.getSecurityDomain()))
			checkAccess("MANAGE", current, AdminActionKey.UPDATE_TRUST);
		
		// An admin id equal to the text null, in any letter case, is treated as no admin at all.
		if (trust.getExternalRealmAdmin() != null
				&& trust.getExternalRealmAdmin().getId().compareToIgnoreCase("null") == 0)
			trust.setExternalRealmAdmin(null);
		
		trust.setLastModifiedBy(getAdminName());
		trust.setLastModifiedOn(new java.util.Date());

		// Releases the old certificate before addCert picks or stores one for the new values.
		// deleteCert removes it only when its reference search returns no trust.
		deleteCert(current);

		// For type 1 this replaces the admin with the shared account. For type 3 it links the
		// caller-supplied admin to the role in the trust's domain.
		ensureExternalRealmAdminExists(trust);

		addCert(trust);
		// finally update any namespace specific information
		this.trustDAL.updateTrust(trust);

		// Runs after updateTrust. If the trust is still type 1, getModernTrust finds it and the
		// shared account is kept.
		deleteExternalRealmAdmin(current);
		
		// Now apply the new list of trust domains
		this.trustDAL.deleteTrustDomainsByTrust(trust.getKey());

		addTrustDomains(trust);

		// Now apply the new list of trust instances
		this.trustDAL.deleteTrustInstancesByTrust(trust.getKey());

		addTrustInstances(trust);

		// Auditing
		log(AdminActionKey.UPDATE_TRUST, trust);
	}

	@Override
	public Trust lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException {

		// Loaded before the access check, because the check needs the stored security domain.
		Trust trust = trustedLookup(guid);

		// Check for authorized access
		checkAccess("MANAGE", trust, AdminActionKey.READ_TRUST);

		// Fills in the child records and the base64 certificate, which are not part of the DAL
		// trust row.
		TrustDomain[] trustDomains = searchTrustDomainsByTrust(guid);
		trust.setTrustDomains(trustDomains);

		TrustInstance[] trustInstances = searchTrustInstancesByTrust(guid);
		trust.setTrustInstances(trustInstances);

		lookupDeploymentCert(trust);

		return trust;
	}

	/**
	 * Copies the DAL list into an array of the same size. An empty list gives an empty array,
	 * never null.
	 */
	private TrustDomain[] searchTrustDomainsByTrust(GUID guid) {
		List<TrustDomain> domains = this.trustDAL.searchTrustDomainsByTrust(guid);
		TrustDomain[] inst = new TrustDomain[domains.size()];
		int j = 0;
		Iterator<TrustDomain> i = domains.iterator();
		while (i.hasNext()) {
			inst[j] = i.next();
			j++;
		}
		return inst;
	}

	/**
	 * Same list-to-array copy as searchTrustDomainsByTrust, for instances.
	 */
	private TrustInstance[] searchTrustInstancesByTrust(GUID guid) {
		List<TrustInstance> instances = this.trustDAL.searchTrustInstancesByTrust(guid);
		TrustInstance[] inst = new TrustInstance[instances.size()];
		int j = 0;
		Iterator<TrustInstance> i = instances.iterator();
		while (i.hasNext()) {
			inst[j] = i.next();
			j++;
		}
		return inst;
	}

	private void lookupDeploymentCert(Trust trust) throws InsufficientPrivilegeException, DataNotFoundException {
		String cert = null;
		// check for certificate to base64 for remote caller
		final GUID trustGuid = trust.getDeploymentCertId();
		// With no certificate id, deploymentCert ends up null. Otherwise the stored certificate is
		// fetched as the system subject and base64-encoded.
		if (trustGuid != null) {
			Subject s = SecurityContext.getSystemSubject();
			PrivilegedExceptionAction<StoredCertificate> action;
			action = new PrivilegedExceptionAction<StoredCertificate>() {
				public StoredCertificate run() throws Exception {
					return certManager.lookup(trustGuid);
				}
			};
			StoredCertificate c;

			try {
				c = SecurityContext.doAs(s, action);
			} catch (Exception e) {
				// Any failure in the privileged lookup, including a missing certificate, is
				// rethrown unchecked as SystemException.
				throw new SystemException("Unable to search SSL certs" + e.getMessage(), e);
			}

			cert = Base64.encode(c.getCertificateBytes());
		}
		trust.setDeploymentCert(cert);
	}

	/**
	 * Performs no authorization check. Public callers must run checkAccess themselves.
	 */
	private Trust trustedLookup(GUID guid) throws DataNotFoundException {
		return this.trustDAL.lookupTrust(guid);
	}

	@Override
	public Trust[] getAllTrusts() throws InsufficientPrivilegeException, DataNotFoundException {
		// Performs no checkAccess of its own. Each trust is filled with domains, instances and its
		// base64 certificate.
		List<Trust> trusts = this.trustDAL.searchTrust(Filter.empty(), 0);
		Trust[] retval = trusts.toArray(new Trust[0]);

		for (Trust trust : retval) {

			TrustDomain[] trustDomains = searchTrustDomainsByTrust(trust.getKey());
			trust.setTrustDomains(trustDomains);

			TrustInstance[] trustInstances = searchTrustInstancesByTrust(trust.getKey());
			trust.setTrustInstances(trustInstances);

			lookupDeploymentCert(trust);
		}
		return retval;
	}

	public Trust[] search(GUID securityDomainGuid, Filter filter, int maxResultSize) {
		// The DAL cap applies before the domain filter. With maxResultSize 10, if 4 of the first
		// 10 hits belong to the domain, 4 trusts are returned even when more exist.
		List<Trust> trusts = this.trustDAL.searchTrust(filter, maxResultSize);
		Trust[] list = trusts.toArray(new Trust[0]);
		// keep only the trusts of the given security domain
		Collection<Trust> results = new ArrayList<Trust>(list.length);
		for (Trust trust : list) {
			// Security domain ids are compared case-insensitively. Unlike lookup, no certificate
			// is attached to the results.
			if (trust.getSecurityDomain().getId().equalsIgnoreCase(securityDomainGuid.getId())) {
				TrustDomain[] trustDomains = searchTrustDomainsByTrust(trust.getKey());
				trust.setTrustDomains(trustDomains);

				TrustInstance[] trustInstances = searchTrustInstancesByTrust(trust.getKey());
				trust.setTrustInstances(trustInstances);

				results.add(trust);
			}
		}
		return results.toArray(new Trust[results.size()]);
	}

	/**
	 * Common logging method
	 */
	private void log(AdminActionKey actionKey, Trust trust) {
		// Dump to log
		boolean success = this.auditLog.logAdminEvent(actionKey, trust.getDomainObjectDetails());
		// A failed audit write throws AuditLogFailureException after the data change has already
		// happened.
		if (!success) {
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Check to ensure the caller is granted access to a specific action on trusts of the trust's security domain.
	 * A refused access is audited and reported as InsufficientPrivilegeException.
	 */
	private boolean checkAccess(String action, Trust trust, AdminActionKey auditAction)
			throws InsufficientPrivilegeException {
		GUID securityDomainGuid = trust.getSecurityDomain();

		// Access is evaluated on the TRUST resource type, scoped to the trust's security domain
		// GUID.
		ResourceData r = new ResourceData("TRUST", securityDomainGuid);
		boolean isGranted = this.authorization.checkAccess(action, r);
		if (!isGranted) {
			// A refused access is audited as FAIL with INSUFFICIENT_PRIVILEGE. If that audit write
			// fails, AuditLogFailureException is thrown instead of InsufficientPrivilegeException.
			if (!this.auditLog.logAdminEvent(auditAction, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
					trust.getDomainObjectDetails(), null)) {
				throw new AuditLogFailureException();
			}
			throw new InsufficientPrivilegeException("Requested " + action + " trust action unauthorized");
		}
		// Returns true whenever it returns at all, because a denial always throws.
		return isGranted;
	}

	private static String getAdminName() {
		// The current principal's name is recorded as lastModifiedBy on add and update.
		return SecurityContext.getCurrentPrincipal().getName();
	}

	/**
	 * Paging by startIndex and maxResultSize is done in the DAL. Results get domains and instances
	 * but no certificate, and no access check is made.
	 */
	public List<Trust> searchLegacyTrustsByIP(String ipAddress, int startIndex, int maxResultSize)
			throws UnexpectedDataStoreException {
		List<Trust> trusts = new LinkedList<Trust>();

		List<Trust> trustList = this.trustDAL.searchLegacyTrustsByIP(ipAddress, startIndex, maxResultSize);
		trusts.addAll(trustList);

		for (int i = 0; i < trusts.size(); ++i) {
			Trust trust = trusts.get(i);

			TrustDomain[] trustDomains = searchTrustDomainsByTrust(trust.getKey());
			trust.setTrustDomains(trustDomains);

			TrustInstance[] trustInstances = searchTrustInstancesByTrust(trust.getKey());
			trust.setTrustInstances(trustInstances);
		}
		return trusts;
	}

	public Trust[] trustedLookupTrustByUUID(java.util.UUID uuid, String externalRealmName) throws DataNotFoundException,
			UnexpectedDataStoreException {
		// Both the deployment UUID and the external realm name must match. At most 500 trusts are
		// read.
		Filter f = Filter.and(Filter.equal("DEPLOYMENT_UUID", uuid.toString()), Filter.equal("EXTERNAL_REALM_NAME",
				externalRealmName));
		List<Trust> trusts = this.trustDAL.searchTrust(f, 500);

		// An empty result raises DataNotFoundException carrying the UUID and realm name. Otherwise
		// every match is returned, possibly more than one.
		if (trusts.size() == 0)
			throw new DataNotFoundException("No trust could be found for the deployment UUID and realm name specified.",
					"TRUST_BY_DEPLOYMENT_UUID_NOT_FOUND", uuid, externalRealmName);

		return trusts.toArray(new Trust[trusts.size()]);
	}

	/**
	 * Type 1 shares one admin account across all type 1 trusts: the admin of any stored type 1
	 * trust is reused, otherwise a new account is created in the internal identity source. Type 3
	 * uses the caller-supplied admin. Other types change nothing.
	 */
	private void ensureExternalRealmAdminExists(Trust trust) throws DataNotFoundException,
			InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException {
		if (trust.getType() == 1) {
			GUID externalRealmAdmin = null;
			try {
				externalRealmAdmin = (GUID) SecurityContext.doAsSystem(new PrivilegedExceptionAction() {

					@Override
					public Object run() throws Exception {
						// reuse the admin of an existing trust of this type, otherwise create one
						GUID retval = null;
						// During add the new trust is not stored yet, so this finds only other
						// type 1 trusts. During update it may find the trust being updated.
						Trust t = getModernTrust();
						IdentitySource iSource = getInternalIdentitySource();
						GUID iSourceSDGuid = iSource.getSecurityDomainGuid();
						if (t == null)
							retval = addExternalRealmAdmin(iSource);
						else
							retval = t.getExternalRealmAdmin(); // saved from previous creation or update

						// The role is linked in the internal identity source's security domain,
						// which is where the shared account lives.
						ensureAdminRoleAssigned(iSourceSDGuid, retval);
						return retval;
					}
				});
			} catch (DataNotFoundException e) {
				throw e;
			} catch (InsufficientPrivilegeException e) {
				throw e;
			} catch (DuplicateDataException e) {
				throw e;
			} catch (InvalidArgumentException e) {
				throw e;
			} catch (Exception e) {
				throw new SystemException("Unexpected Exception when running system do as", e);
			}
			trust.setExternalRealmAdmin(externalRealmAdmin);

		} else if (trust.getType() == 3) {
			// Type 3 keeps its own admin. The role is linked in the trust's own security domain
			// rather than the identity source's.
			GUID externalRealmAdmin = trust.getExternalRealmAdmin();
			// enable cross-realm operations by assigning this principal TrustedRealmAdminRole in trusted SD
			ensureAdminRoleAssigned(trust.getSecurityDomain(), externalRealmAdmin);
		}
	}

	private void deleteExternalRealmAdmin(final Trust trust) throws DataNotFoundException, IllegalArgumentException,
			InsufficientPrivilegeException, InvalidArgumentException {
		// Only type 1 trusts own the shared account. Other types return without deleting anything.
		if (trust.getType() == 1) {
			// the account is shared, so it must not be deleted while any other trust of this type exists
			Trust t = getModernTrust();
			if (t != null) {
				// another trust still references this account, don't delete
				return;
			}
			final GUID extRealmAdminGuid = trust.getExternalRealmAdmin();
			final GUID iSourceGuid = getInternalIdentitySource().getGuid();
			// With either GUID null, the deletion is skipped silently.
			if (extRealmAdminGuid != null && iSourceGuid != null) {
				try {
					SecurityContext.doAsSystem(new PrivilegedExceptionAction() {

						@Override
						public Object run() throws Exception {
							// Runs as the system subject, so the caller needs no rights on the
							// internal identity source.
							principalAdmin.delete(iSourceGuid, extRealmAdminGuid);
							return null;
						}

					});
				} catch (DataNotFoundException e) {
					throw e;
				} catch (InsufficientPrivilegeException e) {
					throw e;
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (InvalidArgumentException e) {
					throw e;
				} catch (Exception e) {
					throw new SystemException("Unexpected Exception when running system do as", e);
				}
			}
		}
	}

	private void ensureAdminRoleAssigned(GUID sdGuid, GUID externalRealmAdmin) throws DataNotFoundException,
			DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException {
		// verify role exists
		Filter f = Filter.equal("NAME", "TrustedRealmAdminRole");
		// The role search is limited to 1 result in the given security domain. A missing role
		// throws DataNotFoundException.
		AdminRole[] roles = adminRoleAdmin.search(sdGuid, f, 1);
		final String roleName = "TrustedRealmAdminRole";
		if (roles == null || roles.length == 0)
			throw new DataNotFoundException(
					"The admin role under which cross-realm commands execute either does not exist or is not visible to you.",
					"TRUST_ROLE_NOT_FOUND", roleName);

		// verify admin is associated with role
		AdminRole targetAdminRole = roles[0]; // search is limited to 1 result
		AdminRole[] roleAssignments = adminRoleAdmin.getAdminRolesForPrincipal(externalRealmAdmin);

		// Relies on AdminRole.equals to recognise an existing assignment. If the principal already
		// holds the role, no link is made, so repeated calls make no new link.
		boolean present = Arrays.asList(roleAssignments).contains(targetAdminRole);
		if (!present) // make linkage
			adminRoleAdmin.linkPrincipals(new GUID[] { targetAdminRole.getKey() },
					new GUID[] { externalRealmAdmin }, true);
	}

	private GUID addExternalRealmAdmin(IdentitySource iSource) throws InsufficientPrivilegeException,
			InvalidArgumentException, DuplicateDataException, DataNotFoundException {
		GUID retval;
		GUID sdGuid = iSource.getSecurityDomainGuid();
		Principal externalRealmAdmin = new Principal();
		// The account starts with the user ID TrustedRealmAdmin.
		externalRealmAdmin.setLastName("TrustedRealmAdmin");
		externalRealmAdmin.setUserID("TrustedRealmAdmin");

		externalRealmAdmin.setDescription("Administrator used by Trusted Realms to enable inter-realm communiation");
		externalRealmAdmin.setEnabled(true);

		try {
			iSource.getPrincipalRequiredAttribute();
			// The first add passes a fourth argument of true; the retry below uses the
			// three-argument form.
			principalAdmin.add(sdGuid, iSource.getGuid(), externalRealmAdmin, true);
		} catch (DuplicateDataException e) {
			// TrustedRealmAdmin may already exist, if so, create unique name
			Random r = new Random();
			byte[] suffixBytes = new byte[8];
			r.nextBytes(suffixBytes);
			String suffixString = Base64.encodeBytes(suffixBytes);
			externalRealmAdmin.setUserID(externalRealmAdmin.getUserID() + suffixString);
			principalAdmin.add(sdGuid, iSource.getGuid(), externalRealmAdmin);
		}

		// get the real admin entry added
		retval = externalRealmAdmin.getGuid();
		return retval;
	}

	private IdentitySource getInternalIdentitySource() {
		return this.identitySourceAdmin.trustedGetInternalIdentitySource();
	}
	private Trust getModernTrust() {
		Trust retval = null;
		// Looks for a stored trust of type 1, capped at 1 result. An empty result returns null.
		Filter allowUsageFilter = Filter.equal("TRUST_TYPE", 1);
		List<Trust> list = trustDAL.searchTrust(allowUsageFilter, 1);
		if (list.size() == 1)
			retval = list.get(0);

		return retval;
	}

	@Override
	public Trust lookupByDomainName(String domain) throws InsufficientPrivilegeException, DataNotFoundException,
			UnexpectedDataStoreException {
		// A domain name with no trust returns null rather than throwing.
		GUID trustId = this.trustDAL.lookupByDomainName(domain);
		if (trustId == null) {
			return null;
		} else {
			// Delegates to lookup, so the access check, child records and certificate all apply.
			return lookup(trustId);
		}
	}

	@Override
	public void generateRealmCertificate(String realmName, String filename, String password)
			throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		// The realm must exist as a top-level security domain; otherwise DataNotFoundException is
		// thrown before anything is generated.
		validateRealm(realmName);
		// Passed to createAndSignCert as the certificate's day count.
		int days = 40;
		String deploymentUUID = registry.getDeploymentUUID().toString();
		// The name uses the same deploymentUUID:realmName form that addCert and
		// generateRealmCertificateList search for.
		String realmCertName = deploymentUUID + ":" + realmName;

		KeyStore.PrivateKeyEntry keyEntry = generateTrustCertificate(filename, password, days, realmCertName);

		// Stores the private key under the realm name, the leaf certificate under realmCertName
		// and the CA certificate under the deployment UUID.
		storeRealmCertificate(deploymentUUID, realmName, realmCertName, keyEntry);
	}

	@Override
	public RealmCertDTO[] generateRealmCertificateList() throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
		SecurityDomain[] topLevelDomains = securityDomainAdministration.searchTopLevel(Filter.empty(), 0);
		Collection<RealmCertDTO> realmList = new ArrayList<RealmCertDTO>(topLevelDomains.length);
		for (SecurityDomain domain : topLevelDomains) {
			// Fetched on each pass. A failure here propagates instead of being skipped like the
			// certificate search below.
			String deploymentUUID = registry.getDeploymentUUID().toString();
			String realmCertName = deploymentUUID + ":" + domain.getName();
			Filter filter = Filter.equal("name", realmCertName);
			RealmCertDTO realmCert = new RealmCertDTO();
			realmCert.setName(domain.getName());
			Date generated = null;
			StoredCertificate[] list = null;
			try {
				list = searchCertManager(filter);
				// Only the first match is read. Its notBefore date stands for the generation date.
				if (list.length > 0) {
					byte[] bytes = list[0].getCertificateBytes();
					X509Certificate cert = X509CertificateUtils.bytesToCertificate(bytes);
					generated = cert.getNotBefore();
				}
			} catch (UnexpectedDataStoreException ude) {
			} catch (InvalidArgumentException ia) {
			} // cert not found, skip to next
			// A realm without a certificate, or one whose search failed with the two caught
			// exceptions, is still listed, with a null date.
			realmCert.setDateGenerated(generated);
			realmList.add(realmCert);
		}
		return realmList.toArray(new RealmCertDTO[realmList.size()]);
	}

	@Override
	public byte[] generateApplicationTrustCertificate(String adminUID, String appName, String filename,
			String password, String exportPassword) throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, DuplicateDataException {

		KeyStore.PrivateKeyEntry keyEntry;
		// A null or empty application name is rejected before any lookup.
		if (appName == null || appName.length() == 0)
			throw new InvalidArgumentException("Missing application realm name", "TRUST_APP_INVALID_NAME");
		Principal[] principals = this.principalAdmin.trustedSearchByUID(adminUID, false);
		// The admin UID must resolve to exactly one principal; zero or several are rejected.
		if (principals.length != 1) {
			throw new InvalidArgumentException("Invalid application trust administrator", "TRUST_APP_INVALID_ADMIN");

		} else {
			// create Trust object
			String deploymentUUID = UUID.randomUUID().toString();
			String tAppGuid = deploymentUUID + ":" + appName;
			// The certificate is signed for 10 days.
			keyEntry = generateTrustCertificate(filename, password, 10, tAppGuid);
			// Index 1 is the certificate that storeRealmCertificate stores as DEPLOYMENT_CA_CERT.
			// It becomes the trust's deployment certificate.
			X509Certificate cert = (X509Certificate) keyEntry.getCertificateChain()[1];

			String base64Cert = X509CertificateUtils.certificateToBase64(cert);
			Trust trust = new Trust();
			trust.setName(appName);
			trust.setExternalRealmName(appName);
			trust.setNotes("Application Trust for " + appName);
			// Type 3 requires a certificate in addCert and takes its admin as given in
			// ensureExternalRealmAdminExists.
			trust.setType(3);
			trust.setEnabled(true);
			trust.setAllowOutboundCD(false);
			trust.setDeploymentCert(base64Cert);
			trust.setDeploymentUUID(deploymentUUID);
			trust.setExternalRealmAdmin(principals[0].getGuid());
			trust.setSecurityDomain(principals[0].getSecurityDomain());
			trust.setRemotePrincipalSDGuid(principals[0].getSecurityDomain());
			// Goes through add, so the caller needs MANAGE in the admin's security domain and the
			// creation is audited.
			this.add(trust);
		}
		// The returned keystore is protected by exportPassword, not by the password used for
		// certificate generation.
		return makeApplicationTrustKeyStore(exportPassword, keyEntry);
	}

	private byte[] makeApplicationTrustKeyStore(String storePass, KeyStore.PrivateKeyEntry keyEntry)
			throws InvalidArgumentException {
		try {
			// create keystore with private key & cert, return bytes
			KeyStore keyStore = KeyStore.getInstance("jks"); // empty keystore
			// Loading a null stream creates an empty JKS keystore.
			keyStore.load(null, storePass.toCharArray()); // no input stream
			// The private key and full chain are stored under the alias client-identity. The store
			// password also protects the key.
			keyStore.setKeyEntry("client-identity", keyEntry.getPrivateKey(), storePass.toCharArray(),
					keyEntry.getCertificateChain());

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			keyStore.store(baos, storePass.toCharArray());
			baos.flush();
			return baos.toByteArray();
		} catch (KeyStoreException e) {
			// Every keystore failure is reported as InvalidArgumentException. Certificate errors
			// get their own message key.
			throw new InvalidArgumentException("Failed to create keystore, error: {0}", "TRUST_APP_KEYSTORE_FAILURE",
					e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidArgumentException("Failed to create keystore, error: {0}", "TRUST_APP_KEYSTORE_FAILURE",
					e.getLocalizedMessage());

		} catch (CertificateException e) {
			throw new InvalidArgumentException("Certificate invalid, error: {0}", "TRUST_APP_INVALID_KEYSTORE_CERTS",
					e.getLocalizedMessage());

		} catch (IOException e) {
			throw new InvalidArgumentException("Failed to create keystore, error: {0}", "TRUST_APP_KEYSTORE_FAILURE",
					e.getLocalizedMessage());

		}
	}

	private KeyStore.PrivateKeyEntry generateTrustCertificate(String filename, String password, int days, String realmCertName)
			throws SystemException, DataNotFoundException {
		KeyStore.PrivateKeyEntry keyEntry = null;

		char[] keyPassword, storePassword;
		try {
			// Both passwords come from the fields manager. A read failure becomes SystemException.
			keyPassword = fieldsManager.getTextField("com.rsa.ssl.root.key.password");
			storePassword = fieldsManager.getTextField("com.rsa.ssl.root.store.password");
		} catch (FieldException e) {
			throw new SystemException("FieldException while getting root keystore passwords.", e);
		}
		// A missing password throws DataNotFoundException before the CA keystore is opened.
		if (keyPassword == null || storePassword == null) {
			throw new DataNotFoundException(
					"Root certificate store password and root certificate private key password are required, but not defined.",
					"ROOT_CA_PASSWORDS_MISSING");
		}
		try {
			CertAuthority auth = new CertAuthority();
			// The CA keystore at filename is opened with the store and key passwords. The caller's
			// password is passed as the last argument.
			keyEntry = auth.createAndSignCert(realmCertName, days, filename, new String(storePassword), new String(
					keyPassword), password);
		} catch (FileNotFoundException e) {
			// A missing keystore file becomes DataNotFoundException naming the file. Any other
			// failure becomes SystemException.
			throw new DataNotFoundException("Could not find the CA keystore with the filename {0}.", "ROOT_KEYSTORE_NOT_FOUND", filename);
		} catch (Exception e) {
			throw new SystemException("Could not create and sign realm certificate.", e);
		}
		return keyEntry;
	}

	private void storeRealmCertificate(String deploymentUUID, String realmName, String realmCertName,
			KeyStore.PrivateKeyEntry keyEntry) throws InsufficientPrivilegeException, InvalidArgumentException {
		PrivateKey pk = keyEntry.getPrivateKey();
		// The key is stored before the certificates. A failure here leaves the certificate store
		// unchanged.
		addKey(realmName, pk);

		Certificate[] certChain = keyEntry.getCertificateChain();
		// Chain index 0 is stored as the realm identity certificate and index 1 as the deployment
		// CA certificate, under the deployment UUID.
		addCertificate(realmCertName, certChain[0], CertificatePurpose.REALM_IDENTITY_CERT);
		addCertificate(deploymentUUID, certChain[1], CertificatePurpose.DEPLOYMENT_CA_CERT);
	}

	private void addKey(String name, PrivateKey key) throws InsufficientPrivilegeException, InvalidArgumentException {
		ManagedKey managedKey = ManagedKeyFactory.create(key.getEncoded(), PrivateKey.class.getName());
		try {
			// A first bind under a taken name falls into the replace path below.
			keyManager.bind(null, managedKey, name);
		} catch (KeyNameAlreadyBoundException e) {
			// A key with the same name is already stored: replace it only if it's password-free,
			// a password-protected key is reported as an error.
			try {
				// An existing key guarded by a password fails the fetch with
				// KeyPasswordCheckException, reported as REALM_KEY_ALREADY_EXISTS. A null fetch
				// skips unbinding.
				ManagedKey mk = keyManager.fetch(null, name);
				if (mk != null) { // if doesn't exist, no need to unbind,  just try to bind again
					keyManager.unbind(null, mk); // otherwise...
				}
			} catch (KeyNotFoundException knfe) {
				// this shouldn't normally happen
				throw new SystemException(
						"Key not found while attempting to unbind due to KeyNameAlreadyBoundException.", knfe);
			} catch (KeyPasswordCheckException kpce) {
				throw new InvalidArgumentException(
						"Could not add realm certificate private key because a password-protected key with the same name already exists.",
						"REALM_KEY_ALREADY_EXISTS", name);
			}
			try {
				// Second bind after the old key is removed. A name still in use at this point
				// becomes SystemException.
				keyManager.bind(null, managedKey, name);
			} catch (KeyNameAlreadyBoundException e1) {
				// this shouldn't normally happen, since we unbinded the conflicting key
				throw new SystemException("Key name still bound after unbind.", e1);
			}
		}
	}

	private void addCertificate(String name, Certificate cert, CertificatePurpose purpose)
			throws InsufficientPrivilegeException {
		// Every certificate stored under this name is deleted before the new one is added, so the
		// name ends up with exactly the new entry.
		StoredCertificate[] dbEntry = searchCertManager(Filter.equal("name", name));
		if (dbEntry.length > 0) {
			// found an existing entry, remove it
			for (StoredCertificate delete : dbEntry) {
				certManagerDelete(delete.getGuid());
			}
		}

		byte[] certBytes;
		try {
			// Stored as the certificate's encoded bytes.
			certBytes = cert.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new SystemException("Could not encode certificate while adding to certificate store.", e);
		}

		StoredCertificate sCert = new StoredCertificate();
		sCert.setCertificateBytes(certBytes);
		sCert.setName(name);
		sCert.setPurpose(purpose);
		certManagerAdd(sCert);
	}

	private void validateRealm(final String realmName) throws DataNotFoundException {
		// Runs as the system subject, so the realm is found even when the caller cannot see it.
		SecurityDomain[] existingSecurityDomains = (SecurityDomain[]) SecurityContext.doAs(SecurityContext.getSystemSubject(),
				new PrivilegedAction<Object>() {

					@Override
					public Object run() {
						Filter filter = Filter.equal("name", realmName);
						return securityDomainAdministration.searchTopLevel(filter, 1);
					}
				});
		// No top-level domain with that name throws DataNotFoundException.
		if (existingSecurityDomains.length == 0)
			throw new DataNotFoundException("No realm named {0} exists in this deployment.", "REALM_NOT_FOUND",
					realmName);
	}

	private void validateTrust(Trust trust) throws InvalidArgumentException {
		// Only types 1, 2 and 3 are accepted.
		if (!(trust.getType() == 2 || trust.getType() == 1 || trust
				.getType() == 3)) // invalid trust type
									// specified
			throw new InvalidArgumentException("The trust type supplied is no valid", "TRUST_APP_INVALID_TYPE");

		// Types 1 and 2 need a remote principal security domain whose string form is longer than
		// one character.
		if ((trust.getType() == 2 || trust.getType() == 1)
				&& (trust.getRemotePrincipalSDGuid() == null || trust.getRemotePrincipalSDGuid().toString().length() <= 1))
			throw new InvalidArgumentException("Trusted User Security Domain is required for this trust type",
					"INSUFFICIENT_DATA");

		else if (trust.getType() == 1) {
			// Reached only for type 1 trusts that have a remote security domain. Registry failures
			// inside the action yield null.
			UUID uuid = (UUID) SecurityContext.doAs(SecurityContext.getSystemSubject(),
					new PrivilegedAction<Object>() {

						@Override
						public Object run() {
							try {
								return registry.getDeploymentUUID();
							} catch (DataNotFoundException e) {
								return null;
							} catch (InsufficientPrivilegeException e) {
								return null;
							}
						}
					});
			// Compared case-insensitively. A UUID equal to this deployment's own is rejected as
			// self-generated.
			if ((trust.getDeploymentUUID().compareToIgnoreCase(uuid.toString()) == 0))
				throw new InvalidArgumentException("The trust package being imported was generated by this deployment",
						"TRUST_SAME_DEPLOYMENT");
		}
	}

	public byte[] buildTrustPackage(String behalfOf) throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException {
		// data to export
		TrustPackage tp = new TrustPackage();

		// validate and set realm
		validateRealm(behalfOf);
		// The realm must exist before it is written into the package.
		tp.setRealmName(behalfOf);

		// machine details
		IMSGUID primaryInstance = new IMSGUID(registry.getPrimaryInstance());
		String instanceName = this.topologyHelper.getPrimaryInstanceHostName();
		// fall back to the primary DB host name
		if (instanceName == null) {
			// Falls back to the primary DB host when the topology has no primary instance host
			// name.
			instanceName = this.topologyHelper.getPrimaryDBHostName();
		}

		tp.setPrimaryName(instanceName);
		// May be null if the primary instance has no nodes.
		tp.setPrimaryURL(getAddress(registry, primaryInstance));

		// gather replicas
		Instance[] replicas = registry.searchInstances(null);
		// A null instance list leaves the replica URLs unset. Instances without nodes are skipped,
		// because getAddress returns null for them.
		if (replicas != null) {
			List<String> replicaList = new ArrayList<String>();

			for (Instance i : replicas) {
				GUID id = i.getGuid();
				if (!id.equals(primaryInstance)) { // not my id
					String address = getAddress(registry, id);
					if (address != null)
						replicaList.add(address);
				}
			}
			String[] replicaArray = replicaList.toArray(new String[replicaList.size()]);
			tp.setReplicaURLs(replicaArray);
		}

		final UUID deploymentUUID = (UUID) SecurityContext.doAs(SecurityContext.getSystemSubject(),
				new PrivilegedAction<Object>() {

					@Override
					public Object run() {
						try {
							return registry.getDeploymentUUID();
						} catch (DataNotFoundException e) {
							return null;
						} catch (InsufficientPrivilegeException e) {
							return null;
						}

					}
				});
		// Registry failures are turned into null inside the action and reported here as
		// DataNotFoundException.
		if (deploymentUUID == null)
			throw new DataNotFoundException("UUID not found", "TRUST_PACKAGE_WRITE_ERROR");

		X509Certificate rootCert = (X509Certificate) SecurityContext.doAs(SecurityContext.getSystemSubject(),
				new PrivilegedAction<Object>() {

					@Override
					public Object run() {
						try {
							return lookupDeploymentRootCertificate(deploymentUUID);
						} catch (DataNotFoundException e) {
							return null;
						} catch (InsufficientPrivilegeException e) {
							return null;
						} catch (InvalidArgumentException e) {
							return null;
						}
					}
				});
		// Any lookup failure yields null and is reported as
		// ROOT_CERTIFICATE_NOT_FOUND_IN_DATABASE.
		if (rootCert == null)
			throw new DataNotFoundException("Root Certificate not Found.", "ROOT_CERTIFICATE_NOT_FOUND_IN_DATABASE");
		tp.setRootCertificate(rootCert);

		tp.setDeploymentUUID(deploymentUUID);

		// write out the package
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The handler writes the package into the in-memory stream, whose bytes are returned.
		trustPackageHandler.build(bo, tp);
		return bo.toByteArray();
	}

	public X509Certificate lookupDeploymentRootCertificate(UUID uuid) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException {

		// The root certificate is stored under the bare deployment UUID by storeRealmCertificate.
		Filter filter = Filter.equal("name", uuid.toString());
		StoredCertificate[] list = certManager.search(filter);
		X509Certificate retval = null;

		// Exactly one match with purpose DEPLOYMENT_CA_CERT is required. Zero matches, several, or
		// a different purpose throw DataNotFoundException.
		if (list.length != 1 || list[0].getPurpose() != CertificatePurpose.DEPLOYMENT_CA_CERT)
			throw new DataNotFoundException("Could not find deployment root certificate in the database.",
					"ROOT_CERTIFICATE_NOT_FOUND_IN_DATABASE");

		retval = X509CertificateUtils.bytesToCertificate(list[0].getCertificateBytes());

		return retval;
	}

	/*
	 * returns the address of an instance in the t3s form. i.e.:
	 * t3s://host1:7022,host2:7022, This routine returns null if the instance has no nodes
	 */
	private String getAddress(RegistrationService s, GUID guid) throws InsufficientPrivilegeException {
		String retval = null;

		Node[] instanceNodes = s.getInstanceNodes(guid);
		if (instanceNodes.length > 0) {
			List<String> t3s = new ArrayList<String>();
			for (Node n : instanceNodes) {
				t3s.add(n.getHostName() + ":7022");
			}
			StringBuilder builder = new StringBuilder();
			builder.append("t3s://");
			builder.append(StringUtils.arrayToCSV(t3s.toArray(new String[0]), false));
			retval = builder.toString();
		}
		return retval;
	}

	// Certificate manager calls run as the system subject.

	private StoredCertificate[] searchCertManager(final Filter filter) {
		StoredCertificate[] retVal;
		// Runs as the system subject. Any failure becomes SystemException with the cause's message
		// appended.
		Subject s = SecurityContext.getSystemSubject();
		PrivilegedExceptionAction<StoredCertificate[]> action = new PrivilegedExceptionAction<StoredCertificate[]>() {
			public StoredCertificate[] run() throws Exception {
				return certManager.search(filter);
			}
		};
		try {
			retVal = SecurityContext.doAs(s, action);
		} catch (Exception e) {
			throw new SystemException("Unable to search SSL certs" + e.getMessage(), e);
		}
		return retVal;
	}

	private GUID certManagerAdd(final StoredCertificate storedCert) {
		GUID retVal;
		// Returns the GUID the certificate manager assigns to the new certificate.
		Subject s = SecurityContext.getSystemSubject();
		PrivilegedExceptionAction<GUID> action = new PrivilegedExceptionAction<GUID>() {
			public GUID run() throws Exception {
				return certManager.add(storedCert);
			}
		};
		try {
			retVal = SecurityContext.doAs(s, action);
		} catch (Exception e) {
			throw new SystemException("Unable to add SSL cert" + e.getMessage(), e);
		}
		return retVal;
	}

	private void certManagerDelete(final GUID guid) {
		// Deletes as the system subject. Any failure becomes SystemException.
		Subject s = SecurityContext.getSystemSubject();
		PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {
				certManager.delete(guid);
				return null;
			}
		};
		try {
			SecurityContext.doAs(s, action);
		} catch (Exception e) {
			throw new SystemException("Unable to add SSL cert" + e.getMessage(), e);
		}
	}
}
