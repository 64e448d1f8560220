/*
 * Holds the STS configuration arguments that subclass actions read when they run.
 */
package com.rsa.riat.tools.sts;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.STSConfigurationArguments;
import com.rsa.tools.common.action.Arguments;

/**
 * Abstract STS config action base class.
 * <p>
 *
 */
public abstract class AbstractSTSAction extends OrderedLoggingAction
{
    protected STSConfigurationArguments arguments;
    
    public void setArguments(Arguments arguments)
    {
        // A ClassCastException results if any other Arguments type is passed in.
        this.arguments = (STSConfigurationArguments)arguments;
    }
}
