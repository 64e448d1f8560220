package com.rsa.command;

import com.rsa.common.SystemException;

/**
<p>
The command target is an abstract class that is used to send commands to its specific implementation of a target handler.
A specific command target may be written to send commands to many types of targets.
Examples of current implementations include: 
<ul>
<li>Sending a command directly to an EJB container using EJB lookups</li>
<li>Sending commands using HTTP Invokers</li>
<li>Sending commands using RMI</li>
</ul>
</p>

<p>
Additional implementations can be developed to support command transmission based on used interfaces as defined by the user of the framework.
</p>
*/
public abstract class CommandTarget {
    /**
     * A property that contains the container of the command processor receiving the execute request.
     */
    public static final String CONTAINER_NAME = "CONTAINER_NAME";
	
	/**
	 * A property that contains whether retry the first command of the group if it fails.
	 */
	public static final String RETRY_AT_FIRST_COMMAND_IF_FAIL = "RETRY_AT_FIRST_COMMAND_IF_FAIL";

    /**
     * Property to specify the request timeout for the EJB Invocation.
     */
    public static final String REQUEST_TIMEOUT = "com.rsa.naming.ejb.requesttimeout";
    
    /**
     * Property to specify the SSL server name.
     */
    public static final String SSL_SERVER_NAME = "com.rsa.naming.ssl.server.name";
    
    /**
     * Property to specify the name of PEM file that has root CA certs.
     */
    public static final String SSL_ROOT_CA_CERTS = "com.rsa.naming.ssl.root.ca.certs";

    /**
     * Property to specify the name of PEM file that has client certificate.
     */
    public static final String SSL_CLIENT_CERTIFICATE = "com.rsa.naming.ssl.client.certificate";

    /**
     * Property to specify the name of PEM file that has client private key.
     */
    public static final String SSL_CLIENT_KEY = "com.rsa.naming.ssl.client.key";

   /**
    * Returns a cacheable copy of this target.
    * @return a cacheable target
    * @throws SystemException 
    */
    public abstract CommandTarget generateCacheableTarget() throws SystemException;
   
    /** 
     * <strong>Method is to be implemented by all derived concrete implementations.</strong>
     * Method is used to execute the command against a target device that is to be used.
     * @param cmd command to be transmitted to the specified command target
     * @return the result of the command execution
     * @throws CommandException 
     * @throws SystemException
     */
    protected abstract TargetableCommand executeCommand(TargetableCommand cmd)
	throws CommandException, SystemException;        
}
