package com.rsa.authmgr.admin.remoteprincipalmgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.rsa.command.LocalTarget;
import com.rsa.command.exception.InvalidArgumentException;

/**
 * Moving trusted users needs the users and the domain: a command that names neither is refused
 * before it runs.
 */
public class MoveTrustedUsersToSecurityDomainCommandTest {

    @Test
    public void commandWithoutUsersOrDomainIsRefused() throws Exception {
        try {
            new MoveTrustedUsersToSecurityDomainCommand().execute( new LocalTarget() );
            fail( "a command without users or domain ran" );
        } catch ( InvalidArgumentException e ) {
            assertEquals( "INSUFFICIENT_DATA", e.getMessageKey() );
        }
    }
}
