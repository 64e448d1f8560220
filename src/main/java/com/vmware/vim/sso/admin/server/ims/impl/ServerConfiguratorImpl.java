/*
 * Reads and changes the token service's server settings by building admin commands, running them
 * through the command executor, and translating their DTOs and errors into the SSO admin API.
 * Settings in the STS configuration (signing identity, clock tolerance) and in the realm-default
 * STS policy (delegation and renew counts, token lifetimes) are changed read-modify-write: a fresh
 * DTO is fetched, one field is set, and the whole DTO is sent back in an update command. Password
 * expiry mail settings use their own get and update commands, and trusted certificates come from
 * the certificate management service. Command failures become SystemException, and input the
 * server rejects as an invalid argument becomes IllegalArgumentException.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.admin.GetPasswordExpiryEmailConfigurationCommand;
import com.rsa.admin.UpdatePasswordExpiryEmailConfigurationCommand;
import com.rsa.admin.data.PasswordExpiryEmailConfigurationDTO;
import com.rsa.authn.LookupSTSConfigurationCommand;
import com.rsa.authn.SearchSTSPoliciesCommand;
import com.rsa.authn.UpdateSTSConfigurationCommand;
import com.rsa.authn.UpdateSTSPolicyCommand;
import com.rsa.authn.data.STSConfigurationDTO;
import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.vmware.vim.sso.admin.CertificateManagement;
import com.vmware.vim.sso.admin.PasswordExpirationConfig;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;
import com.vmware.vim.sso.admin.util.NoSecurityCommand;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a few configuration details
 */
