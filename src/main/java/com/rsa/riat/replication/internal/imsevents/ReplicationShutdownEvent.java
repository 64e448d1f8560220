/*
 * An IMS event that signals replication shutdown. Through getListenerClass it is delivered only to
 * listeners of the ReplicationEventListener type.
 */
package com.rsa.riat.replication.internal.imsevents;

import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

/**
 * Event that signals that replication is shutting down
 */
public class ReplicationShutdownEvent extends IMSEvent
{
	private static final long serialVersionUID = 1L;

	public ReplicationShutdownEvent(Object source)
    {
        super(source);
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass()
    {
        return ReplicationEventListener.class;
    }
}
