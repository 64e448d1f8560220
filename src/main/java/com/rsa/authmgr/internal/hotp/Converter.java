package com.rsa.authmgr.internal.hotp;

import com.rsa.authmgr.hotp.data.CloseHashedOTPSessionDTO;
import com.rsa.authmgr.hotp.data.OpenHashedOTPSessionDTO;
import com.rsa.common.DataNotFoundException;

/**
 * Turns the hashed OTP service's results into the commands' transfer objects.
 */
public class Converter {

    /**
     * A null result gives null, not an empty DTO, so callers must check before use. Each of the
     * four fields is copied across one to one.
     */
    public CloseHashedOTPSessionDTO convertToClosedHashedOTPSessionDTO(CloseHashedOTPSessionInfo info)
            throws DataNotFoundException {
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

    /**
     * This follows the same null rule as the close conversion. Login ID and hash data are the
     * DTO's constructor arguments, and the session ID, passcodes and result are set afterwards.
     */
    public OpenHashedOTPSessionDTO convertToOpenHashedOTPSessionDTO(OpenHashedOTPSessionInfo info) {
        if (info == null) {
            return null;
        }
        OpenHashedOTPSessionDTO dto = new OpenHashedOTPSessionDTO(info.getLoginID(), info.getHashData());
        dto.setSessionID(info.getSessionID());
        dto.setHashedPasscodes(info.getHashedPasscodes());
        dto.setResultKey(info.getResultKey());
        dto.setResultCode(info.getResultCode());
        return dto;
    }
}
