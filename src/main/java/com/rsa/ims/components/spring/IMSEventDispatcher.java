package com.rsa.ims.components.spring;

import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.core.OrderComparator;

/**
 * The IMSEventDispatcher.
 * 
 * This class dispatches the specific events directly to the registered listeners. The listener
 * beans for an event are loaded lazily on the first dispatch of that event.
 * 
 */
public class IMSEventDispatcher implements BeanFactoryAware, IMSEventRegister {

    private final AuditLog auditLog = AuditLogFactory.getLog( IMSEventDispatcher.class );
    
    /**
     * Keys are compared by identity, so a class loaded by another loader counts as a different
     * key. Both maps are guarded by this dispatcher's lock.
     */
    private Map<Class<? extends IMSEvent>, List<ListenerEventData>> listenerMap = new IdentityHashMap<Class<? extends IMSEvent>, List<ListenerEventData>>();
    private Map<Class<? extends IMSApplicationListener>, Boolean> loadedBeans = new IdentityHashMap<Class<? extends IMSApplicationListener>, Boolean>();

    private ListableBeanFactory beanFactory;

    public IMSEventDispatcher() {
    }

    /**
     * {@inheritDoc}
     */
    public void setBeanFactory( BeanFactory beanFactory ) throws BeansException {
        // The factory must be a ListableBeanFactory, or this cast throws ClassCastException.
        this.beanFactory = (ListableBeanFactory)beanFactory;
    }

    /**
     * Exceptions from one listener are audited and do not stop delivery to the others.
     */
    public void dispatchEvent( IMSEvent event ) {
        
        // Load all required beans before proceeding
        Collection<ListenerEventData> collection = loadBeansForEvent( event );

        // Null when no listener registered for this exact event class; subclasses of that class do
        // not count.
        if ( collection == null ) {
            return;
        }
        
        // The collection is a copy, so a listener registering during delivery causes no concurrent
        // modification. The new listener gets events from the next dispatch on.
        for ( ListenerEventData ed : collection ) {
            try {
                ed.dispatchEvent( event );
            } catch ( Exception e ) {
                // Only Exception is caught, so an Error from a listener stops delivery to the rest
                // and reaches the caller.
                auditLog.logSystemEvent( SystemActionKey.EVENT_DISPATCH, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, event.toString() );
            }
        }        
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized void registerForEvent( IMSApplicationListener listener, Class<? extends IMSEvent> eventClass, Object eventData ) {
        // A listener registered twice gets the event twice.
        List<ListenerEventData> list = listenerMap.get( eventClass );
        if ( list == null ) {
            list = new ArrayList<ListenerEventData>();
        }
        list.add( new ListenerEventData( listener, eventData ) );
        listenerMap.put( eventClass, list );
    }

    public synchronized void removeAllListeners( ) {
        listenerMap.clear();
        // Clearing loadedBeans makes the next dispatch of each event call getBeansOfType again.
        loadedBeans.clear();
    }

    /**
     * This routine maybe called multiple times and the cost of the first call includes the lazy
     * loading of all the event listeners for a particular type.
     * 
     * @param event the event being dispatched
     */
    private Collection<ListenerEventData> loadBeansForEvent( IMSEvent event ) {
        // Loading is tracked per listener class, but listeners are looked up per event class.
        // Events that share a listener class therefore trigger bean loading only once between
        // them.
        Class<? extends IMSApplicationListener> cls = event.getListenerClass();
        // Bean loading happens only once for each listener class, so listeners registered later
        // are appended without being sorted again.
        synchronized ( this ) {
            if ( loadedBeans.containsKey( cls ) ) {
                List<ListenerEventData> listeners = listenerMap.get( event.getClass() );
                return listeners == null ? null : new ArrayList<ListenerEventData>( listeners );
            }
        }
        try {
            // Creating the beans is what makes them call setEventRegister and registerForEvent;
            // the returned map itself is not used. No lock of this dispatcher is held here, as
            // bean creation takes the bean factory's lock and a listener made on another thread
            // registers under it.
            beanFactory.getBeansOfType( cls, true, true );
        } catch ( BeansException e ) {
            // The class is still marked as loaded below, so a failure here is not retried on later
            // events.
            auditLog.logSystemEvent( SystemActionKey.EVENT_DISPATCH, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, event.toString() );
        }
        synchronized ( this ) {
            List<ListenerEventData> collection = listenerMap.get( event.getClass() );
            if ( collection != null ) {
                // ListenerEventData has to work with OrderComparator for this sort to order the
                // listeners.
                OrderComparator.sort( collection );
            }
            loadedBeans.put( cls, Boolean.TRUE );
            return collection == null ? null : new ArrayList<ListenerEventData>( collection );
        }
    }
}
