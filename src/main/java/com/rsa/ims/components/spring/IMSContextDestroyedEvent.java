/*
 * Context-closed event published by IMSContextStatePublisher, routed to IMSContextListener beans
 * and multicast synchronously by default.
 */
package com.rsa.ims.components.spring;

public class IMSContextDestroyedEvent extends IMSEvent {

    private static final long serialVersionUID = -4219247566739513284L;

    public IMSContextDestroyedEvent( Object source ) {
        super( source );
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass( ) {
        return IMSContextListener.class;
    }
    
}
