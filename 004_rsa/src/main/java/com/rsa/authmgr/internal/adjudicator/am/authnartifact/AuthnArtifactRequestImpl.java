package com.rsa.authmgr.internal.adjudicator.am.authnartifact;

/**
 * Authn Artifact Request Impl.
 */
public class AuthnArtifactRequestImpl {
}
