package com.rsa.ims.admin;

import com.rsa.admin.data.RealmCertDTO;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

/**
 * <code>TrustAdministration</code> is used to manage trusted realms, realm certificates, and trust packages.
 * <p>
 * Trusted realms provide one way communications with remote IMS instances to support cross-realm federation.
 * The trust contains the integrity and encryption secrets for authenticating and protecting (digest/encryption) communications
 * between trusted realm instances.
 * <p>
 * There are typically two instances of a trusted realm, the real instance and a shadow instance.
 * The real instance accepts communications from the shadow instance.  The shadow instance initiates communications
 * with the real instance providing signature and encryption.
 * <p>
 * When realms are in the same deployment (i.e., same PKI environment), the trust is established using
 * certificates.  The certificates are signed and validated by the deployment certificate.
 * <p>
 * <h3>Creating trusts in the same deployment</h3>
 * <ol>
 * <li>
 * <p>Administrator calls {@link TrustAdministration#generateRealmCertificate(String, String, String)}
 * with the realm name and generated keystore password.
 *
 * <li>
 * <p>Administrator calls {@link TrustAdministration#add(Trust)} with a {@link Trust} containing
 * the remote instance's certificate and configuration information.
 *
 * <li>
 * <p>Trust creates an actor in the remote instance for local communications.  The {@link IdentityName}
 * of the actor will be the local realm name + the remote realm name so both names are preserved.
 * Trust also creates a return trust for symmetrical/bidirectional communications.
 * </ol>
 * <h3>Trusting Application Realms</h3>
 *  Application realms provide a mechanism for cost-effectively trusting applications outside the deployment
 * which need to communicate with an IMS realm.  These applications need to be trusted, but do not
 * require full-blown federation so a generated authorization and encryption secret is used rather
 * than key and certificate pair.
 * <p>
 * Application trusts have a limited set of APIs available, restricted to client (client of IMS)
 * requests which initiate discussions with the server (server of IMS) and those requests that are necessary
 * to service the initial requests; nothing more.
 * <p>
 * <h3>Creating Application Trusts</h3>
 * <ol>
 * <li>
 * <p>Administrator calls {@link TrustAdministration#generateApplicationTrustCertificate(String, String, String, String, String)}
 * with the necessary values.  This method will respond with a trust and secrets package to be sent to the application.
 * </ol>
 */
public interface TrustAdministration {

	/**
	 * Bean name, plus the name, role and description of the administrator account that trusted
	 * realms use to talk to this realm.
	 */
	final String BEAN_NAME = "TrustAdministration";
	final String TRUSTED_REALM_ADMIN_NAME = "TrustedRealmAdmin";
	final String TRUSTED_REALM_ADMIN_ROLE_NAME = "TrustedRealmAdminRole";
	final String TRUSTED_REALM_ADMIN_DESC = "Administrator used by Trusted Realms to enable inter-realm communiation";

	/**
	 * Add a new Trust.
	 * <p>
	 * In addition to creating the Trust row, a new Actor instance keyed by the Trust
	 * GUID is created.  This actor instance is used for authenticating remote communication
	 * (i.e. actor for trusted realm authentication).
	 *
	 * @param trust Trust to add
	 * @return GUID of the trust.
	 * @throws DuplicateDataException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 * @throws DataNotFoundException
	 */
	public GUID add(Trust trust) throws com.rsa.common.DuplicateDataException, com.rsa.common.InsufficientPrivilegeException,
			com.rsa.common.InvalidArgumentException, com.rsa.common.UnexpectedDataStoreException, DataNotFoundException;

	/**
	 * @param guid Guid of trust
	 * @throws ConcurrentUpdateException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 */
	public void delete(GUID guid) throws com.rsa.common.ConcurrentUpdateException, com.rsa.common.DataNotFoundException,
			com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, com.rsa.common.UnexpectedDataStoreException;

