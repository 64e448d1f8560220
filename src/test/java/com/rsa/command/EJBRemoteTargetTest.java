package com.rsa.command;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

/**
 * The EJB 2.1 lookup restricts the SSL protocols of the client sockets to the ones it names.
 */
public class EJBRemoteTargetTest {

    @Test
    public void ejb21LookupEnablesOnlyCurrentTlsVersions() throws Exception {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        Properties props = new Properties();
        props.setProperty( EJBRemoteTarget.COMMAND_HOME_JNDI_NAME, EJBRemoteTarget.EJB21_COMMAND_HOME_JNDI_NAME );
        props.setProperty( "RETRY_AT_FIRST_COMMAND_IF_FAIL", "YES" );
        try {
            // no server answers here: the lookup fails after its context is set up
            new EJBRemoteTarget( props );
            SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket();
            try {
                List<String> enabled = Arrays.asList( socket.getEnabledProtocols() );
                assertEquals( Arrays.asList( "TLSv1.2", "TLSv1.3" ), enabled );
            } finally {
                socket.close();
            }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory( before );
        }
    }
}
