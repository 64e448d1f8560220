package com.rsa.ims.authn;

/**
 * Exception thrown from an Authentication Method during negotiation of the parameters.
 * <p>
 * If this authentication method precludes further successful authentication, it must
 * transition the state to something that requires additional parameters in order to
 * requery
 * <p>
 * <em>{@link AuthenticationContext} is not required to be already in the new state</em>
 */
public class RequiredStateTransitionException
    extends AuthenticationException
{

	private static final long serialVersionUID = -8410865109801953877L;

	/**
	 * The state the caller must transition to; setNewState can replace it after construction.
	 */
	private AuthenticationState newState;

    /**
     * Carries only the target state, with no message.
     */
    public RequiredStateTransitionException(final AuthenticationState state)
    {
        this.newState = state;
    }

    public RequiredStateTransitionException(final AuthenticationState state,
		    final String msg)
    {
        super(msg);
        this.newState = state;
    }

    public AuthenticationState getNewState()
    {
        return newState;
    }


	public void setNewState(AuthenticationState transitionState) {
		this.newState = transitionState;
	}
}
