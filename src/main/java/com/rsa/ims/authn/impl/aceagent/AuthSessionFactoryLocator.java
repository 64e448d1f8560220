package com.rsa.ims.authn.impl.aceagent;

import com.rsa.authagent.authapi.AuthAgentException;
import com.rsa.authagent.authapi.AuthSessionFactory;

/**
 * Interface that defines the properties and methods required to locate and do
 * initial management of an AuthSessionFactory. 
 *
 */
public interface AuthSessionFactoryLocator {

	/**
	 * Return an instance to an ACE auth session factory
	 * @return AuthSessionFactory 
	 * @throws AuthAgentException
	 */
    public AuthSessionFactory getAuthSessionFactory()
        throws AuthAgentException;

    /**
     * Does any required cleanup for when the AuthSessionFactoryLocator is abandoned
     */
    public void cleanup();
}
