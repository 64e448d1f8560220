/*
 * Models an authentication request as a mutable bean on top of SAMLAbstractRequest. It adds
 * provider, profile, relay state, name identifier policy, passive and forced flags, context,
 * scope, consent and a list of extensions. The three-argument constructor stamps a fresh message
 * ID and a second-precision issue instant. The no-argument constructor leaves every field at its
 * declared default, to be filled through setters. Extensions are found by ID through getExtension,
 * and the accessors keep the extension list non-null.
 */
package com.rsa.ims.sso.liberty;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.sso.liberty.extensions.Extension;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuthenticationRequest extends SAMLAbstractRequest {
    private static final long serialVersionUID = 6659020057403581294L;
    private URI providerID = null;
    /**
     * Both profile constants refer to the same URI object; DEFAULT_PROFILE is an alias for the
     * browser artifact profile and is the initial value of profile.
     */
    public static final URI DEFAULT_PROFILE;
    public static final URI BROWSER_ARTIFACT_PROFILE;

    static {
        try {
            BROWSER_ARTIFACT_PROFILE = new URI("http://projectliberty.org/profiles/brws-art");
            DEFAULT_PROFILE = BROWSER_ARTIFACT_PROFILE;
        }
        catch (URISyntaxException e) {
            // URISyntaxException is checked, so it is wrapped; since this runs in the static
            // initializer, a failure makes class initialization fail instead of leaving the
            // constants unset.
            throw new RuntimeException("Failed to parse well-known URI!", e);
        }
    }

    private URI profile = DEFAULT_PROFILE;
    private String relayState = null;

    private URI affiliationID;
    private String nameIdentifierPolicy;
    /**
     * New requests start passive and not forced until a setter changes them.
     */
    private boolean passive = true;
    private boolean forced = false;

    private String assertionConsumerID;
    private RequestAuthenticationContext authenticationContext;
    private RequestScope scope;
    private URI consent;

    private List<Extension> extensions = new ArrayList<Extension>();
    /**
     * These are candidate values for the name identifier policy; setNameIdentifierPolicy stores
     * any string and does not check it against them.
     */
    public static final String NAME_ID_POLICY_NONE = "none";
    public static final String NAME_ID_POLICY_ONE_TIME = "one-time";
    public static final String NAME_ID_POLICY_FEDERATED = "federated";
    public static final String NAME_ID_POLICY_ANY = "any";

    public AuthenticationRequest() {
    }

    public AuthenticationRequest(URI providerID, RequestAuthenticationContext authenticationContext, String relayState) {
        setProviderID(providerID);
        // Each call builds a new IMSGUID for the message ID.
        setMessageID(new IMSGUID().toString());
        // Integer division drops the milliseconds before scaling back, giving whole-second
        // precision; for example, 12345 ms becomes 12 and then 12000 ms. The arithmetic is done in
        // long.
        setIssueInstant(new Date(1000 * (System.currentTimeMillis() / 1000)));
        this.setRelayState(relayState);
        setAuthenticationContext(authenticationContext);
    }

    public URI getProviderID() {
        return providerID;
    }

    public void setProviderID(URI providerID) {
        this.providerID = providerID;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public URI getProfile() {
        return profile;
    }

    public void setProfile(URI profileID) {
        this.profile = profileID;
    }

    public URI getAffiliationID() {
        return affiliationID;
    }

    public void setAffiliationID(URI affiliationID) {
        this.affiliationID = affiliationID;
    }

    public String getNameIdentifierPolicy() {
        return nameIdentifierPolicy;
    }

    public void setNameIdentifierPolicy(String nameIdentifierPolicy) {
        this.nameIdentifierPolicy = nameIdentifierPolicy;
    }

    public String getAssertionConsumerID() {
        return assertionConsumerID;
    }

    public void setAssertionConsumerID(String assertionConsumerID) {
        this.assertionConsumerID = assertionConsumerID;
    }

    public RequestAuthenticationContext getAuthenticationContext() {
        return authenticationContext;
    }

    public void setAuthenticationContext(RequestAuthenticationContext authenticationContext) {
        this.authenticationContext = authenticationContext;
    }

    public RequestScope getScope() {
        return scope;
    }

    public void setScope(RequestScope scope) {
        this.scope = scope;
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

    /**
     * Recreates an empty list if the field is null, so callers and equals can iterate without a
     * null check. The returned list is the live field, so additions change this request.
     */
    public List<Extension> getExtensions() {
        if (extensions == null) {
            extensions = new ArrayList<Extension>();
        }
        return extensions;
    }

    /**
     * A null argument is replaced by a fresh empty list rather than stored; any other list is kept
     * as given, not copied.
     */
    public void setExtensions(List<Extension> extensions) {
        if (extensions == null) {
            this.extensions = new ArrayList<Extension>();
        } else {
            this.extensions = extensions;
        }
    }

    /**
     * A linear scan returns the first extension whose ID equals id, or null when none matches;
     * later duplicates are never returned.
     */
    public Extension getExtension(String id) {
        for (Extension extension : getExtensions()) {
            if (extension.getExtensionID().equals(id))
                return extension;
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AuthenticationRequest))
            return false;
        // Superclass state is checked first, so requests that differ there are unequal before any
        // local field is compared.
        if (!super.equals(obj))
            return false;

        AuthenticationRequest that = (AuthenticationRequest) obj;
        if (forced != that.forced)
            return false;
        if (passive != that.passive)
            return false;
        if (affiliationID != null ? !affiliationID.equals(that.affiliationID) : that.affiliationID != null)
            return false;
        if (assertionConsumerID != null ? !assertionConsumerID.equals(that.assertionConsumerID) : that.assertionConsumerID != null)
            return false;
        if (authenticationContext != null ? !authenticationContext.equals(that.authenticationContext) : that.authenticationContext != null)
            return false;
        if (nameIdentifierPolicy != null ? !nameIdentifierPolicy.equals(that.nameIdentifierPolicy) : that.nameIdentifierPolicy != null)
            return false;
        if (profile != null ? !profile.equals(that.profile) : that.profile != null)
            return false;
        if (providerID != null ? !providerID.equals(that.providerID) : that.providerID != null)
            return false;
        if (scope != null ? !scope.equals(that.scope) : that.scope != null)
            return false;
        if (consent != null ? !consent.equals(that.consent) : that.consent != null)
            return false;

        // Goes through getExtensions rather than the fields, so a null list on either side
        // compares as empty.
        List<Extension> thisExt = getExtensions();
        List<Extension> thatExt = that.getExtensions();

        if (!thisExt.equals(thatExt))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 29 and adds the next field's hash, with null counting as 0.
        int result = 29 * super.hashCode() + (providerID != null ? providerID.hashCode() : 0);
        result = 29 * result + (profile != null ? profile.hashCode() : 0);
        result = 29 * result + (relayState != null ? relayState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The requestID label shows getMessageID, and the extension list is printed through its
        // own toString.
        return "AuthenticationRequest{" +
                "providerID=" + providerID +
                ", versionMajor=" + getMajorVersion() +
                ", versionMinor=" + getMinorVersion() +
                ", requestID=" + getMessageID() +
                ", issueInstant=" + getIssueInstant() +
                ", profile=" + profile +
                ", relayState='" + relayState + '\'' +
                ", affiliationID=" + affiliationID +
                ", nameIdentifierPolicy='" + nameIdentifierPolicy + '\'' +
                ", passive=" + passive +
                ", forced=" + forced +
                ", assertionConsumerID='" + assertionConsumerID + '\'' +
                ", authenticationContext=" + authenticationContext +
                ", scope=" + scope +
                ", consent=" + consent +
                ", extensions=" + extensions +
                '}';
    }
}
