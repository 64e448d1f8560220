package com.rsa.ims.authn;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Class defining authentication context information for a given session.
 * This holds required information for completing an outstanding operations of
 * the authentication mechanism. For instance, if we need to return a user
 * to a login page, this container will hold the information required to continue
 * the operation upon next invocation.
 * 
 * 
 */
public class AuthenticationSessionContext implements Serializable {

    /**
     * Changing this value makes previously serialized session contexts unreadable.
     */
    private static final long serialVersionUID = -8719906651115366718L;

    /**
     * Holds the state where authentication progress last left off.
     */
    private AuthenticationState pendingState;

    /**
     * Holds a pointer to the previous phase that was executing when mechanism
     * suspends.
     */
    private AuthenticationInfo pendingAuthInfo;

    /**
     * The class that holds authentication-operation response data.
     */
    private AuthenticationContext pendingResponse;

    /**
     * Holds the previous pending auth info
     * @return The pending auth info.
     */
    public AuthenticationInfo getPendingAuthInfo() 
    {
        return pendingAuthInfo;
    }

    /**
     * Sets the pending auth info.
     * @param newPendingAuthInfo The new auth info.
     */
    public void setPendingAuthInfo(AuthenticationInfo newPendingAuthInfo)
    {
        this.pendingAuthInfo = newPendingAuthInfo;
    }

    /**
     * Return the current pending state.
     * @return The current pending state.
     */
    public AuthenticationState getPendingState() 
    {
        return pendingState;
    }

    /**
     * Sets the current pending state.
     * @param newPendingState The new authentication state.
     */
    public void setPendingState(AuthenticationState newPendingState)
    {
        this.pendingState = newPendingState;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public int hashCode() {
        // Seed and multiplier passed to HashCodeBuilder; any change alters every hash but stays
        // consistent with equals.
        final int prime = -1860097775;
        final int seed = -1818300741;
        // pendingResponse is left out here to match equals, which also ignores it.
        return (new HashCodeBuilder(seed, prime))
                .append(pendingAuthInfo).append(pendingState).toHashCode();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean equals(Object obj) {

        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof AuthenticationSessionContext)) {
            return false;
        }

        AuthenticationSessionContext rhs = (AuthenticationSessionContext) obj;
        // Two contexts with the same auth info and state are equal even if their pending responses
        // differ.
        return (new EqualsBuilder()).append(pendingAuthInfo,
                rhs.pendingAuthInfo).append(pendingState, rhs.pendingState)
                .isEquals();
    }

    /**
     * Return the pending authentication response.
     * @return The pending authentication response. If there there isn't a pending
     * authentication response, this will return null.
     */
    public AuthenticationContext getPendingResponse() {
        return pendingResponse;
    }

    /**
     * Sets the pending authentication response.
     * @param pendingResponse The pending response.
     */
    public void setPendingResponse(AuthenticationContext pendingResponse) {
        this.pendingResponse = pendingResponse;
    }
    
}
