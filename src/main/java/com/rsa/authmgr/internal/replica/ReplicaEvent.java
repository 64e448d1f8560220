package com.rsa.authmgr.internal.replica;

import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

/**
 * Published when a replica instance is added to or deleted from the deployment.
 */
public class ReplicaEvent extends IMSEvent {

    private static final long serialVersionUID = 1L;

    /** What happened to the replica. */
    public enum ACTION {
        ADD,
        DELETE
    }

    /**
     * Fixed at construction and never checked, so a null action makes getEventAction return null.
     */
    private final ACTION eventAction;

    public ReplicaEvent(Object source, ACTION eventAction) {
        super(source);
        this.eventAction = eventAction;
    }

    public ACTION getEventAction() {
        return eventAction;
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass() {
        // Names ReplicaEventListener as the listener type for this event.
        return ReplicaEventListener.class;
    }
}
