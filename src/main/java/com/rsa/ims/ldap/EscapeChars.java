package com.rsa.ims.ldap;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * An EscapeChars type-safe enum (see Effective Java by Josh Bloch for
 * details on typesafe enums that support bitwise operations).
 */ 
public final class EscapeChars extends org.apache.commons.lang.enums.Enum 
{
    private static final long serialVersionUID = 1;

    /**
     * None: don't use any escape sequences when processing DNs (note that
     * control, special and 7/8/etc bitencodings will <i>absolutely necessary</i>
     * for the output of the string to be parsed correctly regardless of this
     * setting)
     */
    public static final EscapeChars None = new EscapeChars("None", 0x00);

    /**
     * Control: use escape sequences for control characters when processing DNs
     */
    public static final EscapeChars ControlChars = new EscapeChars("ControlChars", 0x01);

    /**
     * Special: use escape sequences for special characters when processing DNs
     */
    public static final EscapeChars SpecialChars = new EscapeChars("SpecialChars", 0x02);

    /**
     * Multibyte: use escape sequences for multibyte characters when processing DNs, causes
     * them to be emitted as their UTF-8 byte sequences
     */
    public static final EscapeChars MultibyteChars = new EscapeChars("MultibyteChars", 0x04);

    /**
     * Control and special: use escape sequences for controls and special characters when processing DNs.  This does
     * not imply ascii compatibility.
     */
    public static final EscapeChars ControlAndSpecialChars = new EscapeChars("ControlAndSpecialChars", 0x03);

    /**
     * Control and multibyte: use escape sequences for controls and multibtye characters when processing DNs.
     */
    public static final EscapeChars ControlAndMultibyteChars = new EscapeChars("ControlAndMultibyteChars", 0x05);

     /**
     * Special and multibyte: use escape sequences for special and multibyte characters
     * when processing DNs.
     */
    public static final EscapeChars SpecialAndMultibyteChars = new EscapeChars("SpecialAndMultibyteChars", 0x06);

     /**
     * All: use escape sequences for controls, special and multibyte characters
     * when processing DNs.
     */
    public static final EscapeChars AllChars = new EscapeChars("AllChars", 0x07);

    /**
     * The integer value that will be or'd and compared against to honor escaping options.
     */
    private final int value;

    /** Creates a new instance of EscapeChars */
    private EscapeChars( String name, int value ) 
    {
        // The commons-lang superclass registers each constant under its name, in creation order. A
        // repeated name fails with IllegalArgumentException during class initialization.
        super(name);
        this.value = value;
    }

    /**
     * Returns whether the given character requires the given escape option
     *
     * @param constant the type of escaping you are looking for
     *
     * @return boolean value indicating whether the passed in option is set
     */
    public boolean isEnabled(EscapeChars constant)
    {
        // This is true if any bit of constant is set in this. For combined constants it means "any
        // of", not "all of".
        return (this.value & constant.value) != 0;
    }

    /**
     * Produces an escaped string from a string given the prescribed EscapeChars chooser.
     *
     * @param s the string to be escaped
     *
     * @return String the escaped string according to the EscapeChars chooser
     */
    public String escape(String s )
    {
        // A null string throws NullPointerException on the first length() call. An empty string
        // gives an empty result.
        StringBuilder returnValue = new StringBuilder();
        // The index can also be advanced inside the loop, when a surrogate pair is consumed as one
        // code point.
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);

