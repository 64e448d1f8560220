package com.rsa.authmgr.internal.admin.servermgt;

import com.rsa.common.LocalizableException;

/**
 * This exception is thrown when generating a server config fails.
 */
public class ServerConfigGenerationException extends LocalizableException
{
	private static final long serialVersionUID = 8139188027569952256L;



	/**
     * @param bundleName
     * @param messageId
     */
    public ServerConfigGenerationException(String bundleName,
            String messageId)
    {
	    super(bundleName, messageId);
    }



	/**
     * @param bundleName
     * @param messageId
     * @param arg0
     */
    public ServerConfigGenerationException(String bundleName,
            String messageId, Object arg0)
    {
	    super(bundleName, messageId, arg0);
    }



	/**
     * @param bundleName
     * @param messageId
     * @param arg0
     * @param arg1
     */
    public ServerConfigGenerationException(String bundleName,
            String messageId, Object arg0, Object arg1)
    {
	    super(bundleName, messageId, arg0, arg1);
    }



	/**
     * @param bundleName
     * @param messageId
     * @param arg0
     * @param arg1
     * @param arg2
     */
    public ServerConfigGenerationException(String bundleName,
            String messageId, Object arg0, Object arg1, Object arg2)
    {
	    super(bundleName, messageId, arg0, arg1, arg2);
    }



	/**
     * @param bundleName
     * @param messageId
     * @param arguments
     */
    public ServerConfigGenerationException(String bundleName,
            String messageId, Object[] arguments)
    {
	    super(bundleName, messageId, arguments);
    }

}
