package com.rsa.ims.sso.liberty.meta;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * A class used to maintain information about service providers
 */
public class ServiceProviderDescriptor extends AbstractProviderDescriptor {

    /**
     * Starts as true, so a descriptor whose setter is never called treats requests as always
     * signed.
     */
    boolean requestAlwaysSigned = true;
    /**
     * Map of consumer IDs to URIs. This is how browser posts would be handled.
     */
    private Map<String, URI> assertionConsumerUrls = new HashMap<String, URI>();
    /**
     * The ID of the assertionConsumerUrl that is considered the default for this provider.
     */
    private String defaultConsumerID;

    public boolean isRequestAlwaysSigned() {
        return requestAlwaysSigned;
    }

    public void setRequestAlwaysSigned(boolean newRequestAlwaysSigned) {
        this.requestAlwaysSigned = newRequestAlwaysSigned;
    }

    public Map<String, URI> getAssertionConsumerUrls() {
        return assertionConsumerUrls;
    }

    /**
     * Stores the given map itself; a null map makes isAssertionConsumerUrl and
     * getDefaultAssertionConsumerURL throw.
     */
    public void setAssertionConsumerUrls(Map<String, URI> newAssertionConsumerUrls) {
        this.assertionConsumerUrls = newAssertionConsumerUrls;
    }

    /**
     * @return the unique identifier of the consumer that is considered the default
     */
    public String getDefaultConsumerID() {
        return defaultConsumerID;
    }

    public void setDefaultConsumerID(String defaultConsumerID) {
        this.defaultConsumerID = defaultConsumerID;
    }

    /**
     * Gets the URI of the endpoint known as the default assertion consumer.
     * This is the endpoint that is considered the default means to submit
     * an assertion for this service provider
     * @return the URI or <code>null</code>
     */
    public URI getDefaultAssertionConsumerURL() {
        // Returns null both when no default ID is set and when the default ID has no entry in the
        // map, so the two cases look the same to callers.
        return getAssertionConsumerUrls().get(getDefaultConsumerID());
    }

    /**
     * Returns whether the specified URI is known to be a valid assertion consumer URL.
     * The comparison is done based on path portion of the URI rather than on the full
     * URI.
     * @param url the URI to check.  If specified without the scheme/host/port, then
     * it is assumed to not be absolute and taken as-is (as a URI path).
     * @return <code>true</code> if it is a valid URI, <code>false</code> otherwise.
     */
    public boolean isAssertionConsumerUrl(URI url) {
        // Any consumer URL with a matching path counts, whatever its consumer ID or host; a null
        // map value or a null url throws, and an empty map always gives false.
        for ( URI acURL : assertionConsumerUrls.values() ) {
            // A relative url such as "/acs" compares fine because only its path is read; two URIs
            // with no path both give null and fail to match.
            if ( acURL.getPath().equals(url.getPath()) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ServiceProviderDescriptor{" +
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
                ", requestAlwaysSigned=" + requestAlwaysSigned +
                ", assertionConsumerUrls=" + assertionConsumerUrls +
                ", defaultConsumerID='" + defaultConsumerID + '\'' +
                '}';
    }
}
