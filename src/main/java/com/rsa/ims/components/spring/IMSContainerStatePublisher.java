package com.rsa.ims.components.spring;

import com.rsa.ims.common.jmx.AbstractServerStateListener;
import com.rsa.ims.common.jmx.JMXNotificationService;
import com.rsa.ims.common.jmx.JMXNotificationServiceException;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * Publishes events to the spring application context when IMS changes state.
 *
 */
public class IMSContainerStatePublisher 
extends AbstractServerStateListener
implements ApplicationEventPublisherAware, InitializingBean, DisposableBean {

    public ApplicationEventPublisher publisher = null;
    private JMXNotificationService notificationService = null;
    private Object listener;

    private boolean publishInitialState = false;

    /**
     * Create a new IMSContainerStatePublisher listener, using the specified
     * MBeanServer.
     * 
     * @param mbeanServer the MBeanServer to use.
     */
    public IMSContainerStatePublisher(
        final Object mbeanServer)
        throws JMXNotificationServiceException {
        // Passes the server through to the JMX listener base class.
        super( mbeanServer );

        this.listener = null;
    }

    public void setApplicationEventPublisher(
    	ApplicationEventPublisher applicationEventPublisher) {

    	this.publisher = applicationEventPublisher;
    }

    public void setNotificationService(
    	final JMXNotificationService notificationService) {

		this.notificationService = notificationService;
	}

    /**
     * Should the state be published to the ApplicationContext on afterPropertiesSet()
     * to initialize the system state. Or should it be left in standby.
     * 
     * @param publishInitialState <code>true</code> to publish the initial state
     */
	public void setPublishInitialState( boolean publishInitialState ) {
		this.publishInitialState = publishInitialState;
	}

	/**
     * Initialization used to initialized this instance.
     */
    public void afterPropertiesSet() throws Exception {

    	// Keeps the handle returned for the registration; destroy needs it to deregister.
    	this.listener = this.notificationService.addListener( this );

    	// Calls startup straight away instead of waiting for a notification, so the current state
    	// is published during bean initialization.
    	if ( this.publishInitialState ) {
    		this.startup();
    	}
    }

    /**
     * Cleans up the resources allocated for this instance.
     */
    public void destroy() throws Exception {

        // Fails with NullPointerException if notificationService was never set.
        this.notificationService.removeListener( this.listener );
        this.listener = null;
    }

    public void publishEvent(
            ApplicationEvent event) {

    	// The publisher is set only by the container through ApplicationEventPublisherAware;
    	// before that it is null.
    	this.publisher.publishEvent( event );
    }

	@Override
	protected void onServerResuming( ) {
		System.out.println("IMS Resuming");
		// The source is the fixed string "IMS", not this object.
		publishEvent( new IMSContainerResumingEvent( "IMS" ) );
	}

	@Override
	protected void onServerRunning( ) {
		System.out.println("IMS Running");
		publishEvent( new IMSContainerRunningEvent( "IMS" ) );
	}

	@Override
	protected void onServerStandby( ) {
		System.out.println("IMS Standby");
		publishEvent( new IMSContainerStandbyEvent( "IMS" ) );
	}

	@Override
	protected void onServerStopping( ) {
		System.out.println("IMS Stopping");
		publishEvent( new IMSContainerStoppingEvent( "IMS" ) );
	}
    
}
