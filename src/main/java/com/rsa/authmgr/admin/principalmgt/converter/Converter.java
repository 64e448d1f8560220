package com.rsa.authmgr.admin.principalmgt.converter;

import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalAliasDTO;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalDTO;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusProfilesHBM;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.util.HashSet;
import java.util.Set;

/**
 * Converts a principal's authentication manager data between the command
 * layer's transfer objects and the persistent {@link AMPrincipal}.
 */
public class Converter {

    private Converter() {
    }

    /** The command form of the principal's data. Secrets stay on the server. */
    public static AMPrincipalDTO convertDalDTO2CmdDTO(AMPrincipal amp) {
        if (amp == null) {
            return null;
        }
        AMPrincipalDTO dto = new AMPrincipalDTO();
        dto.setGuid(GUID.getId(amp.getId()));
        dto.setDefaultShell(amp.getDefaultShell());
        dto.setStaticPasswordSet(amp.isStaticPasswordSet());
        dto.setRowVersion(amp.getRowVersion());
        dto.setPwModifiedDate(amp.getStaticPasscodeModifiedDate());
        dto.setDefaultUserIdShellAllowed(amp.isDefaultUserIdShellAllowed());
        // A principal without a RADIUS profile gets a null profile GUID, not an empty one.
        dto.setRadiusProfileGuid(amp.getProfile() == null ? null : GUID.getId(amp.getProfile().getId()));
        dto.setRadiusAttributeValuesVisible(amp.isRadiusAttributeValuesVisible());
        return dto;
    }

    /** The command form of the principal's aliases. */
    public static AMPrincipalAliasDTO[] convertPrincipalDomainDTOToCommandAliasesDTO(AMPrincipal amp) {
        // A null principal or a null alias set both give an empty array, so callers never receive
        // null.
        Set<AMPrincipalAlias> aliases = amp == null ? null : amp.getPrincipalAliases();
        if (aliases == null) {
            return new AMPrincipalAliasDTO[0];
        }
        // Array order follows the set's iteration order and is not otherwise defined.
        AMPrincipalAliasDTO[] result = new AMPrincipalAliasDTO[aliases.size()];
        int i = 0;
        for (AMPrincipalAlias alias : aliases) {
            result[i++] = convertAliasDalDTO2CmdDTO(alias);
        }
        return result;
    }

    /** The command form of one alias. */
    public static AMPrincipalAliasDTO convertAliasDalDTO2CmdDTO(AMPrincipalAlias alias) {
        AMPrincipalAliasDTO dto = new AMPrincipalAliasDTO();
        dto.setGuid(GUID.getId(alias.getId()));
        dto.setAliasUserID(alias.getAliasUserID());
        dto.setGroupGuid(GUID.getId(alias.getGroupGuid()));
        dto.setShellPath(alias.getShellPath());
        dto.setRowVersion(alias.getRowVersion());
        dto.setRadiusProfileGuid(alias.getProfile() == null ? null : GUID.getId(alias.getProfile().getId()));
        return dto;
    }

    /**
     * Merges the command's values into the principal's data (a new one when
     * null). Passwords are taken only when given; flags clear what they name.
     */
    public static AMPrincipal convertCmdDTO2DalDTO(AMPrincipalDTO dto, AMPrincipal amp) throws GUID.UnknownGUIDTypeException {
        // With a null principal a new one is built; otherwise the given object is changed in place
        // and returned.
        AMPrincipal result = amp == null ? new AMPrincipal() : amp;
        // A DTO without a GUID keeps the principal's existing id.
        if (dto.getGuid() != null) {
            result.setId(GUID.parse(dto.getGuid()));
        }
        result.setDefaultShell(dto.getDefaultShell());
        result.setDefaultUserIdShellAllowed(dto.isDefaultUserIdShellAllowed());
        // The row version comes from the caller's DTO, not from the stored record.
        result.setRowVersion(dto.getRowVersion());
        // A null static password keeps the stored one; any non-null value, including an empty
        // string, replaces it.
        if (dto.getStaticPassword() != null) {
            result.setStaticPassword(dto.getStaticPassword());
        }
        // The clear flag wins over a supplied Windows password. With the flag off, null keeps the
        // stored value.
        if (dto.isClearWindowsLoginPassword()) {
            result.setWindowsPassword(null);
        } else if (dto.getWindowsPassword() != null) {
            result.setWindowsPassword(dto.getWindowsPassword());
        }
        // Unlike the passwords, a null profile GUID removes the profile. The new profile object
        // carries only its id.
        if (dto.getRadiusProfileGuid() != null) {
            RadiusProfilesHBM profile = new RadiusProfilesHBM();
            profile.setId(GUID.parse(dto.getRadiusProfileGuid()));
            result.setProfile(profile);
        } else {
            result.setProfile(null);
        }
        result.setRadiusAttributeValuesVisible(dto.isRadiusAttributeValuesVisible());
        return result;
    }

