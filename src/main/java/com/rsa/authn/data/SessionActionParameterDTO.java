package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>
 * This session action parameter includes the action in addition to the
 * parameters inherited from <code>AbstractParameterDTO</code>.
 * </p>
 * 
 */
public final class SessionActionParameterDTO extends AbstractParameterDTO
{
	/*
	 * Automatic version UID
	 */
    static final long serialVersionUID = 5684074226914888638L;

    /**
     * <p>
     * The action.
     * </p>
     */
    private int action = -1;
    
    /**
     * <p>
     * The message.
     * </p>
     */
    private MessageDTO message;

    /**
     * @return the action
     */
    public int getAction()
    {
        // Returns -1 until an action is set. Callers can treat -1 as no action chosen.
        return action;
    }

    /**
     * @param desiredAction The action to set.
     */
    public void setAction(int desiredAction)
    {
        this.action = desiredAction;
    }

    /**
     * @return the message
     */
    public MessageDTO getMessage()
    {
        return message;
    }

    /**
     * @param msg The message to set.
     */
    public void setMessage(MessageDTO msg)
    {
        this.message = msg;
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Because this class is final, only another SessionActionParameterDTO or null reaches the
        // check, and null always yields false.
        if ( !(obj instanceof SessionActionParameterDTO) )
            return false;
        
        SessionActionParameterDTO sapd = (SessionActionParameterDTO) obj;
        // The action is compared as an int, and the message through its own equals. Two null
        // messages count as equal.
        return new EqualsBuilder() 
            .appendSuper(super.equals(obj))
            .append(action, sapd.action)
            .append(message, sapd.message)
            .isEquals();        
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#hashCode()
     */
    public int hashCode()
    {
        // Every field that equals compares is hashed here too. A field added to one must also be
        // added to the other.
        return new HashCodeBuilder(1338986841, 740919757)
            .appendSuper(super.hashCode())
            .append(action)
            .append(message)
            .toHashCode();
    }

    /**
     * @see com.rsa.authn.data.AbstractParameterDTO#toString()
     */
    public String toString()
    {
        // The fields are listed explicitly rather than through the superclass toString. Any field
        // added to the parent will not appear until it is added here.
        return new ToStringBuilder(this)
            .append("action", action)
            .append("promptKey", getPromptKey())
            .append("helpObject", getHelpObject())
            .append("type", getType())
            .append("message", message)
            .toString();
    }
}