	/**
	 * Update an existing trusted Trust.
	 *
	 * @param trust Trust containing modified data
	 */
	public void update(Trust trust) throws ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * Lookup trust by trust guid.
	 *
	 * @param guid Trust guid
	 * @return Trust
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	public Trust lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Lookup trust by name.
	 *
	 * @param name Trust
	 * @return Trust
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	public Trust lookupByDomainName(String name) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Perform search on trusts.
	 * <table>
	 * <tr><td>Field Name</td><td>Operations</td></tr>
	 * <tr><td>{@value Trust#NAME}</td><td>Any String Ops</td></tr>
	 * <tr><td>{@value Trust#EXTERNAL_REALM_NAME}</td><td>Any String Ops</td></tr>
	 * <tr><td>{@value Trust#PRIMARY_NAME}</td><td>Any String Ops</td></tr>
	 * <tr><td>{@value Trust#NOTES}</td><td>Any String Ops</td></tr>
	 * </table>
	 *
	 * @param securityDomain Domain to perform action in
	 * @param filter Filter to limit search
	 * @param maxRetrives Maximum number of trusts to return
	 * @return Array of trust's
	 * @throws UnexpectedDataStoreException
	 */
	public Trust[] search(GUID securityDomain, Filter filter, int maxRetrives) throws UnexpectedDataStoreException;

	/**
	 * Returns all trusts.
	 *
	 * @return Array of trust's
	 * @throws InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException
	 * @throws DataNotFoundException
	 */
	public Trust[] getAllTrusts() throws com.rsa.common.UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException;

	/**
	 * Returns a list of Legacy trust which have the given IP or has IP within it's range along with type.
	 *
	 * @param ipAddress to match
	 * @param firstResult the first result to be returned.
	 * @param maxResults the maximum number of results that will be returned.
	 * @return list of Legacy trust.
	 * @throws UnexpectedDataStoreException if there is an unexpected error.
	 */
	public List<Trust> searchLegacyTrustsByIP(String ipAddress, int firstResult, int maxResults) throws UnexpectedDataStoreException;

	/**
	 * Lookup trust by deploymentUUID.
	 *
	 * @param deploymentUUID UUID used by deployment
	 * @param primaryName Primary name of the trust
	 * @return Trusts matching deployment
	 * @throws DataNotFoundException If trust not found
	 * @throws UnexpectedDataStoreException If there are errors communicating with database
	 */
	public Trust[] trustedLookupTrustByUUID(UUID deploymentUUID, String primaryName) throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Generates certificate and private key for this entity (realm).  Save the generated
	 * certificate to other instance that requires trust with this realm.
	 * <p>
	 * Realm must be in a deployment (have a root CA and generated deployment UUID).
	 * Deployment is created at startup if necessary.
	 *
	 * @throws InsufficientPrivilegeException If the caller does not have permission to make this call
	 * @throws DataNotFoundException        If trust not found
	 * @throws InvalidArgumentException  If arguments are malformed or other unspecified reason
	 */
	public void generateRealmCertificate(String deploymentUUID, String realmName, String password) throws com.rsa.common.InsufficientPrivilegeException,
			com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;

	/**
	 * Returns the List of generated certificates for this entity (realm).
	 * @return entity (realm) specific certificates data,
	 * @throws InsufficientPrivilegeException if the caller does not have permission to make this call,
	 * @throws DataNotFoundException If trust not found,
	 * @throws InvalidArgumentException If arguments are malformed or other unspecified reason,
	 */
	public RealmCertDTO[] generateRealmCertificateList() throws com.rsa.common.InsufficientPrivilegeException,
			com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException;
	/**
	 * Generates certificate and private key (protected by password) for the
	 * application trust.  Returns packaged trust.  Caller is responsible for
	 * importing package (including pkcs12 keystore).
	 * <p>
	 * Trust will only allow services that are explicitly exposed for
	 * application instances (i.e. {@link SecurityUtils#setIsServiceRequest(boolean)}
	 * with value of 'true' and {@link SecurityUtils#setAllowsApplicationTrust(boolean)}
	 * with value of 'true').
	 * <p>
	 * Any service request made to the trusted instance using the generated
	 * keystore, will have {@link ContextIds#RemotePrincipal} ({@link IdentityCtx#setRemotePrincipal(String)}
	 * and {@link IMSFields#DeploymentUUIDMajor} ({@link IdentityCtx#setDeploymentUUIDMajor(long)}) set
	 * to {@link SecurityUtils#getQualifiedApplicationPrincipalName(long)}.
	 * <p>
	 * Realm must be in a deployment (have a root CA and generated deployment UUID).
	 * Deployment is created at startup if necessary.
	 *
	 * @return Return encoded trust package.  Caller must copy to other realm.
	 * @throws InsufficientPrivilegeException If the caller does not have permission to make this call
	 * @throws DataNotFoundException If trust not found
	 * @throws InvalidArgumentException If arguments are malformed or other unspecified reason
	 * @throws DuplicateDataException If the trust already exists
	 */
	public byte[] generateApplicationTrustCertificate(String applicationTrustDomainName, String deploymentUUID, String externalRealmName, String primaryName, String password) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException;

	/**
	 * Builds trust package suitable for import to another IMS instance.
	 * <p>
	 * Current deployment certificate (and chain) is included in trust package.
	 *
	 * @param deploymentUUIDMajor
	 * @return Encoded trust package
	 * @throws InsufficientPrivilegeException If the caller does not have permission to make this call
	 * @throws InvalidArgumentException If arguments are malformed or other unspecified reason
	 * @throws DataNotFoundException If trust not found
	 */
	public byte[] buildTrustPackage(String deploymentUUIDMajor) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;

	/**
	 * Lookup (successfully imported) deployment root certificate.
	 * <p>
	 * Root certificate will be present after completing successful
	 * {@link #generateRealmCertificate(String, String, String)} and then
	 * imported to other (trusted) instance.
	 *
	 * @param deploymentUUID Deployment uuid / deployment/realm name saved from {@link #generateRealmCertificate}.
	 * @return Deployment root certificate
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException If argument malformed.  Error code: {@link AlertErrorCodes#BAD_ARGUMENT_PRIVATE}.
	 * @throws DataNotFoundException If deployment not found.  Error code: {@link AlertErrorCodes#DEPLOYMENT_MISSING}.
	 */
	public X509Certificate lookupDeploymentRootCertificate(UUID deploymentUUID) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
}
