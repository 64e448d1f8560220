package com.rsa.ims.registry;

import com.rsa.common.SystemException;

/**
 * Thrown when the home instance ID cannot be determined, either with no detail or naming the
 * unregistered value found in the instance GUID system property.
 */
public class HomeInstanceUnknownException extends SystemException {

    private static final long serialVersionUID = 1329259515626316254L;

    /**
     * Create a new <code>HomeInstanceUnknownException</code>.
     */
    public HomeInstanceUnknownException() {
        super("Unable to determine the Home Instance ID.");
    }
    
    /**
     * Create a new <code>HomeInstanceUnknownException</code>.
     * 
     * @param theGuid The GUID of the system instance being initialized.
     */
    public HomeInstanceUnknownException(String theGuid) {
        // The argument is appended directly after the colon with no separator, so a null GUID
        // prints as "null".
        super("The system property 'com.rsa.instanceGuid' contains an unregistered " +
                "instance name:" + theGuid);
    }
}
