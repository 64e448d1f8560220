package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.EndpointReference;
import com.rsa.riat.xml.ws.addressing.impl.bindings.AttributedURIType;
import com.rsa.riat.xml.ws.addressing.impl.bindings.EndpointReferenceType;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class represents an endpoint reference. This implementation of the
 * EndpointReference only uses the "Address" value.
 */

public class EndpointReferenceImpl extends EndpointReferenceType implements
		EndpointReference {

	/**
	 * Only the address is represented; nothing else from the endpoint reference is read.
	 */
	private URI refAddress;

	/**
	 * Parameterized Constructor
	 * 
	 * @param refp
	 *            - JAXB {@link EndpointReferenceType}.
	 */
	public EndpointReferenceImpl(EndpointReferenceType refp)
			throws URISyntaxException, WSTrustException {
		// A missing Address element or a null address value fails with NullPointerException.
		String address = refp.getAddress().getValue();

		this.setRefAddress(new URI(address));
	}

	/**
	 * Parameterized Constructor
	 * 
	 * @param address
	 *            - the {@link URI} representing the ref address field.
	 */
	public EndpointReferenceImpl(URI address) throws WSTrustException {
		setRefAddress(address);
	}

	/**
	 * This function returns the address available as {@link URI}
	 * 
	 * @return {@link URI} representing the address
	 */
	public URI getRefAddress() {
		return refAddress;
	}

	/**
	 * This function sets the address represented by this endpoint reference.
	 * A null address is ignored.
	 * 
	 * @param refAddress
	 *            {@link URI} representing the ref address field.
	 */
	public void setRefAddress(URI refAddress) throws WSTrustException {

		// A null address is ignored and the previous address is kept.
		if (null != refAddress) {
			this.refAddress = refAddress;
			AttributedURIType uri = new AttributedURIType();
			String addressString = refAddress.toString();
			// An empty URI, as parsed from "", is rejected with an InvalidRequest fault. In that
			// case the field has already been set, but the Address element is not.
			if (null != addressString && 0 != addressString.length()) {
				uri.setValue(addressString);
				this.setAddress(uri);
			} else {
				throw new WSTrustException(
						"Empty URI string passed for participant",
						STSMessageKey.EMPTY_URI_FOR_PARTICIPANT,
						"InvalidRequest");
			}
		}
	}
}
