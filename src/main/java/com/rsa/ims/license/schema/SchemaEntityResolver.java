/*
 * Loads a schema file's bytes once, during class initialization, and serves them to a SAX parser
 * whenever a requested system id ends with that file name. Any other id gets null, which under SAX
 * lets the parser resolve it its own way.
 */
package com.rsa.ims.license.schema;

import com.rsa.ims.xml.XMLDSigEntityResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SchemaEntityResolver implements EntityResolver {
	public static final String schemaId = xorDecode(toXorChars(""));
	public static final String schemaFileName = xorDecode(toXorChars(""));

	private static byte[] schemaBytes;
	
	static {
		// A failed load becomes an unchecked exception, so the class fails to initialize and later
		// uses of it also fail.
		try {
			schemaBytes = XMLDSigEntityResolver.loadSchema(schemaFileName);
		}
		catch (IOException e) {
			throw new RuntimeException(xorDecode(toXorChars("")));
		}
	}

	public InputSource resolveEntity(String publicId, String systemId) throws SAXException,IOException {
		InputSource is = null;
		
		// Matching is by suffix only, so any path or URL ending in the file name is given the same
		// bytes.
		if (systemId.endsWith(schemaFileName) && (schemaBytes != null))
				is = new InputSource(new ByteArrayInputStream(schemaBytes));
		
		return is;
	}
	
	private static char[] toXorChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) chars[0] ^= 'g';
		
		return chars;
	}

	/**
	 * Decodes a scrambled string by XOR-ing each character with one of
	 * five keys in turn.
	 */
	private static String xorDecode(char[] encoded) {
		int n = encoded.length;
		for (int i=0; i<n; i++) {
			// The key is chosen by position modulo five; for example, index 7 gives 7 % 5 = 2, so
			// it is XOR-ed with the third key.
			switch (i%5) {
			case 0: encoded[i] = (char)(encoded[i]^'.'); break;
			case 1: encoded[i] = (char)(encoded[i]^'f'); break;
			case 2: encoded[i] = (char)(encoded[i]^'M'); break;
			case 3: encoded[i] = (char)(encoded[i]^'Z'); break;
			default: encoded[i] = (char)(encoded[i]^'g'); break;
			}
		}
		
		return new String(encoded).intern();
	}
}
