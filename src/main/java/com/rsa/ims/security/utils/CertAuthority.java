/*
 * Acts as a small certificate authority over JKS keystore files: it generates 2048-bit RSA key
 * pairs, wraps them in PKCS#10 requests, signs them into X.509 v3 certificates, and stores or
 * copies keys and certificates between keystores. Generation and signing use JSAFE and Cert-J
 * types, and the convert methods translate these to and from JCA types through DER or BER bytes.
 * The create methods first run initialize so the shared static random generator exists. They then
 * load a CA key and certificate through getCA, sign, and either pass the results to
 * writeToKeyStore or return them. Intermediate results travel in untyped Lists where position
 * carries the meaning, so producers and callers must agree on the index order.
 */
package com.rsa.ims.security.utils;

import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.PKCS10CertRequest;
import com.rsa.certj.cert.RDN;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.X509V3Extensions;
import com.rsa.certj.cert.attributes.V3ExtensionAttribute;
import com.rsa.certj.cert.extensions.BasicConstraints;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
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
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.DestroyFailedException;

import org.apache.commons.lang.ArrayUtils;

public class CertAuthority {
    /**
     * Shared by all instances and created lazily by initialize; key generation, serial numbers and
     * signing all read it, so initialize must have run first.
     */
    private static JSAFE_SecureRandom random = null;
    private static final String CACERTSPASSWORD = "changeit";

    public void createCA(String file, String storePass, String password, String alias, String cn, int years) throws Exception {
        initialize();
        // createRequest returns [public key, private key, request]; index 0 is not needed here
        // because the public key is already inside the request.
        List list = this.createRequest(cn);
        JSAFE_PrivateKey pk = (JSAFE_PrivateKey)list.get(1);
        PKCS10CertRequest request = (PKCS10CertRequest)list.get(2);
        // The issuer is the request's own subject and the request's own private key signs, which
        // makes the certificate self-signed; ca=true sets the CA flag with a path length of 1.
        X509Certificate certificate = this.sign(request, pk, request.getSubjectName(), years, true);
        // The certificate is passed as both leaf and root, so the key entry's chain is [cert,
        // cert]; the null trust alias skips a separate trusted-certificate entry.
        this.writeToKeyStore(file, storePass, password, pk, alias, certificate, certificate, (String)null);
    }

    /**
     * Issues a leaf certificate under the CA at caFile/caAlias and stores its key entry with chain
     * [leaf, CA]; a non-null trustAlias also adds the CA certificate as a trusted entry.
     */
    public void createAndSignCert(String file, String storePass, String password, String alias, String cn, int years, String trustAlias, String caFile, String caStorePass, String caPassword, String caAlias) throws Exception {
        List list = this.internalCreateAndSignCert(cn, years, caFile, caStorePass, caPassword, caAlias);
        JSAFE_PrivateKey privateKey = (JSAFE_PrivateKey)list.get(0);
        X509Certificate certificate = (X509Certificate)list.get(1);
        X509Certificate rootCertificate = (X509Certificate)list.get(2);
        this.writeToKeyStore(file, storePass, password, privateKey, alias, certificate, rootCertificate, trustAlias);
    }

    /**
     * Same issuance as the keystore-writing overload, but returns the key and the chain [leaf, CA]
     * as a JCA entry and writes no file.
     */
    public KeyStore.PrivateKeyEntry createAndSignCert(String cn, int years, String caFile, String caStorePass, String caPassword, String caAlias) throws Exception {
        List list = this.internalCreateAndSignCert(cn, years, caFile, caStorePass, caPassword, caAlias);
        PrivateKey privateKey = this.convertJsafePrivateKey((JSAFE_PrivateKey)list.get(0));
        Certificate[] certChain = new Certificate[]{this.convertJsafeCertificate((X509Certificate)list.get(1)), this.convertJsafeCertificate((X509Certificate)list.get(2))};
        return new KeyStore.PrivateKeyEntry(privateKey, certChain);
    }

