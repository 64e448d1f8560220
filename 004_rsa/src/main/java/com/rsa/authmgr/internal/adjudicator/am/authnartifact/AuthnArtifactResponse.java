package com.rsa.authmgr.internal.adjudicator.am.authnartifact;

/**
 * Authn Artifact Response.
 */
public class AuthnArtifactResponse {
    private boolean valid;
    private Object adjudicatorId;

    public boolean isValid() {
        return valid;
    }

    public Object getAdjudicatorId() {
        return adjudicatorId;
    }
}
