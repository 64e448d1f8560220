/*
 * Computes an HMAC over a MapMessage's fields in a fixed order, so the same content always gives
 * the same bytes. Field names are sorted, excluded names are skipped, each value is written into
 * an ObjectOutputStream buffer, and the buffered bytes are hashed with the supplied key.
 */
package com.rsa.ims.messaging;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public final class MACUtil {

	private MACUtil() {
	}

	/**
	 * A null exclusion list signs every field. For an event message the sorted order is
	 * ASSOC_DOM_OBJ_GUID, ASSOC_DOM_OBJ_TYPE, DOM_OBJ_GUID, DOM_OBJ_TYPE, EVENT_TIMESTAMP,
	 * EVENT_TYPE, MAC, OP_TYPE. Values are joined with no separators.
	 */
	public static byte[] generateSignature(HMACKey hmacKey, List<String> fieldsToExclude, MapMessage msg)
			throws CryptoException, ProviderException {
		byte[] hmacHash = null;
		// Sort the field names so the signed content has a deterministic order.
		try {
			List<String> fieldNames = new LinkedList<String>();
			Enumeration<String> en = msg.getMapNames();
			while (en.hasMoreElements()) {
				fieldNames.add(en.nextElement());
			}

			Collections.sort(fieldNames);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(out);
			Iterator<String> itr = fieldNames.iterator();
			while (itr.hasNext()) {
				String fieldName = itr.next();
				Object fieldValue = msg.getObject(fieldName);
				if (fieldsToExclude == null || !fieldsToExclude.contains(fieldName)) {
					// Byte fields such as EVENT_TYPE and OP_TYPE go in as one raw byte. Any other
					// value is read back as a string, and writeBytes keeps only the low eight bits
					// of each char.
					if (fieldValue instanceof Byte) {
						os.writeByte(((Byte)fieldValue).byteValue());
					} else {
						os.writeBytes(msg.getString(fieldName));
					}
				}
			}

			// Flushing moves buffered block data into out before its bytes are copied for hashing.
			os.flush();

			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());

			hmacHash = hmacKey.hash(in);
		} catch (IOException ioe) {
			throw new ProviderException("Unable to sign (serialize/deserialize) a message for publication.", ioe);
		} catch (JMSException jmse) {
			throw new ProviderException("Unable to retrieve a content from the message.", jmse);
		}
		return hmacHash;
	}
}