    /**
     * Issues a certificate for an externally supplied encoded PKCS#10 request, signed by the CA
     * key under caAlias, and returns the chain [issued, CA]; the requester keeps its own private
     * key.
     */
    public java.security.cert.X509Certificate[] createAndSignCertFromPKCS10Request(byte[] certSignRequest, int years, String caFile, String caStorePass, String caPassword, String caAlias) throws Exception {
        this.initialize();
        PKCS10CertRequest pkcs10Req = null;

        try {
            pkcs10Req = new PKCS10CertRequest(certSignRequest, 0, 0);
        } catch (CertificateException ce) {
            throw new InvalidArgumentException("Not a valid PKCS10 certificate signing request.", "PKCS10_PARSE_ERROR");
        }

        // Checks that the request was signed with the key matching its embedded public key; on
        // failure nothing is signed.
        if(!pkcs10Req.verifyCertRequestSignature("Java", random)) {
            throw new InvalidArgumentException("Signature verification failed for given PKCS10 certificate signing request.", "PKCS10_SIGNATURE_VERIFY_ERROR");
        } else {
            // A non-null caPassword makes getCA return [CA private key, CA certificate]; with null
            // it returns only the certificate, and index 1 would not exist.
            List caList = this.getCA(caFile, caStorePass, caPassword, caAlias);
            JSAFE_PrivateKey caPrivateKey = (JSAFE_PrivateKey)caList.get(0);
            X509Certificate rootCertificate = (X509Certificate)caList.get(1);
            // The issuer name is the CA certificate's subject, which links the issued certificate
            // to the CA in the chain; ca=false emits an end-entity certificate.
            X509Certificate certificate = this.sign(pkcs10Req, caPrivateKey, rootCertificate.getSubjectName(), years, false);
            java.security.cert.X509Certificate[] certChain = new java.security.cert.X509Certificate[]{(java.security.cert.X509Certificate)this.convertJsafeCertificate(certificate), (java.security.cert.X509Certificate)this.convertJsafeCertificate(rootCertificate)};
            return certChain;
        }
    }

    /**
     * Shared by both createAndSignCert overloads: loads the CA, generates a fresh key pair and
     * request for cn, and signs with the CA key. Returns [new private key, issued certificate, CA
     * certificate], which both callers read by position.
     */
    private List<?> internalCreateAndSignCert(String cn, int years, String caFile, String caStorePass, String caPassword, String caAlias) throws Exception {
        this.initialize();
        List caList = this.getCA(caFile, caStorePass, caPassword, caAlias);
        JSAFE_PrivateKey caPrivateKey = (JSAFE_PrivateKey)caList.get(0);
        X509Certificate rootCertificate = (X509Certificate)caList.get(1);
        List list = this.createRequest(cn);
        JSAFE_PrivateKey privateKey = (JSAFE_PrivateKey)list.get(1);
        PKCS10CertRequest request = (PKCS10CertRequest)list.get(2);
        X509Certificate certificate = this.sign(request, caPrivateKey, rootCertificate.getSubjectName(), years, false);
        List resultList = new ArrayList();
        resultList.add(privateKey);
        resultList.add(certificate);
        resultList.add(rootCertificate);
        return resultList;
    }

    /**
     * Copies the CA certificate under caAlias into a cacerts-style keystore as a trusted entry
     * under the same alias, opened with a fixed store password. The null password makes getCA put
     * the certificate at index 0, and the null leaf certificate means no key entry is written.
     */
    public void addJksToCacerts(String cafile, String caStorePass, String caAlias, String cacertsFile) throws Exception {
        this.initialize();
        List list = this.getCA(cafile, caStorePass, (String)null, caAlias);
        X509Certificate rootCertificate = (X509Certificate)list.get(0);
        this.writeToKeyStore(cacertsFile, "changeit", (String)null, (JSAFE_PrivateKey)null, (String)null, (X509Certificate)null, rootCertificate, caAlias);
    }

    /**
     * Same flow as addJksToCacerts with caller-chosen passwords: adds any certificate found under
     * certAlias to the destination as a trusted entry, and creates the destination file if it is
     * absent.
     */
    public void getCertAndAddToKeyStore(String sourceJKS, String sourceStorePass, String certAlias, String destJKS, String destJKStorePass) throws Exception {
        this.initialize();
        List list = this.getCA(sourceJKS, sourceStorePass, (String)null, certAlias);
        X509Certificate certificate = (X509Certificate)list.get(0);
        this.writeToKeyStore(destJKS, destJKStorePass, (String)null, (JSAFE_PrivateKey)null, (String)null, (X509Certificate)null, certificate, certAlias);
    }

    /**
     * Creates the shared generator only on the first call, after which this is a no-op.
     * Autoseeding is combined with the current date text as extra seed material.
     */
    private void initialize() throws NoSuchAlgorithmException {
        if(random == null) {
            random = (JSAFE_SecureRandom)JSAFE_SecureRandom.getInstance("SHA1Random", "Java");
            random.autoseed();
            random.seed((new Date()).toString().getBytes());
        }

    }

