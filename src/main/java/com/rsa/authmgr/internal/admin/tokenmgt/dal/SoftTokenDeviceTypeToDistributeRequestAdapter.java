/*
 * Adapts a soft token device type's stored option strings for interval, code length, algorithm and
 * pinpad into arrays of request enum values or booleans. Each public getter reads one string from
 * the wrapped device type and returns an empty array when that string is null. Otherwise it splits
 * the string with the pattern in STRINGS[1] and maps each piece, in order, through a private
 * converter. Any unrecognised piece makes the converter throw IllegalArgumentException. STRINGS is
 * built once at class load by passing each stored constant through prepare and then decode.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest.OTPAlgorithm;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest.OTPInterval;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest.OTPLength;

/**
 * Adapts a persisted soft token device type to the option values of a distribute soft token request.
 */
public class SoftTokenDeviceTypeToDistributeRequestAdapter {

    /**
     * Read afresh on every getter call; nothing derived from it is cached in the adapter.
     */
    private SoftTokenDeviceType softTokenDeviceType;

    /**
     * Entries are used by position: 1 is the split pattern, 0, 2, 7 and 9 are exception message
     * prefixes, and 3 to 6, 8 and 10 are the values the converters match against.
     */
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * No null check here, so a null device type only fails, with NullPointerException, when a
     * getter is first called.
     */
    public SoftTokenDeviceTypeToDistributeRequestAdapter(final SoftTokenDeviceType softTokenDeviceType) {
        this.softTokenDeviceType = softTokenDeviceType;
    }

    public OTPInterval[] getValidIntervals() {
        String tokenCodeInterval = softTokenDeviceType.getTokenCodeInterval();
        if (tokenCodeInterval == null) {
            return new OTPInterval[0];
        }

        // String.split treats its argument as a regular expression and drops trailing empty
        // pieces. The result array is sized from the split, so it has one slot per remaining
        // piece.
        String[] theStringIntervals = tokenCodeInterval.split(STRINGS[1]);
        OTPInterval[] theIntervals = new OTPInterval[theStringIntervals.length];

        int j = 0;
        while (j < theStringIntervals.length) {
            // A single unknown piece aborts the whole call with IllegalArgumentException; no
            // partial array is returned.
            theIntervals[j] = toOtpInterval(theStringIntervals[j]);
            j++;
        }

        return theIntervals;
    }

    public OTPLength[] getValidLengths() {
        final String tokenCodeLength = softTokenDeviceType.getTokenCodeLength();
        if (tokenCodeLength == null) {
            return new OTPLength[0];
        }

        // Same split-and-convert pattern as getValidIntervals, here for code lengths.
        final String[] theStringLengths = tokenCodeLength.split(STRINGS[1]);
        final OTPLength[] theLengths = new OTPLength[theStringLengths.length];

        int i = 0;
        while (i < theStringLengths.length) {
            theLengths[i] = toOtpLength(theStringLengths[i]);
            i++;
        }

        return theLengths;
    }

    public OTPAlgorithm[] getValidAlgorithms() {
        final String tokenCodeType = softTokenDeviceType.getTokenCodeType();
        if (tokenCodeType == null) {
            return new OTPAlgorithm[0];
        }

        // Same pattern again, for algorithm names.
        final String[] theStringAlgorithms = tokenCodeType.split(STRINGS[1]);
        final OTPAlgorithm[] theAlgorithms = new OTPAlgorithm[theStringAlgorithms.length];

        int i = 0;
        while (i < theStringAlgorithms.length) {
            theAlgorithms[i] = toOtpAlgorithm(theStringAlgorithms[i]);
            i++;
        }

        return theAlgorithms;
    }

    public boolean[] getPinPadOptions() {
        final String thePinPadOptions = softTokenDeviceType.getPinpad();
        if (thePinPadOptions == null) {
            return new boolean[0];
        }

        // Pinpad pieces become booleans in the same positions as in the stored string.
        final String[] thePinPads = thePinPadOptions.split(STRINGS[1]);
        final boolean[] thePinPadSet = new boolean[thePinPads.length];

        int i = 0;
        while (i < thePinPads.length) {
            thePinPadSet[i] = toPinPadOption(thePinPads[i]);
            i++;
        }

        return thePinPadSet;
    }

    private static OTPLength toOtpLength(final String length) {
        //will throw IllegalArgumentException if input is not a known OTPLength
        if ("".equals(length)) {//$NON-NLS-1$
            return OTPLength.EIGHT_DIGITS;
        }
        if ("".equals(length)) {//$NON-NLS-1$
            return OTPLength.SIX_DIGITS;
        }

        // The message is STRINGS[0] followed by the rejected input.
        throw new IllegalArgumentException(new StringBuilder(STRINGS[0]).append(length).toString());
    }

    private static OTPInterval toOtpInterval(final String interval) {
        //will throw IllegalArgumentException if input is not a known OTPInterval
        if (STRINGS[5].equals(interval)) {
            return OTPInterval.SIXTY_SECONDS;
        }

        if (STRINGS[6].equals(interval)) {
            return OTPInterval.THIRTY_SECONDS;
        }

        if ("".equals(interval)) {//$NON-NLS-1$
            return OTPInterval.EVENT_TOKEN_INTERVAL;
        }

        // Unmatched input, including null, ends here with a message prefixed by STRINGS[7].
        throw new IllegalArgumentException(new StringBuilder(STRINGS[7]).append(interval).toString());
    }

    private static OTPAlgorithm toOtpAlgorithm(final String algorithm) {
        // The constant is the receiver of equals, so a null algorithm returns false at each check
        // and reaches the throw rather than causing a NullPointerException.
        if (STRINGS[4].equals(algorithm)) {
            return OTPAlgorithm.EVENT;
        }

        if (STRINGS[3].equals(algorithm)) {
            return OTPAlgorithm.TIME;
        }

        //will throw IllegalArgumentException if input is not an OTPAlgorithm.TIME/OTPAlgorithm.EVENT
        throw new IllegalArgumentException(new StringBuilder(STRINGS[2]).append(algorithm).toString());
    }

    private static boolean toPinPadOption(final String pinPadOption) {
        // will throw IllegalArgumentException if the value is not a known pinpad option
        if (STRINGS[8].equals(pinPadOption)) {
            return true;
        }
        if (STRINGS[10].equals(pinPadOption)) {
            return false;
        }

        throw new IllegalArgumentException(new StringBuilder(STRINGS[9]).append(pinPadOption).toString());
    }

    // First step of decoding the stored string constants.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only single-character inputs get this extra XOR with 5 on their first character; longer
        // arrays pass through unchanged.
        if (cs.length < 2) {
            cs[0] ^= 5;
        }
        return cs;
    }

    // Second step of decoding the stored string constants: XOR with a repeating five-value key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Each character is XORed with a key chosen by index mod 5. For example, index 7 gives
            // 7 % 5 = 2, so key 103.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 5;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes the result the canonical pooled instance of that text.
        return new String(cs).intern();
    }

}
