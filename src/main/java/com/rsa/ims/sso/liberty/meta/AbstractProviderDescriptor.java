package com.rsa.ims.sso.liberty.meta;

import com.rsa.ims.common.Base64;
import com.rsa.ims.security.crypto.Key;

import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * A class that represents information known about some provider that can be used
 * with Liberty.  This is typically populated by a MetadataProvider.
 * @see MetadataProvider
 */
public class AbstractProviderDescriptor {
    /**
     * This is a unique identifier for this provider.  It is typically the URL for the provider.
     */
    protected URI providerID;
    /**
     * the succinct representation of the identifier - the SHA1 hash of the providerID
     */
    protected String succinctID;
    /**
     * The keys to be used when dealing with the provider
     */
    protected List<Key> keys = new ArrayList<Key>();
    /**
     * This is the endpoint that should be used for SOAP binding
     */
    protected URI soapEndpoint;
    /**
     * the URL for the logout service to be used
     */
    protected URI singleLogoutServiceURL;
    /**
     * Return address for logout service to be used
     */
    protected URI singleLogoutServiceReturnURL;
    /**
     * A list of the URIs representing the supported logout profiles
     */
    protected List singleLogoutProfiles = new ArrayList();
    /**
     * the URL for the federation termination service to be used
     */
    protected URI federationTerminationServiceURL;
    /**
     * The URL for the return address of the federation termination service
     */
    protected URI federationTerminationServiceReturnURL;
    /**
     * The list of URIs of the supported termination profiles
     */
    protected List federationTerminationProfiles = new ArrayList();
    /**
     * the URL for the register name service to be used
     */
    protected URI registerNameServiceURL;
    /**
     * return address for register name service to be uses
     */
    protected URI registerNameServiceReturnURL;
    /**
     * the list of supported name register profiles - these are URI instances
     */
    protected List registerNameProfiles = new ArrayList();
    /**
     * The list of URIs for supported name mapping profiles
     */
    protected List nameMappingProfiles = new ArrayList();
    /**
     * The list of URIs for supported name encryption profiles
     */
    protected List nameEncryptionProfiles = new ArrayList();

    public URI getProviderID() {
        return providerID;
    }

    /**
     * Also recomputes succinctID, so the two fields stay in step; assigning providerID directly
     * from a subclass leaves succinctID stale.
     */
    public void setProviderID(URI providerID) {
        this.providerID = providerID;
        if ( providerID != null ) {
            try {
                // A failed digest or encoding lookup is rethrown unchecked, so callers need no
                // checked exception; providerID has already been replaced by then while succinctID
                // keeps its previous value.
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                // The ID's string form is encoded as UTF-8 before hashing, so the same URI always
                // yields the same 20-byte SHA-1 digest and therefore the same Base64 text.
                succinctID = Base64.encode(sha1.digest(providerID.toString().getBytes("UTF-8")));
            } catch (Exception e) {
                throw new RuntimeException("Unable to update succintID",e);
            }
        } else {
            // Clearing the ID also clears the hash, so getSuccinctID never reports a hash for an
            // absent provider.
            succinctID = null;
        }
    }

    public String getSuccinctID() {
        return succinctID;
    }

    /**
     * Returns the live list, so callers that add or remove keys change this descriptor directly.
     */
    public List<Key> getKeys() {
        return keys;
    }

    /**
     * Stores the given list itself; a null list makes getKey throw when it iterates.
     */
    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    /**
     * Returns the first key in list order that is an instance of the given class or a subclass of
     * it, or null when none matches or the list is empty.
     */
    public Key getKey(Class c) {
        for ( Key key : keys ) {
            if ( c.isInstance(key) ) {
                return key;
            }
        }
        return null;
    }

    public URI getSoapEndpoint() {
        return soapEndpoint;
    }

    public void setSoapEndpoint(URI soapEndpoint) {
        this.soapEndpoint = soapEndpoint;
    }

    public URI getSingleLogoutServiceURL() {
        return singleLogoutServiceURL;
    }

    public void setSingleLogoutServiceURL(URI singleLogoutServiceURL) {
        this.singleLogoutServiceURL = singleLogoutServiceURL;
    }

    /**
     * Only the paths are compared, so scheme, host, port and query of the request are ignored; a
     * request URI with no path makes getPath return null and the result false, while a null
     * request URI throws.
     */
    public boolean isSingleLogoutServiceURL(URI requestURL) {
        return singleLogoutServiceURL != null && singleLogoutServiceURL.getPath().equals(requestURL.getPath());
    }

