package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.DelegateTo;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.UsernameTokenType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.DelegateToType;

import javax.xml.bind.JAXBElement;

/**
 * This class represents the DelegateTo element of RequestSecurityToken.
 */
public class DelegateToImpl extends DelegateToType implements DelegateTo {

	/**
	 * Set only through setToken, so it always holds a UserNameToken.
	 */
	Token token = null;

	/**
	 * Create a DelegateTo instance from the DelegateToType.
	 * 
	 * @param delegateToType
	 *            delegate to type of jaxb element.
	 */
	public DelegateToImpl(DelegateToType delegateToType)
			throws WSTrustException {

		// The any content must be a JAXBElement, or a ClassCastException is thrown.
		Object token = ((JAXBElement) delegateToType.getAny()).getValue();

		// Only username tokens are accepted here. Every other token type is an InvalidRequest
		// fault.
		if (token instanceof UsernameTokenType) {
			this.setToken(new UserNameTokenImpl((UsernameTokenType) token));
		} else {

			throw new WSTrustException(
					"Invalid UserNameToken found in delegate to",
					STSMessageKey.INVALID_UNT_FOUND_FOR_DELEGATE_TO,
					"InvalidRequest");
		}
	}

	/**
	 * Create a DelegateTo instance from the token.
	 * 
	 * @param token
	 *            token instance for which delegateTo needs to be created.
	 */
	public DelegateToImpl(Token token) throws WSTrustException {
		this.setToken(token);
	}

	/**
	 * This function gets the token.
	 * 
	 * @return token associated with delegateTo.
	 */
	public Token getToken() {
		return token;
	}

	/**
	 * This function sets the token associated with the delegateTo.
	 * 
	 * @param token
	 *            token associated with the delegateTo.
	 */
	public void setToken(Token token) throws WSTrustException {
		// The token must also be a UsernameTokenType for the cast below to succeed. The any
		// content is replaced and the field is set only after the wrap succeeds.
		if (null != token && token instanceof UserNameToken) {
			JAXBElement<UsernameTokenType> atElement = new ObjectFactory()
					.createUsernameToken((UsernameTokenType) token);
			this.setAny(atElement);
			this.token = token;
		} else {
			throw new WSTrustException(
					"Invalid UserNameToken found in delegate to",
					STSMessageKey.INVALID_UNT_FOUND_FOR_DELEGATE_TO,
					"InvalidRequest");
		}
	}

}
