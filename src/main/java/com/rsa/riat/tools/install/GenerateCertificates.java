package com.rsa.riat.tools.install;

import com.rsa.ims.security.utils.BCCertAuthority;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.tools.common.CLUException;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.security.cert.X509Certificate;

/**
 * This install action is responsible for generating the CA certificate stores and
 * certificates for IMS and binding services/SSL.
 *
 */
public class GenerateCertificates
   extends AbstractInstallAction
{

   public static final String CLIENT_ALIAS = "admin";
   public static final String ROOT_CN = "cn=RSA Identity and Access Toolkit Root CA";
   public static final String CLIENT_CN = "cn=" + CLIENT_ALIAS;

   /**
    * Creates or extracts the root CA keystore and generates the root trust and
    * server identity keystores from it.
    *
    * @throws CLUExitException when an issue happens loading or generating certs
    */
   public void execute() throws CLUExitException
   {
      info("generate-certs");

      BCCertAuthority ca = new BCCertAuthority();
      try
      {
         // All three keystores live in the security dir. The order matters: root-ca.jks must exist
         // before the trust and identity stores are built from it.
         String rootJks = arguments.getSecurityDir() + File.separator + "root-ca.jks";
         String rootTrustJks = arguments.getSecurityDir() + File.separator + "root-trust.jks";
         String serverJks = arguments.getSecurityDir() + File.separator + "server-identity.jks";


         // Copy the root-ca keystore file for a package install
         if (arguments.isPackageInstall())
         {
            arguments.getPackageImporter().extractFile("root-ca.jks", rootJks);
         }

         // Copy the root-ca keystore file for a secondary instance installation.
         else if (arguments.isSecondaryInstanceInstall())
         {
            arguments.getInstancePackageInfo().getInstancePackageImporter().extractFile(
                     "root-ca.jks", rootJks);
         }
         else
         {
            // Create a Root CA
            if (isVerbose())
            {
               verbose("Creating: root-ca.jks");
            }

            // Creates the root CA under alias "root-ca"; the trailing 25 is passed unchanged to
            // the server certificate too.
            ca.createCA(rootJks, new String(arguments.getRootCaKeyStorePassword()),
                     new String(arguments.getRootCaKeyPassword()),
                     "root-ca", ROOT_CN, 25);
         }

         // Restricts each keystore's file permissions right after it is written.
         FileUtils.chmod(new File(rootJks), true, false, false);

         // Generate the root-trust.jks file based on the root-ca certificate
         if (isVerbose())
         {
            verbose("Creating: root-trust.jks");
         }
         X509Certificate caCert = ca.getCertificate(rootJks,
                  new String(arguments.getRootCaKeyStorePassword()), "root-ca");

         ca.writeToKeyStore(rootTrustJks,
                  new String(arguments.getSslArguments().getTrustKeyStorePassword()), "root-ca",
                  caCert);
         FileUtils.chmod(new File(rootTrustJks), true, false, false);


         // Generate the server-identity.jks file based on the trust store and root ca
         if (isVerbose())
         {
            verbose("Creating: server-identity.jks");
         }

         // The server key store and key share one password. The certificate is signed by the
         // root-ca key and includes the DNS aliases and IP address.
         ca.createAndSignCert(serverJks,
                  new String(arguments.getSslArguments().getKeyStorePassword()),
                  new String(arguments.getSslArguments().getKeyStorePassword()),
                  arguments.getSslArguments().getPrivateKeyAlias(), "cn=" + arguments.getHostName(),
                  25,
                  "root-ca", rootJks,
                  new String(arguments.getRootCaKeyStorePassword()),
                  new String(arguments.getRootCaKeyPassword()), "root-ca",
                  arguments.getDnsAliases(),
                  arguments.getIpAddress());
         FileUtils.chmod(new File(serverJks), true, false, false);
      }
      catch (CLUException e)
      {
         // Only the cause of a CLUException is kept; other exceptions are wrapped whole. Both use
         // the certificate generation exit code.
         throw new CLUExitException(ConfigureRIATCmd.format("generate-certs-failed", e.getLocalizedMessage()),
                  e.getCause(), CLUExitCodes.CERTIFICATE_GENERATION_ERROR);
      }
      catch (Exception e)
      {
         throw new CLUExitException(ConfigureRIATCmd.format("generate-certs-failed", e.getLocalizedMessage()), e,
                  CLUExitCodes.CERTIFICATE_GENERATION_ERROR);
      }
   }
}
