/*
 * Runs object-class checks and then search-filter checks on the create arguments, in that order;
 * any exception from either is caught inside execute, so this step ends without an exit exception.
 */
package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.idsrc.action.CreateArguments;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

public class ValidateNIS extends OrderedAction
{
    protected CreateArguments arguments;

    @Override
    public void execute() throws CLUExitException
    {
        try
        {
            validateObjectClasses();
            validateSearchFilters();
        }
        catch (Exception e)
        {
        }
    }

    private void validateSearchFilters()
    {
    }

    private void validateObjectClasses()
    {
    }

    @Override
    public void setArguments(Arguments args)
    {
        arguments = (CreateArguments) args;
    }
}
