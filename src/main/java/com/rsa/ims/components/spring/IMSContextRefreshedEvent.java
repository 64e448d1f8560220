/*
 * Published by IMSContextStatePublisher when Spring refreshes the context; the dispatcher delivers
 * it to IMSContextListener beans synchronously.
 */
package com.rsa.ims.components.spring;

public class IMSContextRefreshedEvent extends IMSEvent {

    private static final long serialVersionUID = -2685937169701744332L;

    public IMSContextRefreshedEvent( Object source ) {
        super( source );
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass( ) {
        return IMSContextListener.class;
    }
    
}
