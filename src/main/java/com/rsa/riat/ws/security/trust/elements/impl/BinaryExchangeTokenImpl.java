package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityToken;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.BinaryExchangeType;

/**
 * This class implements the BinaryExchangeToken interface.
 */

public class BinaryExchangeTokenImpl extends BinaryExchangeType implements
		BinaryExchangeToken {

	/**
	 * Associated context for the token
	 */
	private String contextId;

	/**
	 * Associated request security token(RST) which contains this token
	 */
	private RequestSecurityToken rst;

	/**
	 * 
	 * Parameterized Constructor
	 * 
	 * Creates a BinaryExchangeToken object from a JAXB
	 * {@link BinaryExchangeType} instance.
	 * 
	 * @param beType
	 *            - JAXB {@link BinaryExchangeType} which needs to be converted
	 *            to {@link BinaryExchangeToken}.
	 */
	public BinaryExchangeTokenImpl(BinaryExchangeType beType) {
		// Only the three JAXB fields are copied. The context id and the owning RST stay null until
		// their setters are called.
		this.setValueType(beType.getValueType());
		this.setEncodingType(beType.getEncodingType());
		this.setValue(beType.getValue());
	}

	/**
	 * 
	 * Parameterized Constructor
	 * 
	 * Creates a {@link BinaryExchangeToken} instance from specified encodingType,
	 * value and valueType.
	 * 
	 * @param encodingType
	 *            binary exchange encoding type.
	 * @param value
	 *            value for binary exchange.
	 * @param valueType
	 *            valueType for the binary exchange
	 * 
	 */
	public BinaryExchangeTokenImpl(String encodingType, String value,
			String valueType) {
		this.setValueType(valueType);
		this.setEncodingType(encodingType);
		this.setValue(value);
	}

	/**
	 * Get the type for the BinaryExchangeToken instance.
	 * 
	 * @return The string value representing the WS-Trust BinaryExchange type.
	 */
	public String getType() {

		// This fixed WS-Trust BinaryExchange URI is returned whatever the value type of the
		// instance is.
		return "http://docs.oasis-open.org/ws-sx/ws-trust/200512#BinaryExchange";
	}

	/**
	 * 
	 * This function returns the value representing the token, which is the
	 * super type's value attribute. The value needs to be cast by the
	 * developer, using the value type mentioned for the token, before
	 * processing.
	 * 
	 * @return The value of the token.
	 */
	public Object getTokenValue() {
		// The string from the super type is returned as stored. No decoding by encoding type or
		// value type is done here.
		return super.getValue();
	}

	/**
	 * 
	 * This function returns the context id associated with the token.
	 * 
	 * @return contextId The representation of the unique identifier associated
	 *         with the token.
	 */
	public String getContextId() {
		return contextId;
	}

	/**
	 * Sets the context id associated with the token.
	 * 
	 * @param ctxId
	 *            The conversion context id associated with the token.
	 */
	public void setContextId(String ctxId) {
		// Not checked, and not derived from the token value.
		this.contextId = ctxId;
	}

	/**
	 * 
	 * This function sets the associated {@link RequestSecurityToken} of the
	 * token.
	 * 
	 * @param rst
	 *            the associated {@link RequestSecurityToken} instance for this
	 *            token
	 */
	public void setRequestSecurityToken(RequestSecurityToken rst) {
		// Neither constructor sets this back-reference, so it is null until this is called.
		this.rst = rst;
	}

	/**
	 * 
	 * This function returns the associated {@link RequestSecurityToken} for
	 * this token.
	 * 
	 * @return rst The associated {@link RequestSecurityToken} for this token.
	 *         Can be null if not applicable.
	 */
	public RequestSecurityToken getRequestSecurityToken() {
		return this.rst;
	}
}
