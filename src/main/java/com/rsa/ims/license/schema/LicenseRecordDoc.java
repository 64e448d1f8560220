package com.rsa.ims.license.schema;

import com.altova.xml.Node;
import com.rsa.ims.xml.XMLDSigEntityResolver;

public class LicenseRecordDoc extends com.altova.xml.Document {
	private static final long serialVersionUID = 1371729130103320846L;
	
	private static String[] encodedStrings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};

	public LicenseRecordDoc() {
		XMLDSigEntityResolver resolver = new XMLDSigEntityResolver();
		
		resolver.registerSchema(encodedStrings[1], encodedStrings[4], new SchemaEntityResolver()); //$NON-NLS-1$ //$NON-NLS-2$
		
		setEntityResolver(resolver);
		setSchemaLocations(resolver.getSchemaLocations());
	}

	public void declareNamespaces(com.altova.xml.Node root) {
		declareNamespace(root, "", encodedStrings[1]); //$NON-NLS-1$ //$NON-NLS-2$
		declareNamespace(root, encodedStrings[2], encodedStrings[1]); //$NON-NLS-1$ //$NON-NLS-2$
		declareNamespace(root, encodedStrings[0], encodedStrings[3]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void save(String fileName, Node node) {
		if (node instanceof SignedLicenseRecordType)
			((SignedLicenseRecordType) node).saveToFile(fileName);
		else
			super.save(fileName, node);
	}
	
	private static char[] toXorChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length < 2) chars[0] ^= 'D';
		
		return chars;
	}

	/**
	 * Decodes a scrambled string by XOR-ing each character with one of
	 * five keys in turn.
	 */
	private static String xorDecode(char[] encoded) {
		int n = encoded.length;
		for (int i=0; i<n; i++) {
			switch (i%5) {
			case 0: encoded[i] = (char)(encoded[i]^'^'); break;
			case 1: encoded[i] = (char)(encoded[i]^'\u001F'); break;
			case 2: encoded[i] = (char)(encoded[i]^'R'); break;
			case 3: encoded[i] = (char)(encoded[i]^'\u000E'); break;
			default: encoded[i] = (char)(encoded[i]^'D'); break;
			}
		}
		
		return new String(encoded).intern();
	}
}
