/*
 * Wraps the token named in a WS-Trust ValidateTarget, keeping a typed Token next to the binding's
 * any slot. The binding constructor turns a wrapped BinarySecurityToken into
 * BinarySecurityTokenImpl and a bare DOM element into RSAGenericToken, and both paths go through
 * setToken, which writes the matching form back into any.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.elements.ValidateTarget;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.BinarySecurityTokenType;
import com.rsa.riat.xml.ws.security.secext.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ValidateTargetType;

import javax.xml.bind.JAXBElement;

import org.w3c.dom.Element;

public class ValidateTargetImpl extends ValidateTargetType implements ValidateTarget {

    Token token = null;

    /**
     * Any other content in the any slot leaves the token null.
     */
    public ValidateTargetImpl(ValidateTargetType validateTargetType) {
        Object token = validateTargetType.getAny();
        if (token instanceof JAXBElement) {
            JAXBElement<BinarySecurityTokenType> bstElement = (JAXBElement<BinarySecurityTokenType>) token;
            setToken(new BinarySecurityTokenImpl(bstElement.getValue()));
        }
        if (token instanceof Element) {
            RSAGenericToken rsaToken = new RSAGenericToken((Element) token);
            setToken(rsaToken);
        }
    }

    public ValidateTargetImpl(Token token) {
        setToken(token);
    }

    public Token getToken() {
        return token;
    }

    public final void setToken(Token token) {
        if (token != null) {
            // A token that is neither a BinarySecurityTokenType nor an RSAGenericToken is stored
            // in the field while any keeps its old value; a null token clears only the field.
            if (token instanceof BinarySecurityTokenType) {
                JAXBElement<BinarySecurityTokenType> atElement = new ObjectFactory()
                        .createBinarySecurityToken((BinarySecurityTokenType) token);
                setAny(atElement);
            }
            if (token instanceof RSAGenericToken) {
                Element elem = (Element) ((RSAGenericToken) token).getTokenValue();
                setAny(elem);
            }
        }
        this.token = token;
    }
}
