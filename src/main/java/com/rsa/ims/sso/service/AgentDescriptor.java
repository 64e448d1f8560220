/*
 * Extends the service provider descriptor with an authentication policy id, a session lifetime
 * string and a preferred identity provider URI, all held as plain properties with no checks.
 */
package com.rsa.ims.sso.service;

import com.rsa.ims.sso.liberty.meta.ServiceProviderDescriptor;

import java.net.URI;

public class AgentDescriptor extends ServiceProviderDescriptor {
    /**
     * Set by LightweightMetadataConfigBuilder.buildSP from the second field of a provider entry,
     * and null when that field is blank.
     */
    private String authenticationPolicyId;
    private String authenticationSessionLifetime;
    private URI preferredIDP;

    public String getAuthenticationPolicyId() {
        return authenticationPolicyId;
    }

    public void setAuthenticationSessionLifetime(String authenticationSessionLifetime) {
        this.authenticationSessionLifetime = authenticationSessionLifetime;
    }

    public String getAuthenticationSessionLifetime() {
        return authenticationSessionLifetime;
    }

    public void setAuthenticationPolicyId(String authenticationPolicyId) {
        this.authenticationPolicyId = authenticationPolicyId;
    }

    public URI getPreferredIDP() {
        return preferredIDP;
    }

    public void setPreferredIDP(URI preferredIDP) {
        this.preferredIDP = preferredIDP;
    }
}
