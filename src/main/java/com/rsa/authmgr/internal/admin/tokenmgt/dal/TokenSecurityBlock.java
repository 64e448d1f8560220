/*
 * Holds a token's settings (soft-token password, shutdown date, mode, three windows, algorithm,
 * clock precision, seed protection, two seed-derivation flags, maximum counter) and converts them
 * to and from a flat byte layout for SecurityBlock. Each setter and getter calls readBlock first.
 * Setters tell setModified whether the value changed, and getters answer only when the caller's
 * token serial number matches the stored one. packData writes the fields in a fixed order and
 * dataLength sizes that output. unpackData reads the same order back for layout versions 1 and 2,
 * of which only version 2 carries the maximum counter.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Security block holding the types associated with a token.
 */
public class TokenSecurityBlock extends SecurityBlock {

    /**
     * Generated version ID.
     */
    private static final long serialVersionUID = 4488568924218316580L;

    /**
     * Number of integers to store.
     */
    private static final int NUMBER_OF_INT = 11;

    /**
     * Version 1 of the serialization.
     */
    public static final int VERSION1 = 1;

    /**
     * Version 2 of the serialization.
     */
    public static final int VERSION2 = 2;

    /**
     * The date this token was shutdown.
     */
    private Date tokenShutdownDate;

    /**
     * The Password for the soft token.
     */
    private String softidPassword;

    /**
     * Did the site derived the seed value.
     */
    private boolean siteDerivedSeed;

    /**
     * Is the token time derived?
     */
    private boolean timeDerivedSeed;

    /**
     * The algorithm for the token.
     */
    private int algorithm;

    /**
     * The big window for the token.
     */
    private int bigWindow;

    /**
     * The clock precision for the token.
     */
    private int clockPrecision;

    /**
     * The medium window for the token.
     */
    private int mediumWindow;

    /**
     * The mode for the token.
     */
    private int mode;

    /**
     * The seed protection this token uses.
     */
    private int seedProtection;

    /**
     * The small window for the token.
     */
    private int smallWindow;

    /**
     * The serial number for this token.
     */
    private String serialNumber;
    
    /**
     * The maximum counter value for this token.
     */
    private int maxCounter;

    /**
     * Constructor.
     */
    public TokenSecurityBlock() {
        // A block built with no arguments is tagged with VERSION2, the layout whose unpackData
        // branch also reads the maximum counter.
        super(VERSION2);
    }

    /**
     * Constructor.
     * 
     * @param serialNumber
     *            the serial number this security block link with
     */
    public TokenSecurityBlock(String serialNumber) {
        // Hands the serial number to the SecurityBlock constructor; this constructor does not
        // itself assign the serialNumber field that the serial-checked getters compare against.
        super(serialNumber);
    }

    /**
     * Constructor.
     * 
     * @param source
     *            the object to copy from
     */
    public TokenSecurityBlock(TokenSecurityBlock source) {
        // Copies field by field after the superclass copy; the Date is shared by reference rather
        // than cloned, so calling setTime on it through one block shows in the other.
        super(source);

        softidPassword = source.softidPassword;
        mode = source.mode;
        smallWindow = source.smallWindow;
        mediumWindow = source.mediumWindow;
        bigWindow = source.bigWindow;
        algorithm = source.algorithm;
        clockPrecision = source.clockPrecision;
        seedProtection = source.seedProtection;
        timeDerivedSeed = source.timeDerivedSeed;
        siteDerivedSeed = source.siteDerivedSeed;
        tokenShutdownDate = source.tokenShutdownDate;
        serialNumber = source.serialNumber;
        maxCounter = source.maxCounter;
    }
    
    /**
     * Setter pattern used throughout: readBlock runs before the old value is read, and setModified
     * receives true only when the new value differs, so setting 3 over an existing 3 passes false.
     */
    public void setAlgorithm(int algorithm) {
        readBlock();
        setModified(this.algorithm != algorithm);
        this.algorithm = algorithm;
    }

    /**
     * Getter pattern used throughout: the caller must pass the owning token's serial number, and
     * if areEqual finds it differs from the stored one, IllegalStateException is thrown instead of
     * returning the value.
     */
    public int getAlgorithm(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return algorithm;
    }

    /**
     * Unlike the other setters, this one makes no setModified call, so changing only the serial
     * number reports nothing to setModified.
     */
    public void setSerialNumber(String serialNumber) {
        readBlock();
        this.serialNumber = serialNumber;
    }

    public void setBigWindow(int bigWindow) {
        readBlock();
        setModified(this.bigWindow != bigWindow);
        this.bigWindow = bigWindow;
    }

