/*
 * Maps an offline authentication policy between its persistence-layer form and the serializable
 * DTO handed to admin commands, copying the same twenty-one fields in each direction. Going out,
 * the id and security domain id GUIDs become typed strings; coming in, those strings are parsed
 * back with GUID.parse, which is where the declared GUID exceptions come from. The two methods
 * share no state except the public static tokenUpdateCount, which only the outgoing conversion
 * raises, and only while Token.tokenCountingEnabled is set.
 */
package com.rsa.authmgr.admin.offlinepolicy.converter;

import com.rsa.authmgr.admin.offlinepolicy.data.OfflineAuthnPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

/** 
 * A converter responsible for converting between <code>OfflineAuthnPolicy</code> and
 * <code>OfflineAuthnPolicyDTO</code> objects.
 */
public final class Converter {
    /**
     * Private constructor.
     */
    private Converter() {

    }
    
    /**
     * Converts an <code>OfflineAuthnPolicy</code> object to an
     * <code>OfflineAuthnPolicyDTO</code> object.
     * 
     * @param offlinePolicy
     *            offline policy object.
     * 
     * @return offline policy DTO object.
     * 
     * @throws InvalidArgumentException
     *             guid is wrong value of <code>OfflineAuthnPolicy</code> object.
     * @throws GUID.UnknownGUIDTypeException
     *             guid of <code>OfflineAuthnPolicy</code> object is unknown.
     */
    public static OfflineAuthnPolicyDTO convertBizToCmdObject(OfflineAuthnPolicy offlinePolicy)
                                                                                         throws InvalidArgumentException,
                                                                                         GUID.UnknownGUIDTypeException {

        // A fresh DTO starts with its own defaults (row version -1, 14 offline days, 7 warning
        // days and so on), but every one of those fields is overwritten below, so none of the
        // defaults survive this conversion.
        OfflineAuthnPolicyDTO offlineAuthnPolicyDTO = new OfflineAuthnPolicyDTO();
        // The id is turned into its typed string form; a policy whose getId() returns null fails
        // here with a NullPointerException before anything else is copied.
        offlineAuthnPolicyDTO.setGuid(offlinePolicy.getId().getTypedGuid());
        // The DTO setter stores its own copy of the Date, so later changes to the policy's Date
        // object do not reach the DTO; null stays null.
        offlineAuthnPolicyDTO.setLastModifiedOn(offlinePolicy.getLastUpdatedOn());
        offlineAuthnPolicyDTO.setLastModifiedBy(offlinePolicy.getLastUpdatedBy());
        offlineAuthnPolicyDTO.setNotes(offlinePolicy.getNotes());
        // The security domain id becomes the DTO's realm GUID; the DTO uses the realm name for
        // what the policy calls a security domain.
        offlineAuthnPolicyDTO.setRealmGuid(offlinePolicy.getSecurityDomainId().getTypedGuid());
        // Row version is carried across unchanged in both directions, so a round trip through both
        // methods returns the same value to the policy.
        offlineAuthnPolicyDTO.setRowVersion(offlinePolicy.getRowVersion());
        offlineAuthnPolicyDTO.setName(offlinePolicy.getName());
        offlineAuthnPolicyDTO.setRealmDefault(offlinePolicy.isRealmDefault());
        offlineAuthnPolicyDTO.setOfflineAuthAllowed(offlinePolicy.isOfflineAuthAllowed());
        offlineAuthnPolicyDTO.setNumberOfOfflineAuthDays(offlinePolicy.getNumberOfOfflineAuthDays());
        offlineAuthnPolicyDTO.setLoginPasswordAllowed(offlinePolicy.isLoginPasswordAllowed());
        offlineAuthnPolicyDTO.setWarningDays(offlinePolicy.getWarningDays());
        offlineAuthnPolicyDTO.setEmergencyAccessTokenCodeAllowed(offlinePolicy.isEmergencyAccessTokenCodeAllowed());
        offlineAuthnPolicyDTO.setEmergencyAccessPasscodeAllowed(offlinePolicy.isEmergencyAccessPasscodeAllowed());
        offlineAuthnPolicyDTO.setEmergencyAccessCodeValidDays((offlinePolicy.getEmergencyAccessCodeValidDays()));
        offlineAuthnPolicyDTO.setPinLessTokensAllowed(offlinePolicy.isPinLessTokensAllowed());
        offlineAuthnPolicyDTO.setStaticPasswordsAllowed(offlinePolicy.isStaticPasswordsAllowed());
        offlineAuthnPolicyDTO.setPinPadTokensAllowed(offlinePolicy.isPinPadTokensAllowed());
        offlineAuthnPolicyDTO.setMinPinAndPrnLength(offlinePolicy.getMinPinAndPrnLength());
        offlineAuthnPolicyDTO.setFailedAuthLimit(offlinePolicy.getFailedAuthLimit());
        offlineAuthnPolicyDTO.setUploadLogEntries(offlinePolicy.isUploadLogEntries());

        // The counter is raised once per converted policy, and only while the static Token flag is
        // on; convertCmdToBizObject never touches it.
        if (Token.tokenCountingEnabled) {
            tokenUpdateCount++;
        }
        return offlineAuthnPolicyDTO;
    }

