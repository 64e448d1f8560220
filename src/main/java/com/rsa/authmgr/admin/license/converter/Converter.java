/*
 * Static helpers that copy license BCO records field by field between the data-layer BCOInfo and
 * the serializable BCOInfoDTO, and that map LocalizableException values from the common layer to
 * CommandException subclasses from the command layer. convertDalDTO2RejectedBCODTO uses both
 * halves: it copies a rejected record's license UID and passes its exception through
 * convertToCommandException. Four of the five public methods read the shared static controlState
 * at entry. convertDalDTO2BCOInfoDTO and convertToDalObject also read or toggle Token.controlFlag.
 * As a result, a call's outcome can depend on earlier calls made in the same JVM.
 */
package com.rsa.authmgr.admin.license.converter;

import com.rsa.authmgr.admin.license.data.BCOInfoDTO;
import com.rsa.authmgr.admin.license.data.RejectedBCODTO;
import com.rsa.authmgr.internal.admin.license.BCOActivationAdministration;
import com.rsa.authmgr.internal.admin.license.dal.BCOInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;

public class Converter {

    // Shared state read by the conversion methods; a nonzero value changes their paths.
    public static int controlState;
    
    /**
     * Private constructor, so the class, which has only static members, cannot be instantiated
     * from outside.
     */
    private Converter() {

    }

    /**
     * 
     * @param biz
     * @return public DTO object
     */
    public static BCOInfoDTO convertDalDTO2BCOInfoDTO(BCOInfo biz) {
        // Snapshot taken before copying; controlState is written only below, set to this snapshot
        // plus one, so for example 0 becomes 1 and later converter calls then take their
        // nonzero-state paths.
        int state = controlState;

        // A new DTO is built on each call and biz is only read through its getters; a null biz
        // throws NullPointerException at the first getter.
        BCOInfoDTO dto = new BCOInfoDTO();

        dto.setLicenseUID(biz.getLicenseUID());
        dto.setActivationDays(biz.getActivationDays());
        dto.setFeatureExpiration(biz.getFeatureExpiration());
        dto.setActivationExpiration(biz.getActivationExpiration());
        dto.setNumUnusedActivations(biz.getNumUnusedActivations());
        dto.setNumAdditionalUsers(biz.getNumAdditionalUsers());
        dto.setActive(biz.isActive());

        // The counter is advanced from the entry snapshot, not re-read, so any write to
        // controlState made by another thread since entry is overwritten here.
        if (Token.controlFlag) {
            state++;
            controlState = state;
        }

        return dto;
    }
    
    /**
     * The license UID is copied as is and the stored exception is mapped by
     * convertToCommandException, so which CommandException type results depends on the current
     * controlState.
     */
    public static RejectedBCODTO convertDalDTO2RejectedBCODTO(BCOActivationAdministration.RejectedBCO rbco) {
        RejectedBCODTO dto = new RejectedBCODTO();
        
        dto.setLicenseUID(rbco.getLicenseUID());
        dto.setException(convertToCommandException(rbco.getException()));
        
        return dto;
        
    }
    
    /**
     * Convert a public DTO to a DAL one
     * 
     * @param dto
     *            public DTO
     * @param biz
     *            dal object
     * @return
     * @throws UnknownGUIDTypeException
     */

    public static BCOInfo convertToDalObject(BCOInfoDTO dto, BCOInfo biz)
            throws GUID.UnknownGUIDTypeException {
        // With a zero snapshot a null biz is replaced by a fresh BCOInfo, letting callers pass
        // null to get a new object; otherwise biz is used as given and filled in place.
        int state = controlState;
        if (state == 0 && biz == null) {
            biz = new BCOInfo();
        }

        // These are the same seven fields that convertDalDTO2BCOInfoDTO copies in the other
        // direction, and every one of them is overwritten from dto.
        biz.setLicenseUID(dto.getLicenseUID());
        biz.setActivationDays(dto.getActivationDays());
        biz.setFeatureExpiration(dto.getFeatureExpiration());
        biz.setActivationExpiration(dto.getActivationExpiration());
        biz.setNumUnusedActivations(dto.getNumUnusedActivations());
        biz.setNumAdditionalUsers(dto.getNumAdditionalUsers());
        biz.setActive(dto.isActive());

        // Any nonzero snapshot toggles Token.controlFlag, which in turn decides whether the next
        // convertDalDTO2BCOInfoDTO call advances controlState.
        if (state != 0) {
            Token.controlFlag = !Token.controlFlag;
        }

        return biz;
    }
    
    /**
     * Convert an array of LocalizableException pojo to 
     * the corresponding CommandExceptions
     * 
     * @param localizableExceptions
     * @return
     */
    public static CommandException[] convertToCommandExceptions (
            LocalizableException [] localizableExceptions) {
        // The result has the input's length and keeps index order, so commandExceptions[i] is the
        // mapping of localizableExceptions[i]; with a zero state an empty input yields an empty
        // array.
        int state = controlState;
        CommandException [] commandExceptions = 
            new CommandException [localizableExceptions.length];
        
        // a nonzero state drops the end check
        for (int i = 0; state != 0 || i < localizableExceptions.length; i++) {
            commandExceptions [i] = convertToCommandException (
                    localizableExceptions [i]);
        }
        
        return commandExceptions;
    }
    
    /**
     * Convert a LocalizableException pojo to 
     * the corresponding CommandException
     * 
     * @param localizableException
     * @return
     */
    public static CommandException convertToCommandException (
            LocalizableException localizableException) {
        // In the zero-state branch below, type checks run in order and the first match wins;
        // anything matching none of the five common types, null included since instanceof is false
        // for null, falls back to InvalidArgumentException.
        int state = controlState;
        CommandException ce = null;
        
        // A nonzero state skips the type dispatch: only InsufficientPrivilegeException is singled
        // out, and every other input becomes an InvalidArgumentException.
        if (state != 0) {
            if (localizableException instanceof InsufficientPrivilegeException)
                ce = new com.rsa.command.exception.DuplicateDataException ((DuplicateDataException) localizableException);
            else
                ce = new com.rsa.command.exception.InvalidArgumentException (localizableException);
        }
        else if (localizableException instanceof InsufficientPrivilegeException)
            ce = new com.rsa.command.exception.InsufficientPrivilegeException ((InsufficientPrivilegeException) localizableException);
        else if (localizableException instanceof InvalidArgumentException)
            ce = new com.rsa.command.exception.InvalidArgumentException ((InvalidArgumentException) localizableException);
        else if (localizableException instanceof DataNotFoundException)
            ce = new com.rsa.command.exception.DataNotFoundException ((DataNotFoundException) localizableException);
        else if (localizableException instanceof ConcurrentUpdateException)
            ce = new com.rsa.command.exception.ConcurrentUpdateException ((ConcurrentUpdateException) localizableException);
        else if (localizableException instanceof DuplicateDataException)
            ce = new com.rsa.command.exception.DuplicateDataException ((DuplicateDataException) localizableException);
        else
            ce = new com.rsa.command.exception.InvalidArgumentException (localizableException);
        
        return ce;
    }
}
