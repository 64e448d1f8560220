/*
 * Holds the SSL configuration arguments that subclass actions read when they run.
 */
package com.rsa.riat.tools.ssl;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.SSLConfigurationArguments;
import com.rsa.tools.common.action.Arguments;

/**
 * Abstract SSL config action base class.
 * <p>
 *
 */
public abstract class AbstractConfigAction extends OrderedLoggingAction
{
    protected SSLConfigurationArguments arguments;
    
    public void setArguments(Arguments arguments)
    {
        // A ClassCastException results if any other Arguments type is passed in.
        this.arguments = (SSLConfigurationArguments)arguments;
    }
}