    /** Replaces the principal's aliases with those of the command. */
    public static AMPrincipal convertCmdAliasesToNewDalPrincipalDTO(AMPrincipalAliasDTO[] dtos, AMPrincipal amp) throws GUID.UnknownGUIDTypeException {
        // A fresh set is always built, so a null array given directly to this method removes all
        // aliases.
        Set<AMPrincipalAlias> aliases = new HashSet<AMPrincipalAlias>();
        if (dtos != null) {
            for (AMPrincipalAliasDTO dto : dtos) {
                AMPrincipalAlias alias = new AMPrincipalAlias();
                // An alias DTO without a GUID yields an alias with no id set.
                if (dto.getGuid() != null) {
                    alias.setId(GUID.parse(dto.getGuid()));
                }
                // Each alias points back to the principal that receives the set.
                alias.setAmPrincipal(amp);
                alias.setAliasUserID(dto.getAliasUserID());
                alias.setGroupGuid(dto.getGroupGuid() == null ? null : GUID.parse(dto.getGroupGuid()));
                alias.setShellPath(dto.getShellPath());
                alias.setRowVersion(dto.getRowVersion());
                if (dto.getRadiusProfileGuid() != null) {
                    RadiusProfilesHBM profile = new RadiusProfilesHBM();
                    profile.setId(GUID.parse(dto.getRadiusProfileGuid()));
                    alias.setProfile(profile);
                }
                aliases.add(alias);
            }
        }
        amp.setPrincipalAliases(aliases);
        return amp;
    }

    /**
     * Applies the command's aliases to a principal being updated: the given
     * aliases replace the principal's; null leaves its aliases as they are.
     */
    public static AMPrincipal convertCommandAliasesDTOToPrincipalDomainDTO(AMPrincipalAliasDTO[] dtos, AMPrincipal amp) throws GUID.UnknownGUIDTypeException {
        return dtos == null ? amp : convertCmdAliasesToNewDalPrincipalDTO(dtos, amp);
    }

    /** A copy of the principal's data before an update, to compare and audit against. */
    public static AMPrincipal cloneForUpdate(AMPrincipal amp) {
        AMPrincipal copy = new AMPrincipal();
        copy.setId(amp.getId());
        copy.setDefaultShell(amp.getDefaultShell());
        copy.setDefaultUserIdShellAllowed(amp.isDefaultUserIdShellAllowed());
        copy.setRowVersion(amp.getRowVersion());
        // The profile object is shared, not copied. This holds because convertCmdDTO2DalDTO
        // replaces the profile reference instead of changing it.
        copy.setProfile(amp.getProfile());
        copy.setStaticPasscodeModifiedDate(amp.getStaticPasscodeModifiedDate());
        copy.setEapModifiedDate(amp.getEapModifiedDate());
        copy.setEacExpiresOn(amp.getEacExpiresOn());
        copy.setPasswordChangeRequired(amp.isPasswordChangeRequired());
        if (amp.getPrincipalAliases() != null) {
            // A new set, so replacing the original's aliases leaves the copy's intact. The alias
            // objects themselves are shared.
            copy.setPrincipalAliases(new HashSet<AMPrincipalAlias>(amp.getPrincipalAliases()));
        }
        return copy;
    }

    /** Parses a command's GUID string; null stays null. */
    public static GUID convertGuid(String guid) throws InvalidArgumentException {
        try {
            return guid == null ? null : GUID.parse(guid);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The bad string is carried as the exception's parameter with code INVALID_GUID.
            throw new InvalidArgumentException("Invalid GUID: " + guid, "INVALID_GUID", guid);
        }
    }
}
