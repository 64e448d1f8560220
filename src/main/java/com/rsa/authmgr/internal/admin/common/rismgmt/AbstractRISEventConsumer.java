package com.rsa.authmgr.internal.admin.common.rismgmt;

import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.ims.messaging.consumer.EventConsumerException;

/**
 * Base of the consumers that keep the authentication manager's references
 * consistent when identity core objects change (referential integrity
 * service): a relevant domain-object event leads to {@link #resolveReference}.
 */
public abstract class AbstractRISEventConsumer implements EventConsumer {

    /**
     * Checks that the event is a well-formed domain-object event; subclasses
     * then pick out the events they act on.
     */
    public void consume(Event event) throws EventConsumerException, FormatException {
        // Throws when the event or its operation type is not valid. An overriding consumer keeps
        // this check only by calling it.
        DomainObjectEvent.validateEventAndOperationTypes(event);
    }

    /**
     * Whether the event is a domain-object event of the given operation type
     * and, when a domain object name is given, about an object of that name.
     */
    protected boolean isEventRelevant(Event event, byte operationType, Object domainObjectName) {
        if (!(event instanceof DomainObjectEvent)) {
            return false;
        }
        DomainObjectEvent e = (DomainObjectEvent) event;
        // Events of any other operation type are ignored.
        if (e.getOperationType() != operationType) {
            return false;
        }
        // A null name matches every object. Otherwise the name's toString must match ignoring
        // case, and an event without a name never matches.
        return domainObjectName == null || domainObjectName.toString().equalsIgnoreCase(e.getDomainObjectName());
    }

    /** Updates or removes what refers to the changed object. */
    protected abstract void resolveReference(String reference);
}
