/*
 * Stand-in for the maker's crypto library class com.rsa.jsafe.provider.SecureRandomEx,
 * which Maven Central does not serve. The work is done by the JDK's DRBG.
 */
package com.rsa.jsafe.provider;

import java.security.DrbgParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A DRBG random generator with instantiation and operational parameters.
 */
public class SecureRandomEx extends SecureRandom {

    private static final long serialVersionUID = 1L;

    private final SecureRandom drbg;
    private DRBGOperationalParameterSpec operational;

    private SecureRandomEx(SecureRandom drbg) {
        this.drbg = drbg;
    }

    /**
     * @param algorithm a DRBG name with its strength, such as "HMACDRBG256"
     * @param params personalization string
     */
    public static SecureRandomEx getInstance(String algorithm, DRBGInstantiationParameterSpec params)
            throws NoSuchAlgorithmException {
        if (!algorithm.toUpperCase().contains("DRBG")) {
            throw new NoSuchAlgorithmException(algorithm + " is not a DRBG");
        }
        int strength = 256;
        String digits = algorithm.replaceAll("\\D", "");
        if (digits.length() > 0) {
            strength = Integer.parseInt(digits);
        }
        return new SecureRandomEx(SecureRandom.getInstance("DRBG", DrbgParameters.instantiation(strength,
                DrbgParameters.Capability.PR_AND_RESEED, params == null ? null : params.getPersonalizationString())));
    }

    /**
     * Sets the operational parameters: their additional input reseeds the generator.
     */
    public void setOperationalParameters(DRBGOperationalParameterSpec params) {
        operational = params;
        if (params != null && params.getAdditionalInput() != null) {
            drbg.reseed(DrbgParameters.reseed(params.getPredictionResistance() != 0,
                    params.getAdditionalInput()));
        }
    }

    @Override
    public void nextBytes(byte[] bytes) {
        if (operational != null && operational.getPredictionResistance() != 0) {
            drbg.nextBytes(bytes, DrbgParameters.nextBytes(-1, true, null));
        } else {
            drbg.nextBytes(bytes);
        }
    }

    @Override
    public void setSeed(byte[] seed) {
        drbg.setSeed(seed);
    }

    @Override
    public void setSeed(long seed) {
        // called by the superclass constructor before the generator is set
        if (drbg != null) {
            drbg.setSeed(seed);
        }
    }

    @Override
    public byte[] generateSeed(int numBytes) {
        return drbg.generateSeed(numBytes);
    }

    @Override
    public String getAlgorithm() {
        return drbg.getAlgorithm();
    }
}
