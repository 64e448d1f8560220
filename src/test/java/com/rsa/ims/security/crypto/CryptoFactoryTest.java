package com.rsa.ims.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's keys come from the crypto factory configured by crypto-config.xml: data keys that
 * are stored encoded and rebuilt, password-based keys, key pairs for signing, digests and MACs.
 */
public class CryptoFactoryTest {

    private static CryptoFactory factory;

    @BeforeClass
    public static void factory() throws CryptoException {
        factory = CryptoFactory.getInstance();
    }

    @Test
    public void storedDataKeyDecryptsWhatItEncryptedAndRejectsOtherKeys() throws Exception {
        DataEnciphermentKey key = factory.generateDataEnciphermentKey();
        byte[] cipherText = key.encrypt( "secret".getBytes( "UTF-8" ) );
        DataEnciphermentKey rebuilt = factory.constructDataEnciphermentKey( key.getEncodedKey() );
        assertEquals( "secret", new String( rebuilt.decrypt( cipherText ), "UTF-8" ) );
        assertRefused( factory.generateDataEnciphermentKey(), cipherText, "secret" );
    }

    @Test
    public void dataKeyDrawsAFreshIvForEachMessage() throws Exception {
        DataEnciphermentKey key = factory.generateDataEnciphermentKey();
        byte[] first = key.encrypt( "secret".getBytes( "UTF-8" ) );
        byte[] second = key.encrypt( "secret".getBytes( "UTF-8" ) );
        assertFalse( Arrays.equals( first, second ) );
        assertEquals( "secret", new String( key.decrypt( first ), "UTF-8" ) );
        assertEquals( "secret", new String( key.decrypt( second ), "UTF-8" ) );
    }

    @Test
    public void passwordKeyDecryptsOnlyWithTheSamePassword() throws Exception {
        byte[] cipherText = factory.generatePbeKey( "lockbox-pw".toCharArray() ).encrypt( "hello".getBytes( "UTF-8" ) );
        assertEquals( "hello", new String( factory.generatePbeKey( "lockbox-pw".toCharArray() ).decrypt( cipherText ), "UTF-8" ) );
        assertRefused( factory.generatePbeKey( "other".toCharArray() ), cipherText, "hello" );
    }

    @Test
    public void keyPairSignsForItsPublishedPublicKey() throws Exception {
        KeyPair pair = factory.generateKeyPair();
        byte[] data = "token".getBytes( "UTF-8" );
        byte[] signature = pair.getSigningKey().sign( data );
        PublicKey published = factory.constructPublicKey( ( (PublicKey) pair.getVerificationKey() ).getX509EncodedKey(),
            VerificationKey.class );
        assertTrue( ( (VerificationKey) published ).verify( signature, data ) );
        assertFalse( ( (VerificationKey) published ).verify( signature, "tampered".getBytes( "UTF-8" ) ) );
        assertArrayEquals( data, pair.getDecryptionKey().decrypt( pair.getEncryptionKey().encrypt( data ) ) );
    }

    @Test
    public void digestAndMacFollowTheConfiguredAlgorithms() throws Exception {
        assertEquals( "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            String.format( "%064x", new BigInteger( 1, factory.getMessageDigest().digest( "abc".getBytes( "UTF-8" ) ) ) ) );
        byte[] secret = new byte[32];
        secret[0] = 7;
        HMACKey hmac = factory.constructHmacKey( secret );
        Mac mac = Mac.getInstance( "HmacSHA256" );
        mac.init( new SecretKeySpec( secret, "HmacSHA256" ) );
        assertArrayEquals( mac.doFinal( "abc".getBytes( "UTF-8" ) ), hmac.digest( "abc".getBytes( "UTF-8" ) ) );
    }

    // A wrong key's output passes the padding check now and then (about one time in 256): it is
    // refused, or it does not give the plain text back.
    private static void assertRefused( DecryptionKey key, byte[] cipherText, String plainText ) throws Exception {
        try {
            assertFalse( "decrypted with the wrong key", plainText.equals( new String( key.decrypt( cipherText ), "UTF-8" ) ) );
        } catch ( CryptoException expected ) {
        }
    }
}
