package com.rsa.riat.tools.install;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.certmanager.dal.CertificateManagerAccess;
import com.rsa.riat.tools.internal.InstancePackageInfo;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * This action is responsible for the STS configuration. It stores the root CA
 * certificate of the STS key chain as a trust certificate and updates the STS
 * configuration with the STS name (issuer) and the private key entry used by
 * the embedded STS.
 */
public class ConfigureSTS extends AbstractInstallAction {

	/**
	 * Stores the last certificate of the STS key chain as a trust certificate, then writes the
	 * issuer and key entry into the STS configuration. Package installs do nothing here.
	 */
	public void execute() throws CLUExitException {

		// skipped for package installs
		if(arguments.isPackageInstall())
			return;

		info("configure-sts");

		try {
			// The chain comes from the private key entry named by the STS alias. Wrong store,
			// password or alias fails here, before anything is written to the database.
			KeyStore.PrivateKeyEntry stsPrivateKeyEntry = Utils
					.getKeyStoreEntry(arguments.getStsArguments()
							.getKeyStoreType(), arguments.getStsArguments()
							.getKeyStoreFile(), arguments.getStsArguments()
							.getKeyStorePassword(), arguments
							.getStsArguments().getPrivateKeyPassword(),
							arguments.getStsArguments().getPrivateKeyAlias());

			// save the root certificate as trust cert
			X509Certificate[] certChain = (X509Certificate[]) stsPrivateKeyEntry
					.getCertificateChain();
			// Root CA certificate is always the last one in the chain i.e.
			// certChain[certChain.length - 1].
			X509Certificate rootCert = certChain[certChain.length - 1];
			// The chain is taken as the root last, so an entry with an empty chain would fail on
			// the index rather than store a certificate.
			CertificateManagerAccess certMngrAccess = ComponentUtils
					.getBean(com.rsa.ims.security.certmanager.dal.CertificateManagerAccess.class);

			// save this certificate in the certificate store.
			StoredCertificate certToInsert = new StoredCertificate();
			// Name, description and modifier are fixed values, and the row starts at version 1
			// because it is a new record.
			certToInsert.setName("Root CA Certificate");
			certToInsert.setPurpose(CertificatePurpose.STS_TRUST_CERT);
			certToInsert.setCertificateBytes(rootCert.getEncoded());
			certToInsert.setRowVersion(1);
			certToInsert.setDescription("RIAT Root CA Certificate");
			certToInsert.setLastModifiedBy("<system>");

			// A secondary instance reuses the root CA GUID and timestamp from the instance
			// package, so its stored record matches the one from the primary install. Any other
			// install gets a fresh GUID and the current time.
			if(arguments.isSecondaryInstanceInstall()){
				//use the instance package info
				InstancePackageInfo pkgInfo = arguments.getInstancePackageInfo();
				// A GUID string in the package that does not parse throws here, and the catch
				// below turns it into the STS configuration exit code.
				certToInsert.setGuid(GUID.parse2(pkgInfo.getRootCACertGuid()));
				certToInsert.setLastModifiedOn(pkgInfo.getRootCACertLastModifiedOn());
			}else{
				certToInsert.setGuid(new IMSGUID());
				certToInsert.setLastModifiedOn(new Date());
			}
			// The trust certificate is stored before the STS configuration update; if that update
			// fails, the certificate row is already added.
			certMngrAccess.add(certToInsert);

			// now that the root certificate has been saved to the DB, continue
			// with the STS configuration.
			JdbcTemplateProvider provider = getTemplateProvider(
					arguments.getRsaUser(), arguments.getRsaUserPassword());
			// The configuration update runs with the RSA user's credentials, while the certificate
			// above was stored through the certificate manager bean.
			try {

				// update the STS configuration
				Utils.updateStsConfig(provider.getJdbcTemplate(), arguments
						.getStsArguments().getIssuer(), stsPrivateKeyEntry,arguments.getInstance());
			}

			finally {
				// The provider is destroyed whether or not the STS update succeeds, so its
				// connections are released before the exception is converted.
				provider.destroy();
			}

		}

		catch (Exception e) {
			// Every failure, including certificate and keystore errors, exits with
			// STS_CONFIGURATION_ERROR.
			throw Utils.convertToExitException(arguments.getDatabaseType(), e,
					"configure-sts-failed",
					CLUExitCodes.STS_CONFIGURATION_ERROR);
		}
	}
}
