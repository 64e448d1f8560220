package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.tokenmgt.data.ListTokenDTO;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenStatisticsDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenStatistics;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAttribute;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.util.HashSet;
import java.util.Set;

/**
 * Converts tokens between the command layer's transfer objects and the
 * persistent {@link Token}.
 */
public class Converter {

    /**
     * This class holds only static conversions and is never instantiated.
     */
    private Converter() {
    }

    /** The command form of a token. */
    public static TokenDTO convertBizDTO2CmdDTO(Token token) throws GUID.UnknownGUIDTypeException {
        // A null token gives a null DTO.
        if (token == null) {
            return null;
        }
        TokenDTO dto = new TokenDTO();
        // Every id is stored in the DTO as the GUID's string form.
        dto.setId(GUID.getId(token.getId()));
        dto.setPrincipalId(GUID.getId(token.getPrincipalId()));
        dto.setSecurityDomainId(GUID.getId(token.getSecurityDomainId()));
        dto.setSoftTokenProfileId(GUID.getId(token.getSoftTokenProfileId()));
        dto.setSoftTokenDeviceTypeId(GUID.getId(token.getSoftTokenDeviceTypeId()));
        dto.setBadTokenCodeCount(token.getBadTokenCodeCount());
        dto.setTokenEnabled(token.isEnabled());
        dto.setCtkipCapable(token.isCtkipCapable());
        dto.setCtkipKeyLastDownloadedBy(token.getLastCtkipKeyDownloadedBy());
        dto.setDateLastDownloadedCtkipKey(token.getLastCtkipKeyDownloadedDate());
        dto.setDateEnableFlagModified(token.getEnabledDate());
        dto.setFirstLogin(token.isFirstLogin());
        dto.setFormFactor(token.getFormFactor());
        dto.setHexDisplayed(token.isHexDisplay());
        dto.setKeyPad(token.isKeypad());
        dto.setDateLastLogin(token.getLastLoginDate());
        dto.setLastUpdatedBy(token.getLastUpdatedBy());
        dto.setLastUpdatedOn(token.getLastUpdatedOn());
        dto.setLocalPin(token.isLocalPin());
        dto.setMode(token.getMode());
        dto.setNotes(token.getNotes());
        dto.setPinAdded(token.isPinAdded());
        dto.setPinEntryFormat(token.getPinEntryFormat());
        dto.setDatePinModified(token.getPinModifiedDate());
        dto.setReplaceTknSN(token.getReplaceTknSN());
        dto.setReplacementMode(token.getReplacementMode());
        dto.setRowVersion(token.getRowVersion());
        dto.setNewPinMode(token.isNewPinMode());
        dto.setNextTokenCodeMode(token.isNextTokenCodeMode());
        // The PIN itself stays on the server; the command learns only whether one is set.
        dto.setPinIsSet(token.getPin() != null);
        dto.setPinType(token.getPinType());
        dto.setSerialNumber(token.getSerialNumber());
        dto.setSoftIdCopyProtected(token.isSoftidCopyProtected());
        dto.setSoftIdCount(token.getSoftidCount());
        dto.setSoftIdDeployed(token.isSoftidDeployed());
        dto.setSoftIdDeviceType(token.getSoftidDeviceType());
        dto.setSoftidProtectMethod(token.getSoftidProtectMethod());
        dto.setDateTokenAssigned(token.getTokenAssignedDate());
        dto.setAssignedById(token.getAssignedBy());
        dto.setTokenCodeInterval(token.getTokenCodeInterval());
        dto.setTokenCodeLength(token.getTokenCodeLength());
        dto.setDateTokenShutdown(token.getTokenShutdownDate());
        dto.setTokenType(token.getTokenType());
        dto.setTokenSubtype(token.getTokenSubtype());
        dto.setTokenVersion(token.getTokenVersion());
        dto.setAlgorithm(token.getAlgorithm());
        dto.setLastExportedBy(token.getLastExportedBy());
        dto.setDateLastExported(token.getLastExportedOn());
        dto.setLastImportedBy(token.getImportedBy());
        dto.setDateLastImported(token.getImportedOn());
        dto.setEventTokenRemainingCounter(token.getEventTokenRemainingCounter());
        dto.setTokenLost(token.isTokenLost());
        dto.setTerminateDate(token.getTerminateDate());

        // Attributes are copied only when the set is non-empty; otherwise the DTO's attribute
        // array is left unset. Array order follows the set's iteration order.
        Set<TokenAttribute> attributes = token.getAttribtues();
        if (attributes != null && !attributes.isEmpty()) {
            DomainToCommandTokenAttributeConverter attributeConverter = new DomainToCommandTokenAttributeConverter();
            TokenAttributeDTO[] attrDTOs = new TokenAttributeDTO[attributes.size()];
            int i = 0;
            for (TokenAttribute attribute : attributes) {
                attrDTOs[i++] = attributeConverter.convert(new TokenAttributeDTO(), attribute);
            }
            dto.setTokenAttributeDTOs(attrDTOs);
        }
        return dto;
    }

