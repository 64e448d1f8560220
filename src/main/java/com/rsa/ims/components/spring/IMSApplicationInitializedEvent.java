/*
 * Event for application initialization; the dispatcher lazily loads and notifies
 * IMSApplicationLifeCycleListener beans, and it is multicast synchronously by default.
 */
package com.rsa.ims.components.spring;

public class IMSApplicationInitializedEvent extends IMSEvent {

    private static final long serialVersionUID = 20080220L;

    public IMSApplicationInitializedEvent( Object source ) {
        super( source );
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass( ) {
        return IMSApplicationLifeCycleListener.class;
    }
    
}
