/*
 * Parses a 156-byte token security block from a migration record into typed fields and exposes
 * them through getters that convert raw codes. The constructor passes the bytes to the superclass,
 * which supplies securityBlockBuf, then checks the buffer size and reads every field in one fixed
 * sequence. Text and flag getters defer to superclass helpers, while getAlgor and getMode
 * translate stored codes and reject unknown ones with an AceMigrationException.
 */
package com.rsa.authmgr.internal.admin.acemigrate.impl;

import com.rsa.authmgr.admin.acemigrate.AceMigrationException;

import java.util.Date;

public class TokenSecurityBlock extends AceSecurityBlock {
    private byte[] seed = new byte[16];

    private byte[] pin = new byte[12];

    private int synch;

    private int lastAuthentication;

    private byte[] lostTokenPassword = new byte[12];

    private byte[] softIDPassword = new byte[24];

    private int clockPrecision;

    private int smallWindow;

    private int bigWindow;

    private int mediumWindow;

    private byte algor;

    private byte mode;

    private byte seedProtection;

    private byte addPinToToken;

    private byte timeDerivedSeed;

    private byte siteDerivedSeed;

    private byte[] eaTokencode = new byte[20];

    private static final String[] encodedStrings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")) };

    public TokenSecurityBlock(String recordType, byte[] securityBlock) throws AceMigrationException {
        super(encodedStrings[0], recordType, securityBlock);

        // Only a buffer of capacity 156 is parsed; any other size throws, with the capacity also
        // passed as a separate string argument.
        switch (securityBlockBuf.capacity()) {
            case 156:
                parseSecurityBlock();
                break;
            default:
                throw new AceMigrationException(encodedStrings[4] + securityBlockBuf.capacity() + encodedStrings[2], encodedStrings[1], encodedStrings[3], String.valueOf(securityBlockBuf.capacity()));
        }

    }

    /**
     * Reads sequentially from the buffer's current position, so reordering or resizing any field
     * shifts every field after it. Offsets: seed 0, pin 16, synch 28, lastAuthentication 56 after
     * the 24-byte gap, lostTokenPassword 60, softIDPassword 72, four ints from 96, six flag bytes
     * from 112, eaTokencode 118 to 137.
     */
    private void parseSecurityBlock() {

        securityBlockBuf.get(seed);
        securityBlockBuf.get(pin);
        synch = securityBlockBuf.getInt();
        // skip 24 unused bytes
        securityBlockBuf.position(securityBlockBuf.position() + 24);
        lastAuthentication = securityBlockBuf.getInt();

        securityBlockBuf.get(lostTokenPassword);

        securityBlockBuf.get(softIDPassword);

        clockPrecision = securityBlockBuf.getInt();
        smallWindow = securityBlockBuf.getInt();
        bigWindow = securityBlockBuf.getInt();
        mediumWindow = securityBlockBuf.getInt();
        algor = securityBlockBuf.get();
        mode = securityBlockBuf.get();
        seedProtection = securityBlockBuf.get();
        addPinToToken = securityBlockBuf.get();
        timeDerivedSeed = securityBlockBuf.get();
        siteDerivedSeed = securityBlockBuf.get();
        securityBlockBuf.get(eaTokencode);
    }

    /**
     * @return the seed
     */
    public byte[] getSeed() {
        return seed;
    }

    /**
     * @return the addPinToToken
     */
    public boolean getAddPinToToken() {
        return getBool(addPinToToken);
    }

    /**
     * @return the algor
     * @throws AceMigrationException
     */
    public int getAlgor() throws AceMigrationException {
        // Raw codes 0 and 2 both map to 0 and 3 maps to 1; any other byte throws with the raw
        // value appended to the message.
        switch (algor) {
            case 0:
                return 0;
            case 2:
                return 0;
            case 3:
                return 1;
            default:
                throw new AceMigrationException(encodedStrings[7] + String.valueOf(algor), encodedStrings[5]);
        }
    }

