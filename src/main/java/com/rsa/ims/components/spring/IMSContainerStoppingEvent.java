/*
 * Stopping event for IMSStartStopListener beans; IMSEventMulticaster runs it inline, so those
 * listeners finish before publishing returns.
 */
package com.rsa.ims.components.spring;

public class IMSContainerStoppingEvent extends IMSEvent {

    private static final long serialVersionUID = 20080220L;

    public IMSContainerStoppingEvent( Object source ) {
        super( source );
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass( ) {
        return IMSStartStopListener.class;
    }
    
}
