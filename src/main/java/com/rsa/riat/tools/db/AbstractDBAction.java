/*
 * Base class for database commands: it keeps the arguments, cast to DBConfigurationArguments, in a
 * protected field that subclasses read in execute, so setArguments must run first.
 */
package com.rsa.riat.tools.db;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.DBConfigurationArguments;
import com.rsa.tools.common.action.Arguments;

/**
 * This defines some behavior required by database related commands.
 */
public abstract class AbstractDBAction extends OrderedLoggingAction {

    protected DBConfigurationArguments arguments;
    
    public void setArguments(Arguments arguments) {
        this.arguments = (DBConfigurationArguments) arguments;
    }
}
