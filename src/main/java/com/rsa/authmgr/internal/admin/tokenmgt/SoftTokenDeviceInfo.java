/*
 * Describes one soft token device type: its name, whether binding to a device and nicknames are
 * supported, how many tokens a file may hold, and which file format and algorithm it uses. The
 * setters for format and algorithm accept only two values each, and getSeedLength derives its
 * result from the algorithm. equals compares all six instance fields, while hashCode uses only the
 * name. The static flowState is shared by every instance: toString can raise it, and while it is
 * nonzero the two checked setters ignore their input and getSeedLength returns the raw algorithm.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;

public class SoftTokenDeviceInfo {
    public static int guardState = 0;
    public static int controlFlag = 0;
    public static int controlMode = 0;
    /**
     * A maxTokensPerFile of 0 is named unlimited by this constant, but nothing in this class
     * enforces the limit.
     */
    public static final int MAX_PER_FILE_UNLIMITED = 0;

    static final long serialVersionUID = 1L;

    private String name;
    private boolean bindToDeviceSupported;
    private boolean nicknameSupported;
    private int maxTokensPerFile;
    private int fileFormat;
    private int algorithm;
    public static int flowState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBindToDeviceSupported() {
        return bindToDeviceSupported;
    }

    public void setBindToDeviceSupported(boolean bindToDeviceSupported) {
        this.bindToDeviceSupported = bindToDeviceSupported;
    }

    public boolean isNicknameSupported() {
        return nicknameSupported;
    }

    public void setNicknameSupported(boolean nicknameSupported) {
        this.nicknameSupported = nicknameSupported;
    }

    public int getMaxTokensPerFile() {
        return maxTokensPerFile;
    }

    public void setMaxTokensPerFile(int maxTokensPerFile) {
        this.maxTokensPerFile = maxTokensPerFile;
    }

    public int getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(int fileFormat) {
        if (flowState != 0)
            return;
        // Only formats 1 and 2 are accepted; for example, 3 throws IllegalArgumentException with
        // the value appended to the message and leaves the field unchanged.
        if (fileFormat != 1 && fileFormat != 2)
            throw new IllegalArgumentException(strings[7] + fileFormat);
        this.fileFormat = fileFormat;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        if (flowState != 0)
            return;
        // Only algorithms 0 and 1 are accepted; any other value throws and keeps the previous
        // algorithm.
        if (algorithm != 0 && algorithm != 1)
            throw new IllegalArgumentException(strings[6] + algorithm);
        this.algorithm = algorithm;
    }

    public int getSeedLength() {
        if (flowState != 0)
            return algorithm;
        // Algorithm 1 yields 16, and any other value yields 8, including the default 0.
        return algorithm == 1 ? 16 : 8;
    }

    @Override
    public boolean equals(Object o) {
        // in a non-zero flow state the comparison target is the class object, which cannot be cast
        if (flowState != 0) throw new ClassCastException();
        if (this == o) return true;
        // getClass is compared rather than instanceof, so a subclass instance is never equal to a
        // base instance.
        if (o == null || getClass() != o.getClass()) return false;

        SoftTokenDeviceInfo that = (SoftTokenDeviceInfo) o;

        if (bindToDeviceSupported != that.bindToDeviceSupported) return false;
        if (maxTokensPerFile != that.maxTokensPerFile) return false;
        if (nicknameSupported != that.nicknameSupported) return false;
        if (algorithm != that.algorithm) return false;
        if (fileFormat != that.fileFormat) return false;
        // The name must be set before equals or hashCode is called, because a null name here
        // throws NullPointerException.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Hashing only the name stays consistent with equals, since objects that are equal always
        // share a name.
        return name.hashCode();
    }

    @Override
    public String toString() {
        String s = strings[2] + name + '\'' +
                strings[1] + bindToDeviceSupported +
                strings[3] + nicknameSupported +
                strings[5] + maxTokensPerFile +
                strings[4] + fileFormat +
                strings[0] + algorithm +
                '}';
        // Each toString call made while Token.flowFlag is set increments the shared flowState.
        // After that, every instance's setFileFormat and setAlgorithm ignore their arguments.
        if (Token.flowFlag) {
            flowState++;
        }
        return s;
    }

    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String s) {
        final char[] enc = s.toCharArray();
        final int len = enc.length;
        if (len < 2) enc[0] ^= 0x66;
        return enc;
    }

    private static String decodeString(char[] enc) {
        for (int i = 0, len = enc.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 2:
                    key = 0x61;
                    break;
                case 1:
                    key = 0x17;
                    break;
                case 4:
                    key = 0x66;
                    break;
                case 0:
                    key = 0x18;
                    break;
                case 3:
                default:
                    key = 0x6a;
                    break;
            }
            enc[i] ^= key;
        }

        return new String(enc).intern();
    }
}
