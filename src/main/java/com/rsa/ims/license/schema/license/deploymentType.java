/*
 * Holds an NMTOKEN schema value that must match one of the two strings in VALUES, which the static
 * block fills when the class loads. The constructors that take a value pass it to the base type
 * and then call validate. validate asks isValid whether the text matches an entry and throws an
 * XmlException with ERROR_MESSAGE if it does not. The no-argument constructor performs no check.
 */
package com.rsa.ims.license.schema.license;

import com.altova.types.SchemaNMToken;
import com.altova.xml.XmlException;

public class deploymentType extends SchemaNMToken {
    private static final long serialVersionUID = -3975125607972213840L;
    public static String[] VALUES = null;
    /**
     * FIRST and SECOND are positions in VALUES, so valueAt(SECOND) returns the second allowed
     * string.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
   private static String ERROR_MESSAGE = xorDecode(xorChars(""));
   static {
      VALUES = new String[] {
                            xorDecode(xorChars("")),
                            xorDecode(xorChars(""))
                            };
   }
    public deploymentType() {
        super();
    }

    public deploymentType(String newValue) {
        super(newValue);
        validate();
    }

    public deploymentType(SchemaNMToken newValue) {
        super(newValue);
        validate();
    }

    static public int getEnumerationCount() {
        return VALUES.length;
    }

    static public String valueAt(int index) {
        return VALUES[index];
    }

    /**
     * Scans VALUES in order with case-sensitive String.equals; a null value throws
     * NullPointerException at the first comparison instead of returning false.
     */
    static public boolean isValid(String value) {
        for (int i = 0; i < VALUES.length; i++)
            if (value.equals(VALUES[i]))
                return true;
        return false;
    }

    public void validate() {
        if (!isValid(this.toString())) throw new XmlException(ERROR_MESSAGE);
    }
   // Single-character strings get an extra XOR before decoding.
   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();;
      if (chars.length < 2) {
         chars[0] = (char) (chars[0] ^ 'l');
      }
      return chars;
   }

   // Decodes in place with a repeating five-value XOR key.
   private static String xorDecode(char[] chars) {
      char[] result = chars;
      char key;
      for (int i = 0, len = chars.length; i < len; i++) {
         // The key follows the index mod 5, so index 7 gives 7 % 5 = 2 and uses key 63.
         switch(i % 5) {
            case 0: key = 'w'; break;
            case 1: key = 21; break;
            case 2: key = 63; break;
            case 3: key = 75; break;
            default: key = 'l'; break;
        }
         result[i] = (char)(chars[i] ^ key);
      }

      return new String(result).intern();
   }
}
