package com.rsa.ims.security.utils;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Facade for password hashing operations
 */

public class PasswordHandler {

    /**
     * setAlgorithmMap must be called before compare, encode or isAlgorithmSupported, because each
     * of them reads algorithmMap.
     */
    protected final static TraceLog TRACE_LOG = TraceLog.getTraceLogger(PasswordHandler.class);

    /**
     * Collection of supported algorithms, indexed on the algorithm name
     */
    private Map<String, HashAlgorithm> algorithmMap;

    /**
     * Compares to password strings to ensure they are an encoded-match of each other.
     *
     * @param unhashedPassword
     *            unhashed password to attempt to match against encoded password
     * @param hashedPassword
     *            previously hashed password to match against
     * @return boolean indicating whether or not the passwords match
     */
    public boolean compare(String unhashedPassword, String hashedPassword, int hashedPasswordSaltLength) {

        // Strip the password hash apart to derive the algorithm name
        PasswordElements strippedPassword = strip(hashedPassword);

        // This lookup bypasses getHashAlgorithm. An unrecognised name gives null here and the next
        // line throws NullPointerException instead of SystemException.
        HashAlgorithm hashAlgorithm = algorithmMap.get(strippedPassword.getAlgorithm());
        return hashAlgorithm.compare(unhashedPassword, strippedPassword, hashedPasswordSaltLength);
    }

    /**
     * Generate an encoded representation of the clear-text $password$, using the given algorithm $algorithm$, and
     * salting using up to $saltSize$ bytes of randomly generated salt. If $saltSize$ is set to 0, no salting is done.
     *
     * @param password
     *            password whose hash is desired
     * @param algorithm
     *            name of algorithm to use in generating produced hash
     * @param saltSize
     *            number of bytes of salt to generate and use (0 = don't use salt)
     * @return encoded hash of provided password
     * @throws SystemException
     *             if generating the password hash fails
     */
    public String encode(String password, String algorithm, int saltSize) {

        HashAlgorithm hashAlgorithm = getHashAlgorithm(algorithm);
        return hashAlgorithm.encode(password, saltSize);
    }

    /**
     * Set the collection of supported algorithms, indexed on the algorithm name
     *
     * @param algorithmMap
     *            collection of supported algorithms, indexed on the algorithm name
     */
    public void setAlgorithmMap(Map<String, HashAlgorithm> algorithmMap) {
        // Stored by reference, so later changes to the caller's map are visible here.
        this.algorithmMap = algorithmMap;
    }

    /**
     * Indicate whether the given algorithm name is recognized
     *
     * @param algorithmName
     *            name of the hashing algorithm to check for
     * @return boolean indicating whether or not the named algorithm is supported
     */
    public boolean isAlgorithmSupported(String algorithmName) {
        return algorithmMap.containsKey(algorithmName);
    }

    /**
     * Split a stored hash "{algorithm}base64data" into its algorithm, hash and (for SSHA256) salt.
     *
     * @param hashedPassword
     *            the stored hash
     * @return the parsed hash
     */
    public HashedPassword getAlgorithmAndPassword(final String hashedPassword) {
        // Parsed with HashedPassword, while compare() parses with PasswordElements.
        return HashedPassword.strip(hashedPassword);
    }

    /**
     * Fetch the instance of the named hash algorithm. Will throw a system exception if the given algorithm name is not
     * recognized.
     *
     * @param algorithmName
     *            name of the hashing algorithm to retrieve
     * @return named hash algorithm
     * @throws SystemException
     *             if the algorithm name is not recognized
     */
    private HashAlgorithm getHashAlgorithm(String algorithmName) {

        // Null and empty names get the same exception message as unknown names; only the trace log
        // tells them apart.
        if (StringUtils.isEmpty(algorithmName)) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, "Unable to determine hash algorithm. Null algorithm name");
            }
            throw new SystemException("Problem occurred while attempting to hash password");
        }

        HashAlgorithm hashAlgorithm = algorithmMap.get(algorithmName);
        if (hashAlgorithm == null) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR,
                        "Problem occurred while attempting to hash password. Unable to determine hash algorithm");
            }
            throw new SystemException("Problem occurred while attempting to hash password");
        }

        return hashAlgorithm;
    }

    /**
     * Strip the password hash apart to derive the algorithm name
     *
     * @param unstrippedPassword
     *            string representing the encoded hash whose algorithm is to be extracted
     * @return extracted password elements
     */
    private static PasswordElements strip(String unstrippedPassword) {

        PasswordElements hashedPassword = null;

        try {
            // Only SystemException is logged, then rethrown unchanged; other exceptions pass
            // through without logging.
            hashedPassword = PasswordElements.strip(unstrippedPassword);
        } catch (SystemException se) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, "Problem occurred while attempting to hash password");
            }
            throw se;
        }

        return hashedPassword;
    }
}
