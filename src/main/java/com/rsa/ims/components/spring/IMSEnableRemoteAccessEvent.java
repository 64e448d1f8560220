package com.rsa.ims.components.spring;

/**
 * <p>
 * Event signalling that remote access should be enabled.
 * </p>
 * 
 */
public class IMSEnableRemoteAccessEvent extends IMSEvent {

    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    public IMSEnableRemoteAccessEvent(final Object source) {
        // Shares its listener type with the disable event, so the first of the two dispatched
        // loads listeners for both.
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