    public URI getSingleLogoutServiceReturnURL() {
        return singleLogoutServiceReturnURL;
    }

    public void setSingleLogoutServiceReturnURL(URI singleLogoutServiceReturnURL) {
        this.singleLogoutServiceReturnURL = singleLogoutServiceReturnURL;
    }

    public boolean isSingleLogoutServiceReturnURL(URI requestURL) {
        return singleLogoutServiceReturnURL != null && singleLogoutServiceReturnURL.getPath().equals(requestURL.getPath());
    }

    public List getSingleLogoutProfiles() {
        return singleLogoutProfiles;
    }

    public void setSingleLogoutProfiles(List singleLogoutProfiles) {
        this.singleLogoutProfiles = singleLogoutProfiles;
    }

    /**
     * A null list means no profile is supported; matching relies on URI.equals, so the profile
     * must be equal to a list entry, not merely resolve to the same place.
     */
    public boolean isSupportedSingleLogoutProfile(URI profile) {
        return singleLogoutProfiles != null && singleLogoutProfiles.contains(profile);
    }

    public URI getFederationTerminationServiceURL() {
        return federationTerminationServiceURL;
    }

    public void setFederationTerminationServiceURL(URI federationTerminationServiceURL) {
        this.federationTerminationServiceURL = federationTerminationServiceURL;
    }

    public boolean isFederationTerminationServiceURL(URI requestURL) {
        return federationTerminationServiceURL != null && federationTerminationServiceURL.getPath().equals(requestURL.getPath());
    }

    public URI getFederationTerminationServiceReturnURL() {
        return federationTerminationServiceReturnURL;
    }

    public void setFederationTerminationServiceReturnURL(URI federationTerminationServiceReturnURL) {
        this.federationTerminationServiceReturnURL = federationTerminationServiceReturnURL;
    }

    public boolean isFederationTerminationReturnServiceURL(URI requestURL) {
        return federationTerminationServiceReturnURL != null && federationTerminationServiceReturnURL.getPath().equals(requestURL.getPath());
    }

    public List getFederationTerminationProfiles() {
        return federationTerminationProfiles;
    }

    public void setFederationTerminationProfiles(List federationTerminationProfiles) {
        this.federationTerminationProfiles = federationTerminationProfiles;
    }

    public boolean isSupportedFederationTerminationProfile(URI profile) {
        return federationTerminationProfiles != null && federationTerminationProfiles.contains(profile);
    }

    public URI getRegisterNameServiceURL() {
        return registerNameServiceURL;
    }

    public void setRegisterNameServiceURL(URI newRegisterNameServiceURL) {
        this.registerNameServiceURL = newRegisterNameServiceURL;
    }

    public boolean isRegisterNameServiceURL(URI requestURL) {
        return registerNameServiceURL != null && registerNameServiceURL.getPath().equals(requestURL.getPath());
    }

    public URI getRegisterNameServiceReturnURL() {
        return registerNameServiceReturnURL;
    }

    public void setRegisterNameServiceReturnURL(URI newRegisterNameServiceReturnURL) {
        this.registerNameServiceReturnURL = newRegisterNameServiceReturnURL;
    }

    public boolean isRegisterNameServiceReturnURL(URI requestURL) {
        return registerNameServiceReturnURL != null && registerNameServiceReturnURL.getPath().equals(requestURL.getPath());
    }

    public List getRegisterNameProfiles() {
        return registerNameProfiles;
    }

    public void setRegisterNameProfiles(List registerNameProfiles) {
        this.registerNameProfiles = registerNameProfiles;
    }

    public boolean isSupportedRegisterNameProfile(URI profile) {
        return registerNameProfiles != null && registerNameProfiles.contains(profile);
    }

    public List getNameMappingProfiles() {
        return nameMappingProfiles;
    }

    public void setNameMappingProfiles(List nameMappingProfiles) {
        this.nameMappingProfiles = nameMappingProfiles;
    }

    public boolean isSupportedNameMappingProfile(URI profile) {
        return nameMappingProfiles != null && nameMappingProfiles.contains(profile);
    }

    public List getNameEncryptionProfiles() {
        return nameEncryptionProfiles;
    }

    public void setNameEncryptionProfiles(List nameEncryptionProfiles) {
        this.nameEncryptionProfiles = nameEncryptionProfiles;
    }

    public boolean isSupportedNameEncryptionProfile(URI profile) {
        return nameEncryptionProfiles != null && nameEncryptionProfiles.contains(profile);
    }
}
