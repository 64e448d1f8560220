/*
 * Serializable input to an access check, carrying an instance id, the target URL, the client IP
 * address and one or more session ids. CheckAccessCommand refuses to run unless the URL and IP
 * address are both set.
 */
package com.rsa.ims.sso.service;

import java.io.Serializable;
import java.net.URI;
import java.util.Arrays;

public class RequestDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String instanceID;
    private URI url;
    private String ipAddress;
    private String[] sessionIDs;

    public RequestDTO() {
    }

    /**
     * The single session id is wrapped in a one-element array, so getSessionID returns it.
     */
    public RequestDTO(String instanceId, URI url, String ipAddress, String sessionId) {
        this.instanceID = instanceId;
        this.url = url;
        this.ipAddress = ipAddress;
        this.sessionIDs = new String[]{sessionId};
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSessionID() {
        // Gives the first id only, and throws ArrayIndexOutOfBoundsException if an empty array was
        // set.
        return (sessionIDs != null ? sessionIDs[0] : null);
    }

    public void setSessionID(String sessionID) {
        // Replaces any earlier list with a one-element array.
        this.sessionIDs = new String[]{sessionID};
    }

    public String[] getSessionIDs() {
        return sessionIDs;
    }

    public void setSessionIDs(String[] sessionIDs) {
        this.sessionIDs = sessionIDs;
    }

    public String getQueryString() {
        // Requires url to be set. It returns the query still percent-encoded, or null when the URL
        // has no query.
        return url.getRawQuery();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof RequestDTO)) {
            return false;
        }

        RequestDTO requestDTO = (RequestDTO)o;

        if (ipAddress != null ? !ipAddress.equals(requestDTO.ipAddress) : requestDTO.ipAddress != null) {
            return false;
        }

        if (instanceID != null ? !instanceID.equals(requestDTO.instanceID) : requestDTO.instanceID != null) {
            return false;
        }

        // Arrays.equals compares the session ids element by element, in order.
        if (sessionIDs != null ? !Arrays.equals(sessionIDs, requestDTO.sessionIDs) : requestDTO.sessionIDs != null) {
            return false;
        }

        if (url != null ? !url.equals(requestDTO.url) : requestDTO.url != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // The hash uses only url and ipAddress, which are a subset of the fields equals compares,
        // so equal requests always get equal hashes. When both are null the result is 0.
        int hashCode = (url != null ? url.hashCode() : 0);

        hashCode = 29 * hashCode + (ipAddress != null ? ipAddress.hashCode() : 0);

        return hashCode;
    }
}
