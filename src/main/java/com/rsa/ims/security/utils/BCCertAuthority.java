package com.rsa.ims.security.utils;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.common.TimestampHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Creates and signs certificates with the Bouncy Castle ("BC") security provider, which is registered when this
 * class is loaded.
 * 
 */

public class BCCertAuthority {

  static {
    // Registration runs once per class load, before any method here asks for the "BC" provider by
    // name.
    Security.addProvider(new BouncyCastleProvider());
  }

  /**
   * Shared by all instances and created lazily by initialize; the null check and assignment there
   * are not synchronized.
   */
  private static SecureRandom    random;

  /**
   * Create a certification authority then store the certificate to the given keystore with given password.
   * 
   * @param keystoreFilePath the path to the keystore.
   * @param storePassword the password for the keystore.
   * @param keyPassword the password for the private key.
   * @param keyAlias the alias for the private key.
   * @param dn the subject DN.
   * @param expiryinYears certificate expiry length in years.
   * @throws Exception on error.
   */
  public void createCA(String keystoreFilePath, String storePassword, String keyPassword, String keyAlias, String dn,
    int expiryinYears) throws Exception {

    KeyPair keyPair = generateKeyPair();
    // Subject and issuer are the same DN and the certificate is signed with its own key, giving a
    // self-signed CA certificate.
    X509Certificate certificate = sign(dn, dn, keyPair.getPublic(), keyPair.getPrivate(), expiryinYears, true, null,
      null);
    // The CA certificate stands in as both the leaf and the second chain entry; a null trust alias
    // means no separate trusted-certificate entry is written.
    writeToKeyStore(keystoreFilePath, storePassword, keyPassword, keyPair.getPrivate(), keyAlias, certificate,
      certificate, null);
  }

  /**
   * Create a certificate signed by given certification authority then store to keystore in given path with given
   * password.
   * 
   * @param keystoreFilePath the path to the keystore.
   * @param storePassword the password for the keystore.
   * @param keyPassword the password for the private key.
   * @param keyAlias the alias for the private key.
   * @param dn the subject DN.
   * @param expiryinYears certificate expiry length in years.
   * @param trustedCAalias the alias for the ca certificate.
   * @param caKeystorePath the path to the ca keystore.
   * @param caStorePassword the password for the ca keystore.
   * @param caKeyPassword the password for the certificate authority private key.
   * @param caKeyAlias the key alias for the certificate authority private key.
   * @param subAltDNSNames DNS names for the subject alternative name extension, may be null.
   * @param subAltIPAddress IP addresses for the subject alternative name extension, may be null.
   * @throws Exception on error.
   */
  public void createAndSignCert(String keystoreFilePath, String storePassword, String keyPassword, String keyAlias,
    String dn, int expiryinYears, String trustedCAalias, String caKeystorePath, String caStorePassword,
    String caKeyPassword, String caKeyAlias, List<String> subAltDNSNames, List<String> subAltIPAddress) throws Exception {
    List<?> params = internalCreateAndSignCert(dn, expiryinYears, caKeystorePath, caStorePassword, caKeyPassword,
      caKeyAlias, subAltDNSNames, subAltIPAddress);
    PrivateKey privateKey = (PrivateKey) params.get(0);
    X509Certificate certificate = (X509Certificate) params.get(1);
    X509Certificate trustedCert = (X509Certificate) params.get(2);
    writeToKeyStore(keystoreFilePath, storePassword, keyPassword, privateKey, keyAlias, certificate, trustedCert,
      trustedCAalias);
  }

  /**
   * Generate the new certificate using the certificate authority.
   *
   * @param dn the subject DN.
   * @param expiryinYears certificate expiry length in years.
   * @param caKeystorePath the path to the ca keystore.
   * @param caStorePassword the password for the ca keystore.
   * @param caKeyPassword the password for the certificate authority private key.
   * @param caKeyAlias the key alias for the certificate authority private key.
   * @param subAltDNSNames DNS names for the subject alternative name extension, may be null.
   * @param subAltIPAddress IP addresses for the subject alternative name extension, may be null.
   * @return PrivateKeyEntry an object containing the private key of the new certificate and the certificate chain.
   * @throws Exception on error.
   */
  public KeyStore.PrivateKeyEntry createAndSignCert(String dn, int expiryinYears, String caKeystorePath,
    String caStorePassword, String caKeyPassword, String caKeyAlias, List<String> subAltDNSNames,
    List<String> subAltIPAddress) throws Exception {
    List<?> params = internalCreateAndSignCert(dn, expiryinYears, caKeystorePath, caStorePassword, caKeyPassword,
      caKeyAlias, subAltDNSNames, subAltIPAddress);
    PrivateKey privateKey = (PrivateKey) params.get(0);
    // Chain order is the new certificate first, then the CA certificate that signed it.
    Certificate[] certificateChain = new Certificate[2];
    certificateChain[0] = (X509Certificate) params.get(1);
    certificateChain[1] = (X509Certificate) params.get(2);
    return new KeyStore.PrivateKeyEntry(privateKey, certificateChain);
  }

