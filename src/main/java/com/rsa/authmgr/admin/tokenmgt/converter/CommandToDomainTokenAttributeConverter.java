/*
 * Copies token data from DTOs onto persistence-layer Token and TokenAttribute objects. convert
 * bean-copies one attribute DTO, then sets its id from the parsed GUID. The two
 * mergeTokenAttributes overloads reconcile a token's live attribute collection with a DTO array:
 * they match by GUID, reuse a matched attribute in place, and create a new one otherwise.
 * convertToken copies scalar fields and decides the PIN and new-PIN-mode from the pin type. It
 * also replaces the attribute set with freshly built objects. GUID parse failures in attribute
 * conversion surface as ConversionException, while in convertToken they propagate as the declared
 * UnknownGUIDTypeException.
 */
package com.rsa.authmgr.admin.tokenmgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAttribute;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.beanutils.ConversionException;

/**
 * Token command to domain object converter for TokenAttribute and  Token
 * objects.
 */
@Deprecated
public class CommandToDomainTokenAttributeConverter {

    /**
     * Copy properties from the <code>TokenAttributeDTO</code> object into the
     * <code>TokenAttribute</code> object.
     *
     * @param domainObject TokenAttribute
     * @param tokenAttributeDTO TokenAttributeDTO
     * @return the <code>TokenAttribute</code> domain object
     */
    public TokenAttribute convert(TokenAttribute domainObject,
            TokenAttributeDTO tokenAttributeDTO) {
        // The id is assigned after the bean copy, so the parsed GUID wins over whatever the copy
        // left. A null DTO guid sets the id to null.
        BeanConverter.convert(domainObject, tokenAttributeDTO);
        GUID guid = null;
        try {
            guid = tokenAttributeDTO.getGuid() == null ? (GUID) null
                    : GUID.parse(tokenAttributeDTO.getGuid().toString());
        } catch (GUID.UnknownGUIDTypeException e) {
            // ConversionException from commons-beanutils is unchecked, so callers need no throws
            // clause for a bad GUID.
            throw new ConversionException("Unable to convert GUID.", e);
        }
        domainObject.setId(guid);
        return domainObject;
    }

    /**
     * Merge results from client-modified command objects into corresponding
     * request-layer objects. The command is bean-converted into a new (or
     * current) object and then manually merged into associations and
     * collections.
     *
     * @param token the new <code>Token</code> object
     * @param tokenDTO current <code>TokenDTO</code> object
     * @return the merged <code>Token</code> object
     */
    public Token mergeTokenAttributes(Token token, TokenDTO tokenDTO) {
        // With no token given, a new Token with an empty HashSet is built so the collection
        // operations below have a target, and that new token is returned.
        Token oldToken = null;
        if (token == null) {
            oldToken = new Token();
            oldToken.setAttribtues(new HashSet<TokenAttribute>());
        } else {
            oldToken = token;
        }

        // This is the token's own collection, so the retainAll, removeAll and addAll below change
        // the token directly. The array snapshot is taken first so matching sees the original
        // contents.
        Collection<TokenAttribute> existingTokenAttributes = oldToken
                .getAttribtues();
        TokenAttribute[] existingTokenAttributeArray = existingTokenAttributes
                .toArray(new TokenAttribute[existingTokenAttributes.size()]);

        TokenAttributeDTO[] tokenAttributeArray = tokenDTO
                .getTokenAttributeDTOs();
        if (tokenAttributeArray != null && tokenAttributeArray.length > 0) {
            TokenAttribute tokenAttribute = null;
            TokenAttributeDTO tokenAttributeDTO = null;
            GUID curDtoGuid = null;

            Collection<TokenAttribute> updatedTokenAttributes = new HashSet<TokenAttribute>();
            for (int i = 0; i < tokenAttributeArray.length; i++) {
                // Reset on every pass so that a DTO with no match never reuses the previous DTO's
                // attribute.
                tokenAttribute = null;
                tokenAttributeDTO = tokenAttributeArray[i];
                try {
                    curDtoGuid = tokenAttributeDTO.getGuid() == null ? null
                            : GUID.parse(tokenAttributeDTO.getGuid());
                } catch (GUID.UnknownGUIDTypeException e) {
                    throw new ConversionException("Unable to convert GUID.", e);
                }

                // Linear search by id. A DTO with a null guid never matches and always yields a
                // new attribute. For example, with existing ids {A, B} and DTO guids {A, null}, A
                // is reused and one new attribute is created.
                for (int j = 0; j < existingTokenAttributeArray.length; j++) {
                    if (curDtoGuid != null
                            && curDtoGuid
                                    .equals(existingTokenAttributeArray[j]
                                            .getId())) {
                        tokenAttribute = existingTokenAttributeArray[j];
                        break;
                    }
                }

                if (tokenAttribute == null) {
                    tokenAttribute = new TokenAttribute();
                }

                // A matched attribute is updated in place, so the existing object carries the
                // DTO's values.
                tokenAttribute = convert(tokenAttribute, tokenAttributeDTO);
                tokenAttribute.setToken(oldToken);
                updatedTokenAttributes.add(tokenAttribute);
            }

            // Three-step reconcile. With existing {A, B} and updated {A, C}, where A is the reused
            // instance: retainAll leaves existing {A}; removeAll leaves updated {C}; addAll ends
            // with existing {A, C}. B is dropped and C added.
            existingTokenAttributes.retainAll(updatedTokenAttributes);
            updatedTokenAttributes.removeAll(existingTokenAttributes);
            existingTokenAttributes.addAll(updatedTokenAttributes);

        } else {
            // Removing the collection from itself empties it. A null or empty DTO array therefore
            // deletes every attribute of the token.
            existingTokenAttributes.removeAll(existingTokenAttributes);
        }

        return oldToken;
    }

