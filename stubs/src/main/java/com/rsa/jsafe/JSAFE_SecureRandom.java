/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_SecureRandom,
 * which Maven Central does not serve. The generators come from the JDK.
 */
package com.rsa.jsafe;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A random generator by the crypto library name: "SHA1Random" is the JDK's SHA1PRNG,
 * names containing "DRBG" are the JDK's DRBG; other names are tried as JCA names.
 */
public class JSAFE_SecureRandom extends SecureRandom {

    private static final long serialVersionUID = 1L;

    private final SecureRandom delegate;
    private final String algorithm;

    private JSAFE_SecureRandom(SecureRandom delegate, String algorithm) {
        this.delegate = delegate;
        this.algorithm = algorithm;
    }

    public static JSAFE_SecureRandom getInstance(String algorithm, String device)
            throws NoSuchAlgorithmException {
        String jca;
        if (algorithm.equalsIgnoreCase("SHA1Random")) {
            jca = "SHA1PRNG";
        } else if (algorithm.toUpperCase().contains("DRBG")) {
            jca = "DRBG";
        } else {
            jca = algorithm;
        }
        return new JSAFE_SecureRandom(SecureRandom.getInstance(jca), algorithm);
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_SecureRandom getInstance(String algorithm, String device, FIPS140Context context)
            throws NoSuchAlgorithmException {
        return getInstance(algorithm, device);
    }

    /** Seeds the generator from the system's entropy source. */
    public void autoseed() {
        delegate.setSeed(SecureRandom.getSeed(32));
    }

    /** Adds the given bytes to the generator's seed. */
    public void seed(byte[] seed) {
        delegate.setSeed(seed);
    }

    public void generateRandomBytes(byte[] output, int offset, int length) {
        byte[] b = new byte[length];
        delegate.nextBytes(b);
        System.arraycopy(b, 0, output, offset, length);
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public synchronized void setSeed(byte[] seed) {
        delegate.setSeed(seed);
    }

    @Override
    public void setSeed(long seed) {
        // called by the superclass constructor before the delegate is set
        if (delegate != null) {
            delegate.setSeed(seed);
        }
    }

    @Override
    public void nextBytes(byte[] bytes) {
        delegate.nextBytes(bytes);
    }

    @Override
    public byte[] generateSeed(int numBytes) {
        return delegate.generateSeed(numBytes);
    }

}
