package com.rsa.riat.tools.install;

import com.rsa.admin.ConnectionPoolConfigHelper;
import com.rsa.admin.Converter;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.riat.kerberos.conf.Krb5Conf;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.IdentitySourceInfo;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * This action discovers IS and add them
 */
public class DiscoverIdentitySources extends AbstractInstallAction
{

   /**
    * Configuration key under which setDefaultDomain stores the discovered default domain for this
    * instance.
    */
   private static final String DEFAULT_DOMAIN = "ims.default.ad.domain";

   /**
    * checks if new IS discovery should be performed.
    * if skip discovery is selected, checks if Identity Source
    * mapping exists or not. if not, does not perform discovery since none of the new ISs correspond to
    * any existing ISs in the primary cluster instance. if yes, continues with the connection information discovery.
    *
    * @throws CLUExitException
    */
   public void execute() throws CLUExitException
   {
      // Discovery runs only on Windows and never for a package install; on any other path execute
      // does nothing and raises no error.
      if (OS.getOs() == OS.WINDOWS)
      {
         if (!arguments.isPackageInstall())
         {
            // If the helper library cannot be loaded, discovery is skipped with only a verbose
            // message, so the install goes on without identity sources.
            if (!Utils.loadIsHelper(arguments.getLibDir(), false))
            {
               // Returning here also leaves the default domain unset, since nothing below runs.
               verbose("Unable to load identity source helper");
               return;
            }

            // The domain may be null, which setDefaultDomain ignores and add() treats as having no
            // default realm.
            String defaultDomain = com.rsa.riat.tools.is.DiscoverIdentitySources
                     .getDomain(isVerbose(), arguments.isSkipISDiscovery());

            // flush the stdout and stderr to be able to know if any error occurred in the JNI libs
            System.out.flush();
            System.err.flush();

            try
            {
               // The default domain is saved before the skip check, so it is recorded even when no
               // identity sources are added; a null domain is ignored.
               setDefaultDomain(defaultDomain);

               // Only the skip flag is checked here; without it, discovery runs even when the
               // mapping is empty or absent.
               if (arguments.isSkipISDiscovery())
               {
                  // With discovery skipped, an absent or empty mapping means no discovered source
                  // could match one in the primary instance, so there is nothing to add.
                  if (isISMappingEmpty())
                  {
                     return;
                  }
               }

               info("discover-is");

               // The arrays from the helper may be null or empty; both cases end in the "no-is"
               // branch below.
               IdentitySourceInfo[] newISS = com.rsa.riat.tools.is.DiscoverIdentitySources.getIdentitySources(null,
                        isVerbose());

               // flush the stdout and stderr to be able to know if any error occurred in the JNI
               // libs
               System.out.flush();
               System.err.flush();

               if (newISS != null && newISS.length >= 1)
               {
                  if (isVerbose())
                  {
                     verbose("Setting system properties required for GSSAPI");
                  }
                  // The krb5.conf and JAAS paths must be set before add() writes and reloads
                  // krb5.conf, so the Kerberos config picks up the file under WEB-INF/classes.
                  setGSSAPISystemProps();

                  // Identity Sources to add will be restricted only to the ones corresponding to
                  // the identity source mapping of the instance package.
                  // TODO - during secondary cluster installation, warn if the repository already
                  // contains the new Identity Sources.
                  if (arguments.getInstancePackageInfo() != null
                           && arguments.getInstancePackageInfo()
                                    .getIdentitySourceMapping() != null)
                  {
                     // The mapping holds domain names as keys and identity source GUID strings as
                     // values, as read back in getIdentitySourceGUID. Only the keys are used here.
                     List<IdentitySourceInfo> isList = new ArrayList<IdentitySourceInfo>();
                     Set<String> isMapSet = new HashSet<String>();
                     Enumeration<?> e = arguments.getInstancePackageInfo()
                              .getIdentitySourceMapping()
                              .propertyNames();
                     while (e.hasMoreElements())
                     {
                        // Each key is cast to String.
                        isMapSet.add((String)e.nextElement());
                     }

                     for (IdentitySourceInfo is : newISS)
                     {
                        // The match is exact and case-sensitive, unlike the default realm check,
                        // so "Example.com" does not match a key "example.com".
                        if (isMapSet.contains(is.getDomain()))
                        {
                           isList.add(is);
                        }
                        else
                        {
                           // Filtered-out sources are only reported; none of them reach krb5.conf,
                           // the cert store or the database.
                           info("discover-is-not-add-info", is.getDomain());
                        }
                     }
                     // If every source is filtered out, an empty array is passed on; add() then
                     // finds no default IS, warns and adds nothing.
                     newISS = isList.toArray(new IdentitySourceInfo[0]);
                  }

                  // add() receives the same default domain that was stored in the configuration
                  // above.
                  add(newISS, defaultDomain);
               }
               else
               {
                  // Reached when the helper returns null or no sources; the stored default domain
                  // is kept.
                  info("no-is");
                  verbose("No identity sources discovered");
               }
            }
            catch (Exception e)
            {
               // Any failure, including one from add() or setDefaultDomain, ends the install with
               // the discovery error exit code.
               throw Utils.convertToExitException(arguments.getDatabaseType(), e,
                        "discover-is-failed", CLUExitCodes.IDENTITY_SOURCE_DISCOVERY_ERROR);
            }
         }
      }
   }

