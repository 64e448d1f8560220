/*
 * Carries server configuration values: a retry count, a delay between retries, a name, port and
 * protocol for each of three services, and two string arrays of allowed choices. Values enter only
 * through setters and none of them is checked on entry. validate is the only logic and tests just
 * four of the fields. The class is final, and equals, hashCode and toString each cover all
 * thirteen fields, so adding a field means adding it to all three to keep them in step.
 */
package com.rsa.authmgr.admin.servermgt.data;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class used as Data Transfer Object.
 * 
 */
public final class ServerConfigParametersDTO implements Serializable
{
    /**
     * Fixed stream identifier; Java serialization refuses to read a stream whose stored value
     * differs from this one.
     */
    static final long serialVersionUID = -7517989842135401650L;
    
    /**
     * Number of retries
     */
    private int numberOfRetries = 0;
    /**
     * Time between retries
     */
    private int timeBetweenRetries = 0;

    /**
     *  AuthenticationService service Name
     */
    private String authenticationServiceName = null;
    
    /**
     * Authentication Service Port Number
     */
    private int authenticationServicePort;
    
    /**
     * Authentication Service Protocol
     */
    private String authenticationServiceProtocol = null;

    /**
     *  Offline Authentication Download Service Name
     */
    private String offlineAuthenticationDownloadServiceName = null;
    
    /**
     * Offline Authentication Download Service Port Number
     */
    private int offlineAuthenticationDownloadServicePort;
    
    /**
     * Offline Authentication Download Service Protocol
     */
    private String offlineAuthenticationDownloadServiceProtocol = null;
    
    /**
     * Agent Auto Registration Service Name
     */
    private String agentAutoRegistrationServiceName = null;
    
    /**
     * Agent Auto Registration Service Port Number
     */
    private int agentAutoRegistrationServicePort;
    
    /**
     * Agent Auto Registration Service Protocol
     */
    private String agentAutoRegistrationServiceProtocol = null;
    
    /**
     * Allowed retry choices held as strings; nothing here checks numberOfRetries against them, and
     * validate ignores this array.
     */
    private String[] allowedRetries;
    
    /**
     * Allowed timeout choices as strings; like the retry choices, they are stored as given and are
     * not consulted by validate.
     */
    private String[] allowedTimeoutInSecs;
    
    public String getAuthenticationServiceName()
    {
        return authenticationServiceName;
    }
    
    /**
     * validate requires this name to be non-null and non-empty; the setter itself accepts
     * anything.
     */
    public void setAuthenticationServiceName(String authenticationServiceName)
    {
        this.authenticationServiceName = authenticationServiceName;
    }
    
    /**
     * An unset port reads as 0 because int fields default to zero; no range check applies here or
     * in validate.
     */
    public int getAuthenticationServicePort()
    {
        return authenticationServicePort;
    }
    
    /**
     * Any int is accepted, including 0, negative values and numbers above the TCP port range.
     */
    public void setAuthenticationServicePort(int authenticationServicePort)
    {
        this.authenticationServicePort = authenticationServicePort;
    }

    public int getNumberOfRetries()
    {
        return numberOfRetries;
    }

    /**
     * Must end up above zero for validate to pass; the field starts at 0, so a fresh object is
     * invalid until this is set.
     */
    public void setNumberOfRetries(int numberOfRetries)
    {
        this.numberOfRetries = numberOfRetries;
    }

    public int getTimeBetweenRetries()
    {
        return timeBetweenRetries;
    }

    /**
     * Same rule as the retry count: it starts at 0 and validate needs a positive value.
     */
    public void setTimeBetweenRetries(int timeBetweenRetries)
    {
        this.timeBetweenRetries = timeBetweenRetries;
    }

    public String getOfflineAuthenticationDownloadServiceName()
    {
        return offlineAuthenticationDownloadServiceName;
    }

    /**
     * The second name validate requires to be non-empty.
     */
    public void setOfflineAuthenticationDownloadServiceName( String offlineAuthenticationDownloadServiceName )
    {
        this.offlineAuthenticationDownloadServiceName = offlineAuthenticationDownloadServiceName;
    }

    public int getOfflineAuthenticationDownloadServicePort()
    {
        return offlineAuthenticationDownloadServicePort;
    }

    public void setOfflineAuthenticationDownloadServicePort( int offlineAuthenticationDownloadServicePort )
    {
        this.offlineAuthenticationDownloadServicePort = offlineAuthenticationDownloadServicePort;
    }
    
    /**
     * Returns false when the retry count or the delay is zero or negative, or when either the
     * authentication or the offline download name is null or empty. For example, 3 retries, a
     * delay of 5 and names "auth" and "dl" give true, while the same with a delay of 0 gives
     * false. Ports, protocols, the auto-registration name and the allowed arrays are never
     * examined.
     */
    public boolean validate()
    {
        boolean bValid = true;
        // StringUtils.isEmpty treats only null and "" as empty, so a name made of spaces, such as
        // "  ", still passes.
        if ( numberOfRetries <= 0 || timeBetweenRetries <= 0
             || StringUtils.isEmpty( authenticationServiceName ) 
             || StringUtils.isEmpty( offlineAuthenticationDownloadServiceName ))
            bValid = false;
        return bValid;
    }

    public String[] getAllowedRetries()
    {
        return allowedRetries;
    }

    public void setAllowedRetries(String[] allowedRetries)
    {
        // The array is kept by reference, so the caller's later edits change this object's equals
        // and hashCode results.
        this.allowedRetries = allowedRetries;
    }

    public String[] getAllowedTimeoutInSecs()
    {
        return allowedTimeoutInSecs;
    }

    public void setAllowedTimeoutInSecs(String[] allowedTimeoutInSecs)
    {
        this.allowedTimeoutInSecs = allowedTimeoutInSecs;
    }
    
