/*
 * Converts token policy records between the persistence-layer TokenPolicy and two transfer
 * objects: a full TokenPolicyDTO and a summary ListTokenPolicyDTO, with the reverse direction only
 * from the full DTO. Each static method reads one source object and fills a newly created target
 * field by field. Identifiers cross the boundary as typed GUID strings, produced with getTypedGuid
 * and read back with GUID.parse. Outbound conversion copies PIN and passcode sub-policies as
 * stored, while inbound conversion applies the copy-PIN flags to decide where the passcode
 * settings come from.
 */
package com.rsa.authmgr.admin.tokenpolicy.converter;

import com.rsa.authmgr.admin.tokenpolicy.data.ListTokenPolicyDTO;
import com.rsa.authmgr.admin.tokenpolicy.data.TokenPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

/**
 * Static-only helper; the private constructor means it is never instantiated.
 */
public final class Converter {

    private Converter() {
    }

    /**
     * Copies every attribute verbatim, including both sub-policies and the copy flags themselves,
     * without resolving the flags, so the caller sees the stored passcode values even when they
     * are set to follow the PIN. The policy, its id, security domain id, PIN policy and fixed
     * passcode policy must all be non-null, since each is dereferenced directly.
     */
    public static TokenPolicyDTO convertBizToCmdObject(TokenPolicy p)
        throws InvalidArgumentException, GUID.UnknownGUIDTypeException {

        TokenPolicyDTO dto = new TokenPolicyDTO();

        dto.setGuid(p.getId().getTypedGuid());
        dto.setRealmGuid(p.getSecurityDomainId().getTypedGuid());
        dto.setName(p.getName());
        dto.setRealmDefault(p.isRealmDefault());
        dto.setNotes(p.getNotes());
        dto.setCopyPinLifetime(p.isCopyPinLifetime());
        dto.setCopyPinFormat(p.isCopyPinFormat());
        dto.setNumericsAllowedInEaCode(p.isNumericsAllowedInEaCode());
        dto.setCharAllowedInEaCode(p.isCharAllowedInEaCode());
        dto.setPuncAllowedInEaCode(p.isPuncAllowedInEaCode());
        dto.setLastModifiedOn(p.getLastUpdatedOn());
        dto.setLastModifiedBy(p.getLastUpdatedBy());
        dto.setRowVersion(p.getRowVersion());

        // PIN rules come from the PIN sub-policy, which is fetched again for every field rather
        // than cached.
        dto.setMinPinLength(p.getPinPolicy().getMinLength());
        dto.setMaxPinLength(p.getPinPolicy().getMaxLength());
        dto.setMinPinLifetime(p.getPinPolicy().getMinLifetime());
        dto.setMaxPinLifetime(p.getPinPolicy().getMaxLifetime());
        dto.setPinPeriodicExpiration(p.getPinPolicy().isPeriodicExpiration());
        dto.setPinReusabilityRestriction(p.getPinPolicy().isRestrictReuse());
        dto.setPinReusabilityCount(p.getPinPolicy().getRequiredHistorySize());
        dto.setSystemGeneratedType(p.getPinPolicy().isSystemGenerateRequired());
        dto.setPinExcludedWords(p.getPinPolicy().isExcludedWords());
        dto.setPinAlphaNumRequirement(p.getPinPolicy().getAlphaNumRequirement());
        dto.setPinAlphabeticCharCount(p.getPinPolicy().getAlphaCharCount());
        dto.setPinNumericCharCount(p.getPinPolicy().getNumCharCount());

        // The dictionary is optional: a null id becomes a null GUID string instead of being
        // dereferenced. The same variable is reused for the passcode dictionary below.
        GUID g = p.getPinPolicy().getDictionaryId();
        dto.setPinDictionaryGuid((g == null) ? null : g.getTypedGuid());

        dto.setMinPasscodeLength(p.getFixedPasscodePolicy().getMinLength());
        dto.setMaxPasscodeLength(p.getFixedPasscodePolicy().getMaxLength());
        dto.setMinPasscodeLifetime(p.getFixedPasscodePolicy().getMinLifetime());
        dto.setMaxPasscodeLifetime(p.getFixedPasscodePolicy().getMaxLifetime());
        // Incorrect-passcode settings live on the policy itself, not on the fixed passcode
        // sub-policy like the neighbouring fields.
        dto.setUnlimitedIncorrectPasscodes(p.isUnlimitedIncorrectPasscodes());
        dto.setIncorrectPasscodeCount(p.getIncorrectPasscodeCount());
        dto.setPasscodePeriodicExpiration(p.getFixedPasscodePolicy()
            .isPeriodicExpiration());
        dto.setPasscodeReusabilityCount(p.getFixedPasscodePolicy()
            .getRequiredHistorySize());
        dto.setPasscodeReusabilityRestriction(p.getFixedPasscodePolicy()
            .isRestrictReuse());
        dto.setPasscodeExcludedWords(p.getFixedPasscodePolicy()
            .isExcludedWords());

        g = p.getFixedPasscodePolicy().getDictionaryId();
        dto.setPasscodeDictionaryGuid((g == null) ? null : g.getTypedGuid());

        dto.setPasscodeAlphaNumRequirement(p.getFixedPasscodePolicy()
            .getAlphaNumRequirement());
        dto.setPasscodeAlphabeticCharCount(p.getFixedPasscodePolicy()
            .getAlphaCharCount());
        dto.setPasscodeNumericCharCount(p.getFixedPasscodePolicy()
            .getNumCharCount());

        // Window sizes are copied whatever the use-config flag says, unlike the reverse
        // conversion, which only writes them when the flag is set.
        dto.setEventSmallWinSize(p.getEventSmallWinSize());
        dto.setEventMediumWinSize(p.getEventMediumWinSize());
        dto.setUseConfigEventWinSize(p.isUseConfigEventWinSize());

        if (updateCount != 0)
            Token.pending = (!Token.pending);

        return dto;
    }

