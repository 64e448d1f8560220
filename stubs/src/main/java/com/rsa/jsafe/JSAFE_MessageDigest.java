/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_MessageDigest,
 * which Maven Central does not serve. The work is done by java.security.MessageDigest.
 */
package com.rsa.jsafe;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest by the crypto library name ("SHA1", "SHA256", "MD5").
 */
public class JSAFE_MessageDigest {

    private final MessageDigest md;
    private boolean initialized;

    private JSAFE_MessageDigest(MessageDigest md) {
        this.md = md;
    }

    public static JSAFE_MessageDigest getInstance(String algorithm, String device)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        if (algorithm == null) {
            throw new JSAFE_InvalidParameterException("no algorithm given");
        }
        try {
            return new JSAFE_MessageDigest(MessageDigest.getInstance(JcaNames.digest(algorithm)));
        } catch (NoSuchAlgorithmException e) {
            throw new JSAFE_UnimplementedException("digest " + algorithm + " is not available", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static JSAFE_MessageDigest getInstance(String algorithm, String device, FIPS140Context context)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException {
        return getInstance(algorithm, device);
    }

    public void digestInit() {
        md.reset();
        initialized = true;
    }

    public void digestUpdate(byte[] input, int offset, int length) throws JSAFE_InvalidUseException {
        check();
        md.update(input, offset, length);
    }

    public byte[] digestFinal() throws JSAFE_InvalidUseException {
        check();
        initialized = false;
        return md.digest();
    }

    public int digestFinal(byte[] output, int offset) throws JSAFE_InvalidUseException {
        check();
        initialized = false;
        try {
            return md.digest(output, offset, output.length - offset);
        } catch (DigestException e) {
            throw new JSAFE_InvalidUseException(e.getMessage(), e);
        }
    }

    public int getDigestSize() {
        return md.getDigestLength();
    }

    private void check() throws JSAFE_InvalidUseException {
        if (!initialized) {
            throw new JSAFE_InvalidUseException("digestInit was not called");
        }
    }
}
