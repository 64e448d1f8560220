/*
 * Stand-in for the maker's crypto library class com.rsa.jsafe.provider.DRBGOperationalParameterSpec,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Operational parameters of a DRBG: security strength in bits, prediction
 * resistance mode (0 none, else on each request) and additional input.
 */
public class DRBGOperationalParameterSpec implements AlgorithmParameterSpec {

    private final int strength;
    private final int predictionResistance;
    private final byte[] additionalInput;

    public DRBGOperationalParameterSpec(int strength, int predictionResistance, byte[] additionalInput) {
        this.strength = strength;
        this.predictionResistance = predictionResistance;
        this.additionalInput = additionalInput == null ? null : additionalInput.clone();
    }

    public int getStrength() {
        return strength;
    }

    public int getPredictionResistance() {
        return predictionResistance;
    }

    public byte[] getAdditionalInput() {
        return additionalInput == null ? null : additionalInput.clone();
    }
}
