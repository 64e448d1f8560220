package com.rsa.riat.replication.internal.imsevents;

import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

/**
 * This event is sent when all replication classes are 
 * initialized and replication is about to start.
 */
public class ReplicationInitializedEvent extends IMSEvent {

	private static final long serialVersionUID = 1L;

	public ReplicationInitializedEvent(Object source) {
        super(source);
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass() {
        // Only beans implementing the ReplicationEventListener marker receive this event.
        return ReplicationEventListener.class;
    }
}
