package com.rsa.tools.common.action;

import com.rsa.tools.common.action.exception.CLUExitException;

import org.springframework.beans.factory.annotation.Required;

/**
 * Base implementation for all Action implementations to extend for common behavior.
 */
public abstract class OrderedAction implements Action
{
    /**
     * The order of the Action within the Actions collection.
     */
    private int order;

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.tools.common.action.Action#setArguments(com.rsa.tools.common.action.Arguments)
     */
    public abstract void setArguments(Arguments arguments);

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.tools.common.action.Action#execute()
     */
    public abstract void execute() throws CLUExitException;

    /**
     * Sets the order of the Action.  Since this common behavior is required by all
     * Spring based implementations but cannot be guaranteed for other implementations,
     * this setter is annotated using the Required Spring annotation.
     * @param order An int value that represents the order within a list collection.
     * @see org.springframework.beans.factory.annotation.Required
     */
    @Required
    public void setOrder(int order)
    {
        this.order = order;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.core.Ordered#getOrder()
     */
    public int getOrder()
    {
        // Spring's Ordered sorting puts lower values first, so a smaller order runs earlier among
        // Actions sorted that way.
        return order;
    }
}
