package com.vmware.vim.sso.authnplugin;

/**
 * Holds the authentication negotiation context for the interactive login:
 * When logging in with a username and a password, the negotiation can be
 * resolved in a single request. On the other hand, when logging in using SPNEGO,
 * the negotiation takes as many iterations as the negotiation mechanism demands.
 * As soon as a token which is unrecognized is found, the method will fail.
 *
 * If synchronization is needed, it must be implemented by the caller.
 *
 * Classes implementing this interface must ensure dispose() is called either in
 * a deterministic way (e.g. try-finally), or in a non-deterministic
 * finalizer function.
 */
public interface NegotiationContext {

   /**
    * Negotiates an authentication round with the specified client based on
    * the authentication token provided and the information preserved in the
    * {@link NegotiationContext} instance state.
    *
    * @param clientToken the authentication token received from the client
    * @return the result of negotiation round based on the authentication token
    * @throws NegotiationException when the token is not resolved
    * correctly, internal errors occur or the negotiation is finalized
    */
   NegotiationResult negotiate(byte[] clientToken) throws NegotiationException;

   /**
    * Cleans up any state preserved by a particular {@link NegotiationContext}
    * instance. Does NOT invalidate the result, but the calls to `negotiate'
    * will result in {@link IllegalStateException}.
    *
    * Warning: This methods must not throw exceptions.
    */
   void dispose();
}