    /**
     * Generates a 2048-bit RSA key pair with public exponent 65537. Builds a PKCS#10 request whose
     * subject is one RDN holding cn as the common name, signed with the new private key. Returns
     * index 0 public key, 1 private key, 2 the signed request.
     */
    public List<?> createRequest(String cn) throws NameException, CertificateException, JSAFE_Exception, NoSuchAlgorithmException {
        this.initialize();
        JSAFE_KeyPair keyPairGenerator = null;
        JSAFE_PublicKey publicKey = null;
        JSAFE_PrivateKey privateKey = null;

        try {
            keyPairGenerator = JSAFE_KeyPair.getInstance("RSA", "Java");
            int[] parameters = new int[]{2048, 65537};
            keyPairGenerator.generateInit((byte[])null, parameters, random);
            keyPairGenerator.generate();
            publicKey = keyPairGenerator.getPublicKey();
            privateKey = keyPairGenerator.getPrivateKey();
        } finally {
            if(keyPairGenerator != null) {
                // Runs in finally so the generator's sensitive state is wiped even when generation
                // fails; the keys have already been taken out when it succeeds.
                keyPairGenerator.clearSensitiveData();
            }

        }

        RDN newRDN = new RDN();
        newRDN.addNameAVA(new AttributeValueAssertion(0, AttributeValueAssertion.COMMON_NAME_OID, 3072, cn));
        X500Name subjectName = new X500Name();
        subjectName.addRDN(newRDN);
        PKCS10CertRequest request = new PKCS10CertRequest();
        request.setSubjectName(subjectName);
        request.setSubjectPublicKey(publicKey);
        // The request is signed with its own subject key, which is what verifyCertRequestSignature
        // checks in createAndSignCertFromPKCS10Request.
        request.signCertRequest("SHX248/GVC/KMWA9Exqcw88Udw", "Java", privateKey, random);
        ArrayList list = new ArrayList(3);
        list.add(0, publicKey);
        list.add(1, privateKey);
        list.add(2, request);
        return list;
    }

    /**
     * Builds an X.509 v3 certificate from the request's subject name and public key, names
     * issuerName as issuer and signs with caPrivateKey, so the key must belong to that issuer.
     * Validity runs from one day in the past to the expiry date that TimestampHelper derives from
     * years.
     */
    public X509Certificate sign(PKCS10CertRequest request, JSAFE_PrivateKey caPrivateKey, X500Name issuerName, int years, boolean ca) throws CertificateException {
        try {
            this.initialize();
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e.getMessage());
        }
        X509Certificate certificate = new X509Certificate();
        // The version field value 2 encodes X.509 v3, which the extensions set below require.
        certificate.setVersion(2);
        X509V3Extensions extensions = new X509V3Extensions(1);
        BasicConstraints bc = new BasicConstraints();
        bc.setCA(ca);
        // Basic constraints are always present and marked critical; with ca=false the extension is
        // still emitted, with the CA flag off.
        bc.setCriticality(true);

        if(ca) {
            // A path length of 1 allows at most one intermediate CA below this one.
            bc.setPathLen(1);
        }

