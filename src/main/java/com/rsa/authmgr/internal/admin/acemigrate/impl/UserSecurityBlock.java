package com.rsa.authmgr.internal.admin.acemigrate.impl;

import com.rsa.authmgr.admin.acemigrate.AceMigrationException;

public class UserSecurityBlock extends AceSecurityBlock {
    private int loginPasswordLen;

    private byte[] loginPassword = new byte[128];

    private byte[] eaPasscode = new byte[20];

    private byte userSecretSet;

    private byte[] nextUserSecret = new byte[16];

    private byte[] currentUserSecret = new byte[16];

    private byte userSecretVersion;

    private static final String[] encodedStrings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")) };

    /**
     * The constructor throws an exception if it finds a security block it does not understand.
     * @param recordType
     * @param securityBlock
     * @throws AceMigrationException
     */
    public UserSecurityBlock(String recordType, byte[] securityBlock) throws AceMigrationException {
        super(encodedStrings[3], recordType, securityBlock);

        switch (securityBlockBuf.capacity()) {
            case 180:
                // ????Should version 5 or 6 be an exception?
                parseV60SecurityBlock();
                break;
            case 204: // version 6.1
                parseV61SecurityBlock();
                break;
            default:
                throw new AceMigrationException(encodedStrings[4] + securityBlockBuf.capacity() + encodedStrings[2], encodedStrings[1], encodedStrings[0], String
                        .valueOf(securityBlockBuf.capacity()));
        }

    }

    public void parseV60SecurityBlock() {
        securityBlockBuf.get(loginPassword);
        loginPasswordLen = securityBlockBuf.getInt();

        // An out-of-range length means the password is null-terminated:
        // count the characters up to and including the terminator.
        if (loginPasswordLen > loginPassword.length) {
            loginPasswordLen = 0;
            while (loginPasswordLen < loginPassword.length && loginPassword[loginPasswordLen] != 0) {
                loginPasswordLen++;
            }
            if (loginPasswordLen < loginPassword.length) {
                loginPasswordLen++;
            }
        }
        securityBlockBuf.get(eaPasscode);

    }

    public void parseV61SecurityBlock() {
        parseV60SecurityBlock();
        securityBlockBuf.get(nextUserSecret);
        securityBlockBuf.get(currentUserSecret);
        userSecretSet = securityBlockBuf.get();
        userSecretVersion = securityBlockBuf.get();

    }


    /**
     * Note: if isLoginPasswordSet() is false, this method will return null.
     * @return the loginPassword
     * @throws AceMigrationException
     */
    public String getLoginPassword() throws AceMigrationException {
        if (loginPasswordLen == -1) {
            return null;
        } else {
            return getString(loginPassword);
        }
    }

    /**
     * @return whether a login password is set
     */
    public boolean isLoginPasswordSet() {
        return loginPasswordLen != -1;
    }

    /**
     * @return the loginPasswordLen
     */
    public int getLoginPasswordLen() {
        return loginPasswordLen;
    }


    /**
     * @return the currentUserSecret
     */
    public byte[] getCurrentUserSecret() {
        return currentUserSecret;
    }

    /**
     * @return the eaPasscode
     * @throws AceMigrationException
     */
    public String getEAPasscode() throws AceMigrationException {
        return getString(eaPasscode);
    }

    /**
     * @return the nextUserSecret
     */
    public byte[] getNextUserSecret() {
        return nextUserSecret;
    }

    /**
     * @return the userSecretSet
     */
    public boolean isUserSecretSet() {
        return getBool(userSecretSet);
    }

    /**
     * @return the userSecretVersion
     */
    public byte getUserSecretVersion() {
        return userSecretVersion;
    }


    private static char[] toXorChars(String source) {
        char[] encodedString = source.toCharArray();
        if (encodedString.length < 2) {
            encodedString[0] = (char) (encodedString[0] ^ 14);
        }
        return encodedString;
    }

    private static String fromXorChars(char[] encodedString) {
        int len = encodedString.length;
        for (int i = 0; i < len; i++) {
            encodedString[i] = (char) (encodedString[i] ^ (i % 5 == 0 ? 12 : (i % 5 == 1 ? 72 : (i % 5 == 2 ? 64 : (i % 5 == 3 ? 118 : 14)))));
        }
        return new String(encodedString).intern();
    }
}
