package com.rsa.ims.components.spring;

/**
 * Event signalling that remote access should be disabled.
 * 
 */
public class IMSDisableRemoteAccessEvent extends IMSEvent {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    public IMSDisableRemoteAccessEvent(final Object source) {
        // Delivered to IMSEnableDisableRemoteAccessListener beans, like the enable event.
        super(source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends IMSApplicationListener> getListenerClass() {
        return IMSEnableDisableRemoteAccessListener.class;
    }
}