    /** The list (summary) form of a token. */
    public static ListTokenDTO convertToListTokenDTO(Token token) {
        // A null token gives a null list entry.
        if (token == null) {
            return null;
        }
        ListTokenDTO dto = new ListTokenDTO();
        dto.setGuid(GUID.getId(token.getId()));
        dto.setSerialNumber(token.getSerialNumber());
        dto.setTokenType(token.getTokenType());
        dto.setExpirationDate(token.getTokenShutdownDate());
        dto.setLastLoginDate(token.getLastLoginDate());
        dto.setNotes(token.getNotes());
        dto.setAssignedUser(GUID.getId(token.getPrincipalId()));
        dto.setEnable(token.isEnabled());
        dto.setNewPinMode(token.isNewPinMode());
        dto.setNextTokenMode(token.isNextTokenCodeMode());
        // The list entry shows only whether a temporary token code exists, never the code itself.
        dto.setTemporaryTokenCodeUsed(token.getTemporaryTokenCode() != null);
        dto.setTokenLost(token.isTokenLost());
        dto.setPinType(token.getPinType());
        dto.setReplacementMode(token.getReplacementMode());
        dto.setReplacementTkn(token.getReplaceTknSN());
        dto.setCtkipCapable(token.isCtkipCapable());
        // The algorithm is carried as text in the list form.
        dto.setAlgorithm(String.valueOf(token.getAlgorithm()));
        dto.setEventTokenRemainingCounter(token.getEventTokenRemainingCounter());
        dto.setPinSet(token.getPin() != null);
        dto.setTerminateDate(token.getTerminateDate());
        return dto;
    }

    /** Parses a command's GUID string; null stays null. */
    public static GUID convertGuid(String guid) throws InvalidArgumentException {
        try {
            return guid == null ? null : GUID.parse(guid);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The error carries the code "INVALID_GUID" and the rejected string.
            throw new InvalidArgumentException("Invalid GUID: " + guid, "INVALID_GUID", guid);
        }
    }

    /**
     * A copy of the token's state before an update, kept to compare with (and
     * audit against) the updated token.
     */
    public static Token cloneForUpdate(Token token) {
        // Only the fields listed here are copied; all others keep the defaults of a new Token, so
        // comparisons against this copy must use only these fields. The token and its attribute
        // set must not be null.
        Token copy = new Token();
        copy.setId(token.getId());
        copy.setSecurityDomainId(token.getSecurityDomainId());
        copy.setLastUpdatedBy(token.getLastUpdatedBy());
        copy.setLastUpdatedOn(token.getLastUpdatedOn());
        copy.setNotes(token.getNotes());
        copy.setRowVersion(token.getRowVersion());
        copy.setSerialNumber(token.getSerialNumber());
        copy.setPrincipalId(token.getPrincipalId());
        copy.setTokenType(token.getTokenType());
        copy.setTokenSubtype(token.getTokenSubtype());
        copy.setEnabled(token.isEnabled());
        copy.setEnabledDate(token.getEnabledDate());
        copy.setPin(token.getPin());
        copy.setPinType(token.getPinType());
        copy.setPinModifiedDate(token.getPinModifiedDate());
        copy.setPinEntryFormat(token.getPinEntryFormat());
        copy.setNewPinMode(token.isNewPinMode());
        copy.setNextTokenCodeMode(token.isNextTokenCodeMode());
        copy.setBadTokenCodeCount(token.getBadTokenCodeCount());
        copy.setTokenLost(token.isTokenLost());
        copy.setLostMode(token.getLostMode());
        copy.setReplacementMode(token.getReplacementMode());
        copy.setReplaceTknSN(token.getReplaceTknSN());
        copy.setTokenAssignedDate(token.getTokenAssignedDate());
        copy.setAssignedBy(token.getAssignedBy());
        copy.setTokenShutdownDate(token.getTokenShutdownDate());
        copy.setTokenStartDate(token.getTokenStartDate());
        copy.setTerminateDate(token.getTerminateDate());
        copy.setTemporaryTokenCode(token.getTemporaryTokenCode());
        copy.setTokenTempStatusExpiryDate(token.getTokenTempStatusExpiryDate());
        copy.setSoftidDeviceType(token.getSoftidDeviceType());
        copy.setSoftidDeployed(token.isSoftidDeployed());
        copy.setSoftidCount(token.getSoftidCount());
        copy.setCtkipCapable(token.isCtkipCapable());
        copy.setFirstLogin(token.isFirstLogin());
        copy.setLastLoginDate(token.getLastLoginDate());
        // The attribute set is a new HashSet, so later changes to the token's set leave the copy's
        // set unchanged, though the attribute objects themselves are shared.
        copy.setAttribtues(new HashSet<TokenAttribute>(token.getAttribtues()));
        return copy;
    }

    /** Merges the command's values into the token. */
    public static Token convertCmdDTO2BizDTO(TokenDTO dto, Token token) throws GUID.UnknownGUIDTypeException {
        // A new converter is created on every call.
        return new CommandToDomainTokenAttributeConverter().convertToken(dto, token);
    }

    public static ListTokenStatisticsDTO[] convertToCmdTokenStatisticsDTO(TokenStatistics[] stats) {
        // A null array gives null; otherwise the result has exactly one entry per input element.
        if (stats == null) {
            return null;
        }
        ListTokenStatisticsDTO[] result = new ListTokenStatisticsDTO[stats.length];
        for (int i = 0; i < stats.length; i++) {
            ListTokenStatisticsDTO dto = new ListTokenStatisticsDTO();
            dto.setNumberOfAllTokenTypes(stats[i].getNumberOfAllTokenTypes());
            dto.setNumberOfAllHardwareTokens(stats[i].getNumberOfAllHardwareTokens());
            dto.setNumberOfAllSoftwareTokens(stats[i].getNumberOfAllSoftwareTokens());
            dto.setNumberOfKeyFobTokens(stats[i].getNumberOfKeyFobTokens());
            dto.setNumberOfStandardCardTokens(stats[i].getNumberOfStandardCardTokens());
            dto.setNumberOfPinPadTokens(stats[i].getNumberOfPinPadTokens());
            dto.setNumberOfFlexTokens(stats[i].getNumberOfFlexTokens());
            dto.setNumberOfUsbCosmoTokens(stats[i].getNumberOfUsbCosmoTokens());
            // Each entry of the array is one kind of statistic, identified by its position.
            dto.setStatisticType(i);
            result[i] = dto;
        }
        return result;
    }
}
