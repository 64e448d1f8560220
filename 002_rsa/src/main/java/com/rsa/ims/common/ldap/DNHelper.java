package com.rsa.ims.common.ldap;

import com.rsa.common.UnexpectedDataStoreException;

import java.util.Iterator;
import java.util.Vector;

/**
 * This class contains helper methods to help take care of formatting of
 * distinguished names. All ldap APIs will contain the dn/filter with the
 * distinguished value unchanged. It is up to the caller to do the necessary
 * processing (checking for illegal characters, any escaping as needed) of the
 * value or the dn can go south. Hence this class.
 */
public final class DNHelper
{
	/**
	 * These are characters that cannot appear in individual name components (RDNs).
	 */
	private static char[] ILLEGAL_NAME_CHARACTERS =
		{ ',', '"', '\\', '<', '>', ';', '+' };

	/**
	 * A list of the characters that we allow to be escaped in user distinguished
	 * names.
	 */
	private static String USER_DN_ESCAPE_CHARS = "+";

	/**
	 * This method escapes strings that will be used as the values of attribute types
	 * in distinguished names (DNs). Each character contained in charsToEscape is
	 * preceded by a backslash.
	 * 
	 * @param charsToEscape
	 *        Specify list of characters to escape. If null, defaults to
	 *        escaping user DN characters.
	 */
	public static String escapeDNAttributeValue(String theValue,
			String charsToEscape)
	{
		// Get the string buffer
		StringBuffer sourceBuffer = new StringBuffer(theValue);
		// Create a string buffer for the rewritten value
		StringBuffer resultBuffer = new StringBuffer();

		// Set default for characters to escape
		if (charsToEscape == null)
		{
			// Only '+' is escaped by default; commas, quotes and backslashes pass through
			// unchanged unless the caller lists them.
			charsToEscape = USER_DN_ESCAPE_CHARS;
		}

		// Parse through the attribute value
		int sourceBufferLength = sourceBuffer.length();
		// The escape set is checked per character, so escaping is not idempotent: escaping "\+"
		// with "\\+" gives "\\\+".
		for (int i = 0; i < sourceBufferLength; i++)
		{
			// Current character we are working on
			char currentCharacter = sourceBuffer.charAt(i);

			// If the character is in the escape charset, escape it!
			if (charsToEscape.indexOf(currentCharacter) != -1)
			{
				// Append an escape character
				resultBuffer.append('\\');
			}

			// Always append the current character
			resultBuffer.append(currentCharacter);
		}
		return (resultBuffer.toString());
	}

	/**
	 * Unescape an attribute value.
	 */
	public static String unescapeDNAttributeValue(String attributeValue)
	{
		// Create a string buffer for the rewritten value
		StringBuffer resultBuffer = new StringBuffer();

		// Parse through the attribute value
		int attributeValueLength = attributeValue.length();
		// Each backslash is dropped and the character after it is kept as is, so "a\\b" yields
		// "a\b" and "a\+b" yields "a+b".
		for (int i = 0; i < attributeValueLength; i++)
		{
			// Current character we are working on
			char currentCharacter = attributeValue.charAt(i);

			// If we hit an escape character, bypass
			// to the next one to get the unescaped value
			if (currentCharacter == '\\')
			{
				// Get the next character
				if (++i < attributeValueLength)
				{
					// A trailing lone backslash has no following character, so the backslash
					// itself is appended; e.g. "ab\" unescapes to "ab\".
					currentCharacter = attributeValue.charAt(i);
				}
			}

			// Always append the current character
			resultBuffer.append(currentCharacter);
		}
		return (resultBuffer.toString());
	}

	/**
	 * Validate a name.
	 */
	public static void validateName(String name)
	throws UnexpectedDataStoreException
	{
		// With no exemptions, all seven illegal characters are rejected, including '+'.
		validateName(name, null);
	}

