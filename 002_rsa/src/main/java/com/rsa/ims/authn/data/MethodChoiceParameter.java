package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * An instance of the class describes a list of authentication methods to choose from,
 * along with a message to show with the choice.
 * 
 */
public class MethodChoiceParameter extends AbstractChoiceParameter implements Serializable {
    private static final long serialVersionUID = 2065734502999057761L;

    /**
     * Empty by default. setParameters needs a MethodUnitParameter[] at runtime, or the cast fails.
     */
    private MethodUnitParameter[] parameters = new MethodUnitParameter[0];
    private Message choiceMessage;  // the message to display to the user along with this choice object.



    public Parameter[] getParameters() {
        return parameters;
    }
    
    public void setParameters(Parameter[] parElements) {
        this.parameters = (MethodUnitParameter[]) parElements;
    }
    
    /**
     * Gets/sets the message associated with this choice object.
     * @return the choiceMessage
     */
    public Message getChoiceMessage() {
        return choiceMessage;
    }
    
    /**
     * @param parChoiceMessage the choiceMessage to set
     */
    public void setChoiceMessage(Message parChoiceMessage) {
        this.choiceMessage = parChoiceMessage;
    }
        


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        if (!(parOther instanceof MethodChoiceParameter)) {
            return false;
        }

        MethodChoiceParameter other = (MethodChoiceParameter) parOther;

        // The choice message takes part in equality, so the same choices shown with different
        // messages are not equal.
        return 
            new EqualsBuilder()
                .appendSuper(super.equals(parOther))
                .append(parameters, other.parameters)
                .append(choiceMessage, other.choiceMessage)
                .isEquals();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return 
            new HashCodeBuilder(1675011365, -1072472991)
                .appendSuper(super.hashCode()).append(this.parameters)
                .append(this.choiceMessage)
                .toHashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return 
            new ToStringBuilder(this)
                .append("promptKey", this.getPromptKey())
                .append("choiceMessage", this.choiceMessage)
                .append("value", this.getValue())
                .append("parameters", this.parameters)
                .append("helpObject", this.getHelpObject())    
                .append("selectedIndex", this.getSelectedIndex())
                .toString();
    }



}
