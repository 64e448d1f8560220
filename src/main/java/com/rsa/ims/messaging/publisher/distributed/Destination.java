package com.rsa.ims.messaging.publisher.distributed;

/**
 * <p><b>Description: </b>Represents External Destination for Publish
 *
 */

public interface Destination {
    /**
     * True when messages sent to this destination are to be signed.
     */
    public boolean isSignatureRequired();

    public javax.jms.Destination getProviderDestinationObjectReference();

    public boolean isDestinationRequired();
}
