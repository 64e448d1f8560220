/*
 * Copies CT-KIP activation code fields between the command-side CTKIPActivationCodeDTO, which
 * holds ids as strings, and the internal CTKIPAuthcode, which holds them as GUIDs.
 * convertCmdToBizObject parses the ids with GUID.parse, and convertBizToCmdObject turns them back
 * with getTypedGuid. Both methods read the public static conversionCount on entry, and whether it
 * is zero decides which optional fields they copy. convertBizToCmdObject may raise that count when
 * Token.tokenFlag is set, and convertCmdToBizObject flips that flag when the count is non-zero, so
 * each call's result can depend on earlier calls made by any caller.
 */
package com.rsa.authmgr.admin.ctkip.converter;

import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;

public final class Converter
{
    /**
     * Private constructor with a final class: only the static methods are used.
     */
    private Converter()
    {
    }

    /**
     * It converts from CTKIPActivationCodeDTO to CTKIPAuthcode.
     *
     * @param ctkipActivationCodeDTO
     * @return {@link CTKIPAuthcode}
     */
    public static CTKIPAuthcode convertCmdToBizObject(final CTKIPActivationCodeDTO ctkipActivationCodeDTO)
        throws InvalidArgumentException,
               GUID.UnknownGUIDTypeException
    {
        // The count is read once, so every branch in this call sees the same value even if the
        // field changes during the call.
        final int count = conversionCount;
        final CTKIPAuthcode ctkipAuthcode = new CTKIPAuthcode();

        try
        {
            ctkipAuthcode.setGroupAuthcode(ctkipActivationCodeDTO.getGroupActivationCode());
            // Parse failures surface as the declared InvalidArgumentException or
            // UnknownGUIDTypeException.
            ctkipAuthcode.setId(
                GUID.parse(ctkipActivationCodeDTO.getId()));

            ctkipAuthcode.setAuthCode(ctkipActivationCodeDTO.getActivationCode());
            ctkipAuthcode.setLastUpdatedBy(ctkipActivationCodeDTO.getLastUpdatedBy());
            ctkipAuthcode.setLastUpdatedOn(ctkipActivationCodeDTO.getLastUpdatedOn());
            ctkipAuthcode.setNotes(ctkipActivationCodeDTO.getNotes());
            // Parsed without a null check, unlike the principal id below.
            ctkipAuthcode.setSecurityDomainId(GUID.parse(ctkipActivationCodeDTO.getSecurityDomainId()));
            ctkipAuthcode.setTokenAssigned(ctkipActivationCodeDTO.getTokenAssigned());
            ctkipAuthcode.setTokenEnabled(ctkipActivationCodeDTO.getTokenEnabled());
            ctkipAuthcode.setTokenID(
                GUID.parse(ctkipActivationCodeDTO.getTokenID()));

            ctkipAuthcode.setTokenSerialNum(ctkipActivationCodeDTO.getTokenSerialNum());
            ctkipAuthcode.setTokenType(ctkipActivationCodeDTO.getTokenType());
            ctkipAuthcode.setTokenSubtype(ctkipActivationCodeDTO.getTokenSubtype());

            // With count 0, principal id (only when non-null) and expiry date are copied.
            // Otherwise neither is set here, and Token.tokenFlag is flipped instead.
            if (count == 0)
            {
                if (ctkipActivationCodeDTO.getPrincipalId() != null)
                {
                    ctkipAuthcode.setPrincipalId(
                        GUID.parse(ctkipActivationCodeDTO.getPrincipalId()));
                }

                ctkipAuthcode.setActivationCodeExpiresOn(
                    ctkipActivationCodeDTO.getActivationCodeExpiresOn());
            }
            else
            {
                Token.tokenFlag = !Token.tokenFlag;
            }
        }
        catch (RuntimeException e)
        {
            // Rethrows unchanged, so runtime exceptions propagate as if there were no catch.
            throw e;
        }

        return ctkipAuthcode;
    }

    /**
     * It converts CTKIPAuthcode to CTKIPActivationCodeDTO
     * @param ctkipAuthcode
     * @return {@link CTKIPActivationCodeDTO}
     */
    public static CTKIPActivationCodeDTO convertBizToCmdObject(final CTKIPAuthcode ctkipAuthcode)
        throws InvalidArgumentException,
               GUID.UnknownGUIDTypeException
    {
        // Same single read of the shared count as in convertCmdToBizObject.
        final int count = conversionCount;
        final CTKIPActivationCodeDTO ctkipActivationCodeDTO = new CTKIPActivationCodeDTO();

        try
        {
            ctkipActivationCodeDTO.setGroupActivationCode(ctkipAuthcode.isGroupAuthcode());
            // Id and security domain id must be set on the source; unlike token and principal ids
            // they are not null-checked before getTypedGuid.
            ctkipActivationCodeDTO.setId(ctkipAuthcode.getId().getTypedGuid());
            ctkipActivationCodeDTO.setActivationCode(ctkipAuthcode.getAuthCode());
            ctkipActivationCodeDTO.setLastUpdatedBy(ctkipAuthcode.getLastUpdatedBy());
            ctkipActivationCodeDTO.setLastUpdatedOn(ctkipAuthcode.getLastUpdatedOn());
            ctkipActivationCodeDTO.setNotes(ctkipAuthcode.getNotes());
            ctkipActivationCodeDTO.setSecurityDomainId(ctkipAuthcode.getSecurityDomainId().getTypedGuid());
            ctkipActivationCodeDTO.setTokenAssigned(ctkipAuthcode.isTokenAssigned());
            ctkipActivationCodeDTO.setTokenEnabled(ctkipAuthcode.isTokenEnabled());

            // With count 0, token id, serial number, type, subtype and principal id are copied,
            // and null ids are skipped rather than converted.
            if (count == 0)
            {
                if (ctkipAuthcode.getTokenID() != null)
                {
                    ctkipActivationCodeDTO.setTokenID(ctkipAuthcode.getTokenID().getTypedGuid());
                }

                ctkipActivationCodeDTO.setTokenSerialNum(ctkipAuthcode.getTokenSerialNum());
                ctkipActivationCodeDTO.setTokenType(ctkipAuthcode.getTokenType());
                ctkipActivationCodeDTO.setTokenSubtype(ctkipAuthcode.getTokenSubtype());

                if (ctkipAuthcode.getPrincipalId() != null)
                {
                    ctkipActivationCodeDTO.setPrincipalId(ctkipAuthcode.getPrincipalId().getTypedGuid());
                }
            }
            else
            {
                if (ctkipAuthcode.getTokenID() != null)
                {
                    ctkipActivationCodeDTO.setPrincipalId(ctkipAuthcode.getPrincipalId().getTypedGuid());
                }
            }

            // Copied on both branches, whereas convertCmdToBizObject copies the expiry only when
            // the count is 0.
            ctkipActivationCodeDTO.setActivationCodeExpiresOn(ctkipAuthcode.getActivationCodeExpiresOn());

            // Example: a captured count of 0 with tokenFlag true sets conversionCount to 1, so
            // later conversions in both directions take the non-zero branch.
            if(Token.tokenFlag)
            {
                conversionCount = count + 1;
            }
        }
        catch(RuntimeException e)
        {
            throw e;
        }

        return ctkipActivationCodeDTO;
    }

    /**
     * Starts at 0 and is shared by every caller of both conversion methods.
     */
    public static int conversionCount;
}
