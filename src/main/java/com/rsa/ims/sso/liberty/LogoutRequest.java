package com.rsa.ims.sso.liberty;

import com.rsa.ims.common.IMSGUID;

import java.net.URI;
import java.util.Date;

/**
 *<p> Represents a LogoutRequest as defined by SAML V1.0 Liberty/Web Services Framework </p>
 */
public class LogoutRequest extends SAMLAbstractRequest {

    private static final long serialVersionUID = 8888816369406935238L;

	/** Whose Logout Service this request is being sent to. */
    private URI providerID = null;

    /** Name of the user. */
    private SAMLNameIdentifier name;

    /** Session This Logout Request applies to. */
    private String sessionIndex = null;

	/** Target URL. */
	private String relayState = null;

    /** Explains which consent value this workflow used. */
    private URI consent;

    /**
     * Constructor.
     */
    public LogoutRequest() {
    }

    /**
     * Constructor.
     * 
     * @param providerID
     *            Liberty Provider ID.
     * @param name
     *            the NameIdentifier to use for identifying the Subject.
     * @param relayState
     *            Relative URI through which the sender is re-directing.
     * 
     */
    public LogoutRequest(URI providerID, SAMLNameIdentifier name, String relayState) {

        // The issue instant is truncated to whole seconds. For example, 1234567 ms becomes 1000 *
        // 1234 = 1234000 ms. This keeps the value free of milliseconds that would otherwise take
        // part in equals through the base class.
        this.setProviderID(providerID);
        // Each constructed request gets a fresh message ID. A LogoutResponse copies this ID into
        // responseTo, so it must be set before any response is built from this request.
        this.setMessageID(new IMSGUID().toString());
        // clear milliseconds
        this.setIssueInstant(new Date(1000 * (System.currentTimeMillis() / 1000)));
        this.setRelayState(relayState);
        this.setName(name);
    }

	/**
	 * Gets the providerID this LogoutRequest is being sent to.
	 * @return the providerID
	 */
	public URI getProviderID() {
		return providerID;
	}

	/**
	 * Sets the providerID this LogoutRequest is being sent to.
	 * @param providerID the providerID to set
	 */
	public void setProviderID(URI providerID) {
		this.providerID = providerID;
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

    /**
     * Gets the consent.
     * 
     * @return the consent.
     */
    public URI getConsent() {
        return consent;
    }

    /**
     * Sets the consent.
     * 
     * @param consent
     *            consent to set.
     */
    public void setConsent(URI consent) {
        this.consent = consent;
    }

    /**
     * Get the user name for the logout request.
     * 
     * @return name to log out.
     */
    public SAMLNameIdentifier getName() {
        return name;
    }

    /**
     * Set the user name to log out.
     * 
     * @param name
     *            The username.
     */
    public void setName(SAMLNameIdentifier name) {
        this.name = name;
    }

    /**
     * Gets the session index for the session to log out.
     * 
     * @return Session index.
     */
    public String getSessionIndex() {
        return sessionIndex;
    }

    /**
     * Sets the session index for the LogoutRequest.
     * 
     * @param sessionIndex
     *            Session index.
     */
    public void setSessionIndex(String sessionIndex) {
        this.sessionIndex = sessionIndex;
    }

    /**
     * Equality also covers the base message fields, so two requests with different message IDs or
     * issue instants are never equal. Signature is not compared.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LogoutRequest))
            return false;
        if (!super.equals(o))
            return false;

        final LogoutRequest logoutRequest = (LogoutRequest) o;

        if (consent != null ? !consent.equals(logoutRequest.consent) : logoutRequest.consent != null)
            return false;
        if (name != null ? !name.equals(logoutRequest.name) : logoutRequest.name != null)
            return false;
        if (providerID != null ? !providerID.equals(logoutRequest.providerID) : logoutRequest.providerID != null)
            return false;
        if (relayState != null ? !relayState.equals(logoutRequest.relayState)
                        : logoutRequest.relayState != null)
            return false;
        if (sessionIndex != null ? !sessionIndex.equals(logoutRequest.sessionIndex)
                        : logoutRequest.sessionIndex != null)
            return false;

        return true;
    }

    /**
     * Consent is compared in equals but left out of the hash. That is consistent, because equal
     * objects still hash alike, but requests that differ only in consent collide.
     */
    public int hashCode() {
        int result;
        result = super.hashCode();
        result = 29 * result + (providerID != null ? providerID.hashCode() : 0);
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (sessionIndex != null ? sessionIndex.hashCode() : 0);
        result = 29 * result + (relayState != null ? relayState.hashCode() : 0);
        return result;
    }

    /**
     * The label "requestID" shows the message ID. Anything that parses this output must use that
     * label.
     */
    public String toString() {
        return "LogoutRequest{" + "providerID=" + providerID + ", versionMajor=" + getMajorVersion()
                        + ", versionMinor=" + getMinorVersion() + ", requestID="
                        + getMessageID() + ", issueInstant=" + getIssueInstant() + ", name="
                        + name + ", sessionIndex='" + sessionIndex + "'" + ", relayState='"
                        + relayState + "'" + ", consent=" + consent + "}";
    }
}
