package com.rsa.ims.tomcat6.security;

import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The realm of the ims web app, with the JAAS login configuration the server starts with: a basic
 * login that fails is a plain rejection, which the authenticator answers with a new challenge.
 */
public class IMSRealmTest {

    private String loginConfig;

    @Before
    public void serverLoginConfiguration() {
        // The property is JVM-wide. The earlier value is kept so restore can put it back, rather
        // than leaking into other tests.
        loginConfig = System.getProperty( "java.security.auth.login.config" );
        System.setProperty( "java.security.auth.login.config",
            new File( "src/main/resources/jaas.config" ).getAbsolutePath() );
    }

    @After
    public void restore() {
        if ( loginConfig == null ) {
            System.clearProperty( "java.security.auth.login.config" );
        } else {
            System.setProperty( "java.security.auth.login.config", loginConfig );
        }
    }

    @Test
    public void unknownUserIsRejected() {
        IMSRealm realm = new IMSRealm();
        realm.setBasicAuthRoles( "CmdClient" );
        // The rejection is a null result, not an exception.
        assertNull( realm.authenticate( "nobody", "wrong-password" ) );
    }
}
