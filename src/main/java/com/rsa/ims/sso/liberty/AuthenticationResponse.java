/*
 * Models an authentication response on top of SAMLResponse, adding provider ID, relay state and
 * consent. The request-based constructor ties the response to a request. It echoes the request's
 * relay state, sets responseTo to the request's message ID, and then stores the given assertions.
 */
package com.rsa.ims.sso.liberty;

import com.rsa.ims.common.IMSGUID;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class AuthenticationResponse extends SAMLResponse {
    private static final long serialVersionUID = 2606413738459688108L;
    private URI providerID = null;
    private String relayState = null;
    private URI consent;

    public AuthenticationResponse() {
    }

    /**
     * The request must be non-null, since its relay state and message ID are read; the assertions
     * list is passed to setAssertions unchanged.
     */
    public AuthenticationResponse(AuthenticationRequest request, URI providerID, List assertions) {
        setProviderID(providerID);
        setMessageID(new IMSGUID().toString());
        // Truncated to whole seconds the same way as in AuthenticationRequest: 12345 ms becomes
        // 12000 ms.
        setIssueInstant(new Date(1000 * (System.currentTimeMillis() / 1000)));
        setRelayState(request.getRelayState());
        setResponseTo(request.getMessageID());
        setAssertions(assertions);
    }

    public URI getProviderID() {
        return providerID;
    }

    public void setProviderID(URI providerID) {
        this.providerID = providerID;
    }

    public String getRelayState() {
        return relayState;
    }

    public void setRelayState(String relayState) {
        this.relayState = relayState;
    }

    public URI getConsent() {
        return consent;
    }

    public void setConsent(URI consent) {
        this.consent = consent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AuthenticationResponse))
            return false;
        // Superclass state must match before provider ID and relay state are compared.
        if (!super.equals(obj))
            return false;

        AuthenticationResponse that = (AuthenticationResponse) obj;

        if (providerID != null ? !providerID.equals(that.providerID) : that.providerID != null)
            return false;
        if (relayState != null ? !relayState.equals(that.relayState) : that.relayState != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the superclass hash, provider ID and relay state with multiplier 29, nulls as 0; a
        // superclass hash of 1 with both fields null gives 29*1+0=29, then 29*29+0=841.
        int result = 29 * super.hashCode() + (providerID != null ? providerID.hashCode() : 0);
        result = 29 * result + (relayState != null ? relayState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthenticationResponse{" +
                "providerID=" + providerID +
                ", versionMajor=" + getMajorVersion() +
                ", versionMinor=" + getMinorVersion() +
                ", requestID=" + getMessageID() +
                ", issueInstant=" + getIssueInstant() +
                ", responseTo=" + getResponseTo() +
                ", relayState='" + relayState + '\'' +
                ", consent=" + consent +
                '}';
    }
}