        extensions.addV3Extension(bc);
        certificate.setExtensions(extensions);
        X501Attributes attributes = request.getAttributes();
        X509V3Extensions requestedExtensions = this.convertV3AttributesToExtensions(attributes);
        // Sixteen random bytes give a 128-bit serial, so certificates from the same CA are
        // unlikely to collide without a stored counter.
        byte[] serialNumber = new byte[16];
        random.generateRandomBytes(serialNumber, 0, serialNumber.length);
        certificate.setSerialNumber(serialNumber, 0, serialNumber.length);
        GregorianCalendar cal = new GregorianCalendar();
        // Field 6 is Calendar.DAY_OF_YEAR, so notBefore is one day before now and a verifier whose
        // clock lags by less than a day still accepts the certificate.
        cal.add(6, -1);
        Date notBefore = cal.getTime();
        // Replaces cal entirely; notAfter is computed by TimestampHelper from years and does not
        // depend on notBefore.
        cal = TimestampHelper.getVerifiedCertificateExpiryDate(years);
        Date notAfter = cal.getTime();
        certificate.setValidity(notBefore, notAfter);
        certificate.setIssuerName(issuerName);
        certificate.setSubjectName(request.getSubjectName());
        // The subject key comes from the request, so the matching private key stays with the
        // requester rather than the CA.
        certificate.setSubjectPublicKey(request.getSubjectPublicKey("Java"));
        certificate.signCertificate("SHX248/GVC/KMWA9Exqcw88Udw", "Java", caPrivateKey, random);
        return certificate;
    }

    /**
     * Returns the attribute of type 2, read as a V3ExtensionAttribute, as extensions; returns null
     * when there are no attributes or no such attribute.
     */
    private X509V3Extensions convertV3AttributesToExtensions(X501Attributes attributes) {
        if(attributes == null) {
            return null;
        } else {
            X509V3Extensions x509V3Extensions = null;
            V3ExtensionAttribute v3Extensions = (V3ExtensionAttribute)(Object)attributes.getAttributeByType(2);
            if(v3Extensions != null) {
                x509V3Extensions = (X509V3Extensions)v3Extensions.getV3ExtensionAttribute();
            }

            return x509V3Extensions;
        }
    }

    /**
     * DER-encodes into a buffer sized by getDERLen and parses it with the X.509
     * CertificateFactory, so both objects describe the same certificate.
     */
    public Certificate convertJsafeCertificate(X509Certificate cert) throws Exception {
        byte[] data = new byte[cert.getDERLen(0)];
        cert.getDEREncoding(data, 0, 0);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return cf.generateCertificate(new ByteArrayInputStream(data));
    }

    /**
     * Exports the key's BER data and gives its first element to KeyFactory as a PKCS#8 spec;
     * convertPrivateKey goes the other way.
     */
    public PrivateKey convertJsafePrivateKey(JSAFE_PrivateKey jsafeKey) throws Exception {
        byte[][] keyData = jsafeKey.getKeyData("RSAPrivateKeyBER");
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyData[0]);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * Same round trip for public keys, read as an X.509 encoded key spec.
     */
    public PublicKey convertJsafePublicKey(JSAFE_PublicKey jsafeKey) throws Exception {
        byte[][] keyData = jsafeKey.getKeyData("RSAPublicKeyBER");
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyData[0]);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * Reverse of convertJsafeCertificate: Cert-J parses the JCA certificate's encoded bytes.
     */
    private X509Certificate convertCertificate(Certificate cert) throws Exception {
        return new X509Certificate(cert.getEncoded(), 0, 0);
    }

    /**
     * The JCA encoding of the key is loaded into a JSAFE RSA key as a one-element key-data array.
     */
    public JSAFE_PrivateKey convertPrivateKey(PrivateKey key) throws Exception {
        byte[] data = key.getEncoded();
        JSAFE_PrivateKey jsafeKey = JSAFE_PrivateKey.getInstance("RSA", "Java");
        byte[][] keyData;
        (keyData = new byte[1][])[0] = data;
        jsafeKey.setKeyData("RSAPrivateKeyBER", keyData);
        return jsafeKey;
    }

    /**
     * Public-key counterpart, using the key's X.509 encoding.
     */
    public JSAFE_PublicKey convertPublicKey(PublicKey key) throws Exception {
        byte[] data = key.getEncoded();
        JSAFE_PublicKey jsafeKey = JSAFE_PublicKey.getInstance("RSA", "Java");
        byte[][] keyData;
        (keyData = new byte[1][])[0] = data;
        jsafeKey.setKeyData("RSAPublicKeyBER", keyData);
        return jsafeKey;
    }

    /**
     * Loads the JKS file, or starts an empty store if the file is absent, adds entries, and writes
     * the whole store back with storePass. root is always converted, so it must be non-null. A
     * non-null trustAlias adds root as a trusted entry. A non-null cert adds a key entry under
     * alias with chain [cert, root], which also needs privateKey and password. Entries under the
     * same alias are replaced.
     */
    private void writeToKeyStore(String file, String storePass, String password, JSAFE_PrivateKey privateKey, String alias, X509Certificate cert, X509Certificate root, String trustAlias) throws Exception {
        FileInputStream fIS = null;
        FileOutputStream fOS = null;

        File parentDir = (new File(file)).getParentFile();
        if(parentDir != null) {
            // Creates missing parent folders so that the later FileOutputStream can create the
            // file.
            parentDir.mkdirs();
        }

        try {
            fIS = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // no existing keystore: a new one is created
            ;
        }

        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            // A null stream makes KeyStore.load start an empty store, which is how a new file
            // begins.
            ks.load(fIS, storePass.toCharArray());
            Certificate convertedRootCert = this.convertJsafeCertificate(root);
            if(trustAlias != null) {
                ks.setCertificateEntry(trustAlias, convertedRootCert);
            }

            if(cert != null) {
                Certificate[] chain = new Certificate[]{this.convertJsafeCertificate(cert), convertedRootCert};
                ks.setKeyEntry(alias, this.convertJsafePrivateKey(privateKey), password.toCharArray(), chain);
            }

            // Opened only after load has read the file, because opening it truncates the file; if
            // a conversion or setKeyEntry fails first, the original file is left intact.
            fOS = new FileOutputStream(file);
            ks.store(fOS, storePass.toCharArray());
        } finally {
            if(fIS != null) {
                fIS.close();
            }

            if(fOS != null) {
                fOS.close();
            }

        }

    }
    
    /**
     * Can handle appending truested certificate to an existing JKS store  
     */
    public void writeToKeyStore(String keystoreFilePath, String storePass, String alias, java.security.cert.X509Certificate trustedCert) throws KeyStoreException, IOException, NoSuchAlgorithmException, java.security.cert.CertificateException {
        FileInputStream is = null;
        FileOutputStream os = null;

        try {
            try {
                is = new FileInputStream(keystoreFilePath);
            } catch (FileNotFoundException e) {
                ;
            }
            KeyStore ks = KeyStore.getInstance("JKS");
            // As in the private overload, a missing file leaves is null and load starts an empty
            // store; an existing entry under alias is replaced.
            ks.load(is, storePass.toCharArray());
            ks.setCertificateEntry(alias, trustedCert);
            // Opened after load, because it truncates the file.
            os = new FileOutputStream(keystoreFilePath);
            ks.store(os, storePass.toCharArray());            
        } finally {
            if(is != null) {
                is.close();
            }

            if(os != null) {
                os.close();
            }
        }
    }

    /**
     * Returns a list whose layout depends on password: [JSAFE private key, Cert-J certificate]
     * when password is given, otherwise only [Cert-J certificate]. Throws DataNotFoundException,
     * with alias in the message, when alias has no certificate.
     */
    private List<?> getCA(String file, String storePass, String password, String alias) throws Exception {
        KeyStore ks = this.getKeystore(file, storePass);
        Certificate cert = ks.getCertificate(alias);
        if(cert == null) {
            throw new DataNotFoundException("Could not find the CA certificate with alias {0}.", "ROOT_CERTIFICATE_NOT_FOUND_IN_KEYSTORE", new Object[]{alias});
        } else {
            ArrayList list = new ArrayList();
            if(password != null) {
                PrivateKey key = (PrivateKey)ks.getKey(alias, password.toCharArray());
                list.add(0, this.convertPrivateKey(key));
                list.add(1, this.convertCertificate(cert));
            } else {
                list.add(0, this.convertCertificate(cert));
            }

            return list;
        }
    }

    /**
     * Returns null when alias is absent; the file must already exist.
     */
    public java.security.cert.X509Certificate getCertificate(String file, String storePass, String alias) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, java.security.cert.CertificateException {
        KeyStore ks = this.getKeystore(file, storePass);
        return (java.security.cert.X509Certificate)ks.getCertificate(alias);
    }

    /**
     * Parses the subject DN string into a Cert-J name and returns the string value from
     * getAttribute(0); returns null when there is no such attribute or when cert is null.
     */
    public static String getSubjectCN(java.security.cert.X509Certificate cert) throws Exception {
      if (cert == null) return null;
      X500Name x500name = new X500Name(cert.getSubjectX500Principal().getName());
      AttributeValueAssertion attribValue = x500name.getAttribute(0);
      String cn = null;
      if(attribValue!= null) {
          cn = attribValue.getStringAttribute();
      }
      return cn;
    }

    /**
     * Opens only an existing file, so a missing path throws FileNotFoundException, unlike
     * writeToKeyStore. The stream is closed even when load fails, for example on a wrong store
     * password.
     */
    private KeyStore getKeystore(String file, String storePass) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, java.security.cert.CertificateException {
        FileInputStream fIS = new FileInputStream(file);

        KeyStore result;
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(fIS, storePass.toCharArray());
            result = ks;
        } finally {
            fIS.close();
        }

        return result;
    }

    /**
     * Copies the certificates of the source keystore, except the excluded aliases, into the destination keystore.
     */
    public void copyTrustedCerts(String destKeystoreFilePath, String destStorePass, String srcKeystoreFilePath, String srcStorePass, String[] excludedAliases) throws FileNotFoundException, KeyStoreException, NoSuchAlgorithmException, IOException, java.security.cert.CertificateException {
        // The source must exist; writeToKeyStore creates the destination if it is missing.
        FileInputStream srcKeystoreFIS = new FileInputStream(srcKeystoreFilePath);

        try {
            KeyStore srcKeystore = KeyStore.getInstance("JKS");
            srcKeystore.load(srcKeystoreFIS, srcStorePass.toCharArray());
            
            Enumeration<String> aliases = srcKeystore.aliases();
            String alias;
            // Each copied alias reloads and rewrites the whole destination file, so n aliases cost
            // n rewrites. A null excludedAliases excludes nothing, because ArrayUtils.contains
            // returns false for null.
            for(;aliases!=null && aliases.hasMoreElements();) {
                alias = aliases.nextElement();
                if (!ArrayUtils.contains(excludedAliases, alias)) {
                    // For a key entry, getCertificate gives the first certificate of its chain, so
                    // only that certificate is copied, as a trusted entry, without the key.
                    java.security.cert.X509Certificate trustedCert = (java.security.cert.X509Certificate) srcKeystore.getCertificate(alias); 
                    this.writeToKeyStore(destKeystoreFilePath, destStorePass, alias, trustedCert);
                }
            }
        } finally {
            srcKeystoreFIS.close();
        }
    }

    /**
     * Copy key entry from one Keystore to other
     */
    public void copyKeyEntry(String destKeystoreFilePath, String destStorePass, String srcKeystoreFilePath, String srcStorePass, String srcKeyPass, String alias, boolean override) throws KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException, java.security.cert.CertificateException, IOException {
        if(srcKeyPass == null)
            srcKeyPass =  srcStorePass; // fall back to the store password
        
        FileInputStream srcKeystoreFIS = null;
        FileInputStream destKeystoreFIS = null;
        FileOutputStream destKeystoreFOS = null;
        try {
            srcKeystoreFIS = new FileInputStream(srcKeystoreFilePath);

            KeyStore srcKeystore = KeyStore.getInstance("JKS");
            srcKeystore.load(srcKeystoreFIS, srcStorePass.toCharArray());
            
            // The same protection reads the entry from the source and stores it in the
            // destination, so the key keeps its source password.
            KeyStore.PasswordProtection protectParam = new KeyStore.PasswordProtection(srcKeyPass.toCharArray());
            KeyStore.Entry entry = srcKeystore.getEntry(alias, protectParam);            
            
            // Unlike copyTrustedCerts, the destination must already exist, or
            // FileNotFoundException is thrown.
            destKeystoreFIS = new FileInputStream(destKeystoreFilePath);
            KeyStore destKeystore = KeyStore.getInstance("JKS");
            destKeystore.load(destKeystoreFIS, destStorePass.toCharArray());
            // With override false, an existing alias aborts before anything is written; with true,
            // the old entry is deleted first.
            if(destKeystore.containsAlias(alias)) {
                if(!override)
                    throw new KeyStoreException(alias + " entry already exists");
                
                destKeystore.deleteEntry(alias);
            }
            destKeystore.setEntry(alias, entry, protectParam);            

            try {
                // Wipes the password copy held by the protection object once both uses are done; a
                // failure to destroy it is ignored.
                protectParam.destroy();
            } catch (DestroyFailedException e) {
                ;
            }            

            // Opened only after the destination is fully loaded, because it truncates the file.
            destKeystoreFOS = new FileOutputStream(destKeystoreFilePath);
            destKeystore.store(destKeystoreFOS, destStorePass.toCharArray());
        } finally {
            if(srcKeystoreFIS != null) {
                srcKeystoreFIS.close();
            }
            if(destKeystoreFIS != null) {
                destKeystoreFIS.close();
            }
            if(destKeystoreFOS != null) {
                destKeystoreFOS.close();
            }
        }                
        
    }
    
    /**
     * Signs a caller-built request with a JCA private key, converted to JSAFE form first. It reads
     * the shared generator without calling initialize, so another method of this class must have
     * run before it.
     */
    public void signCertRequest(PKCS10CertRequest certreq, PrivateKey privateKey) throws Exception
    {
        JSAFE_PrivateKey jsPrivKey = convertPrivateKey(privateKey);
        certreq.signCertRequest("SHX248/GVC/KMWA9Exqcw88Udw", "Java", jsPrivKey, random);
    }
}