   /**
    * Add identity sources to IMS by adding the following:
    * <ul>
    * <li>Identity source realms into the krb5 configuration file</li>
    * <li>Identity source root certificates into {@link CertificateManager}</li>
    * <li>Identity source connection details into the LDAP slot manager</li>
    * <li>Identity source connection details into the LDAP connection pool manager</li>
    * <li>Identity source link to the realm</li>
    * </ul>
    *
    * @param iss
    * @param defaultRealm
    * @throws CLUException
    */
   private void add(
            IdentitySourceInfo[] iss,
            String defaultRealm)
            throws CLUException
   {
      // iss is never null here, because execute passes either the checked helper array or the
      // filtered array.
      if (isVerbose())
      {
         verbose("Default kerberos realm: " + defaultRealm);
         verbose("Number of Identity Sources to add: " + iss.length);
         for (IdentitySourceInfo info : iss)
         {
            verbose("Identity Source domain: " + info.getDomain());
         }
      }

      // One Krb5Conf is shared across all sources, and every change to it is saved and reloaded
      // right away.
      Krb5Conf krb5Conf = new Krb5Conf();

      // Find the Identity Source configuration which contains the realm that is to be set as the
      // default realm.
      IdentitySourceInfo defaultDomainIS = findDefaultDomainIS(iss, defaultRealm);
      // Without a source matching the default realm, nothing is added, not even the other sources,
      // since krb5.conf needs a default realm.
      if (defaultDomainIS == null)
      {
         // Returning here leaves krb5.conf untouched, because no realm has been added or saved
         // yet.
         warn("default-realm-idrsc-not-found", defaultRealm);
         return;
      }

      // Update the default realm in the krb5 configuration file (krb5.conf)
      addRealmToKrb5Conf(krb5Conf, defaultDomainIS, true);

      // Update all remaining Identity Sources.
      for (IdentitySourceInfo is : iss)
      {
         // The default source was already written to krb5.conf as the default realm, so the loop
         // skips only that step for it and still stores its certificates, tests it and adds it to
         // the database.
         boolean isDefaulDomainIS = isDefaultDomainIS(is, defaultRealm);

         // If the Identity Source is not the default, add it to the krb5 configuration file (krb5.conf)
         if (!isDefaulDomainIS)
         {
            addRealmToKrb5Conf(krb5Conf, is, false);
         }

         try
         {
            // Add certificate
            GUID idSrcGuid = getIdentitySourceGUID(is.getDomain());
            // Certificates are stored under the source GUID before connectivity is tested, so they
            // must be deleted again if the source is dropped.
            GUID[] certificates = addCertificates(is.getCaCerts(), is.getDomain(), idSrcGuid);

            // Add connection info
            ConnectionInfoDTO connectionInfo = createConnectionInfoDTO(is);
            // The connectivity check never throws; errors and unexpected result counts come back
            // as false.
            if (!checkIdentitySourceConnectivity(connectionInfo, is.getDomain()))
            {
               // On a primary install, a source that fails the connection test is backed out of
               // krb5.conf and the cert store. A secondary install keeps it because its GUID is
               // already mapped in the primary.
               if (!arguments.isSecondaryInstanceInstall())
               {
                  warn("is-test-connection-failed", is.getDomain());

                  // Remove the Identity Source from kerberos configuration
                  if (!isDefaulDomainIS)
                  {
                     // If the Identity source is the default, we will want to keep updates, so leave
                     // it marked as
                     // the default domain even though it is not a valid selection
                     removeRealmFromKrb5Conf(krb5Conf, is, false);
                  }

                  // Remove the certs that were added for the Identity Source.
                  deleteCertificates(certificates, is.getDomain());

                  // Can skip to the next Identity Source if one cannot configure the primary IDRsc
                  // end point
                  continue;
               }
               else
               {
                  // Secondary cluster installation:
                  // add the Identity Source into database and link to the realm anyway.
                  warn("discover-is-add-no-connectivity-warning", is.getDomain());
               }
            }

            // add identity source to database
            addIdSrcAndLinkToRealm(idSrcGuid, is, connectionInfo);

         }
         catch (CLUException e)
         {
            // CLUExceptions come from krb5.conf save or reload and stop the whole run. Other
            // errors only drop this source and move on.
            throw e;
         }
         catch (Exception e)
         {
            // Output information to console illustrating the error message.
            verbose("Error adding identity source for: " + is.getDomain(), e);
            // Certificates already added are not deleted on this path; only the krb5.conf realm is
            // rolled back.
            info("is-error", e.getMessage());
            // Remove the realm from kerberos configuration
            if (!isDefaulDomainIS)
            {
               // If this removal fails to save or reload, its CLUException leaves the catch block
               // and stops the whole run.
               removeRealmFromKrb5Conf(krb5Conf, is, false);
            }
         }
      }

      // print krb5.conf file if applicable to the installation process.
      installInfo(printKrb5ConfFile());
   }

