/*
 * Holds the token carried by a WS-Trust RequestedSecurityToken, keeping the typed Token in
 * containedToken and its DOM form in the inherited any slot for marshalling. Tokens enter through
 * setToken or the binding constructor, and fromElement unmarshals a DOM element into the raw
 * binding that the binding constructor then wraps.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustElementFactory;
import com.rsa.riat.ws.security.trust.XMLBindingException;
import com.rsa.riat.ws.security.trust.elements.RequestedSecurityToken;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestedSecurityTokenType;
import com.sun.istack.NotNull;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.w3c.dom.Element;

public class RequestedSecurityTokenImpl extends RequestedSecurityTokenType implements RequestedSecurityToken {
    Token containedToken = null;

    public RequestedSecurityTokenImpl() {
    }

    /**
     * The any value is either a JAXBElement, stored as is with its value wrapped as an
     * RSAGenericToken, or a bare DOM Element routed through setToken; any other type throws
     * ClassCastException in the else branch.
     */
    public RequestedSecurityTokenImpl(@NotNull RequestedSecurityTokenType rdstType) {
        Object rdst = rdstType.getAny();

        if (rdst instanceof JAXBElement) {
            JAXBElement rdstEle = (JAXBElement) rdst;
            this.setAny(rdstEle);
            containedToken = new RSAGenericToken((Element) rdstEle.getValue());
        } else {
            this.setToken(new RSAGenericToken((Element) rdst));
        }

    }

    public RequestedSecurityTokenImpl(Token token) {
        this.setToken(token);
    }

    /**
     * Uses the shared context from WSTrustElementFactory; a JAXBException is replaced by an
     * XMLBindingException with the unmarshalling message key, without the original cause.
     */
    public static RequestedSecurityTokenType fromElement(@NotNull Element element) throws XMLBindingException {
        try {
            JAXBContext context = WSTrustElementFactory.getContext();
            Unmarshaller unmarshaller = context.createUnmarshaller();
            return unmarshaller.unmarshal(element, RequestedSecurityTokenType.class).getValue();
        } catch (JAXBException ex) {
            throw new XMLBindingException("Error while unmarshaling the DOM element"
                    , STSMessageKey.ERROR_UNMARSHALLING_DOM_ELEMENT);
        }
    }

    public Token getToken() {
        return containedToken;
    }

    public final void setToken(Token token) {
        // The token value must be a DOM Element; a null token clears containedToken but leaves the
        // previous any value in place.
        if (token != null) {
            Element element = (Element) token.getTokenValue();
            this.setAny(element);
        }
        this.containedToken = token;
    }
}
