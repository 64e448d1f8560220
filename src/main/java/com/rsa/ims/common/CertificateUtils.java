package com.rsa.ims.common;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Class CertificateUtils takes care of certificate generation
 */
public class CertificateUtils {
	/**
	 * SecureRandom instance to generate random
	 */
	private static SecureRandom random;

	/**
	 * Time period in milliseconds for 1 year
	 */
	public static long ONE_YEAR_MILLIS;

	/**
	 * Time period in milliseconds for 1 day
	 */
	public static long ONE_DAY_MILLIS;

	/* Static initializer */
	static {
		// Registering the provider here is what makes the "BC" provider name resolvable in
		// generate() and KeyPairGenerator.getInstance below; without it those calls throw
		// NoSuchProviderException.
		Security.addProvider(new BouncyCastleProvider());
		random = new SecureRandom();
		// The long literal forces 64-bit arithmetic: 1000 * 60 * 60 * 24 * 365 = 31,536,000,000,
		// which would overflow an int. A year is fixed at 365 days, so leap days are not counted.
		ONE_YEAR_MILLIS = 1000l * 60 * 60 * 24 * 365;
		ONE_DAY_MILLIS = 1000l * 60 * 60 * 24;
	}

	/**
	 * Generates a self signed root certificate with a validity period of one year.
	 * 
	 * @param subjectDN
	 *            DN of subject
	 * @param pair
	 *            keypair associated with the certificate
	 * @return The generated certificate.
	 * @throws Exception
	 */
	public static X509Certificate generateSelfSignedRootCert(String subjectDN, KeyPair pair) throws Exception {

		// The validity window starts at the current instant and ends 365 days later; the two clock
		// readings are taken separately, so the span can differ from ONE_YEAR_MILLIS by a few
		// milliseconds.
		return generateSelfSignedRootCert(subjectDN, pair, new Date(), new Date(System.currentTimeMillis()
				+ ONE_YEAR_MILLIS));

	}

