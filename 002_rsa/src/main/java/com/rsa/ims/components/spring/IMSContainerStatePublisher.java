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
 * Class that accepts IMS container event notifications and republishes them as
 * Spring Framework events.
 *
 * No other classes should make modifications that cause this class to operate 
 * improperly. This class is Spring-specific.
 *
 */
public class IMSContainerStatePublisher extends AbstractServerStateListener
	implements ApplicationEventPublisherAware, InitializingBean, DisposableBean {
	/** Event publisher. */
	public ApplicationEventPublisher publisher = null;
	
	/** Reference to the notification service. */
	private JMXNotificationService notificationService = null;
	
	/** Reference to the listener associated with this bean. */
	private Object listener = null;
	
	/** Flag indicating whether an initial state event will be published. */
	private boolean publishInitialState = false;
	
	/**
	 * Constructor.
	 * @param moi The managed object interface.
	 * @throws JMXNotificationServiceException If the publisher cannot be started.
	 */
	public IMSContainerStatePublisher(Object moi)
		throws JMXNotificationServiceException {
		// The superclass receives the managed object interface; subscribing to notifications waits
		// until afterPropertiesSet.
		super(moi);
		// The listener handle stays null until afterPropertiesSet registers with the notification
		// service.
		listener = null;
	}
	
	/**
	 * Setter for property 'applicationEventPublisher'.
	 * @param publisher The application event publisher to use.
	 * @see org.springframework.context.ApplicationEventPublisherAware#setApplicationEventPublisher(org.springframework.context.ApplicationEventPublisher)
	 */
	public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
		// Spring injects this before afterPropertiesSet, so startup() can publish without a null
		// publisher.
		this.publisher = publisher;
	}
	
	/**
	 * Setter for property 'notificationService'.
	 * @param notificationService The notification service to be used.
	 */
	public void setNotificationService(JMXNotificationService notificationService) {
		// This is required: afterPropertiesSet and destroy dereference it without a null check.
		this.notificationService = notificationService;
	}
	
	/**
	 * Setter for property 'publishInitialState'.
	 * @param publish Whether initial IMS application state is to be published.
	 */
	public void setPublishInitialState(boolean publish) {
		this.publishInitialState = publish;
	}
	
	/**
	 * Method to be executed after properties are set.
	 * @throws Exception When an error occurs.
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// The handle returned here must be kept, because destroy passes the same object back to
		// removeListener.
		listener = notificationService.addListener(this);
		if (this.publishInitialState) {
			// The listener is registered before the current state is published, so a state change
			// in between still arrives as a notification instead of being lost.
			this.startup();
		}
	}
	
	/**
	 * Method to be executed when disposing of this instance.
	 * @throws Exception When an error occurs.
	 * @see org.springframework.beans.factory.DisposableBean#destroy()
	 */
	public void destroy() throws Exception {
		// If afterPropertiesSet never ran, listener is null and null is passed to removeListener.
		notificationService.removeListener(listener);
		listener = null;
	}
	
	/**
	 * Method for republishing the IMS event.
	 * @param evt The IMS event to republish.
	 */
	public void publishEvent(ApplicationEvent evt) {
		// Events go to the whole Spring context through the injected publisher; a null publisher
		// throws NullPointerException.
		publisher.publishEvent(evt);
	}
	
	/**
	 * Overriden event callback method.
	 * @see com.rsa.ims.common.jmx.AbstractServerStateListener#onServerResuming()
	 */
	@Override
	protected void onServerResuming() {
		// Each callback maps one server state to its own event class, so listeners filter by type.
		publishEvent(new IMSContainerResumingEvent("IMS"));
	}
	
	/**
	 * Overriden event callback method.
	 * @see com.rsa.ims.common.jmx.AbstractServerStateListener#onServerRunning()
	 */
	@Override
	protected void onServerRunning() {
		publishEvent(new IMSContainerRunningEvent("IMS"));
	}
	
	/**
	 * Overriden event callback method.
	 * @see com.rsa.ims.common.jmx.AbstractServerStateListener#onServerStandby()
	 */
	@Override
	protected void onServerStandby() {
		publishEvent(new IMSContainerStandbyEvent("IMS"));
	}
	
	/**
	 * Overriden event callback method.
	 * @see com.rsa.ims.common.jmx.AbstractServerStateListener#onServerStopping()
	 */
	@Override
	protected void onServerStopping() {
		// Stopping is published while the context is still live, so beans can react before
		// shutdown.
		publishEvent(new IMSContainerStoppingEvent("IMS"));
	}
	
}
