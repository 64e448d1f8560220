/*
 * Holds a keystore's file name, type and passphrase as one value. A missing type is replaced by
 * the default. Equality and hashing cover all three fields, so matching settings compare equal in
 * collections.
 */
package com.rsa.ims.container;

import java.util.Arrays;

public class KeyStoreInformation {
    public static final String DEFAULT_KEYSTORE_TYPE = "jks";

    private String filename;
    private String type;
    private char[] passphrase;

    public KeyStoreInformation(String fileName, String type, char[] passphrase) {
        this.filename = fileName;
        // A null or empty type falls back to DEFAULT_KEYSTORE_TYPE, so getType never returns null
        // or empty.
        this.type = type == null || type.length() <= 0 ? DEFAULT_KEYSTORE_TYPE : type;
        // The caller's array reference is kept, so later changes to that array show through
        // getPassPhrase.
        this.passphrase = passphrase;
    }

    public String getFileName() {
        return filename;
    }

    public String getType() {
        return type;
    }

    public char[] getPassPhrase() {
        return passphrase;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof KeyStoreInformation)) {
            return false;
        }

        KeyStoreInformation that = (KeyStoreInformation) obj;
        return equals(this.filename, that.filename) && equals(this.type, that.type)
                && Arrays.equals(this.passphrase, that.passphrase);
    }

    private static final boolean equals(String s1, String s2) {
        return s1 == s2 || (s1 != null && s1.equals(s2));
    }

    @Override
    public int hashCode() {
        // A null string field contributes 1 rather than 0. For example, a null filename, type and
        // passphrase give (1*31+1)*31+0 = 992.
        int hash = filename != null ? filename.hashCode() : 1;
        hash = hash * 31 + (type != null ? type.hashCode() : 1);
        return hash * 31 + Arrays.hashCode(passphrase);
    }

    @Override
    public String toString() {
        // Only reports whether a passphrase is set, so its characters are not part of the text.
        return "FileName=" + filename + ", Type=" + type + ", Passphrase Used=" + (passphrase != null);
    }
}
