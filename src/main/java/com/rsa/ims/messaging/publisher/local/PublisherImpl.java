/*
 * Delivers an Event synchronously to an array of EventConsumer objects, and audits the first
 * consumer failure before turning it into a PublicationException. Spring supplies the bean factory
 * through setBeanFactory, and then initialize fills the array with every EventConsumer bean;
 * setListeners can replace it. That array is the only shared state, and getListeners hands the
 * same array to the JMS subscriber.
 */
package com.rsa.ims.messaging.publisher.local;

import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.ims.messaging.consumer.EventConsumerException;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * simple implementation of the Publisher interface. It broadcast the published
 * Event to a list of EventConsumers which are defined as the beans
 * implementing the EventConsumer and declared in the spring applicationContext
 * file
 */
public class PublisherImpl implements Publisher, BeanFactoryAware {
    public static final String BEAN_NAME = "Publisher";

    private static AuditLog auditLog = AuditLogFactory.getLog(PublisherImpl.class);

    private ListableBeanFactory beanFactory = null;

    /**
     * Empty rather than null, so broadcast does nothing before initialize or setListeners runs.
     */
    private EventConsumer[] listeners = new EventConsumer[0];

    public void initialize() {
        if (null == beanFactory) {
            return;
        }
        // The true argument includes non-singleton beans; the false argument stops Spring from
        // eagerly creating lazy or factory beans just to check their type.
        Map listenerMap = beanFactory.getBeansOfType(EventConsumer.class, true, false);
        if (null != listenerMap) {
            listeners = new EventConsumer[listenerMap.size()];
            listeners = (EventConsumer[]) listenerMap.values().toArray(listeners);
        }
    }

    /**
     * set the consumers. This method can also be used to override the
     * automatically initialized list if the
     * situation dictates
     * 
     * @param listeners
     */
    public void setListeners(EventConsumer[] listeners) {
        // Stored as given, not copied; a null array makes broadcast throw NullPointerException.
        this.listeners = listeners;
    }

    public EventConsumer[] getListeners() {
        return listeners;
    }

    /**
     * 
     * @see com.rsa.ims.messaging.publisher.Publisher#broadcast(com.rsa.ims.messaging.Event)
     */
    public void broadcast(Event newEvent) throws PublicationException {
        // Consumers run in array order on the caller's thread. The first EventConsumerException or
        // FormatException stops the loop, so later consumers never see the event while earlier
        // ones keep its effects. Other exceptions pass to the caller without an audit entry.
        for (EventConsumer consumer : listeners) {
            String[] eventLog;
            try {
                consumer.consume(newEvent);
            } catch (EventConsumerException exc) {
                // Slot 0, left blank by buildEventLog, gets the failing consumer's class name;
                // because of the cast, only a DomainObjectEvent can be audited here.
                eventLog = buildEventLog((DomainObjectEvent) newEvent);
                eventLog[0] = "EventConsumer: " + consumer.getClass().getName();
                auditLog.logSystemEvent(SystemActionKey.JMS_PUBLISH_EVENT,
                        Result.FAIL,
                        ReasonKey.JMS_UNABLE_TO_PROCESS_EVENT,
                        exc,
                        eventLog);
                throw new PublicationException("EventConsumer " + consumer.getClass().getName() + ": unable to process the event " + exc.getMessage() + exc);
            } catch (FormatException re) {
                eventLog = buildEventLog((DomainObjectEvent) newEvent);
                eventLog[0] = "EventConsumer: " + consumer.getClass().getName();
                auditLog.logSystemEvent(SystemActionKey.JMS_PUBLISH_EVENT,
                        Result.FAIL,
                        ReasonKey.JMS_UNABLE_TO_PROCESS_EVENT,
                        re,
                        eventLog);
                throw new PublicationException("EventConsumer " + consumer.getClass().getName() + ": event format error " + re.getMessage() + re);
            }
        }
    }

    /**
     * Slot 0 is a blank placeholder that the caller overwrites.
     */
    private String[] buildEventLog(DomainObjectEvent event) {
        return new String[] { "",
                "for Event:: guid: " + event.getGUID(),
                "domain object name: " + event.getDomainObjectName(),
                "operation type: " + event.getOperationType(),
                "timestamp: " + event.getTimeStamp() };
    }

    /**
     * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
     */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // The cast needs a ListableBeanFactory because initialize calls getBeansOfType; any other
        // factory type fails here with ClassCastException.
        this.beanFactory = (ListableBeanFactory) beanFactory;
    }
}
