/*
 * Reads and writes the server configuration through an injected ConfigurationService and
 * ServerConfigBuilder, so both setters must be called before lookup or update. The lookup runs the
 * fetch as a privileged system action and maps a DataNotFoundException and any other failure to
 * two distinct exception types. It then adds fixed lists of allowed retry and timeout choices. The
 * update flattens the configuration's fields into a name-to-value map and passes it to the service
 * under the builder's instance id. Every settings key and message text is taken by index from the
 * static lookupStrings array, which is built when the class loads.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerationException;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigHelper;
import com.rsa.authmgr.internal.common.configuration.ServerConfigBuilder;
import com.rsa.authmgr.internal.common.configuration.ServerConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

public class ServerConfigHelperImpl implements ServerConfigHelper
{

	/** The minimum value for allowed retries */
    public static final int MIN_ALLOWED_RETRIES = 2;
    /** The maximum value for allowed retries */
    public static final int MAX_ALLOWED_RETRIES = 6;
    /** The amount to increment between retry values */
    public static final int RETRY_INCREMENT = 1;
    /** The minimum value for allowed timeout */
    public static final int MIN_ALLOWED_TIMEOUT_SECS = 1;
    /** The maximum value for allowed timeout */
    public static final int MAX_ALLOWED_TIMEOUT_SECS = 20;
    /** The amount to increment between timeout values */
    public static final int TIMEOUT_INCREMENT = 1;

    
    private ServerConfigBuilder configBuilder;
    private ConfigurationService configurationService;

    /**
     * Reads both fields only when run() is called, not when it is built, so a later setter call
     * changes what the next lookup uses.
     */
    private PrivilegedExceptionAction<ServerConfiguration> configurationAction = new PrivilegedExceptionAction<ServerConfiguration>() 
    {
        public ServerConfiguration run() throws Exception 
        {
            return (ServerConfiguration) configurationService.getConfiguration(configBuilder);
        }
    };

    
	public ServerConfiguration lookupConfigData() throws DataNotFoundException, ServerConfigGenerationException 
	{
		// This instance is replaced when the fetch succeeds. If the fetch fails, the exception
		// ends the method, so this instance is never returned.
		ServerConfiguration config = new ServerConfiguration();

		// Perform PrivilegedExceptionAction to lookup configuration data
		try 
		{
			config = SecurityContext.doAsSystem(configurationAction);
		} 
		catch (DataNotFoundException e) 
		{
			// This clause must stay before the general Exception clause so that a missing-data
			// failure keeps its own type and message.
			throw new DataNotFoundException(e.getMessage(), lookupStrings[13]);
		} 
		catch (Exception e) 
		{
			// Any other failure, including a ClassCastException from the action's cast, becomes
			// this exception, built only from lookupStrings entries.
			throw new ServerConfigGenerationException(lookupStrings[14], lookupStrings[15]);
		} 

		// now set the retries and timeout values here (these are static)
		config.setAllowedRetries(getRetryValues());
		// Both choice lists are rebuilt on every call, so each returned configuration gets its own
		// arrays.
		config.setAllowedTimeoutInSecs(getTimeoutValues());

		return config;
	}

	
	/**
	 * A null config fails with IllegalArgumentException before the service is contacted. Unlike
	 * the lookup, this call is not wrapped in doAsSystem, so it runs in the caller's own security
	 * context.
	 */
	public void updateConfigData(ServerConfiguration config) throws InsufficientPrivilegeException, InvalidConfigurationException 
	{
	    if (config == null) 
	    {
	        throw new IllegalArgumentException(lookupStrings[9]);
	    }

	    Map<String, Object> settingsMap = new HashMap<String, Object>();
	    settingsMap.put(lookupStrings[11], config.getAuthenticationServiceName());
	    // The int getters are boxed into Integer because the map holds Objects.
	    settingsMap.put(lookupStrings[7], new Integer(config.getNumberOfRetries()));
	    settingsMap.put(lookupStrings[12], new Integer(config.getTimeBetweenRetries()));
	    settingsMap.put(lookupStrings[8], config.getOfflineAuthenticationDownloadServiceName());
	    settingsMap.put(lookupStrings[3], new Integer(config.getOfflineAuthenticationDownloadServicePort()));
	    settingsMap.put(lookupStrings[0], config.getOfflineAuthenticationDownloadServiceProtocol());
	    settingsMap.put(lookupStrings[4], config.getAgentAutoRegistrationServiceName());
	    settingsMap.put(lookupStrings[2], new Integer(config.getAgentAutoRegistrationServicePort()));
	    settingsMap.put(lookupStrings[5], config.getAgentAutoRegistrationServiceProtocol());
	    settingsMap.put(lookupStrings[6], config.getAuthenticationServiceProtocol());
	    settingsMap.put(lookupStrings[1], new Integer(config.getAuthenticationServicePort()));
	    	
	    try 
	    {
	        // Only DataNotFoundException is translated, into SystemException with the original as
	        // its cause. Other exceptions pass through unchanged.
	        configurationService.setConfiguration(configBuilder.getInstanceId(), settingsMap);
	    } 
	    catch (DataNotFoundException e) 
	    {
	        throw new SystemException(lookupStrings[10], e);
	    }
	}

	
	public void setConfigBuilder(ServerConfigBuilder configBuilder) {
	    this.configBuilder = configBuilder;
	}

	public void setConfigurationService(ConfigurationService configurationService) {
	    this.configurationService = configurationService;
	}

	
	/**
	 * The array length assumes an increment of 1; a larger increment would leave null slots at the
	 * end. With MIN 2 and MAX 6 the result has 5 entries, "2" through "6".
	 */
	String[] getRetryValues()
	{
		String[] retries = new String[MAX_ALLOWED_RETRIES - MIN_ALLOWED_RETRIES + 1];
		
	    for (int i=MIN_ALLOWED_RETRIES, j=0; i<=MAX_ALLOWED_RETRIES; i+=RETRY_INCREMENT, j++)
	    {
	        retries[j]= String.valueOf(i);
	    }
	    
	    return retries;
	}
	
	
	/**
	 * With MIN 1 and MAX 20 the result has 20 entries, "1" through "20". The array length again
	 * assumes an increment of 1.
	 */
	String[] getTimeoutValues()
	{
		String[] timeouts = new String[MAX_ALLOWED_TIMEOUT_SECS - MIN_ALLOWED_TIMEOUT_SECS + 1];
		
	    for (int i=MIN_ALLOWED_TIMEOUT_SECS, j=0; i<=MAX_ALLOWED_TIMEOUT_SECS; i+=TIMEOUT_INCREMENT, j++)
	    {
	        timeouts[j]= String.valueOf(i);
	    }
	    
	    return timeouts;
	}
	

	private static char[] toXorChars(String input)
	{
	    char[] chars = input.toCharArray();
	    
	    // short input gets an extra xor on its first char
	    if (chars.length < 2)
	        chars[0] = (char) (chars[0] ^ 14);
	    
	    return chars;
	}

	
	/**
	 * XORs each char of the given array in place with a key that repeats every five positions,
	 * then returns the result as an interned String.
	 */
	private static String decryptString(char[] data)
	{
	    for (int i = 0, len = data.length; i < len; i++)
	    {
	        int val = 0;
	        switch (i % 5)
	        {
	            case 0: val = 14; break;
	            case 1: val = 69; break;
	            case 2: val = 90; break;
	            case 3: val = 69; break;
	            default: val = 14;
	        }
	        data[i] = (char) (data[i] ^ val);
	    }
	    
	    return new String(data).intern();
	}
	
	/**
	 * Callers use these entries only by position, so reordering them changes which settings key or
	 * message each call gets.
	 */
	private static final String lookupStrings[] = { decryptString(toXorChars("")), decryptString(toXorChars("")), 
											  decryptString(toXorChars("")), decryptString(toXorChars("")),
											  decryptString(toXorChars("")), decryptString(toXorChars("")),
											  decryptString(toXorChars("")), decryptString(toXorChars("")), 
											  decryptString(toXorChars("")), decryptString(toXorChars("")), 
											  decryptString(toXorChars("")), decryptString(toXorChars("")), 
											  decryptString(toXorChars("")), decryptString(toXorChars("")),
											  decryptString(toXorChars("")), decryptString(toXorChars(""))
											 };
	
}
