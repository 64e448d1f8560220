package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

/**
 * Base Added PIN Policy class.
 */
public class AddedPinPolicy extends ProtectedSecretPolicy implements RuntimeProtectedSecretPolicy {

    /**
     * Both messages are decoded once when the class loads. Index 1 is used when numerics are
     * prohibited, index 0 otherwise.
     */
    private static final String[] encodedStrings = {
            xorDecodeToString(xorToChars("")), //$NON-NLS-1$
            xorDecodeToString(xorToChars("")) //$NON-NLS-1$
    };

    /**
     * Defines the PIN Policy where leading zero block is enabled.
     *
     * @return always true
     */
    @Override
    public boolean mustBlockLeadingZeros() {
        // Fixed for this class, whatever settings were copied from the general PIN policy.
        return true;
    }

    /**
     * By default, configure the Added PIN policy as PIN only
     */
    void configurePinOnlyComposition() {
        /*
         * PIN can only be composed from numeric digits
		 */
        getCompositionRequirement().setProhibitAlpha(true);
        getCompositionRequirement().setProhibitNumeric(false);
        // The alpha minimums are zeroed so they cannot contradict the alpha prohibition when
        // validate runs.
        getCompositionRequirement().setMinRequiredAlpha(0);
        getCompositionRequirement().setMinRequiredUpperCase(0);
        getCompositionRequirement().setMinRequiredLowerCase(0);

        try {
            validate();

        } catch (InvalidRuntimePolicyException exc) {
            // pin-only is the default configuration, so an exception is not expected here
            if (getCompositionRequirement().mustProhibitNumeric()) {
                // This message is thrown without the validation exception as its cause, unlike the
                // one below.
                throw new SystemException(encodedStrings[1]); //$NON-NLS-1$
            }

            // This situation should not have occurred using existing logic
            throw new SystemException(encodedStrings[0], exc); //$NON-NLS-1$
        }
    }

    // Decoding of the encoded string constants
    private static char[] xorToChars(String plainText) {
        char[] value = plainText.toCharArray();

        // Only a single-character input is changed here, by an extra XOR on its one char before
        // xorDecodeToString runs.
        if (value.length < 2) {
            value[0] ^= (char) 72;
        }

        return value;
    }

    private static String xorDecodeToString(char[] encodedCharacters) {
        for (int i = 0, l = encodedCharacters.length; i < l; i++) {
            // The key repeats every five positions, so positions 2 and 7 are XORed with the same
            // value.
            encodedCharacters[i] = (char) (encodedCharacters[i] ^ (char) (i % 5 == 0 ? 8 : i % 5 == 1 ? 57 : i % 5 == 2 ? 36 : i % 5 == 3 ? 58 : 72));
        }

        // Interned, so equal decoded strings share one instance.
        return new String(encodedCharacters).intern();
    }
}
