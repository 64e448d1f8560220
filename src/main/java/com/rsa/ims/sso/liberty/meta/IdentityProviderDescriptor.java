package com.rsa.ims.sso.liberty.meta;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the SSO service endpoint, its profiles and a separate authentication SOAP endpoint to the
 * data shared with service providers.
 */
public class IdentityProviderDescriptor extends AbstractProviderDescriptor {

    /**
     * the URL for the SSO service for this identity provider
     */
    private URI ssoServiceUrl;
    /**
     * the supported profiles for the SSO service
     */
    private List ssoServiceProfiles = new ArrayList();
    /**
     * the URL to be used for sending SOAP messages related to authentication to the IdP
     */
    private URI authnSoapEndpoint;  // could be separate from regular soapEndpoint

    public URI getSsoServiceUrl() {
        return ssoServiceUrl;
    }

    public void setSsoServiceUrl(URI ssoServiceUrl) {
        this.ssoServiceUrl = ssoServiceUrl;
    }

    /**
     * returns <code>true</code> if the given URL represents an endpoint for the IdP's SSO service
     */
    public boolean isSsoServiceURL(URI requestURL) {
        // Matches on path alone, as the other endpoint checks do, so the same path on another host
        // or port also returns true; a null requestURL throws.
        return ssoServiceUrl != null && ssoServiceUrl.getPath().equals(requestURL.getPath());
    }

    public List getSsoServiceProfiles() {
        return ssoServiceProfiles;
    }

    public void setSsoServiceProfiles(List ssoServiceProfiles) {
        this.ssoServiceProfiles = ssoServiceProfiles;
    }

    /**
     * returns <code>true</code> if the given URI represents a supported SSO service profile
     */
    public boolean isSupportedSsoServiceProfile(URI bindingProtocol) {
        // Uses URI.equals, so a profile written with different but equivalent syntax will not
        // match; a null list reports nothing supported.
        return ssoServiceProfiles != null && ssoServiceProfiles.contains(bindingProtocol);
    }

    public URI getAuthnSoapEndpoint() {
        return authnSoapEndpoint;
    }

    /**
     * Kept apart from soapEndpoint; nothing here falls back to soapEndpoint when this is null, so
     * callers must make that choice themselves.
     */
    public void setAuthnSoapEndpoint(URI authnSoapEndpoint) {
        this.authnSoapEndpoint = authnSoapEndpoint;
    }

    @Override
    public String toString() {
        // Lists keys and every endpoint but leaves out succinctID, which can always be derived
        // from providerID.
        return "IdentityProviderDescriptor{" +
                "providerID=" + providerID +
                ", keys=" + keys +
                ", soapEndpoint=" + soapEndpoint +
                ", singleLogoutServiceURL=" + singleLogoutServiceURL +
                ", singleLogoutServiceReturnURL=" + singleLogoutServiceReturnURL +
                ", singleLogoutProfiles=" + singleLogoutProfiles +
                ", federationTerminationServiceURL=" + federationTerminationServiceURL +
                ", federationTerminationServiceReturnURL=" + federationTerminationServiceReturnURL +
                ", federationTerminationProfiles=" + federationTerminationProfiles +
                ", registerNameServiceURL=" + registerNameServiceURL +
                ", registerNameServiceReturnURL=" + registerNameServiceReturnURL +
                ", registerNameProfiles=" + registerNameProfiles +
                ", nameMappingProfiles=" + nameMappingProfiles +
                ", nameEncryptionProfiles=" + nameEncryptionProfiles +
                ", ssoServiceUrl=" + ssoServiceUrl +
                ", ssoServiceProfiles=" + ssoServiceProfiles +
                ", authnSoapEndpoint=" + authnSoapEndpoint +
                '}';
    }
}
