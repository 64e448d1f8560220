/*
 * Container-running event for IMSStartStopListener beans; isAsync returns true, so
 * IMSEventMulticaster dispatches it on a daemon thread unless async multicast is disabled.
 */
package com.rsa.ims.components.spring;

public class IMSContainerRunningEvent extends IMSEvent {

    private static final long serialVersionUID = 20080220L;

    public IMSContainerRunningEvent( Object source ) {
        super( source );
    }

    @Override
    public boolean isAsync( ) {
        return true;
    }
    
    @Override
    public Class<? extends IMSApplicationListener> getListenerClass( ) {
        return IMSStartStopListener.class;
    }
    
}
