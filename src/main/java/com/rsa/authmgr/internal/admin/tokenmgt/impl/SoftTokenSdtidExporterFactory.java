package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceAdapter;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenSdtidExporter;
import com.rsa.common.SystemException;

/**
 * This class acts as a Factory to the standard RSA Software Token exporter provided by this
 * implementation, based on an Algorithm used by that exporter. 
 */
public final class SoftTokenSdtidExporterFactory {
	
	public enum Algorithm {
		AES,
		SID
	}
	
	// P U B L I C - I N T E R F A C E //
	
	/**
	 * Fetches the RSA SoftwareToken exporter registered for the given Algorithm.
	 */
	public SoftTokenSdtidExporter getExporter(Algorithm algo) throws SystemException {
    switch(algo) {
    case AES:
      return aesExporter;
    case SID:
      return sidExporter;
    default:
      throw new SystemException(strings[0]);
    }
	}
	
	public SoftTokenSdtidExporter getExporter(String pluginModuleName) {
	  // fetch the adapter of the deviceType given by pluginModuleName
    SoftTokenDeviceAdapter adapter =
            adapters.getAdapter(pluginModuleName);
    if (adapter == null) {
      throw new SystemException(strings[2] + pluginModuleName);
    }
	  int seedLength = adapter.getDeviceInfo().getSeedLength();
	  // check seed-length in order to discover AES or SID interface required
	  if (seedLength == 16) {
	    return aesExporter;
	  }
	  else if (seedLength == 8) {
	    return sidExporter;
	  }
	  else
	    throw new SystemException(strings[1] + pluginModuleName);
	}
	
	// P R I V A T E - S C H E M E //
	
	private SoftTokenSdtidExporter aesExporter;
	private SoftTokenSdtidExporter sidExporter;
	private SoftTokenAdapters adapters;
	
	private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))};
	
	private SoftTokenSdtidExporterFactory() {
	}
	
	// M U T A T O R S //
	
	public void setSoftTokenAdapters(SoftTokenAdapters adapters) {
	  this.adapters = adapters;
	}

  public void setExporterAES(SoftTokenSdtidExporter aesExporter) {
    this.aesExporter = aesExporter;
  }

  public void setExporterSID(SoftTokenSdtidExporter sidExpoter) {
    this.sidExporter = sidExpoter;
  }
  
  private static char[] encodeChars(String string) {
    char[] charArray = string.toCharArray();

    // strings shorter than two characters get an extra mask on their first character
    if (charArray.length < 2) {
      charArray[0] = (char) (charArray[0] ^ 0x40);
    }
    return charArray;
  }

  private static String decodeString(char[] encodedCharArray) {
    for (int charNum = 0, numChars = encodedCharArray.length; charNum < numChars; charNum++) {
      int key;
    
      switch(charNum % 5) {
      case 0:
        key = 0x78;
        break;
      case 1:
        key = 0x2f;
        break;
      case 2:
        key = 0x44;
        break;
      case 3:
        key = 0x29;
        break;
      default:
        key = 0x40;
        break;
      } // end switch
      encodedCharArray[charNum] = (char) (encodedCharArray[charNum] ^ key);
    }
      
    String decodedString = new String(encodedCharArray);
    
    // The "intern()" method is used to reuse strings that hold the same values,
    // reducing our footprint in memory.
    return decodedString.intern();
  }
  
}