   /**
    * Adds the identity source and links it to the realm; failures are only reported.
    *
    * @param identitySrcGuid
    * @param is
    * @param connectionInfoDTO
    */
   private void addIdSrcAndLinkToRealm(
            GUID identitySrcGuid,
            IdentitySourceInfo is,
            ConnectionInfoDTO connectionInfoDTO)
   {
      // Failures here are only warned, not thrown, so a source can stay in krb5.conf and the cert
      // store without a database entry.
      try
      {
         // Add the identity source
         if (isVerbose())
         {
            verbose("Adding identity source for domain: " + is.getDomain() + ", alias: "
                     + is.getAlias()
                     + ", primary: " + is.getPrimary() + ", backup: " + is.getBackup()
                     + ", DN: " + is.getBaseDN());
         }
         // Printed before the database steps, so it appears even when the add then fails.
         info("is-add", is.getDomain(), is.getAlias(), is.getPrimary(), is.getBackup(),
                  is.getBaseDN());
         // The source must be in the database before it is linked to the realm by GUID.
         addIdentitySource(identitySrcGuid, is, connectionInfoDTO);

         // Link the new identity source to the realm
         linkIdentitySourceToRealm(identitySrcGuid, is.getDomain());
      }
      catch (Exception e)
      {
         if (isVerbose())
         {
            verbose("Error adding identity source for: " + is.getDomain(), e);
         }
         warn("is-error", e.getMessage());
      }
   }

