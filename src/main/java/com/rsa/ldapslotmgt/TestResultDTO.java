/*
 * Serializable holder for the outcome of testing one LDAP instance's connection. It records
 * success flags, message keys, message parameters and cause text for the primary and the secondary
 * URL. It also holds the discovered base DN and type. Both cause setters strip NUL characters.
 * toString renders a multi-line summary of the discovered values and each connection result.
 */
package com.rsa.ldapslotmgt;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TestResultDTO implements Serializable
{
    private static final long serialVersionUID = 5983572201399241772L;

    /**
     * Ties this result to the connection info it was produced for.
     */
    private String instanceGuid;

    /**
     * Primary URL outcome: on failure a message key with parameters and a free-text cause.
     */
    private boolean isSuccessful;
    private String failureMessageKey;
    private Object[] failureMessageParams;
    private String failureCause;

    /**
     * Secondary URL outcome, kept in the same form as the primary fields.
     */
    private boolean isSecondarySuccessful;
    private String secondaryFailureMessageKey;
    private Object[] secondaryFailureMessageParams;
    private String secondaryFailureCause;
    
    private String baseDn;
    /**
     * Stays -1 until a type is set, and toString prints it as the discovered type.
     */
    private int type = -1;
    /**
     * Separate from isSecondarySuccessful; toString ignores this flag.
     */
    private boolean isSecondaryChecked;
    
    
    public String getInstanceGuid()
    {
        return instanceGuid;
    }

    public void setInstanceGuid(String instanceGuid)
    {
        this.instanceGuid = instanceGuid;
    }

    public boolean isSuccessful()
    {
        return isSuccessful;
    }

    public void setSuccessful(boolean isSuccessful)
    {
        this.isSuccessful = isSuccessful;
    }

    public String getFailureMessageKey()
    {
        return failureMessageKey;
    }

    public void setFailureMessageKey(String failureMessageKey)
    {
        this.failureMessageKey = failureMessageKey;
    }

    public Object[] getFailureMessageParams()
    {
        return failureMessageParams;
    }

    public void setFailureMessageParams(Object[] failureMessageParams)
    {
        this.failureMessageParams = failureMessageParams;
    }

    public String getFailureCause()
    {
        return failureCause;
    }

    public void setFailureCause(String failureCause)
    {
        // strip NUL characters from the message
        failureCause = failureCause.replaceAll("\\000", "");
        
        // The argument must not be null, because replaceAll is called on it before assignment.
        this.failureCause = failureCause;
    }

    public boolean isSecondarySuccessful()
    {
        return isSecondarySuccessful;
    }

    public void setSecondarySuccessful(boolean isSecondarySuccessful)
    {
        this.isSecondarySuccessful = isSecondarySuccessful;
    }

    public String getSecondaryFailureMessageKey()
    {
        return secondaryFailureMessageKey;
    }

    public void setSecondaryFailureMessageKey(String secondaryFailureMessageKey)
    {
        this.secondaryFailureMessageKey = secondaryFailureMessageKey;
    }

    public Object[] getSecondaryFailureMessageParams()
    {
        return secondaryFailureMessageParams;
    }

    public void setSecondaryFailureMessageParams(Object[] secondaryFailureMessageParams)
    {
        this.secondaryFailureMessageParams = secondaryFailureMessageParams;
    }

    public String getSecondaryFailureCause()
    {
        return secondaryFailureCause;
    }

    public void setSecondaryFailureCause(String secondaryFailureCause)
    {
        // Same NUL stripping as setFailureCause; a null argument throws NullPointerException.
        secondaryFailureCause = secondaryFailureCause.replaceAll("\\000", "");
        
        this.secondaryFailureCause = secondaryFailureCause;
    }

    public boolean isSecondaryChecked()
    {
        return isSecondaryChecked;
    }

    public void setSecondaryChecked(boolean isSecondaryChecked)
    {
        this.isSecondaryChecked = isSecondaryChecked;
    }

    public String getBaseDn()
    {
        return baseDn;
    }

    public void setBaseDn(String baseDn)
    {
        this.baseDn = baseDn;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

   
    public String toString(){
    	
        // Each append becomes one labelled line in the multi-line output.
        ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        
        sb.append("Discovered Type", type);
        sb.append("Discovered Base DN", baseDn);
        
        if(isSuccessful()){
        	sb.append("Primary URL connection result", "Successful");
        }else{
        	// On primary failure the cause is printed even when it is null.
        	sb.append("Primary URL connection result", failureCause);
        }
        // When the secondary did not succeed and has no cause, the secondary line is left out
        // entirely.
        if(isSecondarySuccessful){
        	sb.append("Secondary URL connection result", "Successful");
        }else if(secondaryFailureCause != null){
        	sb.append("Secondary URL connection result", secondaryFailureCause);
        }
        
        return sb.toString();

    }
       
}
