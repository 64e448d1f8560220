/*
 * Generates RSA key pairs and X.509 certificates with the JSAFE toolkit and keeps them in JKS key
 * stores. Each new key goes into a PKCS#10 request that is signed with the same key. The request
 * is then signed into a certificate, either with its own key (a root CA) or with a CA key and
 * certificate read back from an existing key store. Toolkit objects and java.security objects are
 * converted through their DER/BER encodings. The result is either written to a JKS file as a key
 * entry with a two-certificate chain, or returned as a KeyStore.PrivateKeyEntry. One static random
 * generator, created and seeded by initialize(), serves key generation, request signing, serial
 * numbers and certificate signing.
 */
package com.rsa.ims.security.utils;

import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.PKCS10CertRequest;
import com.rsa.certj.cert.RDN;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.X509V3Extensions;
import com.rsa.certj.cert.extensions.BasicConstraints;
import com.rsa.common.DataNotFoundException;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.jsafe.JSAFE_Exception;
import com.rsa.jsafe.JSAFE_KeyPair;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_SecureRandom;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CertAuthority
{
	
	/**
	 * Static, so a single seeded generator serves every instance; it stays null until initialize()
	 * runs, which is why createCA, addJksToCacerts and internalCreateAndSignCert call initialize()
	 * before anything else.
	 */
	private static JSAFE_SecureRandom random = null;
	/**
	 * Password used by addJksToCacerts both to load and to save the target trust store file.
	 */
	private static final String CACERTSPASSWORD = "changeit";
	
	
	/**
	 * Builds a self-signed CA: the new key signs its own request, the issuer name is the request's
	 * own subject, and isCA is true, so the certificate carries a CA BasicConstraints extension
	 * with path length 1.
	 */
	public void createCA(String keystoreFile, String ksPassword, String keyPassword, String alias, String subjectCN, int numValid) throws Exception
	{
		List info = null;
		X509Certificate cacert = null;
		X509Certificate cacert2 = null;
		PKCS10CertRequest p10request = null;
		JSAFE_PrivateKey privateKey = null;
		initialize();
		
		info = createRequest(subjectCN);
		// createRequest returns [public key, private key, request]; the public key at index 0 is
		// not needed here because the request already carries it.
		privateKey = (JSAFE_PrivateKey)info.get(1);
		p10request = (PKCS10CertRequest)info.get(2);
		// Self-signed, so the same certificate is passed as both leaf and CA and the stored chain
		// is that certificate twice; caAlias is null, so no separate trusted-certificate entry is
		// written.
		cacert2 = cacert = sign(p10request, privateKey, p10request.getSubjectName(), numValid, true);
		
		writeToKeyStore(keystoreFile, ksPassword, keyPassword, privateKey, alias, cacert, cacert2, null);
	}
	
	/**
	 * Creates and signs a certificate, stores the certificate chain in a key store.
	 * @param keystoreFile
	 * @param ksPassword
	 * @param keyPassword
	 * @param keyAlias
	 * @param subjectCN
	 * @param numValid
	 * @param cacertAlias
	 * @param caKeystoreFile
	 * @param caKeystorePassword
	 * @param caKeyPassword
	 * @param caKeyAlias
	 * @throws Exception
	 */
	public void createAndSignCert(String keystoreFile, String ksPassword, String keyPassword, String keyAlias, 
			String subjectCN, int numValid, String cacertAlias, String caKeystoreFile,
			String caKeystorePassword, String caKeyPassword, String caKeyAlias) throws Exception
	{
		List info = null;
		
		// info holds [new private key, new certificate, issuer certificate] in that fixed order,
		// as built by internalCreateAndSignCert.
		info = internalCreateAndSignCert(subjectCN, numValid, caKeystoreFile, caKeystorePassword, caKeyPassword, caKeyAlias);
		
		// When cacertAlias is non-null, the issuer certificate is also stored as its own
		// trusted-certificate entry beside the key entry.
		writeToKeyStore(keystoreFile, ksPassword, keyPassword, (JSAFE_PrivateKey)info.get(0), keyAlias, 
				(X509Certificate)info.get(1), (X509Certificate)info.get(2), cacertAlias);
	}
	
	/**
	 * Creates and signs a certificate, returns the certificate chain.
	 * @param subjectCN
	 * @param numValid
	 * @param caKeystoreFile
	 * @param caKeystorePassword
	 * @param caKeyPassword
	 * @param caKeyAlias
	 * @return the private key entry holding the new key and its certificate chain
	 * @throws Exception
	 */
	public KeyStore.PrivateKeyEntry createAndSignCert(String subjectCN, int numValid, String caKeystoreFile, String caKeystorePassword, String caKeyPassword, String caKeyAlias) throws Exception
	{
		List info = null;
		Certificate [] certChain = null;
		
		info = internalCreateAndSignCert(subjectCN, numValid, caKeystoreFile, caKeystorePassword, caKeyPassword, caKeyAlias);
		
		// Leaf first, issuer second: KeyStore.PrivateKeyEntry expects the end-entity certificate
		// at index 0 and checks that its public key matches the private key.
		certChain = new Certificate[2];
		certChain[0] = convertJsafeCertificate((X509Certificate)info.get(1));
		certChain[1] = convertJsafeCertificate((X509Certificate)info.get(2));
		
		return new KeyStore.PrivateKeyEntry(convertJsafePrivateKey((JSAFE_PrivateKey)info.get(0)), certChain);
	}
	
	/**
	 * Loads the CA key and certificate, makes a new key pair and request for subjectCN, and signs
	 * it with the CA key, naming the CA's subject as issuer and marking the result as not a CA.
	 */
	private List<?> internalCreateAndSignCert(String subjectCN, int numValid, String caKeystoreFile,
			String caKeystorePassword, String caKeyPassword, String caKeyAlias) throws Exception
	{
		List caInfo = null;
		List info = null;
		X509Certificate issuerCertificate = null;
		X509Certificate cert = null;
		JSAFE_PrivateKey caKey = null;
		JSAFE_PrivateKey key = null;
		PKCS10CertRequest p10Request = null;
		List returnList = null;
		
		initialize();
		// A non-null caKeyPassword makes getCA return [private key, certificate]; the indexes
		// below rely on that layout.
		caInfo = getCA(caKeystoreFile, caKeystorePassword, caKeyPassword, caKeyAlias);
		caKey = (JSAFE_PrivateKey)caInfo.get(0);
		issuerCertificate = (X509Certificate)caInfo.get(1);
		
		info = createRequest(subjectCN);
		key = (JSAFE_PrivateKey)info.get(1);
		p10Request = (PKCS10CertRequest)info.get(2);
		
		cert = sign(p10Request, caKey, issuerCertificate.getSubjectName(), numValid, false);
		returnList = new ArrayList();
		returnList.add(key);
		returnList.add(cert);
		returnList.add(issuerCertificate);
		return returnList;
	}
	
	/**
	 * Passes a null key password, so getCA returns only the CA certificate at index 0. That
	 * certificate is written as a trusted entry under caKeyAlias; cert is null, so no key entry is
	 * written and the key arguments are unused.
	 */
	public void addJksToCacerts(String caKeystoreFile, String caKeyStorePassword, String caKeyAlias, String cacertsFile) throws Exception
	{
		List caInfo = null;
		
		initialize();
		caInfo = getCA(caKeystoreFile, caKeyStorePassword, null, caKeyAlias);
		writeToKeyStore(cacertsFile, CACERTSPASSWORD, null, null, null, null, (X509Certificate)caInfo.get(0), caKeyAlias);
	}
	
	private void initialize() throws NoSuchAlgorithmException
	{
		// Only the first call builds and seeds the generator; later calls reuse it unchanged.
		if(random == null)
		{
			random = (JSAFE_SecureRandom) JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
			// seed from the platform's secure random source so generated keys are not predictable
			byte[] seed = new byte[32];
			new SecureRandom().nextBytes(seed);
			random.seed(seed);
		}
	}
	
	private List<?> createRequest(String subjectCN) throws NameException, CertificateException, JSAFE_Exception
	{
		JSAFE_KeyPair generator = null;
		JSAFE_PublicKey publicKey = null;
		JSAFE_PrivateKey privateKey = null;
		RDN rdn = null;
		X500Name subjectDN = null;
		PKCS10CertRequest p10request = null;
		List returnList = null;
		
		try
		{
			// Generation sits inside try so the finally clears the generator's sensitive data
			// whether or not generation throws; the extracted key objects are used after that.
			generator = JSAFE_KeyPair.getInstance("RSA", "Java");
			
			// 2048 bit modulus, public exponent 65537
			generator.generateInit(null,
					new int[] {
						2048,
						65537
					}, random);
			generator.generate();
			
			publicKey = generator.getPublicKey();
			privateKey = generator.getPrivateKey();
			
		}
		finally
		{
			if(generator != null)
			{
				generator.clearSensitiveData();
			}
		}
		
		// The subject DN is a single RDN holding one common-name attribute with the value
		// subjectCN.
		rdn = new RDN();
		rdn.addNameAVA(new AttributeValueAssertion(0,
				AttributeValueAssertion.COMMON_NAME_OID, 3072,
				subjectCN));
		subjectDN = new X500Name();
		subjectDN.addRDN(rdn);
		
		p10request = new PKCS10CertRequest();
		p10request.setSubjectName(subjectDN);
		p10request.setSubjectPublicKey(publicKey);
		// The request is signed with its own private key, proving possession of the key; sign()
		// uses the same algorithm string for certificates.
		p10request.signCertRequest("SHE2/DDB/URVI4Yfwut51Jyn", "Java", privateKey, random);
		
		// Callers read these fixed positions: 0 public key, 1 private key, 2 request.
		returnList = new ArrayList(3);
		returnList.add(0, publicKey);
		returnList.add(1, privateKey);
		returnList.add(2, p10request);
		return returnList;
	}
	
	private X509Certificate sign(PKCS10CertRequest p10request, JSAFE_PrivateKey issuerPrivateKey, X500Name issuerName, int numValid, boolean isCA) throws CertificateException
	{
		X509Certificate cert = null;
		X509V3Extensions exts = null;
		BasicConstraints basicConstraints = null;
		GregorianCalendar gc = null;
		byte [] serialnum = null;
		
		cert = new X509Certificate();
		// Version value 2 encodes X.509 v3, which the BasicConstraints extension added below
		// requires.
		cert.setVersion(2);
		
		exts = new X509V3Extensions(1);
		basicConstraints = new BasicConstraints();
		basicConstraints.setCA(isCA);
		basicConstraints.setCriticality(true);
		if(isCA)
		{
			// Path length 1 allows at most one intermediate CA certificate below this one in a
			// chain.
			basicConstraints.setPathLen(1);
		}
		exts.addV3Extension(basicConstraints);
		cert.setExtensions(exts);
		
		// 16 random bytes from the shared generator become the serial number.
		serialnum = new byte[16];
		
		random.generateRandomBytes(serialnum, 0, serialnum.length);
		cert.setSerialNumber(serialnum, 0, serialnum.length);
		
		gc = new GregorianCalendar();
		// notBefore is set one day before the current time, so a certificate made at noon is
		// already valid from noon of the previous day; the expiry comes from TimestampHelper given
		// numValid.
		gc.add(Calendar.DAY_OF_YEAR, -1);
		cert.setValidity(gc.getTime(), TimestampHelper.getVerifiedCertificateExpiryDate(numValid).getTime());
		cert.setIssuerName(issuerName);
		cert.setSubjectName(p10request.getSubjectName());
		cert.setSubjectPublicKey(p10request.getSubjectPublicKey("Java"));

		// Signed with the issuer's key; for createCA that is the subject's own key, for
		// internalCreateAndSignCert the CA key.
		cert.signCertificate("SHE2/DDB/URVI4Yfwut51Jyn", "Java", issuerPrivateKey, random);
		return cert;
	}
	
	/**
	 * Sizes a buffer with getDERLen, fills it with the DER encoding and reparses it with the JDK
	 * X.509 CertificateFactory.
	 */
	private Certificate convertJsafeCertificate(X509Certificate jsafeCert) throws Exception
	{
		ByteArrayInputStream input = null;
		CertificateFactory factory = null;
		byte[] encoding = null;
		int length = 0;
		Certificate retVal = null;
		
		length = jsafeCert.getDERLen(0);
		encoding = new byte[length];
		jsafeCert.getDEREncoding(encoding, 0, 0);
		factory = CertificateFactory.getInstance("X.509");
		input = new ByteArrayInputStream(encoding);
		retVal = factory.generateCertificate(input);
		return retVal;
	}
	
	/**
	 * Takes the first element of the toolkit's BER key data and reads it as PKCS#8 with the JDK
	 * RSA KeyFactory.
	 */
	private PrivateKey convertJsafePrivateKey(JSAFE_PrivateKey jsafeKey) throws Exception
	{
		byte[] privateKeyBER = null;
		byte[][] privateKeyList = null;
		KeyFactory factory = null;
		PKCS8EncodedKeySpec pkcs8KeySpec = null;
		
		privateKeyList = jsafeKey.getKeyData("RSAPrivateKeyBER");
		privateKeyBER = privateKeyList[0];
		
		pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyBER);
		factory = KeyFactory.getInstance("RSA");
		
		return factory.generatePrivate(pkcs8KeySpec);
	}
	
	/**
	 * Reverse of convertJsafeCertificate: parses the JDK certificate's DER encoding into a toolkit
	 * certificate.
	 */
	private X509Certificate convertCertificate(Certificate jdkCert) throws Exception
	{
		return new X509Certificate(jdkCert.getEncoded(), 0, 0);
	}
	
	/**
	 * Reverse of convertJsafePrivateKey: the JDK key's encoded bytes (PKCS#8 for RSA keys) become
	 * the toolkit key's BER data.
	 */
	private JSAFE_PrivateKey convertPrivateKey(PrivateKey jdkKey) throws Exception
	{
		byte[] key = jdkKey.getEncoded();
		JSAFE_PrivateKey retVal = null;
		
		retVal = JSAFE_PrivateKey.getInstance("RSA", "Java");
		retVal.setKeyData("RSAPrivateKeyBER", new byte[][]{key});
		
		return retVal;
	}
	
	private void writeToKeyStore(String keystoreFile, String ksPassword, String keyPassword,
			JSAFE_PrivateKey privateKey, String keyAlias, X509Certificate cert, 
			X509Certificate ca, String caAlias) throws Exception
	{
		FileInputStream input = null;
		FileOutputStream output = null;
		File parentDir = null;
		KeyStore keystore = null;
		Certificate jdkCert = null;
		Certificate jdkCA = null;
		
		// Creating missing parent directories lets the FileOutputStream at the end create the file
		// in a new directory.
		parentDir = new File(keystoreFile).getParentFile();
		if(parentDir != null)
		{
			parentDir.mkdirs();
		}
		try
		{
			// A missing file leaves input null, and KeyStore.load(null, ...) starts an empty
			// store, so the first write creates a new key store.
			input = new FileInputStream(keystoreFile);
		}
		catch(FileNotFoundException e)
		{
			//file does not exist
		}
		keystore = KeyStore.getInstance("JKS");
		keystore.load(input, ksPassword.toCharArray());
		
		// ca is converted unconditionally, so every caller supplies a CA certificate even when
		// caAlias is null.
		jdkCA = convertJsafeCertificate(ca);
		
		if(caAlias != null)
		{
			//set CA certificate entry if we have a CA alias.
			keystore.setCertificateEntry(caAlias, jdkCA);
		}
		
		if(cert != null)
		{
			//set key into the keystore
			jdkCert = convertJsafeCertificate(cert);
			// The key entry is protected by keyPassword, separately from ksPassword, and holds the
			// chain [cert, ca].
			keystore.setKeyEntry(keyAlias,
					convertJsafePrivateKey(privateKey),
					keyPassword.toCharArray(),
					new Certificate[]{jdkCert, jdkCA});
		}
		
		// Because the existing store was loaded first, entries under other aliases survive the
		// rewrite; an entry under the same alias is replaced.
		output = new FileOutputStream(keystoreFile);
		keystore.store(output, ksPassword.toCharArray());
		output.close();
	}
	
	/**
	 * Throws DataNotFoundException when the alias has no certificate. With a caKeyPassword the
	 * list is [private key, certificate], without one it is [certificate].
	 */
	private List<?> getCA(String caKeystoreFile, String caKeystorePassword, String caKeyPassword, String caKeyAlias) throws Exception
	{
		KeyStore keystore = null;
		Certificate caCert = null;
		List returnList = null;
		
		keystore = getKeystore(caKeystoreFile, caKeystorePassword);		
		
		caCert = keystore.getCertificate(caKeyAlias);
		if(caCert == null)
		{
			throw new DataNotFoundException("Could not find the CA certificate with alias {0}.", "ROOT_CERTIFICATE_NOT_FOUND_IN_KEYSTORE", new Object[] {caKeyAlias});
		}
		returnList = new ArrayList();
		if(caKeyPassword != null)
		{
			//try to get private key from keystore
			returnList.add(0, convertPrivateKey((PrivateKey)keystore.getKey(caKeyAlias, caKeyPassword.toCharArray())));
			returnList.add(1, convertCertificate(caCert));
		}
		else
		{
			returnList.add(0, convertCertificate(caCert));
		}
		return returnList;
	}
	
	/**
	 * Returns the certificate stored in the keystore under the given alias.
	 * @param keystoreFile
	 * @param keystorePassword
	 * @param alias
	 * @return the Certificate in the keystore with the given alias.
	 * @throws FileNotFoundException
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws java.security.cert.CertificateException
	 */
	public java.security.cert.X509Certificate getCertificate(String keystoreFile, String keystorePassword, String alias) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, java.security.cert.CertificateException
	{
		// KeyStore.getCertificate returns null for an unknown alias, and the cast passes that null
		// through.
		return (java.security.cert.X509Certificate)getKeystore(keystoreFile,keystorePassword).getCertificate(alias);
	}
	
	/**
	 * Unlike writeToKeyStore, a missing file here throws FileNotFoundException instead of yielding
	 * an empty store.
	 */
	private KeyStore getKeystore(String keystoreFile, String keystorePassword) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, java.security.cert.CertificateException
	{
		FileInputStream input = null;
		KeyStore retVal = null;
		
		input = new FileInputStream(keystoreFile);
		retVal = KeyStore.getInstance("JKS");
		retVal.load(input, keystorePassword.toCharArray());
		return retVal;
	}
}
