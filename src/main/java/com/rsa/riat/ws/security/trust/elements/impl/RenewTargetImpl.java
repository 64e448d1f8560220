/*
 * Wraps a WS-Trust renew target's any content as a Token, converting between the bound form and
 * Token objects in both directions. The binding constructor unwraps a JAXBElement and picks a
 * token kind by type. Each constructor passes its token through setToken, which writes the
 * matching any content and stores the token.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.elements.RenewTarget;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.BinarySecurityTokenType;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RenewTargetType;

import javax.xml.bind.JAXBElement;

import org.w3c.dom.Element;

public class RenewTargetImpl extends RenewTargetType implements RenewTarget {

	Token token = null;
	public RenewTargetImpl(RenewTargetType renewTargetType)
	{
		// The any content is either a bound BinarySecurityTokenType (possibly wrapped in a JAXBElement)
		// or a raw DOM Element; anything else leaves the token null.
		Object token = renewTargetType.getAny();
		if(token instanceof JAXBElement)
		{
			token = ((JAXBElement<?>)token).getValue();
		}
		// Checked after unwrapping, so both a bare and a wrapped BinarySecurityTokenType become a
		// BinarySecurityTokenImpl.
		if(token instanceof BinarySecurityTokenType)
		{
			setToken(new BinarySecurityTokenImpl((BinarySecurityTokenType)token));
		}
		
		if(token instanceof Element)
		{
			RSAGenericToken rsaToken = new RSAGenericToken((Element) token);
			setToken(rsaToken);
		}
		                                                  
	}
	
	public RenewTargetImpl(Token tok)
	{
		setToken(tok);
	}

	public Token getToken() {
		return token;
	}
	
	/**
	 * Being final, it behaves the same when the constructors call it. A binary token is wrapped
	 * with the secext ObjectFactory, and an RSAGenericToken's value must be a DOM Element.
	 */
	public final void setToken(Token tok)
	{
		if(tok != null)
		{
			if(tok instanceof BinarySecurityTokenType)
			{
				JAXBElement<BinarySecurityTokenType> atElement = new ObjectFactory().createBinarySecurityToken((BinarySecurityTokenType)tok);
				this.setAny(atElement);
			}
			if(tok instanceof RSAGenericToken)
			{
				Element el = (Element)((RSAGenericToken)tok).getTokenValue();
				this.setAny(el);
			}
		}
		// The token is stored even when it is null or of neither kind; in that case the any
		// content is left unchanged.
		this.token = tok;		
	}
}