            // Special chars, and a space at either end, are always kept in the output. Only the
            // backslash prefix depends on SpecialChars. A leading or trailing space must be
            // escaped so it survives trimming.
            if(isSpecialChar(c) || ((i == 0 || i == s.length() - 1) && c == ' '))
            {
                if(isEnabled(SpecialChars))
                    returnValue.append('\\');
                returnValue.append(c);
            }
            else if(isControl(c) && isEnabled(ControlChars))
            {
                // Control chars are below 32, so the masked value is a single byte. Example: a tab
                // (9) becomes "\09".
                returnValue.append(String.format("\\%1$02X", 0xFF & c));
            }
            else if(isMultibyte(c) && isEnabled(MultibyteChars))
            {
                // A char of 0x80 or above turns into 2 or 3 UTF-8 bytes, each written as \XX, and a
                // surrogate pair turns into 4. Example: 'é' (U+00E9) becomes "\C3\A9". A lone
                // surrogate char encodes as the replacement bytes.
                byte[] bytes;
                // The bounds check keeps a high surrogate at the end of the string from reading
                // past it. Such a char falls to the single-char path.
                if(Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1)))
                {
                    bytes = s.substring(i, i + 2).getBytes(Charset.forName("UTF-8"));
                    // Skip the low surrogate, which was already encoded with its pair.
                    i++;
                }
                else
                {
                    bytes = getUTF8Bytes(c);
                }

                for(byte b : bytes)
                {
                    returnValue.append(String.format("\\%1$02X", 0xFF & b));
                }
            }
            else
            {
                // This branch is reached by plain ASCII and by control or multibyte chars whose
                // option is off. Those chars are copied raw.
                returnValue.append(c);
            }
        }

        return returnValue.toString();
    }

    /**
     * Returns an array containing the UTF-8 bytes matching the given char
     * @param c the char to convert
     * @return an array containing the UTF-8 bytes matching the give char
     */
    public static byte[] getUTF8Bytes(char c)
    {
        try
        {
            // UTF-8 is a charset every Java platform must support, so the catch below cannot be
            // reached in practice.
            byte[] bytes = new String(new char[] { c }).getBytes("UTF-8");
            return bytes;
        }
        catch(UnsupportedEncodingException e)
        {
            throw new Error("Unexpected encoding error", e);
        }
    }

    /**
     * Returns a String created from the given UTF-8 bytes.  No validation will be performed to verify
     * whether the input byte array is valid UTF-8 or not.
     *
     * @param b an array of bytes containing valid UTF-8
     * @return a String created from the given UTF8 bytes
     */
    public static String getUTF8String(byte[] b)
    {
        try
        {
            return new String(b, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new Error("Unexpected encoding error", e);
        }
    }

    /**
     * Returns whether the given char is a special char
     *
     * @param c the character to test
     *
     * @return true if the given char is a special char, false otherwise
     */
    public static boolean isSpecialChar(char c)
    {
        // Only these chars are treated as special. Space is handled separately, by position, in
        // escape().
        return c == '"' || c == '\\' || c == '<' || c == '=' || c == '>' ||
                c == ',' || c == '+' || c == ';' || c == '#';
    }

    /**
     * Returns whether the given char is a control character (< 32)
     *
     * @param c the character to test
     *
     * @return true if the given character is a control character, false otherwise
     */
    public static boolean isControl(char c)
    {
        // DEL (127) is not included. It is also below 0x80, so escape() copies it unchanged.
        return c < 32;
    }

    /**
     * Returns whether the given character is a digit
     *
     * @param c the character to test
     *
     * @return true if the character is a digit, false otherwise
     */
    public static boolean isDigit(char c)
    {
        // Only ASCII digits count here. Unlike Character.isDigit, other Unicode digits return
        // false.
        return c >= '0' && c <= '9';
    }

    /**
     * Returns whether the given character is a hex digit
     *
     * @param c the character to test
     * @return true if the given character is a hex digit, false otherwise
     */
    public static boolean isHexDigit(char c)
    {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
    }

    /**
     * Returns true if the given character is a letter.
     *
     * @param c the character to test
     * @return true if the character is an alpha character a..z or A..Z
     */
    public static boolean isAlpha(char c)
    {
        return (c >= 'A' && c <= 'Z') || (c >='a' && c <= 'z');
    }

    /**
     * Returns true if the given character is any multibyte character
     *
     * @param c the character to test
     * @return true if the given character is multibyte
     */
    public static boolean isMultibyte(char c)
    {
        // This counts every non-ASCII char, since all of them take more than one byte in UTF-8.
        return  c >= 0x80;
    }

    /**
     * Returns a new EscapeChars option that reflects the combination of c1 and c2.
     *
     * @param c1 the first option
     * @param c2 the second option
     * @return a new escape options that reflects the combination of the two given options
     */
    public static EscapeChars combine(EscapeChars c1, EscapeChars c2)
    {
        // An OR of two values from 0 to 7 stays within 0 to 7, and every such value has a
        // constant, so the lookup always succeeds for non-null inputs.
        int value = c1.value | c2.value;

        // The enum list returns each constant once, so the one matching the value is the shared
        // singleton. Callers can therefore compare results with ==.
        Iterator<EscapeChars> i = EscapeChars.getEnumList(EscapeChars.class).iterator();
        while(i.hasNext())
        {
            EscapeChars result = i.next();
            // Constants are matched by their int value, and no two constants share one.
            if(value == result.value)
            {
                return result;
            }
        }

        // Not reachable while every value from 0 to 7 has a constant. A null argument fails
        // earlier with NullPointerException.
        throw new IllegalArgumentException("The combination provided cannot happen");
    }
}
