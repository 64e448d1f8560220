/*
 * Exports one page of tokens inside a Spring transaction. It searches the manager's tokenDao with
 * the filter, the security domain's typed GUID and the search scope, starting at firstResult and
 * capped at the manager's maxResults. It then runs each token through four manager accessor steps,
 * and the last of these writes the token to the shared ObjectOutputStream. It returns the number
 * of tokens found. Checked lookup and write failures are rethrown as ExportException.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl;

import com.rsa.authmgr.internal.admin.exportimport.ExportException;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.search.Filter;

import java.io.IOException;
import java.io.ObjectOutputStream;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

class ExportImportManagerImplClosure implements TransactionCallback<Integer>
{
    /**
     * Package-visible manager that supplies tokenDao, maxResults and the per-token steps.
     */
    final ExportImportManagerImpl manager;
    private final Filter filter;
    private final GUID securityDomain;
    private final String securityDomainSearchScope;
    /**
     * Offset handed to searchToken as the first result of this page.
     */
    private final int firstResult;
    /**
     * Shared by every token in the page. It is supplied by the caller and is not closed here.
     */
    private final ObjectOutputStream oos;
    /**
     * Built once at class load. Entries 2 and 1 are passed to searchToken, and entries 3 and 0 are
     * the message and key used when an IOException is wrapped.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    ExportImportManagerImplClosure(final ExportImportManagerImpl manager, final Filter filter, final GUID securityDomain, final String securityDomainSearchScope, final int firstResult, final ObjectOutputStream oos) {
        this.manager = manager;
        this.filter = filter;
        this.securityDomain = securityDomain;
        this.securityDomainSearchScope = securityDomainSearchScope;
        this.firstResult = firstResult;
        this.oos = oos;
    }
    
    @Override
    public Integer doInTransaction(final TransactionStatus status) {
            try {
                // The page holds at most maxResults tokens. It can be shorter, for example on the
                // last page.
                final Token[] searchResults = this.manager.tokenDao.searchToken(this.filter, this.securityDomain.getTypedGuid(), this.securityDomainSearchScope, this.manager.maxResults, this.firstResult, ExportImportManagerImplClosure.strings[2], ExportImportManagerImplClosure.strings[1]);
                for (final Token token : searchResults) {
                    // The four steps run in this order for one token before the next token starts,
                    // so the stream receives tokens in search-result order.
                    ExportImportManagerImpl.access$21(this.manager, token);
                    ExportImportManagerImpl.access$22(this.manager, token);
                    ExportImportManagerImpl.access$23(this.manager, token);
                    ExportImportManagerImpl.access$24(this.manager, token, this.oos);
                }
                // The count lets the caller page forward. With maxResults 100, a result of 37
                // means the search returned fewer than a full page.
                return searchResults.length;
            }
            catch (LocalizableException e) {
                // Keeps the original message, message key and parameters so the localized text
                // survives, with the original exception as the cause. ExportException escapes
                // doInTransaction undeclared, so it is unchecked, and Spring's transaction
                // template rolls back on it.
                throw new ExportException(e.getMessage(), e.getMessageKey(), e, e.getParameters());
            }
            catch (IOException e2) {
                // An IOException carries no message key, so fixed entries from strings are used
                // with an empty parameter array.
                throw new ExportException(ExportImportManagerImplClosure.strings[3], ExportImportManagerImplClosure.strings[0], e2, new Object[0]);
            }
        }
    
    /**
     * XORs the first character with 'L' only when the array is shorter than two characters. Longer
     * arrays are returned unchanged, and the array returned is the one toCharArray produced.
     */
    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length < 2) {
            final int n = 0;
            chars[n] ^= 'L';
        }
        return chars;
    }
    
    // Decodes an obfuscated string literal with a rotating XOR key.
    private static String decodeString(final char[] array) {
        // The key cycles 75, 39, 69, 83, 76 by index mod 5; for example, index 7 gives 7 % 5 = 2
        // and key 69. The array is changed in place before it is interned.
        for (int length = array.length, i = 0; i < length; ++i) {
            final int n = i;
            final char[] array2 = array;
            final int n2 = n;
            final char c = array2[n2];
            int n3 = 0;
            switch (i % 5) {
                case 0: {
                    n3 = 75;
                    break;
                }
                case 1: {
                    n3 = 39;
                    break;
                }
                case 2: {
                    n3 = 69;
                    break;
                }
                case 3: {
                    n3 = 83;
                    break;
                }
                default: {
                    n3 = 76;
                    break;
                }
            }
            array2[n2] = (char)(c ^ n3);
        }
        return new String(array).intern();
    }
}