	/**
	 * Generates a self signed root certificate.
	 * 
	 * @param subjectDN
	 *            DN of subject
	 * @param pair
	 *            keypair associated with the certificate
	 * @param start
	 *            certificate start date
	 * @param end
	 *            certificate end date
	 * @return The generated certificate.
	 * @throws Exception
	 */
	public static X509Certificate generateSelfSignedRootCert(String subjectDN, KeyPair pair, Date start, Date end)
			throws Exception {
		X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();

		// The serial is a random non-negative number below 2^23 (0 to 8,388,607), so two
		// certificates can share a serial; nothing here checks for uniqueness.
		certificateGenerator.setSerialNumber(new BigInteger(23, random));
		certificateGenerator.setSubjectDN(new X500Principal(subjectDN));
		// Issuer equals subject, which together with signing by the same key pair below is what
		// makes the certificate self-signed.
		certificateGenerator.setIssuerDN(new X500Principal(subjectDN));
		certificateGenerator.setNotBefore(start);
		certificateGenerator.setNotAfter(end);
		certificateGenerator.setPublicKey(pair.getPublic());
		certificateGenerator.setSignatureAlgorithm("SHA1WithRSAEncryption");

		// Since this is a CA certificate it is a must to add the required extensions for that
		certificateGenerator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));

		// KeyUsage constants refer to classes in ASN1.x509 if not already imported
		certificateGenerator
				.addExtension(X509Extensions.KeyUsage, true,
						new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign));

		// The certificate is signed with the private half of the same pair whose public half it
		// carries, using the provider registered in the static initializer.
		return certificateGenerator.generate(pair.getPrivate(), "BC");

	}

	/**
	 * Generates an intermediate CA certificate with a validity period of one year.
	 * 
	 * @param subjectDN
	 *            DN of the Subject, a DN like "CN=ABCD,L=Bangalore"
	 * @param certPublicKey
	 *            Public key in the certificate
	 * @param signingCAPrivateKey
	 *            The key to the certificate used to sign this certificate
	 * @param signingCACert
	 *            CA certificate used to sign this certificate, current certificate will have the same issuer DN as the
	 *            subject DN of this certificate
	 * @return The generated certificate.
	 * @throws Exception
	 */
	public static X509Certificate generateIntermediateCert(String subjectDN, PublicKey certPublicKey,
			PrivateKey signingCAPrivateKey, X509Certificate signingCACert) throws Exception {

		return generateIntermediateCert(subjectDN, certPublicKey, signingCAPrivateKey, signingCACert, new Date(),
				new Date(System.currentTimeMillis() + ONE_YEAR_MILLIS));

	}

	/**
	 * Generates an intermediate CA certificate.
	 * 
	 * @param subjectDN
	 *            DN of the Subject, a DN like "CN=ABCD,L=Bangalore"
	 * @param certPublicKey
	 *            Public key in the certificate
	 * @param signingCAPrivateKey
	 *            The key to the certificate used to sign this certificate
	 * @param signingCACert
	 *            CA certificate used to sign this certificate, current certificate will have the same issuer DN as the
	 *            subject DN of this certificate
	 * @param start
	 *            certificate start date
	 * @param end
	 *            certificate end date
	 * @return The generated certificate.
	 * @throws Exception
	 */
	public static X509Certificate generateIntermediateCert(String subjectDN, PublicKey certPublicKey,
			PrivateKey signingCAPrivateKey, X509Certificate signingCACert, Date start, Date end) throws Exception {

		X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();

		certificateGenerator.setSerialNumber(new BigInteger(23, random));
		// The issuer DN is copied from the signing CA's subject so the chain links by name; the
		// signing key must be the private key matching signingCACert or the signature will not
		// verify against it.
		certificateGenerator.setIssuerDN(signingCACert.getSubjectX500Principal());
		certificateGenerator.setNotBefore(start);
		certificateGenerator.setNotAfter(end);
		certificateGenerator.setSubjectDN(new X500Principal(subjectDN));
		certificateGenerator.setPublicKey(certPublicKey);
		certificateGenerator.setSignatureAlgorithm("SHA1WithRSAEncryption");

		// Since this is a CA certificate it is a must to add the required extensions for that
		certificateGenerator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));

		// Usage constants refer to classes in ASN1.x509 if not already imported
		certificateGenerator
				.addExtension(X509Extensions.KeyUsage, true,
						new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyCertSign));

		// Signed by the CA key, not by a key for certPublicKey, so this certificate is not
		// self-signed.
		return certificateGenerator.generate(signingCAPrivateKey, "BC");

	}

	/**
	 * Generates an end entity certificate with a validity period of one year.
	 * 
	 * @param subjectDN
	 *            DN of the Subject, a DN like "CN=ABCD,L=Bangalore"
	 * @param certPublicKey
	 *            Public key in the certificate
	 * @param signingCAPrivateKey
	 *            The key to the certificate used to sign this certificate
	 * @param signingCACert
	 *            CA certificate used to sign this certificate, current certificate will have the same issuer DN as the
	 *            subject DN of this certificate
	 * @return The generated certificate.
	 * @throws Exception
	 */
	public static X509Certificate generateEndEntityCert(String subjectDN, PublicKey certPublicKey,
			PrivateKey signingCAPrivateKey, X509Certificate signingCACert) throws Exception {

		return generateEndEntityCert(subjectDN, certPublicKey, signingCAPrivateKey, signingCACert, new Date(),
				new Date(System.currentTimeMillis() + ONE_YEAR_MILLIS));
	}

	/**
	 * Generates an end entity certificate.
	 * 
	 * @param subjectDN
	 *            DN of the Subject, a DN like "CN=ABCD,L=Bangalore"
	 * @param certPublicKey
	 *            Public key in the certificate
	 * @param signingCAPrivateKey
	 *            The key to the certificate used to sign this certificate
	 * @param signingCACert
	 *            CA certificate used to sign this certificate, current certificate will have the same issuer DN as the
	 *            subject DN of this certificate
	 * @param start
	 *            certificate start date
	 * @param end
	 *            certificate end date
	 * @return The generated certificate.
	 * @throws Exception
	 */
	public static X509Certificate generateEndEntityCert(String subjectDN, PublicKey certPublicKey,
			PrivateKey signingCAPrivateKey, X509Certificate signingCACert, Date start, Date end) throws Exception {

		X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();

		certificateGenerator.setSerialNumber(new BigInteger(23, random));
		certificateGenerator.setIssuerDN(signingCACert.getSubjectX500Principal());
		certificateGenerator.setNotBefore(start);
		certificateGenerator.setNotAfter(end);
		certificateGenerator.setSubjectDN(new X500Principal(subjectDN));
		certificateGenerator.setPublicKey(certPublicKey);
		certificateGenerator.setSignatureAlgorithm("SHA1WithRSAEncryption");

		// This is not a CA certificate so we have to set basic constraints extension to false
		certificateGenerator.addExtension(X509Extensions.BasicConstraints, false, new BasicConstraints(false));

		// Usage constants refer to classes in ASN1.x509 if not already imported
		certificateGenerator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature
				| KeyUsage.keyEncipherment));

		return certificateGenerator.generate(signingCAPrivateKey, "BC");

	}

	/**
	 * Generate an RSA key pair with a key size of keySize bits
	 * 
	 * @param keySize
	 *            key size for the generated key pair
	 * @return KeyPair, generated RSA key pair of size keySize
	 * @throws Exception
	 */
	public static KeyPair generateRSAKeyPair(final int keySize) throws Exception {

		// Depends on the "BC" provider registered in the static initializer; keySize is passed
		// straight through, so any size the provider rejects surfaces as an exception from
		// initialize.
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
		keyPairGenerator.initialize(keySize, random);
		return keyPairGenerator.generateKeyPair();

	}

}
