package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.elements.UserNameToken;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.AttributedString;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.PasswordString;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.UsernameTokenType;

import java.util.Iterator;

import javax.xml.bind.JAXBElement;

/**
 * This class implements the UserNameToken interface. The user name and the wsse:Password element
 * are kept in the inherited binding fields, so the token marshals as it reads.
 */
public class UserNameTokenImpl extends UsernameTokenType implements UserNameToken {

	/**
	 * Local name only: a Password element is matched without checking its namespace.
	 */
	private static final String PASSWORD = "Password";

	private String password;

	private String password_type;

	private boolean nonce;

	/**
	 * Creates a UserNameToken from a JAXB {@link UsernameTokenType}: its user name, id, any
	 * content (Password, Nonce, Created) and other attributes.
	 */
	public UserNameTokenImpl(UsernameTokenType untType) {
		this.setId(untType.getId());
		this.setUsername(untType.getUsername());
		this.getOtherAttributes().putAll(untType.getOtherAttributes());
		// Every any item is copied, so Password, Nonce and other elements marshal as they were
		// read. Only Password and Nonce are also parsed.
		for (Object obj : untType.getAny()) {
			this.getAny().add(obj);
			if (obj instanceof JAXBElement) {
				JAXBElement<?> element = (JAXBElement<?>) obj;
				String local = element.getName().getLocalPart();
				if (PASSWORD.equals(local)) {
					// A Password element whose value is not a PasswordString fails this cast. If
					// there are several Password elements, the last one wins.
					PasswordString passwordString = (PasswordString) element.getValue();
					this.password = passwordString.getValue();
					this.password_type = passwordString.getType();
				} else if ("Nonce".equals(local)) {
					// Only the presence of a nonce is recorded; its value stays in the any
					// content.
					this.nonce = true;
				}
			}
		}
	}

	public String getType() {
		return "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#UsernameToken";
	}

	/**
	 * @return This token instance.
	 */
	public Object getTokenValue() {
		return this;
	}

	public String getUsernameString() {
		return (getUsername() == null) ? null : getUsername().getValue();
	}

	public void setUsernameString(String usernameString) {
		AttributedString userName = new AttributedString();
		userName.setValue(usernameString);
		setUsername(userName);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		updatePasswordElement();
	}

	public String getPassword_type() {
		return password_type;
	}

	public void setPassword_type(String password_type) {
		this.password_type = password_type;
		updatePasswordElement();
	}

	public boolean isNonce() {
		return nonce;
	}

	public void setNonce(boolean nonce) {
		// Only the flag changes; no Nonce element is added to or removed from the any content.
		this.nonce = nonce;
	}

	/**
	 * Replaces the wsse:Password element of the any content with the current password and type.
	 */
	private void updatePasswordElement() {
		// Every Password element is removed before one is added, so the any content never holds
		// more than one.
		for (Iterator<Object> it = getAny().iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof JAXBElement
					&& PASSWORD.equals(((JAXBElement<?>) obj).getName().getLocalPart())) {
				it.remove();
			}
		}
		// With a null password no Password element is written, and a type set on its own is
		// dropped.
		if (password != null) {
			PasswordString passwordString = new PasswordString();
			passwordString.setValue(password);
			passwordString.setType(password_type);
			getAny().add(new ObjectFactory().createPassword(passwordString));
		}
	}
}