    /**
     * Merge results from client-modified command objects into corresponding
     * request-layer objects. The command is bean-converted into a new (or
     * current) object and then manually merged into associations and
     * collections.
     *
     * @param token the new <code>Token</code> object
     * @param tokenAttributeArray the new <code>TokenAttributeDTO</code> array
     */
    public void mergeTokenAttributes(Token token,
            TokenAttributeDTO[] tokenAttributeArray) {
        // Same reconcile as the overload above, but it works on the given token, which must be
        // non-null, and returns nothing.
        Collection<TokenAttribute> existingTokenAttributes = token
                .getAttribtues();
        TokenAttribute[] existingTokenAttributeArray = existingTokenAttributes
                .toArray(new TokenAttribute[existingTokenAttributes.size()]);

        if (tokenAttributeArray != null && tokenAttributeArray.length > 0) {
            TokenAttribute tokenAttribute = null;
            TokenAttributeDTO tokenAttributeDTO = null;
            GUID curDtoGuid = null;

            Collection<TokenAttribute> updatedTokenAttributes = new HashSet<TokenAttribute>();
            for (int i = 0; i < tokenAttributeArray.length; i++) {
                tokenAttribute = null;
                tokenAttributeDTO = tokenAttributeArray[i];
                try {
                    curDtoGuid = tokenAttributeDTO.getGuid() == null ? null
                            : GUID.parse(tokenAttributeDTO.getGuid());
                } catch (GUID.UnknownGUIDTypeException e) {
                    throw new ConversionException("Unable to convert GUID.", e);
                }

                for (int j = 0; j < existingTokenAttributeArray.length; j++) {
                    if (curDtoGuid != null
                            && curDtoGuid
                                    .equals(existingTokenAttributeArray[j]
                                            .getId())) {
                        tokenAttribute = existingTokenAttributeArray[j];
                        break;
                    }
                }

                if (tokenAttribute == null) {
                    tokenAttribute = new TokenAttribute();
                }

                tokenAttribute = convert(tokenAttribute, tokenAttributeDTO);
                // New and reused attributes are both pointed at this token before entering the
                // update set.
                tokenAttribute.setToken(token);
                updatedTokenAttributes.add(tokenAttribute);
            }

            // Same retain, remove and add sequence as above: attributes with no DTO are dropped,
            // and only ones not already present are added.
            existingTokenAttributes.retainAll(updatedTokenAttributes);
            updatedTokenAttributes.removeAll(existingTokenAttributes);
            existingTokenAttributes.addAll(updatedTokenAttributes);

        } else {
            // An absent or empty DTO array clears all of the token's attributes.
            existingTokenAttributes.removeAll(existingTokenAttributes);
        }
    }