    public String getAgentAutoRegistrationServiceName()
    {
        return agentAutoRegistrationServiceName;
    }
    
    /**
     * validate does not require this name, so it may stay null on an object that validate accepts.
     */
    public void setAgentAutoRegistrationServiceName(
            String agentAutoRegistrationServiceName)
    {
        this.agentAutoRegistrationServiceName = agentAutoRegistrationServiceName;
    }
    
    public int getAgentAutoRegistrationServicePort()
    {
        return agentAutoRegistrationServicePort;
    }
    
    /**
     * Like the other ports, this one defaults to 0 and is not range-checked.
     */
    public void setAgentAutoRegistrationServicePort(
            int agentAutoRegistrationServicePort)
    {
        this.agentAutoRegistrationServicePort = agentAutoRegistrationServicePort;
    }

    public String getAgentAutoRegistrationServiceProtocol()
    {
        return agentAutoRegistrationServiceProtocol;
    }

    public void setAgentAutoRegistrationServiceProtocol(
            String agentAutoRegistrationServiceProtocol)
    {
        this.agentAutoRegistrationServiceProtocol = agentAutoRegistrationServiceProtocol;
    }

    public String getAuthenticationServiceProtocol()
    {
        return authenticationServiceProtocol;
    }

    public void setAuthenticationServiceProtocol(
            String authenticationServiceProtocol)
    {
        // Protocols are free strings stored as given; no value is checked or normalised, so case
        // differences make otherwise identical objects unequal.
        this.authenticationServiceProtocol = authenticationServiceProtocol;
    }

    public String getOfflineAuthenticationDownloadServiceProtocol()
    {
        return offlineAuthenticationDownloadServiceProtocol;
    }

    public void setOfflineAuthenticationDownloadServiceProtocol(
            String offlineAuthenticationDownloadServiceProtocol)
    {
        this.offlineAuthenticationDownloadServiceProtocol = offlineAuthenticationDownloadServiceProtocol;
    }
    
    public boolean equals( Object obj )
    {
        if( !(obj instanceof ServerConfigParametersDTO) )
            return false;
        ServerConfigParametersDTO serverConfigParametersDTO = (ServerConfigParametersDTO)obj;
        // Both string arrays are compared element by element in order, so {"1","2"} and {"2","1"}
        // make two otherwise identical objects unequal; a null argument fails the instanceof test.
        return (new EqualsBuilder()).append( allowedRetries, serverConfigParametersDTO.allowedRetries ).append( agentAutoRegistrationServicePort, serverConfigParametersDTO.agentAutoRegistrationServicePort ).append( agentAutoRegistrationServiceProtocol, serverConfigParametersDTO.agentAutoRegistrationServiceProtocol ).append( offlineAuthenticationDownloadServiceName, serverConfigParametersDTO.offlineAuthenticationDownloadServiceName ).append( authenticationServicePort, serverConfigParametersDTO.authenticationServicePort ).append( authenticationServiceProtocol, serverConfigParametersDTO.authenticationServiceProtocol ).append( authenticationServiceName, serverConfigParametersDTO.authenticationServiceName ).append( offlineAuthenticationDownloadServiceProtocol, serverConfigParametersDTO.offlineAuthenticationDownloadServiceProtocol ).append( allowedTimeoutInSecs, serverConfigParametersDTO.allowedTimeoutInSecs ).append( numberOfRetries, serverConfigParametersDTO.numberOfRetries ).append( offlineAuthenticationDownloadServicePort, serverConfigParametersDTO.offlineAuthenticationDownloadServicePort ).append( timeBetweenRetries, serverConfigParametersDTO.timeBetweenRetries ).append( agentAutoRegistrationServiceName, serverConfigParametersDTO.agentAutoRegistrationServiceName ).isEquals();
    }

    public int hashCode()
    {
        // HashCodeBuilder is seeded with two odd constants; the field list matches equals, so
        // equal objects give equal hashes.
        return (new HashCodeBuilder( -438885863, -1358089785 )).append( allowedRetries ).append( agentAutoRegistrationServicePort ).append( agentAutoRegistrationServiceProtocol ).append( offlineAuthenticationDownloadServiceName ).append( authenticationServicePort ).append( authenticationServiceProtocol ).append( authenticationServiceName ).append( offlineAuthenticationDownloadServiceProtocol ).append( allowedTimeoutInSecs ).append( numberOfRetries ).append( offlineAuthenticationDownloadServicePort ).append( timeBetweenRetries ).append( agentAutoRegistrationServiceName ).toHashCode();
    }

    public String toString()
    {
        // ToStringBuilder prints the contents of the two arrays rather than their identity, so the
        // allowed choices can be read directly in logs.
        return (new ToStringBuilder( this )).append( "numberOfRetries", numberOfRetries ).append( "offlineAuthenticationDownloadServiceName", offlineAuthenticationDownloadServiceName ).append( "offlineAuthenticationDownloadServicePort", offlineAuthenticationDownloadServicePort ).append( "allowedTimeoutInSecs", allowedTimeoutInSecs ).append( "agentAutoRegistrationServiceProtocol", agentAutoRegistrationServiceProtocol ).append( "authenticationServiceName", authenticationServiceName ).append( "authenticationServiceProtocol", authenticationServiceProtocol ).append( "offlineAuthenticationDownloadServiceProtocol", offlineAuthenticationDownloadServiceProtocol ).append( "agentAutoRegistrationServiceName", agentAutoRegistrationServiceName ).append( "agentAutoRegistrationServicePort", agentAutoRegistrationServicePort ).append( "timeBetweenRetries", timeBetweenRetries ).append( "authenticationServicePort", authenticationServicePort ).append( "allowedRetries", allowedRetries ).toString();
    }
}