  /**
   * Create a certificate either CA or standard. Specify the issuer DN.
   * 
   * @param dn the subject DN.
   * @param issuer the issuer DN.
   * @param publicKey the public key.
   * @param privateKey for signing.
   * @param expiryinYears certificate expiry length in years.
   * @param ca true - if CA.
   * @param subAltDNSNames DNS names for the subject alternative name extension, may be null.
   * @param subAltIPAddress IP addresses for the subject alternative name extension, may be null.
   * @return the new certificate.
   * @throws Exception on error.
   */
  public X509Certificate sign(String dn, String issuer, PublicKey publicKey, PrivateKey privateKey, int expiryinYears,
    boolean ca, List<String> subAltDNSNames, List<String> subAltIPAddress) throws Exception {

    initialize();
    GregorianCalendar cal = new GregorianCalendar();
    // The start of validity is set one day back so the certificate is already valid on hosts whose
    // clocks run slightly behind.
    cal.add(GregorianCalendar.DAY_OF_YEAR, -1);
    Date validityBeginDate = cal.getTime();

    cal = TimestampHelper.getVerifiedCertificateExpiryDate(expiryinYears);
    Date validityEndDate = cal.getTime();

    X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
    // The serial number is the current time in milliseconds, so two certificates made in the same
    // millisecond get the same serial.
    certificate.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
    certificate.setSubjectDN(new X500Principal(dn));
    certificate.setIssuerDN(new X500Principal(issuer));
    certificate.setNotBefore(validityBeginDate);
    certificate.setNotAfter(validityEndDate);
    certificate.setPublicKey(publicKey);
    certificate.setSignatureAlgorithm("SHA256WithRSAEncryption");
    // Basic constraints are marked critical, so verifiers must honour the CA flag.
    certificate.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(ca));

