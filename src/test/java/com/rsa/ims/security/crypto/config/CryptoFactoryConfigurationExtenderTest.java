package com.rsa.ims.security.crypto.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.KeyPair;

/**
 * A deployment adds its own key definitions to the crypto factory from a further configuration file.
 */
public class CryptoFactoryConfigurationExtenderTest {

    @Test
    public void keyPairWhoseKeysNameTheirProviderIsUsable() throws Exception {
        CryptoFactory factory = CryptoFactory.getInstance();
        CryptoFactoryConfigurationExtender extender = new CryptoFactoryConfigurationExtender();
        extender.setCryptoFactory( factory );
        // This is a classpath resource. Only after afterPropertiesSet has read it does the shared
        // factory know the key pair named below.
        extender.setCryptoConfigFileName( "com/rsa/ims/security/crypto/config/signing-extension-crypto-config.xml" );
        extender.afterPropertiesSet();

        KeyPair pair = factory.generateKeyPair( "test.DocumentSigningKeyPair" );
        byte[] document = "statement".getBytes( "UTF-8" );
        byte[] signature = pair.getSigningKey().sign( document );
        assertTrue( pair.getVerificationKey().verify( signature, document ) );
        assertFalse( pair.getVerificationKey().verify( signature, "other".getBytes( "UTF-8" ) ) );
    }
}
