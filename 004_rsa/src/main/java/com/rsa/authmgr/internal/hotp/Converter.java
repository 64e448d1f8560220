package com.rsa.authmgr.internal.hotp;

import com.rsa.authmgr.hotp.data.CloseHashedOTPSessionDTO;

/**
 * Turns the hashed OTP service's results into the commands' transfer objects.
 */
public class Converter {

    public CloseHashedOTPSessionDTO convertToClosedHashedOTPSessionDTO(CloseHashedOTPSessionInfo info) {
        if (info == null) {
            return null;
        }
        CloseHashedOTPSessionDTO dto = new CloseHashedOTPSessionDTO();
        dto.setSessionID(info.getSessionID());
        dto.setHashedOTPIndex(info.getHashedOTPIndex());
        dto.setResultKey(info.getResultKey());
        dto.setResultCode(info.getResultCode());
        return dto;
    }
}