    public int getBigWindow(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return bigWindow;
    }

    /**
     * After unpacking a VERSION1 layout, which carries no counter, this returns whatever
     * maxCounter held before the unpack (0 if it was never set).
     */
    public int getMaximumCounter(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                        "Serial number of token does not match security block");
        }
        return maxCounter;
    }
    
    public void setMaximumCounter(int maxCounter) {
        readBlock();
        setModified(this.maxCounter != maxCounter);
        this.maxCounter = maxCounter;
    }

    public void setClockPrecision(int clockPrecision) {
        readBlock();
        setModified(this.clockPrecision != clockPrecision);
        this.clockPrecision = clockPrecision;
    }

    public int getClockPrecision(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return clockPrecision;
    }

    public void setMediumWindow(int mediumWindow) {
        readBlock();
        setModified(this.mediumWindow != mediumWindow);
        this.mediumWindow = mediumWindow;
    }

    public int getMediumWindow(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return mediumWindow;
    }

    public void setMode(int mode) {
        readBlock();
        setModified(this.mode != mode);
        this.mode = mode;
    }

    public int getMode(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return mode;
    }

    public void setSeedProtection(int seedProtection) {
        readBlock();
        setModified(this.seedProtection != seedProtection);
        this.seedProtection = seedProtection;
    }

    public int getSeedProtection(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return seedProtection;
    }

    public void setSiteDerivedSeed(boolean siteDerivedSeed) {
        readBlock();
        // XOR is true only when the old and new flags differ: true over false passes true, true
        // over true passes false.
        setModified(this.siteDerivedSeed ^ siteDerivedSeed);
        this.siteDerivedSeed = siteDerivedSeed;
    }

    public boolean isSiteDerivedSeed(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return siteDerivedSeed;
    }

    public void setSmallWindow(int smallWindow) {
        readBlock();
        setModified(this.smallWindow != smallWindow);
        this.smallWindow = smallWindow;
    }

    public int getSmallWindow(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return smallWindow;
    }

    public void setSoftidPassword(String softidPassword) {
        readBlock();
        setModified(!areEqual(this.softidPassword, softidPassword));
        this.softidPassword = softidPassword;
    }

    public String getSoftidPassword(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return softidPassword;
    }

    public void setTimeDerivedSeed(boolean timeDerivedSeed) {
        readBlock();
        // Same XOR change test as setSiteDerivedSeed.
        setModified(this.timeDerivedSeed ^ timeDerivedSeed);
        this.timeDerivedSeed = timeDerivedSeed;
    }

    public boolean isTimeDerivedSeed(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return timeDerivedSeed;
    }

    public void setTokenShutdownDate(Date tokenShutdownDate) {
        readBlock();
        // Nulls need separate handling because Date.compareTo throws on null. If either side is
        // null, the value changed only when exactly one is null, so null over null passes false.
        // Otherwise the two dates are compared by instant.
        if (this.tokenShutdownDate == null || tokenShutdownDate == null) {
            setModified(this.tokenShutdownDate == null
                    ^ tokenShutdownDate == null);
        } else {
            setModified(this.tokenShutdownDate.compareTo(tokenShutdownDate) != 0);
        }

        this.tokenShutdownDate = tokenShutdownDate;
    }

    public Date getTokenShutdownDate(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return tokenShutdownDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TokenSecurityBlock)) {
            return false;
        }
        // If assumeEquals accepts obj, this returns true without comparing any field; otherwise
        // the superclass state and every field listed below must match.
        if (assumeEquals(obj)) {
            return true;
        }

        // Fields are read directly here, without a readBlock call.
        TokenSecurityBlock source = (TokenSecurityBlock) obj;

        // tokenShutdownDate is compared by value here, as hashCode appends it by value.
        if (super.equals(source)
                && areEqual(softidPassword, source.softidPassword)
                && smallWindow == source.smallWindow
                && mediumWindow == source.mediumWindow
                && bigWindow == source.bigWindow
                && algorithm == source.algorithm
                && clockPrecision == source.clockPrecision
                && seedProtection == source.seedProtection
                && timeDerivedSeed == source.timeDerivedSeed
                && siteDerivedSeed == source.siteDerivedSeed
                && areEqual(tokenShutdownDate, source.tokenShutdownDate)
                && mode == source.mode
                && maxCounter == source.maxCounter
                && areEqual(serialNumber, source.serialNumber)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Appends the same fields that equals compares, on top of the superclass hash.
        // HashCodeBuilder requires both seed numbers to be odd, which 66453 and 33781 are.
        return new HashCodeBuilder(66453, 33781).appendSuper(super.hashCode())
                .append(serialNumber).append(softidPassword).append(
                        smallWindow).append(mediumWindow).append(bigWindow)
                .append(algorithm).append(clockPrecision).append(
                        seedProtection).append(timeDerivedSeed).append(
                        siteDerivedSeed).append(tokenShutdownDate).append(mode)
                .append(maxCounter).toHashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int dataLength() {
        // Eleven ints plus the one added below make the twelve ints packData writes: the password
        // length, ten field ints and the serial length. The 8 bytes hold the shutdown time.
        // Example: a null password and serial "000123" give 44 + 8 + 6 + 4 = 62 bytes, matching
        // packData's 4 + 8 + 40 + 4 + 6.
        int len = NUMBER_OF_INT * 4                       // ints. 
                + Long.SIZE / Byte.SIZE;                  // Long
        // The password adds its calcStringByteLength only when present; a null password is packed
        // as a bare zero length, already counted above.
        if (softidPassword != null) {
            len += calcStringByteLength(softidPassword);
        }
        // serialNumber must be non-null here, and its char count is used as its packed byte count.
        len += serialNumber.length();
        len += Integer.SIZE / Byte.SIZE;                  // one more int

        return len;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteBuffer packData(ByteBuffer buffer)
            throws UnsupportedEncodingException {

        // The password is length-prefixed and encoded in DEFAULT_CHARSET. Null is written as
        // length 0, so an empty password and a null one pack identically and both unpack as null.
        if (softidPassword == null) {
            buffer.putInt(0);
        } else {
            byte[] bytes = softidPassword.getBytes(DEFAULT_CHARSET);
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        }

        // The shutdown time goes out as epoch milliseconds, with -1 marking no date. unpackData
        // maps any value not above zero back to null, so a date at or before the epoch also reads
        // back as null.
        if (tokenShutdownDate != null) {
            buffer.putLong(tokenShutdownDate.getTime());
        } else {
            buffer.putLong(-1);
        }
        buffer.putInt(mode);
        buffer.putInt(smallWindow);
        buffer.putInt(mediumWindow);
        buffer.putInt(bigWindow);
        buffer.putInt(algorithm);
        buffer.putInt(clockPrecision);
        buffer.putInt(seedProtection);
        // Booleans go out as 1 or 0, and unpackData treats only 1 as true.
        buffer.putInt(timeDerivedSeed ? 1 : 0);
        buffer.putInt(siteDerivedSeed ? 1 : 0);
        // maxCounter is always written, although unpackData reads it only for VERSION2.
        buffer.putInt(maxCounter);

        /*
         * Serial number
         */
        buffer.putInt(serialNumber.length());
        // The serial number is prefixed with its char count and encoded with the platform default
        // charset, not DEFAULT_CHARSET.
        buffer.put(serialNumber.getBytes());

        return buffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer buffer)
            throws IOException {
        int len;

        // Versions 1 and 2 share one layout apart from the maximum counter; any other version
        // throws IOException before any field is touched.
        if (version == VERSION1 || version == VERSION2) {
            len = buffer.getInt();
            // A length below 1 means no password, matching the zero that packData writes for null.
            if (len < 1) {
                softidPassword = null;
            } else {
                byte[] bytes = new byte[len];
                buffer.get(bytes, 0, len);
                softidPassword = new String(bytes, DEFAULT_CHARSET);
            }

            long shutDown = buffer.getLong();
            if (shutDown > 0) {
                tokenShutdownDate = new Date(shutDown);
            } else {
                tokenShutdownDate = null;
            }
            mode = buffer.getInt();
            smallWindow = buffer.getInt();
            mediumWindow = buffer.getInt();
            bigWindow = buffer.getInt();
            algorithm = buffer.getInt();
            clockPrecision = buffer.getInt();
            seedProtection = buffer.getInt();
            // Any int other than 1 reads as false.
            timeDerivedSeed = buffer.getInt() == 1;
            siteDerivedSeed = buffer.getInt() == 1;

            // Only VERSION2 carries maxCounter between the flags and the serial number; for
            // VERSION1 the field keeps its prior value.
            if (version == VERSION2) {
                maxCounter = buffer.getInt();
            }

            /*
             * Serial number
             */
            len = buffer.getInt();
            // A non-positive length yields a null serial number; otherwise the bytes are decoded
            // with the platform default charset, as packData encoded them.
            if (len < 1) {
                serialNumber = null;
            } else {
                byte[] bytes = new byte[len];
                buffer.get(bytes, 0, len);
                serialNumber = new String(bytes);
            }
        } else {
            throw new IOException("Incompatible version");
        }
        return buffer;
    }
}
