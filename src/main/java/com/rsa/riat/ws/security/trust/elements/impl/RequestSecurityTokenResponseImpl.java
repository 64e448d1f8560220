/*
 * Wraps the JAXB binding for a WS-Trust RequestSecurityTokenResponse with typed accessors. Each
 * setter stores the typed value in a field and also appends a matching JAXB element to the
 * inherited any-list, so the binding can be marshalled as is. Calling a setter twice appends a
 * second element rather than replacing the first. The convenience constructors pass their
 * arguments through these setters and skip nulls. The binding constructor walks the any-list of a
 * parsed response, dispatches on each entry's local name, wraps nested bindings in their Impl
 * classes and feeds them back through the same setters, which rebuilds the any-list on this
 * object.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.ws.security.trust.KeyType;
import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.ws.security.trust.elements.Renewing;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityTokenResponse;
import com.rsa.riat.ws.security.trust.elements.RequestedSecurityToken;
import com.rsa.riat.ws.security.trust.elements.Status;
import com.rsa.riat.xml.ws.addressing.impl.bindings.AttributedURIType;
import com.rsa.riat.xml.ws.addressing.impl.bindings.EndpointReferenceType;
import com.rsa.riat.xml.ws.policy.impl.bindings.AppliesTo;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.BinaryExchangeType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.LifetimeType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RenewingType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenResponseType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestedSecurityTokenType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.StatusType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class RequestSecurityTokenResponseImpl extends RequestSecurityTokenResponseType
        implements RequestSecurityTokenResponse {

    /**
     * Typed copies of the values written into the any-list; every getter reads only these fields,
     * never the list.
     */
    private URI tokenType = null;
    private URI authenticationType = null;
    private Lifetime lifetime = null;
    private String appliesTo = null;
    private RequestedSecurityToken requestedSecToken = null;
    private Status status = null;
    private BinaryExchangeToken beToken = null;
    private Renewing renewing = null;
    private SignatureAlgorithm sigAlg = null;
    private KeyType keyType = null;
    private Boolean delegatable = null;

    public RequestSecurityTokenResponseImpl() {
    }

    /**
     * The token type is passed even when null because setTokenType ignores null itself; the other
     * arguments are checked here because their setters append an element without checking. The
     * context is stored as a string attribute, not as an any-list entry.
     */
    public RequestSecurityTokenResponseImpl(final URI tokenType,
                                            final URI context,
                                            final RequestedSecurityToken token,
                                            final String address,
                                            final Lifetime lifetime,
                                            final Status status) {
        setTokenType(tokenType);
        if (context != null) {
            setContext(context.toString());
        }
        if (token != null) {
            setRequestedSecurityToken(token);
        }
        if (address != null) {
            setAppliesTo(address);
        }
        if (lifetime != null) {
            setLifetime(lifetime);
        }
        if (status != null) {
            setStatus(status);
        }
    }

    /**
     * Same as the six-argument form plus an authentication type; setAuthenticationType calls
     * toString on its argument, so the null check here is needed.
     */
    public RequestSecurityTokenResponseImpl(final URI tokenType,
                                            final URI context,
                                            final RequestedSecurityToken token,
                                            final String address,
                                            final Lifetime lifetime,
                                            final Status status,
                                            final URI authenticationType) {
        setTokenType(tokenType);
        if (context != null) {
            setContext(context.toString());
        }
        if (token != null) {
            setRequestedSecurityToken(token);
        }
        if (address != null) {
            setAppliesTo(address);
        }
        if (lifetime != null) {
            setLifetime(lifetime);
        }
        if (status != null) {
            setStatus(status);
        }

        if (authenticationType != null) {
            setAuthenticationType(authenticationType);
        }
    }

    /**
     * Copies the context first so that a BinaryExchange token met later in the loop can be tagged
     * with it. Entries with unrecognised names are skipped, and a TokenType or AuthenticationType
     * string that does not parse as a URI raises URISyntaxException.
     */
    public RequestSecurityTokenResponseImpl(RequestSecurityTokenResponseType rstrType)
                                                            throws URISyntaxException,
                                                            CoreException {
        
    	context = rstrType.getContext();

        List<Object> list = rstrType.getAny();
        for (int i=0; i < list.size(); i++) {
            // AppliesTo can arrive as its own root object, handled here, or wrapped in a
            // JAXBElement, handled by the AppliesTo name branch below with the same logic.
            if (list.get(i) instanceof AppliesTo) {
                AppliesTo appliesTo = (AppliesTo) list.get(i);
                List<Object> eleList = appliesTo.getAny();
                EndpointReferenceType epr = null;
                String appliesToUri = null;
                if (!list.isEmpty()) {
                    // The address of the last endpoint reference that has one wins; if none has an
                    // address, setAppliesTo gets null and still appends an AppliesTo whose address
                    // value is null.
                    for (int j=0; j < eleList.size(); j++) {
                        Object eleObj = eleList.get(j);
                        if (eleObj instanceof EndpointReferenceType) {
                            epr = (EndpointReferenceType) eleObj;
                        } else if (eleObj instanceof JAXBElement) {
                            JAXBElement<EndpointReferenceType> ele = (JAXBElement<EndpointReferenceType>) eleObj;
                            String applLocal = ele.getName().getLocalPart();
                            if (applLocal.equalsIgnoreCase("EndpointReference")) {
                                epr = ele.getValue();
                            }
                        }
                        // epr keeps its value across iterations, so an entry that is not a
                        // reference re-reads the previous reference's address.
                        if (epr != null) {
                            AttributedURIType uri = epr.getAddress();
                            if (uri != null) {
                                appliesToUri = uri.getValue();
                            }
                        }
                    }
                }
                setAppliesTo(appliesToUri);
            } else {

                // Every entry that is not an AppliesTo is cast to JAXBElement; an object of
                // another type throws ClassCastException here.
                JAXBElement obj = (JAXBElement) list.get(i);
                String local = obj.getName().getLocalPart();
                // Names are compared case-insensitively, so "tokentype" and "TokenType" both reach
                // this branch.
                if (local.equalsIgnoreCase("TokenType")) {
                    setTokenType(new URI((String) obj.getValue()));
                } else if (local.equalsIgnoreCase("AuthenticationType")) {
                    setAuthenticationType(new URI((String) obj.getValue()));
                } else if (local.equalsIgnoreCase("Lifetime")) {
                    // Wrapped in LifetimeImpl because setLifetime casts its argument back to
                    // LifetimeType to build the element.
                    LifetimeType ltType = (LifetimeType) obj.getValue();
                    setLifetime(new LifetimeImpl(ltType));
                } else if (local.equalsIgnoreCase("AppliesTo")) {

                    AppliesTo appliesTo = (AppliesTo) obj.getValue();
                    List<Object> eleList = appliesTo.getAny();
                    EndpointReferenceType epr = null;
                    String appliesToUri = null;
                    if (!list.isEmpty()) {
                        for (int j=0; j < eleList.size(); j++) {
                            Object eleObj = eleList.get(j);
                            if (eleObj instanceof EndpointReferenceType) {
                                epr = (EndpointReferenceType) eleObj;
                            } else if (eleObj instanceof JAXBElement) {
                                JAXBElement<EndpointReferenceType> ele = (JAXBElement<EndpointReferenceType>) eleObj;
                                String applLocal = ele.getName().getLocalPart();
                                if (applLocal.equalsIgnoreCase("EndpointReference")) {
                                    epr = ele.getValue();
                                }
                            }
                            if (epr != null) {
                                AttributedURIType uri = epr.getAddress();
                                if (uri != null) {
                                    appliesToUri = uri.getValue();
                                }
                            }
                        }
                    }
                    setAppliesTo(appliesToUri);
                    
                } else if (local.equalsIgnoreCase("Status")) {
                    StatusType stType = (StatusType) obj.getValue();
                    setStatus(new StatusImpl(stType));
                } else if (local.equalsIgnoreCase("RequestedSecurityToken")) {
                    RequestedSecurityTokenType rdstType = (RequestedSecurityTokenType) obj.getValue();
                    setRequestedSecurityToken(new RequestedSecurityTokenImpl(rdstType));
                } else if (local.equalsIgnoreCase("BinaryExchange")) {
                    BinaryExchangeType beType = (BinaryExchangeType) obj.getValue();
                    // Only the SPNEGO value type is kept; a BinaryExchange with any other value
                    // type is dropped and no field is set.
                    if (beType.getValueType().equals("http://schemas.xmlsoap.org/ws/2005/02/trust/spnego")) {
                        BinaryExchangeTokenImpl token = new BinaryExchangeTokenImpl(beType);
                        // The token takes this response's context, which is why context is
                        // assigned before the loop.
                        token.setContextId(this.context);
                        setBinaryExchangeToken(token);
                    }
                } else if (local.equalsIgnoreCase("Renewing")) {
                    RenewingType obType = (RenewingType) obj.getValue();
                    setRenewing(new RenewingImpl(obType));
                } else if (local.equalsIgnoreCase("SignatureAlgorithm")) {
                    // The looked-up algorithm goes straight to setSigAlg, which reads its
                    // algorithm string back to rebuild the element.
                    SignatureAlgorithm algo = SignatureAlgorithm.findByAlgo((String) obj.getValue());
                    setSigAlg(algo);
                } else if (local.equalsIgnoreCase("KeyType")) {
                    // If the lookup yields null, setKeyType skips it and no KeyType element is
                    // appended.
                    KeyType keyType = KeyType.findByKeyType((String) obj.getValue());
                    setKeyType(keyType);
                } else if (local.equalsIgnoreCase("Delegatable")) {
                    Boolean delegatable = (Boolean) obj.getValue();
                    setDelegatable(delegatable);
                }
            }
        }
    }

    @Override
    public URI getTokenType() {
        return tokenType;
    }

    @Override
    public final void setTokenType(URI tokenType) {
        if (tokenType != null) {
            this.tokenType = tokenType;
            JAXBElement<String> ttElement = new ObjectFactory().createTokenType(tokenType.toString());
            getAny().add(ttElement);
        }
    }

    @Override
    public Lifetime getLifetime() {
        return lifetime;
    }

    @Override
    public final void setLifetime(Lifetime lifetime) {
        this.lifetime = lifetime;
        JAXBElement<LifetimeType> ltElement = new ObjectFactory().createLifetime((LifetimeType) lifetime);
        getAny().add(ltElement);
    }

    @Override
    public Renewing getRenewing() {
        return renewing;
    }

    @Override
    public final void setRenewing(Renewing renewing) {
        this.renewing = renewing;
        JAXBElement<RenewingType> element = new ObjectFactory().createRenewing((RenewingType) renewing);
        getAny().add(element);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public final void setStatus(Status status) {
        this.status = status;
        JAXBElement<StatusType> sElement = new ObjectFactory().createStatus((StatusType) status);
        getAny().add(sElement);
    }

    @Override
    public final void setAppliesTo(String address) {
        AttributedURIType uri = new AttributedURIType();
        uri.setValue(address);
        EndpointReferenceType epr = new EndpointReferenceType();
        epr.setAddress(uri);
        AppliesTo applTo = new com.rsa.riat.xml.ws.policy.impl.bindings.ObjectFactory().createAppliesTo();
        applTo.getAny().add(new com.rsa.riat.xml.ws.addressing.impl.bindings.ObjectFactory()
                .createEndpointReference(epr));
        getAny().add(applTo);
        appliesTo = address;
    }

    @Override
    public String getAppliesTo() {
        return appliesTo;
    }

    @Override
    public final void setAuthenticationType(URI uri) {
        authenticationType = uri;
        JAXBElement<String> atElement = new ObjectFactory().createAuthenticationType(uri.toString());
        getAny().add(atElement);
    }

    @Override
    public URI getAuthenticationType() {
        return authenticationType;
    }

    @Override
    public final void setRequestedSecurityToken(RequestedSecurityToken securityToken) {
        this.requestedSecToken = securityToken;
        JAXBElement<RequestedSecurityTokenType> rstElement = new ObjectFactory()
                .createRequestedSecurityToken((RequestedSecurityTokenType) securityToken);
        getAny().add(rstElement);
    }

    @Override
    public RequestedSecurityToken getRequestedSecurityToken() {
        return requestedSecToken;
    }

    @Override
    public void setBinaryExchangeToken(BinaryExchangeToken bet) {
        beToken = bet;
        JAXBElement<BinaryExchangeType> ttElement = new ObjectFactory().createBinaryExchange((BinaryExchangeTokenImpl)
                beToken);
        getAny().add(ttElement);
    }

    @Override
    public BinaryExchangeToken getBinaryExchangeToken() {
        return this.beToken;
    }

    public void setSigAlg(SignatureAlgorithm sigAlg) {
        // sigAlg must be non-null because its algorithm string is read to build the element.
        this.sigAlg = sigAlg;
        JAXBElement<String> rtElement = new ObjectFactory().createSignatureAlgorithm(sigAlg.getAlgo());
        getAny().add(rtElement);
    }

    @Override
    public SignatureAlgorithm getSigAlg() {
        return this.sigAlg;
    }

    @Override
    public KeyType getKeyType() {
        return keyType;
    }

    @Override
    public void setKeyType(KeyType keyType) {
        if (keyType != null) {
            this.keyType = keyType;
            // The element carries keyType.toString(); the binding constructor converts that text
            // back with KeyType.findByKeyType.
            String kTString = keyType.toString();
            JAXBElement<String> ttElement = new ObjectFactory().createKeyType(kTString);
            getAny().add(ttElement);
        }
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("RequestSecurityToken:" + "\n");
        if (tokenType != null) {
            strBuff.append("tokenType: " + tokenType + "\n");
        }
        if (getContext() != null) {
            strBuff.append("context: " + getContext() + "\n");
        }
        if (this.authenticationType != null) {
            strBuff.append("authenticationType: " + authenticationType + "\n");
        }
        if (lifetime != null) {
            strBuff.append("lifetime: " + lifetime + "\n");
        }
        if (requestedSecToken != null) {
            // Requires the requested security token to contain a token, since getToken().getType()
            // is called on it.
            strBuff.append("requestedSecurityToken: has " + requestedSecToken.
                    getToken().getType() + " token" + "\n");
        }
        return strBuff.toString();
    }

    public Boolean getDelegatable() {
        return delegatable;
    }

    public void setDelegatable(Boolean delegatable) {
        // Null is ignored, so an absent flag adds no Delegatable element.
        if (delegatable != null) {
            this.delegatable = delegatable;
            JAXBElement<Boolean> ttElement = new ObjectFactory().createDelegatable(delegatable);
            getAny().add(ttElement);
        }
    }
}