    /**
     * Builds a summary holding only lengths, lifetimes, name, notes and realm. The lifetimes are
     * effective values rather than stored ones: a lifetime reads as 0 whenever periodic expiration
     * is off.
     */
    public static ListTokenPolicyDTO convertBizToListCmdObject(TokenPolicy p)
        throws InvalidArgumentException, GUID.UnknownGUIDTypeException {

        ListTokenPolicyDTO dto = new ListTokenPolicyDTO();

        dto.setGuid(p.getId().getTypedGuid());
        dto.setMaxPasscodeLength(p.getFixedPasscodePolicy().getMaxLength());
        dto.setMaxPinLength(p.getPinPolicy().getMaxLength());
        dto.setMinPinLength(p.getPinPolicy().getMinLength());
        dto.setMinPasscodeLength(p.getFixedPasscodePolicy().getMinLength());

        // Example: PIN periodic expiration false with a stored max lifetime of 90 gives a list
        // value of 0.
        if (p.getPinPolicy().isPeriodicExpiration()) {
            dto.setMaxPinLifetime(p.getPinPolicy().getMaxLifetime());
        } else {
            dto.setMaxPinLifetime(0);
        }

        // With copy-PIN-lifetime set, the passcode lifetime follows the PIN policy and the stored
        // passcode values are ignored. Example: copy true, PIN periodic with 30, passcode periodic
        // with 60 gives 30; copy false gives 60.
        if (p.isCopyPinLifetime()) {
            if (p.getPinPolicy().isPeriodicExpiration()) {
                dto.setMaxPasscodeLifetime(p.getPinPolicy().getMaxLifetime());
            } else {
                dto.setMaxPasscodeLifetime(0);
            }
        } else if (p.getFixedPasscodePolicy().isPeriodicExpiration()) {
            dto.setMaxPasscodeLifetime(p.getFixedPasscodePolicy()
                .getMaxLifetime());
        } else {
            dto.setMaxPasscodeLifetime(0);
        }

        dto.setName(p.getName());
        dto.setNotes(p.getNotes());
        dto.setRealmDefault(p.isRealmDefault());
        dto.setRealmGuid(p.getSecurityDomainId().getTypedGuid());

        return dto;
    }

