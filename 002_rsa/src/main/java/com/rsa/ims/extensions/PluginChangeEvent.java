package com.rsa.ims.extensions;

import org.springframework.context.ApplicationEvent;

/**
 * Notification that the cached plugin instances are out of date.
 */

public class PluginChangeEvent extends ApplicationEvent{

    /**
     * Changing this value makes previously serialized events unreadable by this class.
     */
    private static final long serialVersionUID = -8904100835799320614L;

    public PluginChangeEvent(Object source) {
        super(source);
    }

}