   /**
    * Adds the specified realm to the {@link Krb5Conf} file
    *
    * @param krb5Conf
    * @param is
    * @param defaultRealm - determines if this realm should be set as the default
    * @throws CLUException
    */
   private void addRealmToKrb5Conf(
            Krb5Conf krb5Conf,
            IdentitySourceInfo is,
            boolean defaultRealm)
            throws CLUException
   {

      // Add the information to the existing Krb5Conf for the identity source
      info("krb5-conf-add-realm", is.getDomain());
      // KDC list is primary first, then backup if present: one entry, or two with a backup.
      String[] kdcs = null;
      // For primary "dc1" and backup "dc2" the KDC list is {"dc1", "dc2"}; with no backup it is
      // {"dc1"}.
      if (is.getBackup() == null)
      {
         kdcs = new String[1];
      }
      else
      {
         kdcs = new String[2];
         kdcs[1] = is.getBackup();
      }
      kdcs[0] = is.getPrimary();
      // When defaultRealm is true this realm is marked as the default in krb5.conf.
      krb5Conf.addRealm(is.getDomain(), defaultRealm, kdcs);

      // Save the file
      try
      {
         krb5Conf.save();
         // Config.refresh makes the running JVM reread krb5.conf, so later GSSAPI connection tests
         // see the new realm.
         Config.refresh();
      }
      catch (IOException e)
      {
         throw new CLUException("Unable to save krb5.conf file", e);
      }
      catch (KrbException e)
      {
         throw new CLUException("Unable to reload krb5.conf configuration", e);
      }
   }

   /**
    * Mirrors addRealmToKrb5Conf: removes the realm, then saves and reloads, turning I/O and
    * Kerberos errors into CLUException.
    */
   private void removeRealmFromKrb5Conf(
            Krb5Conf krb5Conf,
            IdentitySourceInfo is,
            boolean defaultRealm)
            throws CLUException
   {
      // Remove the realm from the existing Krb5Conf
      krb5Conf.removeRealm(is.getDomain(), defaultRealm);

      // Save the file
      try
      {
         // Each removal is saved and reloaded at once, like each add, so the file and the running
         // JVM stay in step.
         krb5Conf.save();
         Config.refresh();
      }
      catch (IOException e)
      {
         throw new CLUException("Unable to save krb5.conf file", e);
      }
      catch (KrbException e)
      {
         throw new CLUException("Unable to reload krb5.conf configuration", e);
      }
   }

   /**
    * Returns the first source whose domain matches the default realm, ignoring case, or null if
    * none does.
    */
   private IdentitySourceInfo findDefaultDomainIS(
            IdentitySourceInfo[] iss,
            String defaultRealm)
   {
      // Called once before the loop, so the default realm is written before any other realm.
      for (IdentitySourceInfo is : iss)
      {
         if (isDefaultDomainIS(is, defaultRealm))
         {
            return is;
         }
      }

      return null;
   }

   private boolean isDefaultDomainIS(
            IdentitySourceInfo iss,
            String defaultRealm)
   {
      // A null defaultRealm never matches, so add() then warns and returns.
      return iss.getDomain().equalsIgnoreCase(defaultRealm);
   }

   /**
    * Adds certificates to IMS instance
    *
    * @param caCerts
    * @param domain
    * @param isGuid
    * @return
    * @throws Exception
    */
   private GUID[] addCertificates(
            List<byte[]> caCerts,
            String domain,
            GUID isGuid)
            throws Exception
   {
      // A null or empty list adds nothing and returns an empty array, which deleteCertificates
      // also accepts.
      if (caCerts != null && caCerts.size() >= 1)
      {
         info("is-cert", domain);
         verbose("Adding certificates: " + caCerts.size());

         // Iterate through each found certificate and add it directly to the database
         CertificateManager cm = ComponentUtils
                  .getBean(CertificateManager.class);
         // The returned array has one GUID per certificate, in list order.
         GUID[] guids = new GUID[caCerts.size()];
         for (int i = 0; i < caCerts.size(); i++)
         {
            StoredCertificate cert = new StoredCertificate();
            // Each certificate gets a generated unique name. The returned GUIDs keep list order,
            // so they can be deleted later.
            cert.setName(UniqueIDGenerator.generate());
            cert.setCertificateBytes(caCerts.get(i));
            cert.setPurpose(CertificatePurpose.LDAP_TRUSTED_CERT);
            // Links the stored cert to the identity source GUID, even though the source itself is
            // added to the database later.
            cert.setReferenceGuid(isGuid);
            guids[i] = cm.add(cert);
         }
         return guids;
      }
      else
      {
         verbose("No certificates to add for domain: " + domain);
         return new GUID[0];
      }
   }

