package com.rsa.ims.components.spring;

import org.springframework.context.ApplicationEvent;

public abstract class IMSEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1811815547864000010L;

    public IMSEvent( Object source ) {
        super( source );
    }
    
    /**
     * By default returns true in all cases. Subclasses may override this method to decide, based
     * on the event data, whether this event should be delivered to the listener attached to this
     * event.
     * 
     * @param eventData the data the listener registered with
     * @return true if the event should be delivered
     */
    public boolean matches( Object eventData ) {
        return true;
    }
    
    /**
     * Determine whether this event should be multicast asynchronously or synchronously. Subclasses
     * should return true from this API if the event is expected to take long and cause jams
     * on the synchronous execution of the application.
     * 
     * @return true for asynchronous multicast
     */
    public boolean isAsync( ) {
        return false;
    }
    
    /**
     * Subtype whose beans are created before dispatch, so that they register themselves.
     */
    public abstract Class<? extends IMSApplicationListener> getListenerClass( );
    
}
