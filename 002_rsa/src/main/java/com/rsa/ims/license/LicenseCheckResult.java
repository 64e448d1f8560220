package com.rsa.ims.license;

import java.util.HashMap;
import java.util.Map;

/**
 * The license check result.
 */
public final class LicenseCheckResult
{
    public static final int STATUS_PASS = 0;
    public static final int STATUS_WARN = 1;
    public static final int STATUS_FAIL = 2;
    
    private int              result;
    private Map<String, String> messages = null;
    /**
     * Create a license check result with a status.
     * @param result the status of the check.
     */
    public LicenseCheckResult(int result)
    {
        this.result = result;
    }

    /**
     * Create a license check result with a status and an initial message.
     * @param result the status of the check.
     * @param key the key of the message
     * @param text the message's text
     */
    public LicenseCheckResult(int result, String key, String text)
    {
        this.result = result;
        if (key != null)
        {
            messages = new HashMap<String, String>();
            messages.put(key, text);
        }
    }
    
    /**
     * @return the resultant status of the license check. 
     */
    public int getResult()
    {
        return result;
    }

    /**
     * @return the resultant messages of the license check.   
     * Can be null when no message was added.
     */
    public Map<String, String> getMessages()
    {
        return messages;
    }

    /**
     * Add a message to the license check result.
     * @param key - the message's key
     * @param text - the message's text
     */
    public void setMessage(String key, String text)
    {
        if (messages == null)
            messages = new HashMap<String, String>();
        messages.put(key, text);
    }

    /**
     * Adds messages to the license check result.
     * @param messages - the messages map
     */
    public void setMessages(Map<String, String> messages)
    {
        if (this.messages == null)
        {
            this.messages = new HashMap<String, String>();
        }
        this.messages.putAll(messages);
    }

    /**
     * Get a message from the result messages.
     * @param key the key
     * @return the message
     */
    public String getMessage(String key)
    {
        if (messages == null)
            return null;
        return messages.get(key);
    }
}
