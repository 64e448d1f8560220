/*
 * Base for identity source actions that keeps its arguments as DiscoverIdentitySourceArguments for
 * subclasses; setArguments casts, so any other Arguments type throws ClassCastException.
 */
package com.rsa.riat.tools.is;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.DiscoverIdentitySourceArguments;
import com.rsa.tools.common.action.Arguments;

public abstract class AbstractIdentitySourceAction extends OrderedLoggingAction
{
	protected DiscoverIdentitySourceArguments arguments;
	
	@Override
	public void setArguments(Arguments arguments) {
		this.arguments = (DiscoverIdentitySourceArguments)arguments;
	}
}
