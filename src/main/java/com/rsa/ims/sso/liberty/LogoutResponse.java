package com.rsa.ims.sso.liberty;

import com.rsa.ims.common.IMSGUID;

import java.net.URI;
import java.util.Date;

/**
 *
 * <p>Represents a LogoutResponse as defined by SAML V1.0 Liberty/Web Services Framework</p>
 *
 */
public class LogoutResponse extends SAMLAbstractResponse {

    private static final long serialVersionUID = -5768599194125127911L;

    /** Whose Logout Service this request is being sent to. */
    private URI providerID = null;

    /** Status. */
    private SAMLStatus status;

	/** Target site relative URL. */
	private String relayState = null;

    /**
     * Constructor.
     */
    public LogoutResponse() {
    }

    /**
     * Constructor.
     *
     */
    public LogoutResponse(LogoutRequest logoutRequest, URI providerID) {

        // The response is built from the request, so logoutRequest must not be null. The relay
        // state and message ID are taken from it to link the reply back to its request.
        this.setProviderID(providerID);
        this.setMessageID(new IMSGUID().toString());
        // clear milliseconds
        this.setIssueInstant(new Date(1000 * (System.currentTimeMillis() / 1000)));
        this.setRelayState(logoutRequest.getRelayState());
        this.setResponseTo(logoutRequest.getMessageID());
        // New responses always start with an "OK" status. Callers reporting a failure must replace
        // it with setStatus.
        this.setStatus(new SAMLStatus("OK"));
    }

    /**
	 * Gets the providerID this LogoutResponse is being sent to.
	 *
	 * @return the providerID
	 */
	public URI getProviderID() {
		return providerID;
	}

	/**
	 * Sets the providerID this LogoutResponse is being sent to.
	 *
	 * @param providerID
	 *            the providerID to set
	 */
	public void setProviderID(URI providerID) {
		this.providerID = providerID;
	}

    /**
     * Get the SAMLStatus information.
     *
     * @return Status;
     */
    public SAMLStatus getStatus() {
        return status;
    }

    /**
     * Sets the SAMLStatus information.
     *
     * @param status
     *            The authentication status.
     */
    public void setStatus(SAMLStatus status) {
        this.status = status;
    }

	/**
	 * @return the relayState
	 */
	public String getRelayState() {
		return relayState;
	}

	/**
	 * @param relayState
	 *            the relayState to set
	 */
	public void setRelayState(String relayState) {
		this.relayState = relayState;
	}

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LogoutResponse))
            return false;
        if (!super.equals(o))
            return false;

        final LogoutResponse logoutResponse = (LogoutResponse) o;

        if (providerID != null ? !providerID.equals(logoutResponse.providerID)
                        : logoutResponse.providerID != null)
            return false;
        if (relayState != null ? !relayState.equals(logoutResponse.relayState) : logoutResponse.relayState != null)
        	return false;
        if (status != null ? !status.equals(logoutResponse.status) : logoutResponse.status != null)
            return false;

        return true;
    }

    /**
     * The hash covers the same fields that equals compares, on top of the base hash. The base hash
     * ignores responseTo and recipient.
     */
    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 29 * result + (providerID != null ? providerID.hashCode() : 0);
        result = 29 * result + (relayState != null ? relayState.hashCode() : 0);
        result = 29 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "LogoutResponse{" + "providerID=" + providerID + ", versionMajor=" + getMajorVersion()
                        + ", versionMinor=" + getMinorVersion() + ", requestID="
                        + getMessageID() + ", issueInstant=" + getIssueInstant() + ", responseTo="
                        + getResponseTo() + ", relayState='" + relayState + "'"
                        + ", status=" + status + "}";
    }
}