public class ServerConfiguratorImpl
      implements ServerConfigurator {

   private static final Log log = LogFactory.getLog(ServerConfiguratorImpl.class);

   /**
    * Compared with Key.getAlgorithm() as an exact, case-sensitive string, so keys of any other
    * algorithm are refused before the server is contacted.
    */
   private static final String RSA_KEY_ALGO = "RSA";
   /**
    * Passed to CertificateFactory.getInstance as the certificate type, so every CertPath built
    * here is an X.509 path.
    */
   private static final String X509_CERT_PROVIDER = "X.509";

   /**
    * Used only for the default security domain GUID, which scopes the STS policy search.
    */
   private final ServerConstants _serverConst;
   /**
    * Runs each admin command; results are read back from the command object after execute returns.
    */
   private final CommandExecutor _exec;
   /**
    * Used only as the source of the trusted certificate set.
    */
   private final CertificateManagement _service;

   /**
    * C'tor
    *
    * @param serverConst
    *           a singleton object holding constants like default security
    *           domain GUID, internal identity source GUID, ...
    * @param exec
    *           command executor
    * @param service
    */
   ServerConfiguratorImpl(final ServerConstants serverConst, final CommandExecutor exec,
      final CertificateManagement service) {
      // These assertions fire only when the JVM runs with assertions enabled; otherwise a null
      // argument is stored and fails on first use.
      assert serverConst != null;
      assert exec != null;
      assert service != null;
      _serverConst = serverConst;
      _exec = exec;
      _service = service;
   }

   /**
    * @return the TokenIssuer certificates. Includes the current token issuer
    *         certificate as well as the rest—the old certificates (if any)
    * @see com.vmware.vim.sso.admin.ServerConfigurator#getKnownCertificateChains()
    */
   @Override
   public Set<CertPath> getKnownCertificateChains() {
      // A set, so a chain listed both as current and among the old chains, or twice among the old
      // ones, is returned once; CertPath equality compares the type and the certificate list. The
      // set carries no marker of which chain is current.
      final Set<CertPath> validStsCertChains = new HashSet<CertPath>();
      final STSConfigurationDTO configurationDTO = findConfigurationDTO();
      final Certificate[] certChain = configurationDTO.getSigningCertificateChain();
      if (log.isDebugEnabled()) {
         log.debug("CURRENT chain:" + getStringValue(new Certificate[][] { certChain }));
      }
      // A null list from the DTO means there are no old chains, and it is replaced by an empty
      // list so the loop and the debug output below need no null checks.
      List<Certificate[]> oldCertChains = configurationDTO.getOldSTSCertificates();
      if (oldCertChains == null) {
         log.trace("Old certificate chains is NULL");
         oldCertChains = Collections.emptyList();
      }
      if (log.isDebugEnabled()) {
         log.debug("OLD chains:" + getStringValue(oldCertChains));
      }
      try {
         final CertificateFactory cf = CertificateFactory.getInstance(X509_CERT_PROVIDER);
         // The current chain is added first, so if an old chain equals it, that old chain is the
         // one reported as a duplicate.
         validStsCertChains.add(cf.generateCertPath(Arrays.asList(certChain)));
         for (final Certificate[] chain : oldCertChains) {
            // add returns false when an equal path is already present, and only then is the
            // duplicate logged.
            final boolean res = validStsCertChains.add(cf.generateCertPath(Arrays.asList(chain)));
            if (!res && log.isDebugEnabled()) {
               log.debug("Duplicate chain found:" + getStringValue(new Certificate[][] { chain }));
            }
         }
      }
      catch (final CertificateException e) {
         // A chain the factory cannot turn into a path fails the whole call instead of being
         // skipped.
         throw new SystemException("Internal error: SSO Server returned invalid certificate chain",
                                   e);
      }
      if (log.isDebugEnabled()) {
         // Converted back to arrays only so the shared formatter can print the final set.
         log.debug("getKnownCertificateChains:" + getStringValue(certPathToChains(validStsCertChains)));
      }
      return validStsCertChains;
   }

   @Override
   public Set<X509Certificate> getTrustedCertificates() {
      return new NoSecurityCommand<Set<X509Certificate>>() {
         @Override
         protected Set<X509Certificate> actionCommand() throws NotAuthenticatedException,
            NoPermissionException {
            return _service.getAllCertificates();
         }
      }.executeEnsuringNoDomainError();
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#setNewSignerIdentity(java.security.PrivateKey,
    *      java.security.cert.CertPath)
    */
   @Override
   public void setNewSignerIdentity(final PrivateKey signingKey, final CertPath signingCertificateChain) {
      // Checks run before any server call: nulls first, then the key algorithm, then the
      // certificate types, so a bad argument never reaches the stored configuration.
      ValidateUtil.validateNotNull(signingKey, "signingKey");
      ValidateUtil.validateNotNull(signingCertificateChain, "signingCertificateChain");
      validateKeyAlgorithm(signingKey);

      final List<?> certs = signingCertificateChain.getCertificates();

      final X509Certificate[] chainArray;
      try {
         // Storing into an X509Certificate array throws ArrayStoreException when any element is
         // another Certificate type, so the conversion doubles as the type check; an empty chain
         // gives an empty array.
         chainArray = certs.toArray(new X509Certificate[certs.size()]);
      }
      catch (final ArrayStoreException e) {
         throw new IllegalArgumentException("The signing certificate chain must only contain X.509 Certificates");
      }
      if (log.isDebugEnabled()) {
         log.debug("setNewSignerIdentity:" + getStringValue(new Certificate[][] { chainArray }));
      }
      // The current configuration is read fresh so every other field keeps its stored value; only
      // the chain and the private key are replaced before the whole DTO is written back.
      final STSConfigurationDTO configurationDTO = findConfigurationDTO();
      configurationDTO.setSigningCertificateChain(chainArray);
      configurationDTO.setSigningPrivateKey(signingKey);
      updateConfigurationDTO(configurationDTO);
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#getPasswordExpirationConfiguration()
    */
   @Override
   public PasswordExpirationConfig getPasswordExpirationConfiguration() {
      final GetPasswordExpiryEmailConfigurationCommand command = new GetPasswordExpiryEmailConfigurationCommand();

      try {
         // The command carries its own result, so the DTO can be read from it only after execute
         // returns.
         _exec.execute(command);
      }
      catch (final CommandException e) {
         throw new SystemException("Passwords expiration retrieval failed", e);
      }

      return toSSO(command.getPasswordExpiryEmailConfigDTO());
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#updatePasswordExpirationConfiguration(com.vmware.vim.sso.admin.PasswordExpirationConfig)
    */
   @Override
   public void updatePasswordExpirationConfiguration(final PasswordExpirationConfig config) {
      final UpdatePasswordExpiryEmailConfigurationCommand command = new UpdatePasswordExpiryEmailConfigurationCommand();
      // The API object is copied into a new DTO before the command runs.
      command.setPasswordExpiryEmailConfigDTO(toDTO(config));

      try {
         _exec.execute(command);
      }
      catch (final InvalidArgumentException e) {
         throw new IllegalArgumentException("The supplied password expiration configuration is not valid", e);
      }
      catch (final CommandException e) {
         throw new SystemException("Passwords expiration update failed", e);
      }
   }

   /**
    * @for SSO server, tolerance factor is in milliseconds
    * @see com.vmware.vim.sso.admin.ServerConfigurator#getClockTolerance()
    */
   @Override
   public long getClockTolerance() {
      final STSConfigurationDTO configurationDTO = findConfigurationDTO();
      // Returned as stored, with no unit conversion.
      return configurationDTO.getToleranceFactor();
   }

   /**
    * @for SSO server, tolerance factor is in milliseconds
    * @see com.vmware.vim.sso.admin.ServerConfigurator#setClockTolerance(long)
    */
   @Override
   public void setClockTolerance(final long milliseconds) {
      final STSConfigurationDTO configurationDto = findConfigurationDTO();
      // No range check is made here; a value the server rejects as an invalid argument comes back
      // from updateConfigurationDTO as IllegalArgumentException.
      configurationDto.setToleranceFactor(milliseconds);
      updateConfigurationDTO(configurationDto);
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#getDelegationCount()
    */
   @Override
   public int getDelegationCount() {
      // Each policy getter runs a new policy search, and nothing is cached between calls.
      return findSTSPolicy().getDelegationCount();
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#setDelegationCount(int)
    */
   @Override
   public void setDelegationCount(final int delegationCount) {
      // Zero and negative counts are refused before the policy is fetched; for example
      // setDelegationCount(0) fails with "Positive 'delegation count' value is required but 0 was
      // found".
      validatePositiveValue(delegationCount, "delegation count");
      final STSPolicyDTO policyDto = findSTSPolicy();
      policyDto.setDelegationCount(delegationCount);
      updatePolicyDTO(policyDto);
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#getRenewCount()
    */
   @Override
   public int getRenewCount() {
      return findSTSPolicy().getRenewCount();
   }

   /**
    * @see com.vmware.vim.sso.admin.ServerConfigurator#setRenewCount(int)
    */
   @Override
   public void setRenewCount(final int renewCount) {
      // Same read-modify-write as the delegation count: validate, fetch the realm-default policy,
      // set one field, send the whole policy back.
      validatePositiveValue(renewCount, "renew count");
      final STSPolicyDTO policyDTO = findSTSPolicy();
      policyDTO.setRenewCount(renewCount);
      updatePolicyDTO(policyDTO);
   }

   @Override
   public long getMaximumBearerTokenLifetime() {
      return findSTSPolicy().getMaximumTokenLifetimeForBearer();
   }

   @Override
   public void setMaximumBearerTokenLifetime(final long maxLifetime) {
      // The lifetime must be above zero, and it is stored in whatever unit the policy DTO uses,
      // since nothing is converted here.
      validatePositiveValue(maxLifetime, "max bearer token lifetime");
      final STSPolicyDTO policyDTO = findSTSPolicy();
      policyDTO.setMaximumTokenLifetimeForBearer(maxLifetime);
      updatePolicyDTO(policyDTO);
   }

   @Override
   public long getMaximumHoKTokenLifetime() {
      return findSTSPolicy().getMaximumHOKTokenLifetime();
   }

   @Override
   public void setMaximumHoKTokenLifetime(final long maxLifetime) {
      // Bearer and HoK lifetimes are separate policy fields, so changing one leaves the other as
      // fetched.
      validatePositiveValue(maxLifetime, "max HoK token lifetime");
      final STSPolicyDTO policyDTO = findSTSPolicy();
      policyDTO.setMaximumHOKTokenLifetime(maxLifetime);
      updatePolicyDTO(policyDTO);
   }

   /**
    * Runs a fresh lookup on every call and returns the command's configuration DTO; callers that
    * change settings modify this DTO and pass it to updateConfigurationDTO.
    */
   private STSConfigurationDTO findConfigurationDTO() {
      final LookupSTSConfigurationCommand cmd = new LookupSTSConfigurationCommand();

      try {
         _exec.execute(cmd);
      }
      catch (final CommandException e) {
         throw new SystemException("An error ocurred while retrieving server configuration", e);
      }

      final STSConfigurationDTO result = cmd.getSTSConfiguration();
      return result;
   }

   private STSPolicyDTO findSTSPolicy() {
      final SearchSTSPoliciesCommand cmd = new SearchSTSPoliciesCommand();
      // The search is limited to the default security domain, and the empty filter adds no further
      // restriction, so every policy of that realm is returned.
      cmd.setRealmGuid(_serverConst.getDefaultSecurityDomain());
      cmd.setFilter(Filter.empty());

      try {
         cmd.execute();
      }
      catch (final CommandException e) {
         final String msg = "An error ocurred while retrieving STS policy";
         log.error(msg);
         throw new SystemException(msg, e);
      }
      STSPolicyDTO policyFound = null;
      final STSPolicyDTO[] allPolicies = cmd.getPolicies();
      // A null result array is rejected here, while an empty array passes and fails later at the
      // realm-default check.
      ValidateUtil.validateNotNull(allPolicies, "STS Policies DTO");
      if (log.isTraceEnabled()) {
         log.trace("There are " + allPolicies.length + " STS policies found");
      }
      int policiesFound = 0;
      for (final STSPolicyDTO policy : allPolicies) {
         // Every returned policy is expected to belong to the searched realm; this holds only as
         // an assertion.
         assert _serverConst.getDefaultSecurityDomain().equals(policy.getRealmGuid());
         // Only the realm-default policy is wanted; if several are marked so, the last one in the
         // array wins and the count is only logged.
         if (policy.isRealmDefault()) {
            policyFound = policy;
            policiesFound++;
         }
      }
      if (log.isTraceEnabled()) {
         log.trace(policiesFound + " of the STS policies found are realm-default");
      }
      // With no realm-default policy there is nothing to read or update, so the call is rejected
      // instead of returning null.
      ValidateUtil.validateNotNull(policyFound, "STS Policy found");
      return policyFound;
   }

   /**
    * Sends a complete configuration DTO; passing one obtained from findConfigurationDTO keeps
    * untouched fields at their stored values.
    */
   private void updateConfigurationDTO(final STSConfigurationDTO configurationDTO) {
      final String errMsg = "An error ocurred while updating server configuration";

      final UpdateSTSConfigurationCommand cmd = new UpdateSTSConfigurationCommand();
      cmd.setSTSConfiguration(configurationDTO);

      try {
         _exec.execute(cmd);
      }
      catch (final InvalidArgumentException e) {
         throw new IllegalArgumentException(errMsg, e);
      }
      catch (final CommandException e) {
         throw new SystemException(errMsg, e);
      }
   }

   /**
    * Same error mapping as updateConfigurationDTO, applied to the realm-default policy that
    * findSTSPolicy returned.
    */
   private void updatePolicyDTO(final STSPolicyDTO policyDTO) {
      final String errMsg = "An error ocurred while update STS policy";

      final UpdateSTSPolicyCommand cmd = new UpdateSTSPolicyCommand();
      cmd.setSTSPolicy(policyDTO);

      try {
         _exec.execute(cmd);
      }
      catch (final InvalidArgumentException e) {
         throw new IllegalArgumentException(errMsg, e);
      }
      catch (final CommandException e) {
         throw new SystemException(errMsg, e);
      }
   }

   private static void validateKeyAlgorithm(final Key key) {
      final String keyAlgorithm = key.getAlgorithm();
      if (!RSA_KEY_ALGO.equals(keyAlgorithm)) {
         throw new IllegalArgumentException("Unsupported key generation algorithm: "
               + keyAlgorithm);
      }
   }

   /**
    * Copies the four mail settings field by field; the sender, subject and day count are copied
    * even when notification is disabled.
    */
   private static PasswordExpiryEmailConfigurationDTO toDTO(final PasswordExpirationConfig config) {
      assert config != null;

      final PasswordExpiryEmailConfigurationDTO dto = new PasswordExpiryEmailConfigurationDTO();
      dto.setEmailNotificationEnabled(config.isEmailNotificationEnabled());
      dto.setFrom(config.getEmailFrom());
      dto.setEmailSubject(config.getEmailSubject());
      dto.setExpiryDaysAhead(config.getNotificationDays());

      return dto;
   }

   private static PasswordExpirationConfig toSSO(final PasswordExpiryEmailConfigurationDTO dto) {
      assert dto != null;
      // When notification is disabled, the stored sender, subject and day count are dropped and
      // the disabled config is built without them.
      return dto.isEmailNotificationEnabled()
            ? PasswordExpirationConfig.createNotificationEnabledConfig(dto.getFrom(),
                                              dto.getEmailSubject(),
                                              dto.getExpiryDaysAhead())
            : PasswordExpirationConfig.createNotificationDisabledConfig();
   }

   /**
    * Turns each CertPath back into a certificate array, in the collection's iteration order, so
    * the paths can go through the array formatter.
    */
   private static Certificate[][] certPathToChains(final Collection<CertPath> certPaths) {
      assert certPaths != null;

      final Certificate[][] chains = new Certificate[certPaths.size()][];
      int i = 0;
      for (final CertPath path : certPaths) {
         chains[i++] = path.getCertificates().toArray(new Certificate[0]);
      }
      return chains;
   }

   /**
    * List<Certificate[]> has either:
    * <ul>
    * <li>array.length == 1 and the array is not null</li>
    * <li>array.length == 2 or larger and the array is not null</li>
    * </ul>
    * Construct nice string for the two cases
    *
    * @param certChains
    * @return SO string representation of certificate chains
    */
   private static String getStringValue(final Collection<Certificate[]> certChains) {
      assert certChains != null;
      // Copies the collection into an array so the varargs overload does the formatting.
      final Certificate[][] certChainsArr = new Certificate[certChains.size()][];
      int i = 0;
      for (final Certificate[] chain : certChains) {
         certChainsArr[i++] = chain;
      }

      return getStringValue(certChainsArr);
   }

   /**
    * List<Certificate[]> has either:
    * <ul>
    * <li>array.length == 1 and the array is not null</li>
    * <li>array.length == 2 or larger and the array is not null</li>
    * </ul>
    * Construct nice string for the two cases
    *
    * @param certChainsArr
    * @return SO string representation of certificate chains
    */
   private static String getStringValue(final Certificate[]... certChainsArr) {
      assert certChainsArr != null;
      final String delim = " -> ";
      final String lineSeparator = System.getProperty("line.separator");
      final StringBuilder sb = new StringBuilder();
      // The output starts with a line break so the chains begin on their own line after the log
      // prefix, and each chain ends with one.
      sb.append(lineSeparator);
      for (final Certificate[] certChain : certChainsArr) {
         assert certChain != null;
         assert certChain.length != 0;
         // Records where this chain's text starts so that its leading delimiter can be removed
         // after the loop.
         final int chainStartIdx = sb.length();
         for (final Certificate cert : certChain) {
            assert cert instanceof X509Certificate : cert.getClass();
            final X500Principal subjectX500Principal =
                  ((X509Certificate) cert).getSubjectX500Principal();
            // Each subject name is preceded by the delimiter, so a chain with subjects A and B
            // builds " -> A -> B".
            sb.append(delim).append(subjectX500Principal.getName());
         }
         if (certChain.length != 0) {
            // Deleting the first delimiter turns " -> A -> B" into "A -> B"; an empty chain added
            // no delimiter, so the deletion is skipped.
            sb.delete(chainStartIdx, chainStartIdx + delim.length());
         }
         sb.append(lineSeparator);
      }
      return sb.toString();
   }

   private static void validatePositiveValue(final long value, final String fieldName) {
      // The parameter is a long so that int counts and long lifetimes share one check; ints widen
      // unchanged.
      if (value <= 0) {
         final String msg = String.format("Positive '%s' value is required but %d was found",
                                          fieldName,
                                          value);
         log.error(msg);
         throw new IllegalArgumentException(msg);
      }
   }
}
