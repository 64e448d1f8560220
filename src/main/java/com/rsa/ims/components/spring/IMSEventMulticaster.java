/*
 * Multicaster that hands each IMS event to IMSEventDispatcher, which delivers it to listener beans
 * by event class, and then passes every event on to Spring's usual listener multicast. The IMS
 * dispatch runs inside SecurityContext.doAsSystem, either on the publishing thread or on a new
 * daemon thread.
 */
package com.rsa.ims.components.spring;

import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;

/**
 * Hands {@link IMSEvent}s to the {@link IMSEventDispatcher} and passes every
 * {@link ApplicationEvent} on to the standard Spring listeners as well.
 *
 */
public class IMSEventMulticaster extends SimpleApplicationEventMulticaster {

    IMSEventDispatcher eventDispatcher;

    private SyncTaskExecutor syncTaskExecutor = new SyncTaskExecutor();
    private SimpleAsyncTaskExecutor asyncTaskExecutor = new SimpleAsyncTaskExecutor( "IMS Event Multicaster Thread-" );
    private boolean disableAsyncEventMulticast;

    public IMSEventMulticaster() {
        // Daemon threads do not keep the JVM alive while an asynchronous dispatch is still
        // running.
        asyncTaskExecutor.setDaemon( true );
    }

    public void setEventDispatcher( IMSEventDispatcher eventDispatcher ) {
        this.eventDispatcher = eventDispatcher;
    }

    public void setDisableAsyncEventMulticast( boolean disableAsyncEventMulticast ) {
        this.disableAsyncEventMulticast = disableAsyncEventMulticast;
    }

    @Override
    public void multicastEvent( final ApplicationEvent event ) {
        if ( event instanceof IMSEvent ) {
            // Dispatch is synchronous unless async multicast is allowed and the event asks for it:
            // an IMSContainerRunningEvent goes to a new thread when the flag is false, but runs
            // inline when it is true.
            TaskExecutor taskExecutor = disableAsyncEventMulticast || !( (IMSEvent) event ).isAsync() ? syncTaskExecutor : asyncTaskExecutor;
            taskExecutor.execute( new Runnable() {
                public void run() {
                    SecurityContext.doAsSystem( new PrivilegedAction<Object>() {
                        public Object run() {
                            eventDispatcher.dispatchEvent( (IMSEvent) event );
                            return null;
                        }
                    });
                }
            } );
        }
        // This also runs for IMS events; after an async dispatch it may run before the IMS
        // listeners finish.
        super.multicastEvent( event );
    }
    
    @Override
    public void removeAllListeners( ) {
        super.removeAllListeners();
        eventDispatcher.removeAllListeners();
    }
    
}
