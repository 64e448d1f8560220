/*
 * Creates a new AuthenticatedTargetImpl around the given CommandTarget on each call and returns it
 * as an AuthenticatedTarget.
 */
package com.rsa.authn;

import com.rsa.command.AuthenticatedTarget;
import com.rsa.command.AuthenticatedTargetFactory;
import com.rsa.command.CommandTarget;

public class AuthenticatedTargetFactoryImpl implements
		AuthenticatedTargetFactory {
	@Override
	public AuthenticatedTarget getAuthenticatedTarget(CommandTarget delegate) {
		return new AuthenticatedTargetImpl(delegate);
	}
}