    /**
     * @param token the <code>TokenDTO</code> object to be merged with
     * @param result the new <code>Token</code> object to merge into
     * @return the new <code>Token</code> object
     * @throws GUID.UnknownGUIDTypeException if the command GUID cannot be parsed
     */
    public Token convertToken(TokenDTO token, Token result)
            throws GUID.UnknownGUIDTypeException {
        // Straight field copies. The three GUID.parse calls for id, principal and security domain
        // may throw the declared UnknownGUIDTypeException, leaving result partly filled.
        result.setBadTokenCodeCount(token.getBadTokenCodeCount());
        result.setEnabled(token.getTokenEnabled());
        result.setCtkipCapable(token.getCtkipCapable());
        result.setLastCtkipKeyDownloadedBy(token.getCtkipKeyLastDownloadedBy());
        result.setLastCtkipKeyDownloadedDate(token
                .getDateLastDownloadedCtkipKey());
        result.setEnabledDate(token.getDateEnableFlagModified());
        result.setFirstLogin(token.getFirstLogin());
        result.setFormFactor(token.getFormFactor());
        result.setHexDisplay(token.getHexDisplayed());
        result.setId(GUID.parse(token.getId()));
        result.setKeypad(token.getKeyPad());
        result.setLastLoginDate(token.getDateLastLogin());
        result.setLastUpdatedBy(token.getLastUpdatedBy());
        result.setLocalPin(token.getLocalPin());
        result.setMode(token.getMode());
        result.setNotes(token.getNotes());
        result.setPinAdded(token.getPinAdded());
        result.setPinEntryFormat(token.getPinEntryFormat());
        result.setPinModifiedDate(token.getDatePinModified());
        result.setPrincipalId(GUID.parse(token.getPrincipalId()));
        result.setReplaceTknSN(token.getReplaceTknSN());
        result.setReplacementMode(token.getReplacementMode());
        result.setRowVersion(token.getRowVersion());
        result.setSecurityDomainId(GUID.parse(token.getSecurityDomainId()));
        // setNPM starts from the DTO's new-PIN-mode flag and nullPIN from false. The two checks
        // below may override them. A pin-type change overrides the first check entirely. For
        // example, if result has type 0 and a PIN, and the DTO has type 2 and pinIsSet false, the
        // first check sets nullPIN, but the type change to 2 resets both flags to false.
        boolean setNPM = token.getNewPinMode();
        boolean nullPIN = false;
        // pin type 0 forces new PIN mode when the PIN is cleared; pin type 1 clears the PIN only
        if (result.getPin() != null && !token.getPinIsSet()) {
            nullPIN = true;
            if (token.getPinType() == 0) {
                setNPM = true;
            }
        }
        // Compares against result's current pin type, which is only overwritten later. Moving that
        // assignment above this check would make the branch never run.
        if (token.getPinType() != result.getPinType()) {
            if (token.getPinType() == 0) {
                nullPIN = true;
                setNPM = true;
            } else if (token.getPinType() == 1) {
                nullPIN = true;
                setNPM = false;
            } else {
                nullPIN = false;
                setNPM = false;
            }
        }
        result.setNewPinMode(setNPM);
        // Clearing the PIN also stamps the PIN-modified date with now, replacing the date copied
        // earlier. Otherwise the DTO PIN is copied only when non-null, so a null DTO PIN keeps the
        // existing one.
        if (nullPIN) {
            result.setPin(null);
            result.setPinModifiedDate(new Date());
        } else if (token.getPin() != null) {
            result.setPin(token.getPin());
        }
        result.setPinType(token.getPinType());
        result.setSerialNumber(token.getSerialNumber());
        result.setSoftidCopyProtected(token.getSoftIdCopyProtected());
        result.setSoftidCount(token.getSoftIdCount());
        result.setSoftidDeployed(token.getSoftIdDeployed());
        result.setSoftidDeviceType(token.getSoftIdDeviceType());
        result.setSoftidProtectMethod(token.getSoftidProtectMethod());
        result.setTokenAssignedDate(token.getDateTokenAssigned());
        result.setAssignedBy(token.getAssignedById());
        result.setTokenCodeInterval(token.getTokenCodeInterval());
        result.setTokenCodeLength(token.getTokenCodeLength());
        result.setTokenShutdownDate(token.getDateTokenShutdown());
        result.setTokenStartDate(token.getDateTokenStart());
        result.setTokenType(token.getTokenType());
        result.setTokenVersion(token.getTokenVersion());
        result.setAlgorithm(token.getAlgorithm());
        result.setLastExportedBy(token.getLastExportedBy());
        result.setLastExportedOn(token.getDateLastExported());
        result.setImportedBy(token.getLastImportedBy());

        // Unlike the merge methods, this builds brand-new attribute objects and replaces result's
        // set wholesale. A null or empty DTO array leaves result's attributes untouched.
        TokenAttributeDTO[] attrDTOs = token.getTokenAttributeDTOs();
        if (attrDTOs != null && attrDTOs.length > 0) {
            // The converter is fetched as a named bean rather than using this instance.
            CommandToDomainTokenAttributeConverter attributeConverter = (CommandToDomainTokenAttributeConverter) ComponentUtils
                    .getBean("CommandToDomainTokenAttributeConverter");
            TokenAttribute tokenAttribute = null;
            HashSet<TokenAttribute> attrs = new HashSet<TokenAttribute>();
            for (int i = 0; i < attrDTOs.length; i++) {
                tokenAttribute = new TokenAttribute();
                tokenAttribute.setToken(result);
                attributeConverter.convert(tokenAttribute, attrDTOs[i]);
                attrs.add(tokenAttribute);
            }
            result.setAttribtues(attrs);
        }
        // Returns the same Token instance that was passed in, now filled.
        return result;
    }

}
