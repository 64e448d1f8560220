/*
 * Returns the set of group GUIDs that a principal belongs to within an identity source, as a
 * PrivilegedExceptionAction. run looks up a group administration bean by a name built at class
 * load, then asks it for all of the principal's groups with false as the third argument. If the
 * action is run through AccessController.doPrivileged, its checked exceptions arrive wrapped in
 * PrivilegedActionException.
 */
package com.rsa.authmgr.admin.agentmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.security.PrivilegedExceptionAction;
import java.util.Set;

class SearchAccessibleAgentsForPrincipalCommandExecutiveClosure implements PrivilegedExceptionAction<Set<GUID>> {
    private final GUID identitySource;
    private final GUID principalGUID;

    /**
     * The first GUID is the identity source and the second is the principal; both have the same
     * type, so the compiler will not catch swapped arguments.
     */
    SearchAccessibleAgentsForPrincipalCommandExecutiveClosure(GUID guid, GUID guid2) {
        this.identitySource = guid;
        this.principalGUID = guid2;
    }

    @Override
    public Set<GUID> run() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // The bean is fetched again on every run rather than cached.
        GroupAdministration groupAdministration = (GroupAdministration) ComponentUtils.getBean(beanName);
        return groupAdministration.getAllGroupsPrincipalBelongsTo(this.identitySource, this.principalGUID, false);
    }

    /**
     * Although declared after run, this static field is set when the class initialises, before any
     * instance can call run.
     */
    private static final String beanName = decrypt(toXorChars(""));

    /**
     * Arrays of two or more chars are returned unchanged; a single char is XORed with '"' first.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '\"');
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key from a five-value cycle chosen by index mod 5; for
     * example, index 3 uses 75. The result is interned.
     */
    private static String decrypt(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
        }

        return new String(chars).intern();
    }
}