    /**
     * Creates a fresh TokenPolicy and writes into getPinPolicy() and getFixedPasscodePolicy()
     * without assigning them, so it depends on the new policy already holding both sub-policy
     * objects. The PIN dictionary GUID is parsed before the copy-format branch and may be parsed
     * again inside it.
     */
    public static TokenPolicy convertCmdToBizObject(TokenPolicyDTO dto)
        throws InvalidArgumentException, GUID.UnknownGUIDTypeException {

        TokenPolicy p = new TokenPolicy();
        p.setId(GUID.parse(dto.getGuid()));
        p.setSecurityDomainId(GUID.parse(dto.getRealmGuid()));
        p.setName(dto.getName());
        p.setRealmDefault(dto.isRealmDefault());
        p.setNotes(dto.getNotes());
        p.setUnlimitedIncorrectPasscodes(dto.isUnlimitedIncorrectPasscodes());
        p.setIncorrectPasscodeCount(dto.getIncorrectPasscodeCount());

        p.setNumericsAllowedInEaCode(dto.isNumericsAllowedInEaCode());
        p.setCharAllowedInEaCode(dto.isCharAllowedInEaCode());
        p.setPuncAllowedInEaCode(dto.isPuncAllowedInEaCode());
        p.setLastUpdatedOn(dto.getLastModifiedOn());
        p.setLastUpdatedBy(dto.getLastModifiedBy());
        p.setRowVersion(dto.getRowVersion());

        // Pin Attributes
        p.getPinPolicy().setSystemGenerateRequired(dto.isSystemGeneratedType());
        p.setCopyPinLifetime(dto.isCopyPinLifetime());
        p.setCopyPinFormat(dto.isCopyPinFormat());
        p.getPinPolicy().setMinLength(dto.getMinPinLength());
        p.getPinPolicy().setMaxLength(dto.getMaxPinLength());
        p.getPinPolicy().setDictionaryId(
            GUID.parse(dto.getPinDictionaryGuid()));
        p.getPinPolicy().setAlphaNumRequirement(
            dto.getPinAlphaNumRequirement());
        p.getPinPolicy().setAlphaCharCount(dto.getPinAlphabeticCharCount());
        p.getPinPolicy().setNumCharCount(dto.getPinNumericCharCount());
        p.getPinPolicy().setPeriodicExpiration(dto.isPinPeriodicExpiration());
        p.getPinPolicy().setMaxLifetime(dto.getMaxPinLifetime());
        p.getPinPolicy().setMinLifetime(dto.getMinPinLifetime());
        p.getPinPolicy().setRestrictReuse(dto.isPinReusabilityRestriction());
        p.getPinPolicy().setRequiredHistorySize(dto.getPinReusabilityCount());

        // Copy-PIN-format makes the passcode format (lengths, dictionary, alphanumeric rule,
        // character counts) mirror the PIN fields and discards the DTO's passcode format fields.
        // Example: copy true, min/max PIN 4/8 and min passcode 6 gives passcode lengths 4/8.
        if (dto.isCopyPinFormat()) {
            p.getFixedPasscodePolicy().setMinLength(dto.getMinPinLength());
            p.getFixedPasscodePolicy().setMaxLength(dto.getMaxPinLength());
            p.getFixedPasscodePolicy().setDictionaryId(
                GUID.parse(dto.getPinDictionaryGuid()));
            p.getFixedPasscodePolicy().setAlphaNumRequirement(
                dto.getPinAlphaNumRequirement());
            p.getFixedPasscodePolicy().setAlphaCharCount(
                dto.getPinAlphabeticCharCount());
            p.getFixedPasscodePolicy().setNumCharCount(
                dto.getPinNumericCharCount());
        } else {
            p.getFixedPasscodePolicy().setMinLength(dto.getMinPasscodeLength());
            p.getFixedPasscodePolicy().setMaxLength(dto.getMaxPasscodeLength());
            p.getFixedPasscodePolicy().setDictionaryId(
                GUID.parse(dto.getPasscodeDictionaryGuid()));
            p.getFixedPasscodePolicy().setAlphaNumRequirement(
                dto.getPasscodeAlphaNumRequirement());
            p.getFixedPasscodePolicy().setAlphaCharCount(
                dto.getPasscodeAlphabeticCharCount());
            p.getFixedPasscodePolicy().setNumCharCount(
                dto.getPasscodeNumericCharCount());

        }

        // Independent of the format flag, copy-PIN-lifetime decides where the passcode expiration,
        // lifetimes and reuse history come from, so any combination of the two flags is handled.
        if (dto.isCopyPinLifetime()) {
            p.getFixedPasscodePolicy().setPeriodicExpiration(
                dto.isPinPeriodicExpiration());
            p.getFixedPasscodePolicy().setMaxLifetime(dto.getMaxPinLifetime());
            p.getFixedPasscodePolicy().setMinLifetime(dto.getMinPinLifetime());
            p.getFixedPasscodePolicy().setRestrictReuse(
                dto.isPinReusabilityRestriction());
            p.getFixedPasscodePolicy().setRequiredHistorySize(
                dto.getPinReusabilityCount());
        } else {
            p.getFixedPasscodePolicy().setPeriodicExpiration(
                dto.isPasscodePeriodicExpiration());
            p.getFixedPasscodePolicy().setMaxLifetime(
                dto.getMaxPasscodeLifetime());
            p.getFixedPasscodePolicy().setMinLifetime(
                dto.getMinPasscodeLifetime());
            p.getFixedPasscodePolicy().setRestrictReuse(
                dto.isPasscodeReusabilityRestriction());
            p.getFixedPasscodePolicy().setRequiredHistorySize(
                dto.getPasscodeReusabilityCount());
        }

        p.getFixedPasscodePolicy().setSystemGenerateRequired(
            dto.isSystemGeneratedType());

        // Window sizes are written only when the DTO asks to use its own configured sizes;
        // otherwise the new policy keeps whatever values it was constructed with. The flag itself
        // is always copied.
        if (dto.isUseConfigEventWinSize()) {
            p.setEventSmallWinSize(dto.getEventSmallWinSize());
            p.setEventMediumWinSize(dto.getEventMediumWinSize());
        }
        p.setUseConfigEventWinSize(dto.isUseConfigEventWinSize());

        if (Token.pending)
            ++updateCount;

        return p;
    }
    
    public static int updateCount = 0;
}