   /**
    * Removes certificates from IMS instance
    *
    * @param guids
    * @param domain
    */
   private void deleteCertificates(
            GUID[] guids,
            String domain)
   {
      // A null or empty array only logs, so the connectivity failure path can call this when no
      // certificates were stored.
      if (guids != null && guids.length >= 1)
      {
         verbose("Deleting " + guids.length + " certificates for domain: " + domain);

         // Iterate through each found certificate and delete it directly from the database
         CertificateManager cm = ComponentUtils
                  .getBean(CertificateManager.class);
         for (GUID guid : guids)
         {
            verbose("Deleting certificate with guid: " + guid);
            try
            {
               // Each delete is tried separately, so one failure does not stop the others from
               // being removed.
               cm.delete(guid);
            }
            catch (Exception e)
            {
               // A failed delete leaves that certificate stored under the source GUID; the loop
               // goes on with the rest.
               warn("is-delete-cert-failed", guid);
               // This is not a fatal error
               verbose("Unable to delete certificate for domain: " + domain + " with GUID: " + guid,
                        e);
            }
         }
      }
      else
      {
         verbose("No certificates to delete for domain: " + domain);
      }
   }

   /**
    * Adds the identity source into the database
    *
    * @param identitySrcGuid
    * @param is
    * @param connectionInfoDTO
    * @throws Exception
    */
   private void addIdentitySource(
            GUID identitySrcGuid,
            IdentitySourceInfo is,
            ConnectionInfoDTO connectionInfoDTO)
            throws Exception
   {
      // Looked up by bean name, unlike the type-based lookups used elsewhere.
      SlotAdministration slotAdmin = (SlotAdministration)ComponentUtils
               .getBean("SlotAdministration");

      // Add the IS to the database
      IdentitySourceDTO isDTO = IdentitySourceUtils.readIdentitySourceTemplate(0);
      // The same GUID was set as the reference on the stored certificates, which ties them to this
      // record.
      isDTO.setGuid(GUID.getTypedGuid(identitySrcGuid));
      // The domain serves as both name and domain name, and the one base DN is used for both
      // groups and principals.
      isDTO.setName(is.getDomain());
      isDTO.setAlias(is.getAlias());
      isDTO.setDomainName(is.getDomain());
      isDTO.setGroupBaseDN(is.getBaseDN());
      isDTO.setPrincipalBaseDN(is.getBaseDN());

      // Skip address validation and schema check
      isDTO.setSkipValidation(true);
      isDTO.setCheckSchema(false);

      // Add the connection information
      isDTO.setConnectionInfoIncluded(true);
      // Exactly one connection info is attached per source.
      isDTO.setConnectionInfos(new ConnectionInfoDTO[]
      {
         connectionInfoDTO
      });

      // Converted before the slot is assigned; configureIdentitySourceToUseSlot then receives both
      // the DTO and the converted object.
      IdentitySource bizIS = Converter.convert(isDTO);

      // Add the information to the slot manager
      ConnectionInfo[] connectionInfos = com.rsa.ldapslotmgt.Converter.convert(isDTO
               .getConnectionInfos());
      // The connection info takes the next free LDAP slot, and the connection pool is then set to
      // use that slot before the source itself is added.
      String slotName = slotAdmin.addConnectionInfoToNextAvailableSlot(connectionInfos);

      ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot(slotAdmin, slotName, isDTO,
               bizIS);

      IdentitySourceAdministration identitySourceAdmin = ComponentUtils
               .getBean(IdentitySourceAdministration.class);
      // The source is added only after the slot and pool steps; if one of them throws, this add is
      // not reached and addIdSrcAndLinkToRealm only warns.
      identitySourceAdmin.add(bizIS);
   }

