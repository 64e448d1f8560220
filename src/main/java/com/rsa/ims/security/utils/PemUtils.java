package com.rsa.ims.security.utils;

import com.rsa.ims.common.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PemUtils {
	
	private static final String START_DELIMITER = "-----BEGIN";
	private static final String END_DELIMITER = "-----END";
	
	/**
	 * Takes a PEM file  formatted  cert and returns a DER formated cert
	 * 
	 * @param pem
	 * @return pem file format cert as a DER format cert
	 * @throws IOException
	 */
	public static byte[] pem2der(byte[] pem) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(pem);
		// No charset is given, so the bytes are read in the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
		
		StringBuffer buffer = new StringBuffer();
		boolean readingBase64 = false;
		String line = null;
		// Lines are trimmed and blank ones skipped. Only the first BEGIN block is read. A
		// non-blank line before BEGIN ends the scan with nothing read. A missing END line still
		// decodes every line after BEGIN.
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			
			if (readingBase64) {
				if (!line.startsWith(END_DELIMITER)) {
					buffer.append(line);
				} else {
					// Done reading Base64
					break;
				}
			} else if (line.startsWith(START_DELIMITER)) {
				// started reading Base64
				readingBase64 = true;
			} else {
				// Expected a delimiter, some other content found
				break;
			}
		}
		
		String der = buffer.toString();
		// Returns null, not an empty array, for empty input or when no body was found.
		if (!der.equals("")) {
			return Base64.decode(der);
		} else {
			return null;
		}
	}

}
