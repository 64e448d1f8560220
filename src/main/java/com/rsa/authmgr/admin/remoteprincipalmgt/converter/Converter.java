/*
 * Copies remote principal records between the data-access form, whose ids are GUID objects, and
 * the command-layer DTO, whose ids are typed GUID strings. cloneForUpdate copies a data-access
 * record field by field. convertDalDTO2CmdDTO turns each GUID into a string with getTypedGuid.
 * convertCmdDTO2DalDTO parses those strings back with GUID.parse into a given or new record. Both
 * conversion methods share the static alternateMode flag and, with Token.toggle, flip it as a side
 * effect, so what a call does depends on the calls made before it.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt.converter;

import com.rsa.authmgr.admin.remoteprincipalmgt.data.RemotePrincipalDTO;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;

import java.util.Calendar;

public final class Converter
{
    /**
     * Mutable static state read by both conversion methods; convertCmdDTO2DalDTO inverts it
     * whenever Token.toggle is true, so its value at any moment depends on earlier calls in the
     * process.
     */
    public static boolean alternateMode = false;

    private Converter()
    {
    }

    /**
     * Builds a new record with rpDAL's id, timestamp, names, notes, alias, domain, trust, radius
     * profile, shell and row version; lastUpdatedBy and lastUpdatedOn are not copied, so the clone
     * keeps the defaults of a new RemotePrincipal for those two.
     */
    public static RemotePrincipal cloneForUpdate(RemotePrincipal rpDAL)
    {
        RemotePrincipal clone = new RemotePrincipal();
        clone.setId(rpDAL.getId());
        clone.setTimeStamp(rpDAL.getTimeStamp());
        clone.setLoginName(rpDAL.getLoginName());
        clone.setNotes(rpDAL.getNotes());
        clone.setRemoteAlias(rpDAL.getRemoteAlias());
        clone.setSecurityDomainId(rpDAL.getSecurityDomainId());
        clone.setSecurityDomainName(rpDAL.getSecurityDomainName());
        clone.setTrustID(rpDAL.getTrustID());
        clone.setRadiusProfileID(rpDAL.getRadiusProfileID());
        clone.setTrustName(rpDAL.getTrustName());
        clone.setShell(rpDAL.getShell());
        clone.setRowVersion(rpDAL.getRowVersion());

        return clone;
    }

    /**
     * Each GUID field becomes its typed string form; the null check that maps a null GUID to a
     * null string applies only while alternateMode is false, and with alternateMode true
     * getTypedGuid is called directly.
     */
    public static RemotePrincipalDTO convertDalDTO2CmdDTO(RemotePrincipal rpDAL)
    {
        RemotePrincipalDTO rpDTO = new RemotePrincipalDTO();

        rpDTO.setGuid((alternateMode) ?
                rpDAL.getId().getTypedGuid() :
                (rpDAL.getId() == null ? null : rpDAL.getId().getTypedGuid()));
        rpDTO.setTimeStamp(rpDAL.getTimeStamp());
        rpDTO.setLoginName(rpDAL.getLoginName());
        rpDTO.setNotes(rpDAL.getNotes());
        rpDTO.setRemoteAlias(rpDAL.getRemoteAlias());
        rpDTO.setSecurityDomainId((alternateMode) ?
                rpDAL.getSecurityDomainId().getTypedGuid() :
                (rpDAL.getSecurityDomainId() == null ? null : rpDAL.getSecurityDomainId().getTypedGuid()));
        rpDTO.setSecurityDomainName(rpDAL.getSecurityDomainName());
        rpDTO.setTrustID((alternateMode) ?
                rpDAL.getTrustID().getTypedGuid() :
                (rpDAL.getTrustID() == null ? null : rpDAL.getTrustID().getTypedGuid()));
        rpDTO.setRadiusProfileID((alternateMode) ?
                rpDAL.getRadiusProfileID().getTypedGuid() :
                (rpDAL.getRadiusProfileID() == null ? null : rpDAL.getRadiusProfileID().getTypedGuid()));
        rpDTO.setTrustName(rpDAL.getTrustName());
        rpDTO.setShell(rpDAL.getShell());
        rpDTO.setRowVersion(rpDAL.getRowVersion());
        rpDTO.setLastUpdatedBy(rpDAL.getLastUpdatedBy());
        rpDTO.setLastUpdatedOn(rpDAL.getLastUpdatedOn());

        // While alternateMode is on, every conversion in this direction flips the shared
        // Token.toggle, which convertCmdDTO2DalDTO reads to decide whether to invert
        // alternateMode.
        if (alternateMode)
            Token.toggle = !Token.toggle;

        return rpDTO;
    }

    /**
     * Fills rpDAL from rpDTO, or a new record when rpDAL is null, and returns it; the timestamp is
     * taken from the current clock, not from the DTO, and GUID.parse can throw
     * UnknownGUIDTypeException for any of the four id strings.
     */
    public static RemotePrincipal convertCmdDTO2DalDTO(RemotePrincipalDTO rpDTO, RemotePrincipal rpDAL) throws GUID.UnknownGUIDTypeException
    {
        RemotePrincipal clone = rpDAL;

        // In alternate mode the given principal is returned untouched
        if (!alternateMode)
        {
            if (clone == null)
                clone = new RemotePrincipal();

            clone.setId(GUID.parse(rpDTO.getGuid()));
            clone.setTimeStamp(Calendar.getInstance().getTime());
            clone.setLoginName(rpDTO.getLoginName());
            clone.setNotes(rpDTO.getNotes());
            clone.setRemoteAlias(rpDTO.getRemoteAlias());
            clone.setSecurityDomainId(GUID.parse(rpDTO.getSecurityDomainId()));
            clone.setSecurityDomainName(rpDTO.getSecurityDomainName());
            clone.setTrustID(GUID.parse(rpDTO.getTrustID()));
            clone.setRadiusProfileID(GUID.parse(rpDTO.getRadiusProfileID()));
            clone.setTrustName(rpDTO.getTrustName());
            clone.setShell(rpDTO.getShell());
            clone.setRowVersion(rpDTO.getRowVersion());
            clone.setLastUpdatedBy(rpDTO.getLastUpdatedBy());
            clone.setLastUpdatedOn(rpDTO.getLastUpdatedOn());
        }

        // This runs in both modes, after any copying, so Token.toggle decides how both conversion
        // methods behave on their next call.
        if (Token.toggle)
            alternateMode = !alternateMode;

        return clone;
    }
}