   /**
    * Builds the LDAP connection information for the discovered identity source.
    *
    * @param is
    * @return
    */
   private ConnectionInfoDTO createConnectionInfoDTO(IdentitySourceInfo is)
   {
      // Add the information of the discovered identity source
      ConnectionInfoDTO connectionInfo = new ConnectionInfoDTO();
      // The clear-text flag and the global catalog flag are passed to buildLdapUrl for each
      // controller.
      connectionInfo.setPrimaryLdapUrl(com.rsa.riat.tools.is.DiscoverIdentitySources.buildLdapUrl(
               is.getPrimary(),
               is.isClear(), is.getPrimaryIsGC()));

      // The secondary URL is set only when a backup controller was found; the connectivity check
      // reads it to decide whether to test the secondary.
      if (is.getBackup() != null)
      {
         connectionInfo
                  .setSecondaryLdapUrl(com.rsa.riat.tools.is.DiscoverIdentitySources.buildLdapUrl(
                           is.getBackup(), is.isClear(),
                           is.getBackupIsGC()));
      }

      // The connection is bound to the local instance's GUID.
      connectionInfo.setInstanceGuid(HomeInstanceID.get().getTypedGuid());

      // Discovered IDRSCs will always use GSSAPI
      connectionInfo.setGssApiSupported(true);

      return connectionInfo;
   }

   /**
    * Returns the mapped identity source GUID for a secondary instance install, otherwise a new one.
    *
    * @param domain
    * @return
    * @throws GUID.UnknownGUIDTypeException
    */
   private GUID getIdentitySourceGUID(String domain) throws GUID.UnknownGUIDTypeException
   {
      // A secondary install reuses the GUID mapped in the primary for this domain, so both
      // instances refer to the same source; an unmapped domain gets a new GUID.
      if (arguments.isSecondaryInstanceInstall())
      {
         Properties identitySourceMapping = arguments.getInstancePackageInfo()
                  .getIdentitySourceMapping();

         if (identitySourceMapping != null)
         {
            String guid = identitySourceMapping.getProperty(domain);
            if (guid != null)
            {
               // A mapped value that does not parse throws here, inside the per-source try in
               // add().
               return GUID.parse(guid);
            }
         }
      }

      // Else create new guid for identity source
      return new IMSGUID();
   }

   /**
    * Take the previously added identity source and link it to the realm
    *
    * @param isGuid
    * @throws Exception
    */
   private void linkIdentitySourceToRealm(
            GUID isGuid,
            String domain)
            throws Exception
   {
      info("is-link", domain);

      // We need to list all top level security domains to get the realm
      // name/guid. However, we are not expecting to see more than one top
      // level security domain.
      SecurityDomainAdministration sdAdmin = ComponentUtils
               .getBean(SecurityDomainAdministration.class);
      // Only the first top-level security domain is fetched, at most one; anything other than
      // exactly one result leaves the source unlinked with a warning.
      SecurityDomain[] sds = sdAdmin.searchTopLevel(Filter.empty(), 1);

      if (sds != null && sds.length == 1)
      {
         // The source GUID is passed as the realm's identity source list; whether it replaces or
         // adds to the existing list depends on updateTopLevelSecurityDomain.
         sdAdmin.updateTopLevelSecurityDomain(sds[0], null, new GUID[]
         {
            isGuid
         });
      }
      else
      {
         // The source stays in the database without a realm link; both the warning and the install
         // log name the domain.
         warn("is-link", domain, "Cannot retrieve realm from the system. ");
         installInfo("Cannot retrieve realm from the system. Link Identity Source to Realm "
                  + "will not work: " + domain);
      }
   }

   /**
    * Saves the default domain to the configuration.
    *
    * @param defaultDomain
    */
   private void setDefaultDomain(String defaultDomain)
            throws CLUException
   {
      // A null domain writes nothing, so any value configured earlier is kept.
      if (defaultDomain == null) return;

      Map<String, Object> map = new HashMap<String, Object>();
      map.put(DEFAULT_DOMAIN, defaultDomain);

      ConfigurationService configService = (ConfigurationService)ComponentUtils
               .getBean("ConfigurationService");

      try
      {
         // Stored per instance ID under DEFAULT_DOMAIN; any failure becomes a CLUException, which
         // execute turns into the discovery exit code.
         configService.setConfiguration(arguments.getInstanceId(), map);
      }
      catch (Exception e)
      {
         throw new CLUException(e);
      }
   }

