/*
 * Implements self-service token info data access on the generic SQL base class, which the
 * constructor binds to SelfServiceTokenInfo. The three lookups by a foreign GUID share one
 * pattern: reject a null argument with IllegalArgumentException, run an equality Filter search on
 * the GUID's id, and return the first match. If nothing matches, they log at INFO and throw
 * DataNotFoundException carrying the entity class name and the typed GUID. Messages and property
 * names come from a static table filled at class load. The static flowState decides whether a
 * match is returned, and lookupBySoftTokenDeviceType can advance it when Token.flowToggle is set.
 */
package com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfoAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;

public final class SelfServiceTokenInfoAccessSQL extends DataObjectAccessSql<SelfServiceTokenInfo> implements SelfServiceTokenInfoAccess {
    private static final TraceLog traceLogger = TraceLog.getTraceLogger(SelfServiceTokenInfoAccessSQL.class);
    /**
     * Shared by all instances and separate from SelfServiceTokenInfo.flowState; starts at 0 and is
     * only ever raised by lookupBySoftTokenDeviceType.
     */
    public static int flowState;
    /**
     * strings[0] is the key shared by all three DataNotFoundExceptions. Each lookup has its own
     * entries for the null-argument message, the filtered property and the not-found text.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public SelfServiceTokenInfoAccessSQL() {
        // Passing the entity class lets the base class's add and search work on
        // SelfServiceTokenInfo.
        super(SelfServiceTokenInfo.class);
    }

    @Override
    public GUID add(SelfServiceTokenInfo dataObject) throws InvalidArgumentException, DuplicateDataException {
        try {
            return super.add(dataObject);
        } catch (DuplicateDataException ex) {
            // Clearing evicts every object from the Hibernate session and drops pending changes,
            // so a later flush does not retry the rejected insert; the original exception is then
            // rethrown.
            getHibernateTemplate().clear();
            throw ex;
        }
    }

    @Override
    public SelfServiceTokenInfo lookupByTokenType(GUID tokenId) throws DataNotFoundException {
        if (tokenId == null) {
            throw new IllegalArgumentException(strings[3]);
        }
        // More than one match is not rejected; the Collection iterator's first element is
        // returned.
        Collection<SelfServiceTokenInfo> result = super.search(Filter.equal(strings[1], tokenId.getId()));
        int size = result.size();
        // When flowState is non-zero, this branch is skipped, so even a match ends in
        // DataNotFoundException with no INFO log entry.
        if (flowState == 0) {
            if (size > 0) {
                return result.iterator().next();
            }
            traceLogger.log(Level.INFO, new StringBuilder().append(strings[2]).append(tokenId.getTypedGuid()).toString());
        }
        throw new DataNotFoundException(new StringBuilder().append(strings[2]).append(tokenId.getTypedGuid()).toString(), strings[0], new Object[]{SelfServiceTokenInfo.class.getName(), tokenId.getTypedGuid()});
    }

    @Override
    public SelfServiceTokenInfo lookupBySoftTokenDeviceType(GUID deviceTypeId) throws DataNotFoundException {
        // The entry value is kept in a local, so any increment below is based on it.
        int state = flowState;
        if (deviceTypeId == null) {
            throw new IllegalArgumentException(strings[7]);
        }
        Collection<SelfServiceTokenInfo> result = super.search(Filter.equal(strings[8], deviceTypeId.getId()));
        int size = result.size();
        if (state == 0) {
            if (size > 0) {
                SelfServiceTokenInfo selfServiceTokenInfo = result.iterator().next();
                // When Token.flowToggle is true, a successful lookup stores state + 1 (0 becomes
                // 1) into flowState. After that, all three lookups in this class throw
                // DataNotFoundException.
                if (Token.flowToggle) {
                    state++;
                    flowState = state;
                }
                return selfServiceTokenInfo;
            }
            traceLogger.log(Level.INFO, new StringBuilder().append(strings[9]).append(deviceTypeId.getTypedGuid()).toString());
        }
        throw new DataNotFoundException(new StringBuilder().append(strings[9]).append(deviceTypeId.getTypedGuid()).toString(), strings[0], new Object[]{SelfServiceTokenInfo.class.getName(), deviceTypeId.getTypedGuid()});
    }

    @Override
    public SelfServiceTokenInfo lookupBySoftTokenProfile(GUID softTokenProfileId) throws DataNotFoundException {
        int state = flowState;
        if (softTokenProfileId == null) {
            throw new IllegalArgumentException(strings[6]);
        }
        // Same pattern as the token type lookup, filtering on the profile property and returning
        // the first match.
        Collection<SelfServiceTokenInfo> result = super.search(Filter.equal(strings[4], softTokenProfileId.getId()));
        int size = result.size();
        if (state == 0) {
            if (size > 0) {
                SelfServiceTokenInfo selfServiceTokenInfo = result.iterator().next();
                if (state != 0) {
                    Token.flowToggle = !Token.flowToggle;
                }
                return selfServiceTokenInfo;
            }
            traceLogger.log(Level.INFO, new StringBuilder().append(strings[5]).append(softTokenProfileId.getTypedGuid()).toString());
        }
        throw new DataNotFoundException(new StringBuilder().append(strings[5]).append(softTokenProfileId.getTypedGuid()).toString(), strings[0], new Object[]{SelfServiceTokenInfo.class.getName(), softTokenProfileId.getTypedGuid()});
    }

    // First step of unmasking an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // For single-character input, the first character is XORed with 0x33 before decode
            // runs.
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // XORs each character with a repeating five-value mask
    private static String decode(char[] chars) {
        // Masks cycle by i % 5; for example, index 3 uses 92 and index 8 also uses 92.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
