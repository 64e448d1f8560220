/*
 * Carries SAML artifacts together with an optional relay state, compared by value on both fields.
 */
package com.rsa.ims.sso.liberty;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationArtifactResponse {
    private List<SAMLArtifact> artifacts;
    private String relayState = null;

    public AuthenticationArtifactResponse() {
        artifacts = new ArrayList<SAMLArtifact>();
    }

    public AuthenticationArtifactResponse(SAMLArtifact artifact, String relayState) {
        // Chains to the no-argument constructor first, so the list exists before the artifact is
        // added.
        this();
        artifacts.add(artifact);
        this.relayState = relayState;
    }

    /**
     * Returns the live list, so callers that add to it change this response.
     */
    public List<SAMLArtifact> getArtifacts() {
        return artifacts;
    }

    /**
     * Stores the argument as given, null included; equals and hashCode treat a null list as a
     * value.
     */
    public void setArtifacts(List<SAMLArtifact> artifacts) {
        this.artifacts = artifacts;
    }

    public String getRelayState() {
        return relayState;
    }

    public void setRelayState(String relayState) {
        this.relayState = relayState;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AuthenticationArtifactResponse))
            return false;

        AuthenticationArtifactResponse that = (AuthenticationArtifactResponse) obj;

        if (artifacts != null ? !artifacts.equals(that.artifacts) : that.artifacts != null)
            return false;
        if (relayState != null ? !relayState.equals(that.relayState) : that.relayState != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The list hash is multiplied by 29 and the relay-state hash added, with nulls counting as
        // 0; an empty list (hash 1) with a null relay state gives 29.
        int result = 29 * (artifacts != null ? artifacts.hashCode() : 0);
        result = result + (relayState != null ? relayState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AuthenticationArtifactResponse{" +
                "artifacts=" + artifacts +
                ", relayState='" + relayState + '\'' +
                '}';
    }
}
