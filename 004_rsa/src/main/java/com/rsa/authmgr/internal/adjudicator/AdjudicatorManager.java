package com.rsa.authmgr.internal.adjudicator;

import com.rsa.authmgr.internal.adjudicator.am.authnartifact.AuthnArtifactResponse;

import com.rsa.authmgr.internal.adjudicator.am.authnartifact.AuthnArtifactRequestImpl;

/**
 * Adjudicator Manager: the operations that the authentication manager's callers use.
 */
public interface AdjudicatorManager {
    AuthnArtifactResponse validateAuthnArtifact(AuthnArtifactRequestImpl arg0);}
