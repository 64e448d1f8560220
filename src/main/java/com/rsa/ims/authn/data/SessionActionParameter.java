/*
 * Serializable parameter that adds an int action code and a Message to what AbstractParameter
 * holds.
 */
package com.rsa.ims.authn.data;

import java.io.Serializable;

public final class SessionActionParameter extends AbstractParameter implements Serializable
{

    private static final long serialVersionUID = -1063209015919441269L;
    private int action;
    /**
     * Read and written through getMessage and setMessage; null until set.
     */
    private Message choiceMessage;

    /**
     * Get the Action
     * 
     * @return the action
     */
    public int getAction()
    {
        return action;
    }

    /**
     * Sets the Action.
     * 
     * @param desiredAction Desired Actions.
     */
    public void setAction(int desiredAction)
    {
        this.action = desiredAction;
    }

    public Message getMessage()
    {
        return choiceMessage;
    }

    public void setMessage(Message argChoice)
    {
        this.choiceMessage = argChoice;
    }
}
