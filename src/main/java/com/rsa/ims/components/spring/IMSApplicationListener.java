/*
 * Listener beans receive the event register to subscribe, then get matching events.
 */
package com.rsa.ims.components.spring;

public interface IMSApplicationListener {
    
    void setEventRegister( IMSEventRegister register );
    
    void onApplicationEvent( IMSEvent event );

}
