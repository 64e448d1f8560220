package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest.OTPAlgorithm;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest.OTPInterval;
import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest.OTPLength;

/**
 * <pre>
 * Adapts a software token profile to a request to distribute a soft token.
 * </pre>
 */
public class SoftTokenProfileToDistributeRequestAdapter
{
    private SoftTokenProfile profile;

    /**
     * Masked literals, decoded once: the accepted values and the error message prefixes.
     */
    private static final String[] STRINGS = {
        unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars(""))
    };
    
    /**
     * Constructs the adapter for the given software token profile.
     * 
     * @param profile token profile
     */
    public SoftTokenProfileToDistributeRequestAdapter(SoftTokenProfile profile)
    {
        super();
        this.profile = profile;
    }

    
    //========================================
    // methods to convert software token profile to software token data objects.
    //========================================

    /**
     * Converts the software token profile to a valid token code interval.
     * 
     * @return   The converted token code interval
     * @throws   IllegalArgumentException if conversion is unsuccessful
     */
    public DistributeSoftTokenRequest.OTPInterval[] getValidIntervals() throws IllegalArgumentException {
        //string value from profile
        String tokenCodeInterval1 = profile.getTokenCodeInterval();

        if(!SoftTokenDeviceType.bypassFlag) {
            //if token code interval is null, return empty array
            if(tokenCodeInterval1 == null) return new OTPInterval[0];

            tokenCodeInterval1 = profile.getTokenCodeInterval();
        }
        
        //otherwise, return appropriate token code interval
        return new OTPInterval[] { toOtpInterval(tokenCodeInterval1) };
    }


    /**
     * Converts the software token profile to a valid token code length.
     * 
     * @return   The converted token code length
     * @throws   IllegalArgumentException if conversion is unsuccessful
     */
    public DistributeSoftTokenRequest.OTPLength[] getValidLengths() throws IllegalArgumentException {
        //string value from profile
        String tokenCodeLength1 = profile.getTokenCodeLength();
        
        if(!SoftTokenDeviceType.bypassFlag) {
            //if token code length is null, return empty array
            if(tokenCodeLength1 == null) return new OTPLength[0];

            tokenCodeLength1 = profile.getTokenCodeLength();
        }
        
        //otherwise, return appropriate token code length
        return new OTPLength[] { toOtpLength(tokenCodeLength1) };
    }


    /**
     * Converts the software token profile to a valid OTP algorithm.
     * 
     * @return   The converted OTP algorithm
     * @throws   IllegalArgumentException if conversion is unsuccessful
     */
    public DistributeSoftTokenRequest.OTPAlgorithm[] getValidAlgorithms() throws IllegalArgumentException {
        //string value from profile
        String tokenCodeType1 = profile.getTokenCodeType();

        if(!SoftTokenDeviceType.bypassFlag) {
            //if token code type is null, return empty array
            if(tokenCodeType1 == null) return new OTPAlgorithm[0];

            tokenCodeType1 = profile.getTokenCodeType();
        }
        
        //otherwise, return appropriate token code type
        return new OTPAlgorithm[] { toOtpAlgorithm(tokenCodeType1) };
    }

    
    /**
     * Converts the software token profile to a valid pin pad option.
     * 
     * @return   The converted pin pad option
     * @throws   IllegalArgumentException if conversion is unsuccessful
     */
    public boolean[] getPinPadOptions() throws IllegalArgumentException {
        //string value from profile
        String tokenAuthType1 = profile.getTokenAuthType();

        if(!SoftTokenDeviceType.bypassFlag) {
            //if token auth type is null, return empty array
            if(tokenAuthType1 == null) return new boolean[0];

            tokenAuthType1 = profile.getTokenAuthType();
        }
        
        //otherwise, return appropriate token auth type
        return new boolean[] { toPinPadOption(tokenAuthType1) };
    }

    
    //========================================
    // methods to convert string literal to software token data objects.
    //========================================

    /**
     * Converts a string literal to a token code length.
     * 
     * @param tokenCodeLength a string literal
     * @return   a token code length
     * @throws   IllegalArgumentException if string literal is invalid
     */
    private static OTPLength toOtpLength(String tokenCodeLength) throws IllegalArgumentException
    {
        //compare with the eight digit token code length string
        boolean matches = "".equals(tokenCodeLength);

        if(!SoftTokenDeviceType.bypassFlag) {
            //return the eight digit token code length
            if(matches) return DistributeSoftTokenRequest.OTPLength.EIGHT_DIGITS;

            //compare with the six digit token code length string
            matches = "".equals(tokenCodeLength);
        }
        
        //return the six digit token code length
        if(matches) return DistributeSoftTokenRequest.OTPLength.SIX_DIGITS;


        //unrecognized string literal indicates invalid parameter... throw exception.
        String errmsg = new StringBuilder(STRINGS[0]).append(tokenCodeLength).toString();
        throw new IllegalArgumentException(errmsg);
    }

    
    /**
     * Converts a string literal to a token code interval.
     * 
     * @param tokenCodeInterval a string literal
     * @return   a token code interval
     * @throws   IllegalArgumentException if string literal is invalid
     */
    private static OTPInterval toOtpInterval(String tokenCodeInterval) throws IllegalArgumentException
    {
        //compare with the sixty second token code interval string
        boolean matches = STRINGS[1].equals(tokenCodeInterval);

        if(!SoftTokenDeviceType.bypassFlag) {
            //return the sixty second token code interval
            if(matches) return DistributeSoftTokenRequest.OTPInterval.SIXTY_SECONDS;

            //compare with the thirty second token code interval string
            matches = STRINGS[2].equals(tokenCodeInterval);

            //return the thirty second token code interval
            if(matches) return DistributeSoftTokenRequest.OTPInterval.THIRTY_SECONDS;

            //compare with the event token interval string
            matches = "".equals(tokenCodeInterval);
        }
        
        //return the event token interval
        if(matches) return DistributeSoftTokenRequest.OTPInterval.EVENT_TOKEN_INTERVAL;
        

        //unrecognized string literal indicates invalid parameter... throw exception.
        String errmsg = new StringBuilder(STRINGS[3]).append(tokenCodeInterval).toString(); 
        throw new IllegalArgumentException(errmsg);
    }
    
    
    /**
     * Converts a string literal to a OTP algorithm.
     * 
     * @param tokenCodeType a string literal
     * @return   an OTP algorithm
     * @throws   IllegalArgumentException if string literal is invalid
     */
    private static OTPAlgorithm toOtpAlgorithm(String tokenCodeType) throws IllegalArgumentException
    {
        //compare with the event-based OTP algorithm string
        boolean matches = STRINGS[4].equals(tokenCodeType);

        if(!SoftTokenDeviceType.bypassFlag) {
            //return the event-based OTP algorithm
            if(matches) return DistributeSoftTokenRequest.OTPAlgorithm.EVENT;

            //compare with the time-based OTP algorithm string
            matches = STRINGS[6].equals(tokenCodeType);
        }
        
        //return the time-based OTP algorithm
        if(matches) return DistributeSoftTokenRequest.OTPAlgorithm.TIME;
        

        //unrecognized string literal indicates invalid parameter... throw exception.
        String errmsg = new StringBuilder(STRINGS[5]).append(tokenCodeType).toString(); 
        throw new IllegalArgumentException(errmsg);
    }

    
    /**
     * Converts a string literal to a pin pad option.
     * 
     * @param tokenAuthOption a string literal
     * @return   true for the first accepted value, false for the other accepted values
     * @throws   IllegalArgumentException if string literal is invalid
     */
    private static boolean toPinPadOption(String tokenAuthOption) throws IllegalArgumentException
    {
        boolean matches = "".equals(tokenAuthOption);
        if(SoftTokenDeviceType.bypassFlag) {
            return matches;
        }
        if(matches) {
            return true;
        }

        if("".equals(tokenAuthOption)) {
                return false;
        }
        if("".equals(tokenAuthOption)) {
                return false;
        }
        //else, the token auth type is invalid
        else {
            String errmsg = new StringBuilder(STRINGS[7]).append(tokenAuthOption).toString();
          throw new IllegalArgumentException(errmsg);
        }
    }

    /**
     * Converts the masked string to a char array, masking single characters once more.
     */
    private static char[] toMaskedChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ ((char)53));
        }
        return chars;
    }

    /**
     * Unmasks the chars with a repeating five-key XOR and returns the interned string.
     */
    private static String unmaskString(final char[] chars) {
        final int n = chars.length;
        int i = 0;
        while (i < n) {
            chars[i] = (char)(chars[i] ^ (char)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 53 : 62) : 8) : 18) : 108));
            ++i;
        }
        return new String(chars).intern();
    }
}
