/*
 * Declares the administration contract for realm trusts. It covers create, read, update and delete
 * keyed by GUID, and lookups by domain name, UUID or subject. It also covers paged searches, realm
 * and application certificates, and building trust packages. add returns the GUID that lookup and
 * delete later take. Each method declares its own set of com.rsa.common exceptions, so callers
 * must handle privilege, missing-data, duplicate, conflict and data-store failures per method
 * rather than uniformly.
 */
package com.rsa.ims.admin;

import com.rsa.admin.data.RealmCertDTO;
import com.rsa.command.exception.UpdateFirewallSettingsException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface TrustAdministration {
  /**
   * The three TRUSTED_REALM_ADMIN constants give the administrator account name, its role name and
   * its description as fixed strings that other code can compare against.
   */
  public static final String TRUSTED_REALM_ADMIN_NAME = "TrustedRealmAdmin";
  public static final String TRUSTED_REALM_ADMIN_ROLE_NAME = "TrustedRealmAdminRole";
  public static final String TRUSTED_REALM_ADMIN_DESC = "Administrator used by Trusted Realms to enable inter-realm communiation";

  /**
   * Name under which an implementation of this interface is registered.
   */
  public static final String BEAN_NAME = "TrustAdministration";

  /**
   * Returns the GUID assigned to the new trust; that GUID is the key accepted by lookup, delete
   * and search scoping.
   */
  public GUID add(final Trust ntrust) throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, DataNotFoundException, ObjectInUseException;

  /**
   * Only delete declares UpdateFirewallSettingsException, so removing a trust can fail on a
   * firewall-settings step as well as on data errors.
   */
  public void delete(final GUID id) throws ConcurrentUpdateException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, UpdateFirewallSettingsException;

  public void update(final Trust xtrust) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException, ObjectInUseException;

  public Trust lookup(final GUID id) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

  public Trust lookupByDomainName(String name) throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException;

  /**
   * authDomainGUID scopes the search, filter narrows it and pageSize bounds each page; results
   * come back as an array.
   */
  public Trust[] search(final GUID authDomainGUID, final Filter filter, final int pageSize) throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

  public Trust[] getAllTrusts() throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException;

  /**
   * Deprecated; unlike most lookups it returns a List and declares only a data-store failure, with
   * no privilege check in its signature.
   */
  @Deprecated
  public List<Trust> searchLegacyTrustsByIP(final String ipAddr, final int port, final int pageSize) throws UnexpectedDataStoreException;

  /**
   * Overloaded: the UUID-plus-domain form returns an array and may signal DataNotFoundException.
   * The String form returns a Collection and declares only data-store failure.
   */
  public Trust[] trustedLookupTrustByUUID(final UUID rpuuid, final String domainName) throws DataNotFoundException, UnexpectedDataStoreException;

  public Collection<Trust> trustedLookupTrustByUUID(final String rpuuid) throws UnexpectedDataStoreException;

  /**
   * None of the trusted-prefixed lookups declare InsufficientPrivilegeException.
   */
  public Trust trustedLookupBySubject(final String subject) throws UnexpectedDataStoreException;

  /**
   * Writes a realm certificate to target using the given keystore password and alias; nothing is
   * returned.
   */
  public void generateRealmCertificate(String target,  String ksPassword, String realmCertificateAlias) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

  public RealmCertDTO[] generateRealmCertificateList() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
  
  public void deleteRealmCertificates() throws InsufficientPrivilegeException, DataNotFoundException;
  
  /**
   * Takes the keystore as raw bytes with its password. updateApplicationTrust below takes bytes
   * without a password.
   */
  public Trust createApplicationTrust(final String name, final String description, final byte[] keystore, final String keystorePassword)
  throws InvalidArgumentException,  DataNotFoundException, InsufficientPrivilegeException, DuplicateDataException, ObjectInUseException;

  public Trust updateApplicationTrust(final Trust trust, final byte[] keystore)
  throws InvalidArgumentException,  DataNotFoundException, InsufficientPrivilegeException, DuplicateDataException, ConcurrentUpdateException, ObjectInUseException;

  public Trust[] searchApplicationTrust(Filter filter, final int pageSize)
  throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;
 
  @Deprecated
  public byte[] generateApplicationTrustCertificate(String appTrustName, String issuer, String issuerKSPassword, String issuerKSAlias, String aesKeystorePW)
  throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException, ObjectInUseException;
  
  /**
   * Returns the built package for the named trust as bytes.
   */
  public byte[] buildTrustPackage(String trustName)
  throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
  
  /**
   * Finds the root certificate for the deployment identified by deploymentId.
   */
  public X509Certificate lookupDeploymentRootCertificate(final UUID deploymentId)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
}
