package com.rsa.ims.authn;

/**
 * Used to convey the transition from one authentication state to another with an informative message.
 */
public class RequiredStateTransitionException extends AuthenticationException
{
	/**
	 * This exception carries the authentication state to move to; it may be null when the
	 * constructor is given null.
	 */
	private static final long serialVersionUID = -8410865109801953877L;
	private AuthenticationState newState;

	/**
	 * @param newState - new state.
	 */
	public RequiredStateTransitionException(AuthenticationState newState)
	{
		this.newState = newState;
	}

	/**
	 * @param newState - new state.
	 * @param message - informative message.
	 */
	public RequiredStateTransitionException(AuthenticationState newState, String message)
	{
		super(message);
		this.newState = newState;
	}

	/**
	 * @return Returns the newState.
	 */
	public AuthenticationState getNewState()
	{
		return newState;
	}

	/**
	 * @param newState The newState to set.
	 */
	public void setNewState(AuthenticationState newState)
	{
		this.newState = newState;
	}
}
