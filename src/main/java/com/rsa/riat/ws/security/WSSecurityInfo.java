/*
 * Mutable per-request holder for the tokens taken from a WS-Security header, the SOAP message
 * context, and error details. It has plain getters and setters with no validation or copying.
 * Handlers in the chain read it through the authentication context; UNTAuthnHandler, for example,
 * authenticates only when getUserNameToken is non-null. Each field starts null until a caller sets
 * it.
 */
package com.rsa.riat.ws.security;

import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.ws.security.trust.elements.UserNameToken;

import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.Element;

public class WSSecurityInfo {

	private UserNameToken userNameToken;
	private BinarySecurityToken bstToken;
	private BinaryExchangeToken betToken;
	private SOAPMessageContext messageContext;

	/**
	 * Stored independently of stsErrorCode; setting one does not touch the other.
	 */
	private String errorCode;
	private String errorMessage = null;

	/**
	 * Kept as a raw DOM element, unlike the other tokens, which are typed objects.
	 */
	private Element samlToken;

	private String stsErrorCode;

	public SOAPMessageContext getMessageContext() {
		return messageContext;
	}

	public void setMessageContext(SOAPMessageContext messageContext) {
		this.messageContext = messageContext;
	}

	public UserNameToken getUserNameToken() {
		return userNameToken;
	}

	public void setUserNameToken(UserNameToken userNameToken) {
		this.userNameToken = userNameToken;
	}

	public BinarySecurityToken getBstToken() {
		return bstToken;
	}

	public void setBstToken(BinarySecurityToken bstToken) {
		this.bstToken = bstToken;
	}

	public BinaryExchangeToken getBetToken() {
		return betToken;
	}

	public void setBetToken(BinaryExchangeToken betToken) {
		this.betToken = betToken;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMsg) {
		this.errorMessage = errorMsg;
	}

	public Element getSamlToken() {
		return samlToken;
	}

	public void setSamlToken(Element samlToken) {
		this.samlToken = samlToken;
	}

	public String getSTSErrorCode() {
		return stsErrorCode;
	}

	public void setSTSErrorCode(String stsErrorCode) {
		this.stsErrorCode = stsErrorCode;
	}
}
