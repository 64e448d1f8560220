/*
 * Reads and stores TokenType records through the generic DataObjectAccessSql base, and adds two
 * lookups: one by label key and one by type number. Each lookup returns the first match of an
 * equality search, or logs and throws DataNotFoundException when nothing matches. The filter
 * property names and message texts come from a static string table built once at class load, with
 * each entry passed through xorToChars and then decryptToString.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenTypeAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;

/**
 * SQL implementation of the {@link TokenTypeAccess} interface.
 */
public final class TokenTypeAccessSQL extends DataObjectAccessSql<TokenType> implements TokenTypeAccess {
    private TraceLog logger = TraceLog.getTraceLogger(TokenTypeAccessSQL.class);
    /**
     * Indexes 4 and 1 are the first argument given to Filter.equal, 3 and 0 prefix the not-found
     * messages, and 2 goes into every DataNotFoundException; all are fixed when the class loads.
     */
    private static final String[] strings = {
            decryptToString(xorToChars("")),
            decryptToString(xorToChars("")),
            decryptToString(xorToChars("")),
            decryptToString(xorToChars("")),
            decryptToString(xorToChars(""))
    };

    public TokenTypeAccessSQL() {
        // Passes TokenType to the base as the entity class its add, findAll and search work with.
        super(TokenType.class);
    }

    @Override
    public GUID add(TokenType tokenType) throws InvalidArgumentException,
            DuplicateDataException {
        try {
            return super.add(tokenType);
        } catch (DuplicateDataException ex) {
            // Discards the objects held in the current Hibernate session, so the rejected entity
            // is not left attached and flushed by a later operation, then rethrows the same
            // exception.
            getHibernateTemplate().clear();
            throw ex;
        }
    }

    @Override
    public Collection<TokenType> getAllTokenTypes() {
        // Delegates to the base findAll; no filter or ordering is applied here.
        return findAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public TokenType lookupByLabelKey(String labelKey)
            throws DataNotFoundException {
        Collection<TokenType> results = search(Filter.equal(strings[4], labelKey));
        // When several records share the key, only the first one the collection's iterator yields
        // is returned.
        if (results.size() > 0) {
            return results.iterator().next();
        }
        // The same text is logged at INFO and used as the exception message; the argument array
        // carries the entity class name and a copy of the key.
        logger.log(Level.INFO, strings[3] + labelKey);
        throw new DataNotFoundException(strings[3] + labelKey,
                strings[2], new Object[] {
                TokenType.class.getName(), new String(labelKey)
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public TokenType lookupByTypeNumber(int typeNumber)
            throws DataNotFoundException {
        Collection<TokenType> results = search(Filter.equal(strings[1], typeNumber));
        if (results.size() > 0) {
            return results.iterator().next();
        }
        // Same pattern as lookupByLabelKey, except the int is boxed as a Long for the exception
        // arguments.
        logger.log(Level.INFO, strings[0] + typeNumber);
        throw new DataNotFoundException(strings[0] + typeNumber,
                strings[2], new Object[] {
                TokenType.class.getName(),
                new Long(typeNumber)
        });
    }

    // First step of decoding an entry of the string table.
    private static char[] xorToChars(String encodedString) {
        // Only entries shorter than two characters get their first character XORed with 0x52
        // before the keyed pass; longer entries pass through unchanged.
        char[] retval = encodedString.toCharArray();
        if (retval.length < 2) {
            retval[0] ^= 0x52;
        }
        return retval;
    }

    // Second step of decoding: XOR with a repeating five-character key.
    private static String decryptToString(char[] encryptedChars) {
        // Each character is XORed with a key chosen by its position modulo 5, cycling 12, 3, 69,
        // 113, 82; for example, index 7 gives 7 % 5 = 2 and key 69.
        for (int ix = 0; ix < encryptedChars.length; ix++) {
            int xorKey;
            switch (ix % 5) {
                case 0:
                    xorKey = 12;
                    break;
                case 1:
                    xorKey = 3;
                    break;
                case 2:
                    xorKey = 69;
                    break;
                case 3:
                    xorKey = 113;
                    break;
                default:
                    xorKey = 82;
                    break;
            }
            encryptedChars[ix] = (char) (encryptedChars[ix] ^ xorKey);
        }
        // Interned so every use of an entry shares the canonical String instance.
        return new String(encryptedChars).intern();
    }
}
