package com.rsa.riat.replication.internal.imsevents;

import com.rsa.ims.components.spring.IMSApplicationListener;

/**
 * Marker event interface to restrict event listening registration
 */
public interface ReplicationEventListener extends IMSApplicationListener
{
}