    List<ASN1Encodable> subAltNameLst = new ArrayList<ASN1Encodable>();
    if (subAltDNSNames != null && !subAltDNSNames.isEmpty())
      for (String subAltDNSName : subAltDNSNames) {
        subAltNameLst.add(new GeneralName(GeneralName.dNSName, subAltDNSName));
      }
    if (subAltIPAddress != null && !subAltIPAddress.isEmpty())
      for (String subAltIP : subAltIPAddress) {
        subAltNameLst.add(new GeneralName(GeneralName.iPAddress, subAltIP));
      }
    // The subject alternative name extension is added only when at least one DNS name or IP
    // address was given.
    if (subAltNameLst.size() > 0 ) {
      GeneralNames subjectAltName = new GeneralNames(new DERSequence(subAltNameLst.toArray(new ASN1Encodable[subAltNameLst.size()])));

      certificate.addExtension(X509Extensions.SubjectAlternativeName, false, subjectAltName);
    }
    return certificate.generate(privateKey, "BC", random);
  }

  /**
   * Write the given certificate to the given keystore.
   * 
   * @param keystoreFilePath the path to the keystore.
   * @param storePass the password for the keystore.
   * @param keyAlias the alias for the certificate entry.
   * @param trustedCert the certificate to be stored.
   * @throws Exception on error.
   */
  public void writeToKeyStore(String keystoreFilePath, String storePass, String keyAlias, X509Certificate trustedCert)
    throws Exception {
    FileInputStream is = null;
    FileOutputStream os = null;
    try {
      // A missing keystore file leaves the stream null, and loading a null stream creates an empty
      // keystore that is then written to the path.
      try {
        is = new FileInputStream(keystoreFilePath);
      } catch (FileNotFoundException e) {
      }

      KeyStore ks = KeyStore.getInstance("JKS");
      ks.load(is, storePass.toCharArray());
      ks.setCertificateEntry(keyAlias, trustedCert);
      // The output stream is opened only after the input was fully loaded, because opening it
      // truncates the same file.
      os = new FileOutputStream(keystoreFilePath);
      ks.store(os, storePass.toCharArray());
    } finally {
      if (is != null) {
        is.close();
      }
      if (os != null) {
        os.close();
      }
    }
  }

  private KeyPair generateKeyPair() throws Exception {
    initialize();
    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
    // RSA keys are 2048 bits, drawn from the shared random source.
    keyPairGenerator.initialize(2048, random);
    return keyPairGenerator.genKeyPair();
  }

  private List<?> getCA(String keystorePath, String storePassword, String keyPassword, String keyAlias) throws Exception {
    KeyStore ks = getKeystore(keystorePath, storePassword);
    Certificate cert = ks.getCertificate(keyAlias);
    if (cert == null) {
      throw new DataNotFoundException("Could not find the CA certificate with alias {0}.",
        "ROOT_CERTIFICATE_NOT_FOUND_IN_KEYSTORE", new Object[] {keyAlias});
    }
    List<Object> params = new ArrayList<Object>();
    // With a key password the list is [key, certificate]; without one it is only [certificate], so
    // callers reading index 1 need a key password.
    if (keyPassword != null) {
      PrivateKey key = (PrivateKey) ks.getKey(keyAlias, keyPassword.toCharArray());
      params.add(0, key);
      params.add(1, cert);
    } else {
      params.add(0, cert);
    }
    return params;
  }

  public X509Certificate getCertificate(String keystorePath, String storePassword, String keyAlias) throws Exception {
    KeyStore ks = getKeystore(keystorePath, storePassword);
    return (X509Certificate) ks.getCertificate(keyAlias);
  }

  private void initialize() throws NoSuchAlgorithmException {
    if (random == null) {
      // The generator is forced to seed itself with a first nextBytes call before setSeed, so the
      // added date string supplements that seed rather than replacing it.
      random = SecureRandom.getInstance("SHA1PRNG");
      random.nextBytes(new byte[20]);
      random.setSeed(new Date().toString().getBytes());
    }
  }

  private KeyStore getKeystore(String keystorePath, String storePassword) throws Exception {
    FileInputStream fIS = new FileInputStream(keystorePath);
    try {
      KeyStore ks = KeyStore.getInstance("JKS");
      ks.load(fIS, storePassword.toCharArray());
      return ks;
    } finally {
      fIS.close();
    }
  }

  private List<?> internalCreateAndSignCert(String dn, int expiryinYears, String caKeystorePath,
    String caStorePassword, String caKeyPassword, String ca_keyAlias, List<String> subAltDNSNames, List<String> subAltIPAddress)
    throws Exception {

    List<?> params = getCA(caKeystorePath, caStorePassword, caKeyPassword, ca_keyAlias);
    // This relies on getCA returning the key at index 0, which holds only when caKeyPassword is
    // not null.
    PrivateKey ca_private = (java.security.PrivateKey) params.get(0);
    X509Certificate rootCert = (X509Certificate) params.get(1);
    KeyPair keyPair = generateKeyPair();

    // The issuer is taken from the CA certificate's own issuer name; for a self-signed CA this
    // equals its subject.
    X509Certificate certificate = sign(dn, rootCert.getIssuerX500Principal().getName(), keyPair.getPublic(),
      ca_private, expiryinYears, false, subAltDNSNames, subAltIPAddress);

    List<Object> paramsResp = new ArrayList<Object>();
    paramsResp.add(keyPair.getPrivate());
    paramsResp.add(certificate);
    paramsResp.add(rootCert);

    return paramsResp;
  }

  private void writeToKeyStore(String keystoreFilePath, String storePassword, String keyPassword,
    PrivateKey privateKey, String keyAlias, X509Certificate certificate, X509Certificate trustedCert,
    String trustCertAlias) throws Exception {
    FileInputStream fIS = null;
    FileOutputStream fOS = null;

    // Parent directories are created so that writing a new keystore file does not fail on a
    // missing folder.
    File parentDir = new File(keystoreFilePath).getParentFile();
    if (parentDir != null) {
      parentDir.mkdirs();
    }

    try {
      fIS = new FileInputStream(keystoreFilePath);
    } catch (FileNotFoundException e) {
      // ignore exception, a new keystore is created
    }
    try {
      KeyStore ks = KeyStore.getInstance("JKS");
      // A null stream here, from a missing file, makes load start an empty keystore.
      ks.load(fIS, storePassword.toCharArray());
      // Load the root CA certificate into the store.
      if (trustCertAlias != null) {
        ks.setCertificateEntry(trustCertAlias, trustedCert);
      }
      // Add the key entry which will contain the certificate chain.
      if (certificate != null) {
        Certificate[] certificateChain = new Certificate[2];
        certificateChain[0] = certificate;
        certificateChain[1] = trustedCert;
        // A key entry needs its chain, stored as the new certificate followed by the trusted
        // certificate.
        ks.setKeyEntry(keyAlias, privateKey, keyPassword.toCharArray(), certificateChain);
      }
      fOS = new FileOutputStream(keystoreFilePath);
      ks.store(fOS, storePassword.toCharArray());
    } finally {
      if (fIS != null) {
        fIS.close();
      }
      if (fOS != null) {
        fOS.close();
      }
    }
  }
}
