package com.rsa.ims.common.search;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A utility class to clone a Filter object through serialization.
 *
 */
public class FilterCloner
{
	private FilterCloner()
	{
		
		
	}
	
	/**
	 * Perform a deep copy of the provided object
	 * @param object the Object to clone.
	 * @return the cloned object
	 * @throws Exception any exception
	 */
	public static Object deepCopy(Object object) throws Exception {
	    
		ObjectOutputStream oos = null;
	    ObjectInputStream ois = null;
	    
	    try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        oos = new ObjectOutputStream(bos);
	        
	        //seralize and pass the object
	        oos.writeObject(object);
	        // Flushing before toByteArray makes sure buffered block data is in the byte array the
	        // reader sees.
	        oos.flush();
	        ByteArrayInputStream bin = 
	                new ByteArrayInputStream(bos.toByteArray());
	        ois = new ObjectInputStream(bin);
	       
	        //return the new cloned object
	        return ois.readObject();
	    }
	    finally {
	    	
	    	//clean up 
	        if ( oos != null)
	        	oos.close();
	        if ( ois != null)
	        	ois.close();
	    }
	}
	
}
