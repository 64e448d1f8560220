/*
 * Stand-in for the maker's crypto library class com.rsa.jsafe.provider.DRBGInstantiationParameterSpec,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Instantiation parameters of a DRBG: personalization string and digest name.
 */
public class DRBGInstantiationParameterSpec implements AlgorithmParameterSpec {

    private final byte[] personalizationString;
    private final String digest;

    public DRBGInstantiationParameterSpec(byte[] personalizationString, String digest) {
        this.personalizationString = personalizationString == null ? null : personalizationString.clone();
        this.digest = digest;
    }

    public byte[] getPersonalizationString() {
        return personalizationString == null ? null : personalizationString.clone();
    }

    public String getDigest() {
        return digest;
    }
}
