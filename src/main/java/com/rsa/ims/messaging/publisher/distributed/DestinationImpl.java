/*
 * Holds a provider destination together with two flags: whether messages sent there need a
 * signature and whether the destination is required. Both flags default to false and are fixed at
 * construction.
 */
package com.rsa.ims.messaging.publisher.distributed;

import javax.jms.JMSException;

public class DestinationImpl implements Destination {

	private boolean signatureRequired = false;

	/**
	 * Stored as given; no constructor checks it for null.
	 */
	private javax.jms.Destination providerDestinationObjectReference = null;

	private boolean destinationRequired = false;

	/**
	 * This constructor leaves destinationRequired at false; neither constructor body throws the
	 * declared JMSException.
	 */
	public DestinationImpl(
			javax.jms.Destination providerDestinationObjectReference,
			boolean signatureRequired) throws JMSException {
		this.providerDestinationObjectReference = providerDestinationObjectReference;

		this.signatureRequired = signatureRequired;
	}

	public DestinationImpl(
			javax.jms.Destination providerDestinationObjectReference,
			boolean signatureRequired, boolean destinationRequired)
			throws JMSException {
		this.providerDestinationObjectReference = providerDestinationObjectReference;

		this.signatureRequired = signatureRequired;

		this.destinationRequired = destinationRequired;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public javax.jms.Destination getProviderDestinationObjectReference() {
		return providerDestinationObjectReference;
	}

	public boolean isDestinationRequired() {
		return destinationRequired;
	}
}
