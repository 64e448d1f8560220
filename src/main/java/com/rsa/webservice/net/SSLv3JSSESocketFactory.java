package com.rsa.webservice.net;

import com.rsa.webservice.transport.IMSSecureSocketFactory;

import java.net.Socket;
import java.util.Hashtable;

import javax.net.ssl.SSLSocket;

import org.apache.axis.components.net.BooleanHolder;

/**
 * Secure socket factory that restricts the enabled protocols of created SSL sockets
 * to TLSv1, TLSv1.1 and TLSv1.2. <br>
 * 
 * javax.net.debug=all <br>
 * javax.net.debug=ssl <br>
 * javax.net.debug=ssl,handshake <br>
 * javax.net.debug=handshake <br>
 * javax.net.debug=data
 *
 */

public class SSLv3JSSESocketFactory extends IMSSecureSocketFactory
{
	/**
	 * Protocol names passed to setEnabledProtocols; each must be supported by the JSSE provider or
	 * the call throws IllegalArgumentException.
	 */
	private static final String TLS[] = {"TLSv1", "TLSv1.1", "TLSv1.2"};

	/** Creates a new instance of SSLv3JSSESocketFactory */
	public SSLv3JSSESocketFactory(Hashtable attributes) 
	{
		super(attributes);
	}
	
	
	public Socket create(String host, int port, StringBuffer otherHeaders,
            BooleanHolder useFullURL) throws Exception
    {
    	Socket socket = super.create(host, port, otherHeaders, useFullURL);
    	if ( socket instanceof SSLSocket )
    	{
	        SSLSocket sslSocket = (SSLSocket) socket;
	        // Only SSL sockets get the protocol list; any other socket from the parent factory is
	        // returned unchanged. Setting the list replaces whatever protocols the socket enabled
	        // by default, so SSLv3 cannot be negotiated.
	        sslSocket.setEnabledProtocols(TLS);
    	}
        return socket;
    }
	
}