    /**
     * Converts OfflineAuthnPolicyDTO object to OfflineAuthnPolicy object.
     * 
     * @param offlineAuthnPolicyDTO
     *            offline policy DTO object.
     * 
     * @return offline policy object.
     * 
     * @throws InvalidArgumentException
     *             guid is wrong value of <code>OfflineAuthnPolicy</code> object.
     * @throws GUID.UnknownGUIDTypeException
     *             guid of <code>OfflineAuthnPolicy</code> object is unknown.
     */
    public static OfflineAuthnPolicy convertCmdToBizObject(OfflineAuthnPolicyDTO offlineAuthnPolicyDTO)
                                                                                                       throws InvalidArgumentException,
                                                                                                       GUID.UnknownGUIDTypeException {
        OfflineAuthnPolicy offlinePolicy = new OfflineAuthnPolicy();
        // GUID.parse turns the string back into a GUID and throws GUID.UnknownGUIDTypeException
        // when the string's type is not recognized, so a bad id stops the conversion before any
        // other field is set.
        offlinePolicy.setId(GUID.parse(offlineAuthnPolicyDTO.getGuid()));
        offlinePolicy.setLastUpdatedOn(offlineAuthnPolicyDTO.getLastModifiedOn());
        offlinePolicy.setLastUpdatedBy(offlineAuthnPolicyDTO.getLastModifiedBy());
        offlinePolicy.setNotes(offlineAuthnPolicyDTO.getNotes());
        // The realm GUID string is parsed the same way and stored as the security domain id, the
        // reverse of the mapping in convertBizToCmdObject.
        offlinePolicy.setSecurityDomainId(GUID.parse(offlineAuthnPolicyDTO.getRealmGuid()));
        offlinePolicy.setRowVersion(offlineAuthnPolicyDTO.getRowVersion());
        offlinePolicy.setName(offlineAuthnPolicyDTO.getName());
        offlinePolicy.setRealmDefault(offlineAuthnPolicyDTO.isRealmDefault());
        offlinePolicy.setOfflineAuthAllowed(offlineAuthnPolicyDTO.isOfflineAuthAllowed());
        offlinePolicy.setNumberOfOfflineAuthDays(offlineAuthnPolicyDTO.getNumberOfOfflineAuthDays());
        offlinePolicy.setLoginPasswordAllowed(offlineAuthnPolicyDTO.isLoginPasswordAllowed());
        offlinePolicy.setWarningDays(offlineAuthnPolicyDTO.getWarningDays());
        offlinePolicy.setEmergencyAccessTokenCodeAllowed(offlineAuthnPolicyDTO.isEmergencyAccessTokenCodeAllowed());
        offlinePolicy.setEmergencyAccessPasscodeAllowed(offlineAuthnPolicyDTO.isEmergencyAccessPasscodeAllowed());
        offlinePolicy.setEmergencyAccessCodeValidDays(offlineAuthnPolicyDTO.getEmergencyAccessCodeValidDays());
        offlinePolicy.setPinLessTokensAllowed(offlineAuthnPolicyDTO.isPinLessTokensAllowed());
        offlinePolicy.setStaticPasswordsAllowed(offlineAuthnPolicyDTO.isStaticPasswordsAllowed());
        offlinePolicy.setPinPadTokensAllowed(offlineAuthnPolicyDTO.isPinPadTokensAllowed());
        offlinePolicy.setMinPinAndPrnLength(offlineAuthnPolicyDTO.getMinPinAndPrnLength());
        offlinePolicy.setFailedAuthLimit(offlineAuthnPolicyDTO.getFailedAuthLimit());
        offlinePolicy.setUploadLogEntries(offlineAuthnPolicyDTO.isUploadLogEntries());

        // The returned policy is a new object built only from the DTO; nothing is read from or
        // written to any stored policy here.
        return offlinePolicy;
    }

    /**
     * Counter raised while token counting is enabled.
     */
    public static int tokenUpdateCount;

}