    /**
     * @return the bigWindow
     */
    public int getBigWindow() {
        return bigWindow;
    }

    /**
     * @return the clockPrecision
     */
    public int getClockPrecision() {
        return clockPrecision;
    }

    /**
     * @return the eaTokencode
     * @throws AceMigrationException
     */
    public String getEaTokencode() throws AceMigrationException {
        return getString(eaTokencode);
    }

    /**
     * @param aceEpoch
     * @return last authentication date in java
     */
    public Date getDateLastAuthentication(int aceEpoch) {
        // The sum is computed in int arithmetic and only then widened to milliseconds by 1000L.
        // Example: lastAuthentication 2, aceEpoch 60, synch 5 gives 120 + 504921600 + 5 =
        // 504921725 seconds, so 504921725000 ms.
        return new Date((((lastAuthentication * aceEpoch) + 504921600 + synch) * 1000L));
    }

    /**
     * @return the lostTokenPassword
     * @throws AceMigrationException
     */
    public String getLostTokenPassword() throws AceMigrationException {
        return getString(lostTokenPassword);
    }

    /**
     * @return the mediumWindow
     */
    public int getMediumWindow() {
        return mediumWindow;
    }

    /**
     * @return the mode
     * @throws AceMigrationException
     */
    public int getMode() throws AceMigrationException {
        // Each accepted code maps to itself minus one, so 0 gives -1 and 4 gives 3; codes outside
        // 0 to 4 throw.
        switch (mode) {
            case 0x0:
                return -1;
            case 0x1:
                return 0;
            case 0x2:
                return 1;
            case 0x3:
                return 2;
            case 0x4:
                return 3;
            default:
                throw new AceMigrationException(encodedStrings[6] + String.valueOf(mode), encodedStrings[5]);
        }
    }

    /**
     * @return the pin
     * @throws AceMigrationException
     */
    public String getPin() throws AceMigrationException {
        return getString(pin);
    }

    /**
     * @return the seedProtection
     */
    public int getSeedProtection() {
        // Returns the raw signed byte widened to int, with no range check, unlike getAlgor and
        // getMode.
        return seedProtection;
    }

    /**
     * @return the siteDerivedSeed
     */
    public boolean getSiteDerivedSeed() {
        return getBool(siteDerivedSeed);
    }

    /**
     * @return the smallWindow
     */
    public int getSmallWindow() {
        return smallWindow;
    }

    /**
     * @return the softIDPassword
     * @throws AceMigrationException
     */
    public String getSoftIDPassword() throws AceMigrationException {
        return getString(softIDPassword);
    }

    /**
     * @return the synch
     */
    public int getSynch() {
        return synch;
    }

    /**
     * @return the timeDerivedSeed
     */
    public boolean getTimeDerivedSeed() {
        return getBool(timeDerivedSeed);
    }

    /**
     * Only a source shorter than two characters is changed, by XORing its first character with
     * 126; longer strings pass through as they are.
     */
    private static char[] toXorChars(String source) {
        char[] encodedString = source.toCharArray();
        if (encodedString.length < 2) {
            encodedString[0] = (char) (encodedString[0] ^ 126);
        }
        return encodedString;
    }

    private static String fromXorChars(char[] encodedString) {
        int len = encodedString.length;
        for (int i = 0; i < len; i++) {
            // The key cycles with the index mod 5 through 10, 63, 109, 119 and 126, so index 0
            // uses 10 and index 6 uses 63. The array is changed in place, and the result is
            // interned so equal strings share one instance.
            encodedString[i] = (char) (encodedString[i] ^ (i % 5 == 0 ? 10 : (i % 5 == 1 ? 63 : (i % 5 == 2 ? 109 : (i % 5 == 3 ? 119 : 126)))));
        }
        return new String(encodedString).intern();
    }
}