   /**
    * Checks if connection to Identity Source can be made.
    *
    * @param connectionInfoDTO
    * @param domain
    * @return
    */
   private boolean checkIdentitySourceConnectivity(
            ConnectionInfoDTO connectionInfoDTO,
            String domain)
   {
      info("is-test-connection", domain);

      SlotAdministration slotAdmin = (SlotAdministration)ComponentUtils
               .getBean("SlotAdministration");
      TestResult[] testResults = null;

      try
      {
         ConnectionInfo[] connectionInfos = com.rsa.ldapslotmgt.Converter
                  .convert(new ConnectionInfoDTO[]
                  {
                     connectionInfoDTO
                  });
         // The test runs on the converted connection info before any slot has been assigned to it.
         testResults = slotAdmin.testConnection(connectionInfos, null, false);
         // Exactly one ConnectionInfo is tested, so any count other than one is treated as a
         // failed connection.
         if (testResults == null || testResults.length != 1)
         {
            // With a null result the message reads "Expected a single test result but got: 0".
            String msg = "Expected a single test result but got: "
                     + (testResults == null ? 0 : testResults.length);
            warn("is-test-connection-unexpected", domain, msg);
            return false;
         }
      }
      catch (Exception e)
      {
         warn("is-test-connection-unexpected", domain, e.getMessage());
         installInfo("Unexpected error checking Identity Source connectivity for domain: "
                  + domain, e);
         return false;
      }

      // We have 1 test result
      boolean success = true;

      // Ensure that the primary LDAP connection is successful
      if (!testResults[0].isSuccessful())
      {
         // Both URLs are checked, so a failure on each gives two warnings before false is
         // returned.
         success = false;
         warn("is-test-cannot-connect-primary-url", connectionInfoDTO.getPrimaryLdapUrl());
         installInfo(
                  "Cannot connect to Identity Source primary URL: "
                           + connectionInfoDTO.getPrimaryLdapUrl(), testResults[0]
                           .getFailureCause());
      }

      // Ensure that the secondary LDAP connection is successful if one is supplied
      if (StringUtils.isNotEmpty(connectionInfoDTO.getSecondaryLdapUrl())
               && !testResults[0].isSecondarySuccessful())
      {
         // Without a secondary URL the secondary result is not read at all.
         success = false;
         warn("is-test-cannot-connect-secondary-url", connectionInfoDTO.getSecondaryLdapUrl());
         installInfo("Cannot connect to Identity Source secondary URL: "
                  + connectionInfoDTO.getSecondaryLdapUrl(), testResults[0]
                  .getSecondaryFailureCause());
      }

      return success;
   }

   /**
    * Populates required system properties for GSSAPI
    */
   private void setGSSAPISystemProps()
   {
      // These are JVM-wide properties, so every later Kerberos and JAAS use in this process reads
      // these files. A classes directory D gives D\krb5.conf and D\jaas.config on Windows.
      System.setProperty("java.security.krb5.conf", arguments.getWebInfClassesDir()
               + File.separator + "krb5.conf");
      System.setProperty("java.security.auth.login.config", arguments.getWebInfClassesDir()
               + File.separator + "jaas.config");
      // With this set to false, JGSS may get Kerberos credentials itself through the JAAS config,
      // not only from the current Subject.
      System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
   }

   /**
    * if identity source mapping property file exists, check if the number of
    * entries in the file is empty or not
    *
    * @return
    */
   private boolean isISMappingEmpty()
   {
      // An absent package info or mapping counts as empty, so skipping discovery then adds
      // nothing.
      if (arguments.getInstancePackageInfo() != null
               && arguments.getInstancePackageInfo().getIdentitySourceMapping() != null)
      {
         // isEmpty counts only the table's own entries, while the filter in execute reads keys
         // through propertyNames, which also includes Properties defaults.
         return arguments.getInstancePackageInfo().getIdentitySourceMapping().isEmpty();
      }
      return true;
   }
}
