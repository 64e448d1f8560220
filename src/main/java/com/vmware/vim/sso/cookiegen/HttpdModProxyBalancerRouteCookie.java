package com.vmware.vim.sso.cookiegen;

import com.rsa.riat.ws.security.trust.STSCookie;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * STS Cookie which will be added to each STS response.
 *
 * Cookie Name: STICKY_COOKIE_NAME ("STS_HA_NODE_NAME");
 * Cookie Value: The node name, read from the "ha-cluster.node-name" property
 * of the "/ha-node.properties" resource.
 */
public final class HttpdModProxyBalancerRouteCookie implements STSCookie {
   private static final String NODE_NAME_PROPERTY = "ha-cluster.node-name";
   private static final String CONFIG_FILE = "/ha-node.properties";
   /**
    * Both messages are formatted once at class load, and the same text is logged and thrown.
    */
   private static final String ERR_CONFIG_MISSING = String.format( "Failed to open the `%s' resources", CONFIG_FILE );
   private static final String ERR_NODE_NAME_MISSING = String.format( "Property `%s' is not defined in config file `%s'",
            NODE_NAME_PROPERTY,
            CONFIG_FILE );
   public final static String STICKY_COOKIE_NAME = "STS_HA_NODE_NAME";
   private final static Log log = LogFactory.getLog(HttpdModProxyBalancerRouteCookie.class);

   /**
    * Set once in the constructor and never null afterwards, so every response carries the same
    * node name.
    */
   private final String _nodeName;
   
   /**
    * Fails fast with ConfigurationException, so no cookie object exists without a node name.
    */
   public HttpdModProxyBalancerRouteCookie() {
      // Class.getResourceAsStream reads the leading slash as the class path root; a missing
      // resource comes back as null, not an exception.
      InputStream propsStream = getClass().getResourceAsStream( CONFIG_FILE );
      
      if ( propsStream == null ) {
         log.error( ERR_CONFIG_MISSING );
         throw new ConfigurationException( ERR_CONFIG_MISSING );
      }
      
      Properties haNodeProps = new Properties();
      
      // Load failures are rethrown as configuration errors; the stream is closed in every case and
      // a failed close is only logged.
      try {
         // Properties.load(InputStream) reads the file as ISO 8859-1, so other characters in the
         // node name need escapes.
         haNodeProps.load( propsStream );
      }
      catch ( IOException e ) {
         log.error( ERR_CONFIG_MISSING, e );
         throw new ConfigurationException( ERR_CONFIG_MISSING, e );
      }
      finally {
         try {
            propsStream.close();
         }
         catch ( IOException e ) {
            log.warn( e );
         }
      }
      
      // An empty value is accepted; only an absent key fails construction.
      _nodeName = haNodeProps.getProperty( NODE_NAME_PROPERTY );
      
      if ( _nodeName == null ) {
         log.error( ERR_NODE_NAME_MISSING );
         throw new ConfigurationException( ERR_NODE_NAME_MISSING );
      }
   }
   
   public String getCookieName() {
      // The name is fixed; only the value differs between nodes.
      return STICKY_COOKIE_NAME;
   }

   public String getCookieValue() {
      return _nodeName;
   }
}
