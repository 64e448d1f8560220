/*
 * Standby event, delivered to IMSStandbyResumeListener beans on the publishing thread because
 * isAsync keeps its false default.
 */
package com.rsa.ims.components.spring;

public class IMSContainerStandbyEvent extends IMSEvent {

    private static final long serialVersionUID = 20080220L;

    public IMSContainerStandbyEvent( Object source ) {
        super( source );
    }
    
    @Override
    public Class<? extends IMSApplicationListener> getListenerClass( ) {
        return IMSStandbyResumeListener.class;
    }

}