	/**
	 * Validate a name.
	 */
	public static void validateName(String name,
		String validCharacters)
	throws UnexpectedDataStoreException
	{
		// Check for null
		if (name == null)
		{
			// An empty name passes, since it contains none of the illegal characters.
			throw new UnexpectedDataStoreException("The name was null");
		}

		// For testing invalid characters
		char currentCharacter;

		// Parse through the illegal characters
		for (int i = 0; i < ILLEGAL_NAME_CHARACTERS.length; i++)
		{
			// Get current character
			currentCharacter = ILLEGAL_NAME_CHARACTERS[i];

			// Check if character is valid
			if ((validCharacters != null) &&
				(validCharacters.indexOf(currentCharacter) != -1))
			{
				// Characters listed in validCharacters are exempt from the illegal set; characters
				// outside ILLEGAL_NAME_CHARACTERS are never rejected.
				continue;
			}

			// Test for bad character
			if (name.indexOf(currentCharacter) != -1)
			{
				// The first illegal character in table order is reported, not the first one found
				// in the name.
				throw new UnexpectedDataStoreException("The name \"" + name +
				"\" contains the disallowed character '" + currentCharacter +
				"'.");
			}
		}
	}

	/**
	 * Escape a search string. The special filter characters ( ) * \ and "
	 * are replaced by a backslash followed by their two digit hex value.
	 */
	public static String escapeSearchString(String searchString)
	{
		// Get the search string length
		int length = searchString.length();

		// Create a string buffer for the rewritten value
		StringBuffer resultBuffer = new StringBuffer(length);

		// Parse through the search string
		for (int i = 0; i < length; i++)
		{
			// Current character we are working on
			char currentCharacter = searchString.charAt(i);

			switch (currentCharacter)
			{
				// Parentheses
				case '(':
				case ')':
				// Asterisk
				case '*':
				// Backslash
				case '\\':
				// Quotes
				case '"':
					// Only the low byte is encoded, which holds for these five characters since
					// all are below 0x80.
					resultBuffer.append('\\');
					// Convert to a two digit hex value
					resultBuffer.append(Integer.toHexString(
						(currentCharacter & 0xFF) / 16));
					// Each escaped character becomes three output characters; e.g. '(' (0x28)
					// gives "\28" and '*' (0x2A) gives "\2a", lowercase because toHexString is
					// used.
					resultBuffer.append(Integer.toHexString(
						(currentCharacter & 0xFF) % 16));
					break;
				// Just append other characters
				default:
					resultBuffer.append(currentCharacter);
					break;
			}
		}
		return (resultBuffer.toString());
	}

	/**
	 * Get the DN attribute value from a Distinguished Name. Returns the value of
	 * the first RDN whose first attribute type matches attributeType.
	 * 
	 * @param dn Distinguished Name (i.e. "cn=Jack Smith,o=Example...")
	 * @param attributeType Attribute type of the attribute value (i.e. "cn")
	 */
	public static String getDNAttributeValue(
		String dn,
		String attributeType)
	throws UnexpectedDataStoreException
	{
		// Create a DN and get the RDNs
		DN baseDN = new DN(dn);
		// RDNs are searched in the order getRDNs returns them, and the first match wins.
		Vector<?> baseRDNs = baseDN.getRDNs();

		RDN RDN;

		// Grab the member of interest
		for (Iterator<?> baseRDNsIterator = baseRDNs.iterator(); baseRDNsIterator.hasNext();)
		{
			// Get the RDN
			RDN = (RDN)baseRDNsIterator.next();

			// See if this is the attribute type to use
			if (RDN.getTypes()[0].equals(attributeType))
			{
				// Only the first type and value of a multi-valued RDN are compared and returned,
				// and the type match is case-sensitive.
				return (RDN.getValues()[0]);
			}
		}

		// No value was found
		throw new UnexpectedDataStoreException("The attribute type \""
			+ attributeType + "\" is not present in the DN \""
			+ dn + "\".");
	}
}
