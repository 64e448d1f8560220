package com.rsa.ims.messaging;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * The MAC util is a utility class that exposes a static method for generating a digital signature for a 
 * JMS MapMessage.  
 */
public final class MACUtil {
/**
 * Not instantiable; only the static method is used.
 */
private MACUtil() {}

    /**
     * Generates the digital signature for the JMS MapMessage.  The names of the message entries are
     * sorted alphabetically and the values of all entries that are not excluded are serialized in that
     * order, as a byte for Byte values and as a String otherwise.  The result is hashed with the key.
     * @param key The key to use for the signature
     * @param excludedNames List containing the names to exclude from the signature
     * @param msg The message to sign
     * @return The signature as a byte array
     * @exception CryptoException
     * @exception ProviderException
     */
    public static byte[] generateSignature (HMACKey key, List<String> excludedNames, MapMessage msg)
    throws CryptoException, ProviderException
    {
        ObjectOutputStream oos = null;
        try {
            List<String> keys = new LinkedList<String>();
            // JMS gives no order for map names, so they are sorted below and both sides hash the
            // same sequence.
            for (Enumeration n = msg.getMapNames(); n.hasMoreElements();) {
                keys.add((String) n.nextElement());
            }
            // Natural String order, e.g. DOM_OBJ_GUID before EVENT_TYPE before OP_TYPE.
            Collections.sort(keys);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            for(String jmsName : keys) {
                Object value = msg.getObject(jmsName);
                // If jmsName is in the list of excludeNames, 
                // we continue to next iteration
                if (null != excludedNames && excludedNames.contains(jmsName)) {
                    continue;
                }
                if (value instanceof Byte) {
                    oos.writeByte(((Byte) value).byteValue());
                } else {
                    // writeBytes keeps only the low eight bits of each char. Only values are
                    // written, with no names or separators between them.
                    oos.writeBytes(msg.getString(jmsName));
                }
            }
            // Pushes buffered data into baos; without it, toByteArray can miss the tail.
            oos.flush();
            byte[] bytes = baos.toByteArray();
            return key.hash(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new ProviderException("Unable to sign (serialize/deserialize) a message for publication.", e);
        } catch (JMSException e) {
            throw new ProviderException("Unable to retrieve a content from the message.", e);
        }
    }
}
