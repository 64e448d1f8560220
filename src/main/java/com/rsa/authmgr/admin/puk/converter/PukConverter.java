/*
 * Converts PUK records field by field between the DAL entity PUK and the transport object PUKDTO.
 * Going from entity to DTO writes the entity id as a typed GUID string. Going back parses that
 * string with GUID.parse, which can throw GUID.UnknownGUIDTypeException, so only that direction
 * declares it. The collection overload runs each element through the single-record method.
 */
package com.rsa.authmgr.admin.puk.converter;

import com.rsa.authmgr.admin.puk.data.PUKDTO;
import com.rsa.authmgr.internal.admin.puk.dal.PUK;
import com.rsa.common.GUID;

import java.util.Collection;
import java.util.Vector;

public class PukConverter
{
    // this class is not a singleton -- but it's just statically converting, so it's private
    private PukConverter()
    {}

    public static PUKDTO convertBizToCmd(com.rsa.authmgr.internal.admin.puk.dal.PUK bizPuk)
    {
        PUKDTO ret = new PUKDTO();
        // bizPuk and its id are dereferenced directly, so a null record or a null id fails here
        // with a NullPointerException.
        ret.setTypedGUID(bizPuk.getId().getTypedGuid());
        ret.setTokenSerialNumber(bizPuk.getTokenSN());
        ret.setSmartChipSerialNumber(bizPuk.getSmartChipSN());
        ret.setKeySetVersion(bizPuk.getKeySetVersion());
        ret.setSecurityDomainAID(bizPuk.getSecurityDomainAID());
        ret.setAuthenticationKey(bizPuk.getAuthenticationKey());
        ret.setMacKey(bizPuk.getMACKey());
        ret.setKeyEncryptionKey(bizPuk.getKeyEncryptionKey());
        ret.setDefaultPUK(bizPuk.getDefaultPUK());
        return ret;
    }

    public static Collection<PUK> convertCmdToBiz(Collection<PUKDTO> cmd) throws GUID.UnknownGUIDTypeException
    {
        // Results come back in the input's iteration order. An empty input gives an empty Vector.
        // An UnknownGUIDTypeException on any element ends the whole call, and no partial
        // collection is returned.
        Collection<PUK> ret = new Vector<PUK>();
        for (PUKDTO puk : cmd)
            ret.add(convertCmdToBiz(puk));
        return ret;
    }

    public static PUK convertCmdToBiz(PUKDTO cmdPuk) throws GUID.UnknownGUIDTypeException
    {
        PUK ret = new PUK();
        // The id is parsed first, so a GUID string of unknown type throws before any other field
        // is copied.
        ret.setId(GUID.parse(cmdPuk.getTypedGUID()));
        ret.setTokenSN(cmdPuk.getTokenSerialNumber());
        ret.setSmartChipSN(cmdPuk.getSmartChipSerialNumber());
        ret.setKeySetVersion(cmdPuk.getKeySetVersion());
        ret.setSecurityDomainAID(cmdPuk.getSecurityDomainAID());
        ret.setAuthenticationKey(cmdPuk.getAuthenticationKey());
        ret.setMACKey(cmdPuk.getMacKey());
        ret.setKeyEncryptionKey(cmdPuk.getKeyEncryptionKey());
        ret.setDefaultPINUnlockingKey(cmdPuk.getDefaultPUK());
        return ret;
    }
}
