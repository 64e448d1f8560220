package com.rsa.ims.authn.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A class for representing messages that will be presented to end users or the administration console.
 * The basic idea is to translate a translatable key into an end-user-readable message.  The
 * arguments become parameters in the translated message, if needed.  An expected use of this is
 * that the caller looks up a translated message based on the key, and then uses java string
 * formatting to make the result string printable.
 * 
 */
public final class Message implements Serializable {
    /**
     * The constants below are part of the stored reason code, so changing them breaks messages
     * already serialized.
     */
    private static final long serialVersionUID = 1363719797264684143L;

    // Public constants indicating the nature of the message that is about to be displayed.
    public static final int FAILURE = 6;
    public static final int INFORMATIONAL = 7;
    
    
    private String key;         // key used for localization via resource file
    private Object[] arguments; // for passing additional arguments for message formatting (if key
                                // localizes to a message containing dynamic text)
    private int reasonCode;     // reason code indicates if the message is for informational purposes
                                // only or to indicate a failure
    
    
    /**
     * Constructor for creating a new message.
     * 
     * @param parKey the key used for localization via a resource file.
     * @param parArguments any additional arguments passed to the message formatter.
     * @param parReasonCode the reason code, indicating whether this message is just informational
     *                      or a failure.
     */
    public Message(String parKey, Object[] parArguments, int parReasonCode) {
        // Requires a non-empty key and a known reason code. Arguments may be null and are kept by
        // reference.
        if (parKey == null || "".equals(parKey)) {
            throw new IllegalArgumentException("Reason key for message not provided.  This indicates a programming error.");
        }
        if (parReasonCode != Message.FAILURE && parReasonCode != Message.INFORMATIONAL) {
            throw new IllegalArgumentException("Reason code for message not recognized.  This indicates a programming error.");            
        }
        
        key = parKey;
        arguments = parArguments;
        reasonCode = parReasonCode;
    }
    
    /**
     * Returns the message arguments.  These are additional arguments that are used to format
     * the message along with the key.
     * 
     * @return the message arguments.
     */
    public Object[] getArguments() {
        return arguments;
    }
    
    /**
     * Returns the key for this message.  This can be used to do a lookup in a resource bundle 
     * for the message content.
     * 
     * @return the key.
     */
    public String getKey() {
        return key;
    }
    
    /**
     * Returns the reason code for this message.
     * @return the reason code that indicates whether this is an informational message
     * or a failure message.
     */
    public int getReasonCode() {
        return reasonCode;
    }

    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Unknown can only appear if a deserialized object carries some other code.
        String reasonName = "Unknown";
        
        if (reasonCode == Message.FAILURE) {
            reasonName = "Failure";
        } else if (reasonCode == Message.INFORMATIONAL) {
            reasonName = "Informational";
        }
        
        return 
            new ToStringBuilder(this)
                .append("key", key)
                .append("arguments", arguments)
                .append("reason_code", reasonName)
                .toString();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Arrays are hashed and compared by content, so two messages built with equal argument
        // arrays are equal.
        return new HashCodeBuilder(830675225, -1063330605)
                .append(this.arguments)
                .append(this.key)
                .append(this.reasonCode)
                .toHashCode();
    }
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object parOther) {
        if (!(parOther instanceof Message)) {
            return false;
        }
        
        Message other = (Message)parOther;
        return
            new EqualsBuilder()
                .append(arguments, other.arguments)
                .append(key, other.key)
                .append(reasonCode, other.reasonCode)
                .isEquals();
    }    
}
