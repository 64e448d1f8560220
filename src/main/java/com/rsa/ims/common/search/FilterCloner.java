/*
 * Deep-copies an object by serializing it to an in-memory byte array and reading it back. Every
 * object in the graph must be serializable, or writeObject throws.
 */
package com.rsa.ims.common.search;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FilterCloner {
    private FilterCloner() {
    }

    public static Object deepCopy(Object oldObj) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        // get a byte array of the object
        try {
            oos.writeObject(oldObj);
            oos.flush();
        } finally {
            // Closing in finally releases the stream even when writeObject fails. A successful
            // write has already been flushed into baos.
            oos.close();
        }

        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
        
        // get the newly cloned object
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
