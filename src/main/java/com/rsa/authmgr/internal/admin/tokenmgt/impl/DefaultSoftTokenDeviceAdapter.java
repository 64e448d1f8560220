/*
 * Supplies a pass-through software token device adapter. The constructor fills a
 * SoftTokenDeviceInfo with fixed settings, getDeviceInfo hands back that same instance, and the
 * file-name and output-stream methods return their inputs untouched. Equality and hashing depend
 * only on that device info. The device name and the toString prefix come from a string table
 * decoded once at class load.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceInfo;

import java.io.OutputStream;

/**
 * Provides a default software token device adapter.
 */
public class DefaultSoftTokenDeviceAdapter implements SoftTokenDeviceAdapter {

    /**
     * Created per adapter and filled by the constructor; getDeviceInfo returns this object itself,
     * so changes callers make to it show up in this adapter.
     */
    private SoftTokenDeviceInfo deviceInfo                 = new SoftTokenDeviceInfo();
    
    public static boolean enabled                          = false;

    /**
     * Index 0 is the device name and index 1 the toString prefix.
     */
    private static final String[] strings = {
            decryptToString(xorToChars("")),
            decryptToString(xorToChars(""))
    };

    /**
     * Initializes the adapter.
     *
     */
    public DefaultSoftTokenDeviceAdapter() {
        super();
        // This overridable method is called from the constructor, so a subclass override runs
        // before the subclass's own field initializers.
        initializeDeviceInfo(deviceInfo);
    }
    
    /**
     * Initializes the values for the {@link SoftTokenDeviceInfo} object passed in.
     * 
     * @param deviceInfo - the <code>SoftTokenDeviceInfo</code> object that
     *                     will need values set.
     */
    protected void initializeDeviceInfo(SoftTokenDeviceInfo deviceInfo) {
        
        deviceInfo.setName(strings[0]);
        // Zero tokens per file, nickname and device binding supported, file format 2 and algorithm
        // 1 are the fixed defaults; a subclass overrides this method to change them.
        deviceInfo.setMaxTokensPerFile(0);
        deviceInfo.setNicknameSupported(true);
        deviceInfo.setBindToDeviceSupported(true);
        deviceInfo.setFileFormat(2);
        deviceInfo.setAlgorithm(1);
        
    }
    
    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter#getDeviceInfo()
     */
    public SoftTokenDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter#getOutputFileName(java.lang.String)
     */
    public String getOutputFileName(String inputFileName) {
        // The output file keeps the input name unchanged.
        return inputFileName;
    }

	public OutputStream getDeviceOutputStream(OutputStream outputStream,
            String keyId) {
        // The key id is ignored and the caller's stream is returned as is, so writes go straight
        // through.
        return outputStream;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // base-class instance, even with equal device info.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DefaultSoftTokenDeviceAdapter other = (DefaultSoftTokenDeviceAdapter) obj;
        return (deviceInfo != null ? deviceInfo.equals(other.deviceInfo) : other.deviceInfo == null);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Consistent with equals: both depend only on deviceInfo, with 0 used for null.
        return deviceInfo != null ? deviceInfo.hashCode() : 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Appends the device info's own toString and a closing brace to the prefix.
        return strings[1] + deviceInfo + '}';
    }

    // First step of decoding an entry of the string table.
	private static char[] xorToChars(String encodedString)
	{
		char[] retval = encodedString.toCharArray();

		// Only entries shorter than two characters get their first character XORed with 0x20.
		if(retval.length < 2) {
			retval[0] ^= 0x20;
		}

		return retval;
	}

    // Second step of decoding: XOR with a repeating five-character key.
	private static String decryptToString(char[] encryptedChars)
	{
		// The key cycles 7, 110, 76, 53, 32 by position modulo 5; for example, index 6 gives 6 % 5
		// = 1 and key 110.
		for(int ix = 0; ix < encryptedChars.length; ix++) {
			int xorKey;

			switch(ix % 5) {
				case 0:
					xorKey = 7;
					break;
				case 1:
					xorKey = 110;
					break;
				case 2:
					xorKey = 76;
					break;
				case 3:
					xorKey = 53;
					break;
				default:
					xorKey = 32;
					break;
			}

			encryptedChars[ix] = (char) (encryptedChars[ix] ^ xorKey);
		}

		return new String(encryptedChars).intern();
	}
}
