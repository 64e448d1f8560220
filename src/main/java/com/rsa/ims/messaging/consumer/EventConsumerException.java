/*
 * Checked exception for failures while consuming events, built with no details, a message, or a
 * message plus underlying cause.
 */
package com.rsa.ims.messaging.consumer;

public class EventConsumerException 
     extends Exception {
	private static final long serialVersionUID = -3923289011786763970L;
	
    public EventConsumerException(){
      super();
    }
    
    public EventConsumerException(String message){
      super(message);
    }
    
    public EventConsumerException(String message, Throwable cause){
      super(message, cause);
    }
}
