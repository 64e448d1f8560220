/*
 * Authenticates a SPNEGO binary exchange token by relaying it over TCP to an external SSPI
 * service, using a binary protocol of typed, length-prefixed messages that carry TLVs.
 * authenticate validates the token and opens a socket or reuses one kept in the authentication
 * context. On a new connection it runs Begin Session, then Establish Context. When the reply
 * carries a principal, it sends Release Context, fills AuthnInfo through processEstblshdContext
 * and ends the session; otherwise it returns the service's reply token as a challenge and keeps
 * the socket for the next leg. Host, port and properties are static, loaded by the constructor and
 * shared by all instances.
 */
package com.rsa.riat.ws.security.trust.authn.impl;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.Base64;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthenticationStatus;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPlugin;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.authn.STSAuthenticationContext;
import com.rsa.riat.ws.security.trust.elements.impl.BinaryExchangeTokenImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;

public class SSPISvcPlugin implements AuthnPlugin
{
   /**
    * Read once at class load; if the system property is unset, the File(parent, child) constructor
    * resolves the properties file relative to the working directory.
    */
   private static final String             DEFAULT_PROP_DIR         = System.getProperty(
                                                                       "properties.directory");

   /**
    * Message type codes sent as the first two bytes of a message header; checkMsgType compares a
    * reply's first two bytes with one of these.
    */
   private static byte[]                   BEGIN_SESSION_MSG        = { 0, 1 };
   private static byte[]                   ESTBL_CONTEXT_MSG        = { 0, 2 };
   private static byte[]                   REL_CONTEXT_MSG          = { 0, 3 };
   private static byte[]                   END_SESSION_MSG          = { 0, 4 };
   private static byte[]                   ERROR_MSG                = { 0, 0 };
   /**
    * TLV type codes; extractTLV matches them against the 2-byte type field parsed from each reply
    * TLV.
    */
   private static int                      ERROR_TLV_TYPE           = 0;
   private static int                      VERSION_TLV_TYPE         = 1;
   private static int                      SERVER_INFO_TLV_TYPE     = 2;
   private static int                      CLIENT_INFO_TLV_TYPE     = 3;
   private static int                      IDENTIFIER_TLV_TYPE      = 4;
   private static int                      TOKEN_TLV_TYPE           = 5;
   private static int                      PRINCIPAL_TLV_TYPE       = 6;
   private static int                      PACKAGE_TLV_TYPE         = 7;
   /**
    * Number of leading header bytes that checkMsgType compares.
    */
   private static int MSG_TYPE_LENGTH = 2;

   private static final TraceLog           logger                   = TraceLog.getTraceLogger(SSPISvcPlugin.class);

   /**
    * Properties are static, so each construction reloads them into the same object and every
    * instance sees the last values loaded.
    */
   private static String                   sspiSvcPropFile          = "SPNegoAuthnPlugin.properties";
   private static Properties               sspiSvcAuthnProperties   = new Properties();

   /**
    * Static connection target, set by the constructor; a connect retry in authenticate overwrites
    * the port only.
    */
   private static int                      sspiSvcPort;
   private static String                   sspiSvcHost;
   /**
    * Principal states passed to the IMS lookup once a context completes.
    */
   private static PrincipalStates[]        statesToBeVerified;

   @Autowired(required = true)
   private IMSUtil                         imsUtil;

   /**
    * Loads the connection settings. Any failure, including an absent file or an absent or
    * non-numeric port (Integer.parseInt throws on null), is logged as fatal and rethrown
    * unchecked, so the plugin cannot be created without them.
    */
   public SSPISvcPlugin()
   {
      try
      {
         File propertiesFile = new File(DEFAULT_PROP_DIR, sspiSvcPropFile);

         InputStream is = new FileInputStream(propertiesFile);

         try{
            sspiSvcAuthnProperties.load(is);
         }finally
         {
           // Closed in finally so the stream is released even when load throws.
           is.close();
         }

         sspiSvcPort = Integer.parseInt(sspiSvcAuthnProperties.getProperty("com.rsa.sts.sspisvc.port"));
         sspiSvcHost = sspiSvcAuthnProperties.getProperty("com.rsa.sts.sspisvc.host");

         statesToBeVerified = new PrincipalStates[]
         {
            PrincipalStates.EXPIRATION_DATE, PrincipalStates.EXTERNAL_IS_DISABLED,
            PrincipalStates.LOCAL_ENABLED, PrincipalStates.NATIVE_EXPIRATION_DATE,
            PrincipalStates.START_DATE};

      }
      catch (Exception ex)
      {
         logger
               .log(Level.FATAL, "SSPISvcPlugin construction Failed", ex);
         throw new RuntimeException(ex);
      }
   }

   /**
    * Runs one leg of the negotiation and returns the request's own AuthnInfo, either complete with
    * user and principal or incomplete with a challenge token. The request token must be a
    * BinaryExchangeTokenImpl, or the cast throws ClassCastException.
    */
   public AuthnInfo authenticate(AuthnRequest authnRequest) throws CoreException
   {

      String message = null;

      Token token = authnRequest.getToken();
      BinaryExchangeTokenImpl spNegoToken = (BinaryExchangeTokenImpl) token;
      String tokenVal = spNegoToken.getValue();
      String contextID = spNegoToken.getContextId();

      // The context ID is checked before the token attributes; it keys the service-side context
      // across legs.
      if (null == contextID)
      {
         message = "Context ID missing from Request security token.";
         logger.log(Level.ERROR, message);
         throw new AuthnPluginException(message,
               STSMessageKey.RST_CONTEXT_ID_MISSING, "InvalidRequest");
      }

      // Checks run in a fixed order and the first failure wins. A missing encoding type raises
      // AuthnPluginException, while the later checks raise WSTrustException, all with fault code
      // InvalidRequest. Values are trimmed before comparison, so surrounding whitespace is
      // accepted.
      if (spNegoToken.getEncodingType() == null
            || spNegoToken.getEncodingType().trim().equals(""))
      {
         message = "Encoding type attribute of binary exchange token is missing";
         logger.log(Level.ERROR, message);
         throw new AuthnPluginException(message,
               STSMessageKey.BET_ENCODING_TYPE_MISSING,
               "InvalidRequest");
      }
      else if (spNegoToken.getValueType() == null
            || spNegoToken.getValueType().trim().equals(""))
      {
         message = "Value type attribute of binary exchange token is missing";
         logger.log(Level.ERROR, message);
         throw new WSTrustException(message,
               STSMessageKey.BET_VALUE_TYPE_MISSING,
               "InvalidRequest");
      }
      else if (!spNegoToken
            .getEncodingType()
            .trim()
            .equals(
                  "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary"))
      {
         message = "Incorrect encoding type of binary exchange token";
         logger.log(Level.ERROR, message);
         throw new WSTrustException(message,
               STSMessageKey.BET_INVALID_ENCODING_TYPE,
               "InvalidRequest");
      }
      else if (!spNegoToken.getValueType().trim().equals(
            "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego"))
      {
         message = "Incorrect value type of binary exchange token";
         logger.log(Level.ERROR, message);
         throw new WSTrustException(message,
               STSMessageKey.BET_INVALID_VALUE_TYPE,
               "InvalidRequest");
      }
      else if (spNegoToken.getValue() == null
            || spNegoToken.getValue().trim().equals(""))
      {
         message = "Binary exchange token value is missing";
         logger.log(Level.ERROR, message);
         throw new WSTrustException(message,
               STSMessageKey.BET_VALUE_MISSING,
               "InvalidRequest");
      }

      AuthnInfo authnInfo = authnRequest.getAuthnInfo();

      STSAuthenticationContext authnContext = null;
      DataInputStream inStream = null;
      byte[] tokenByteArr;
      boolean contextEstablished = false;
      Socket socket = null;
      DataOutputStream outStream = null;
      try
      {
         // The decoded bytes are sent raw inside the token TLV of the Establish Context request.
         tokenByteArr = Base64.decode(tokenVal);

         authnContext = authnRequest.getAuthnContext();
         // A socket left by an earlier incomplete leg marks a continuing negotiation; null means
         // this is the first leg.
         socket = (Socket) authnContext.getContext();
         boolean socketPreEstablished = false;

         if (socket == null)
         {

            try
            {
               socket = new Socket(sspiSvcHost, sspiSvcPort);
            }
            catch (ConnectException exp)
            {
               // Reload the port from the properties file and retry the connection
               try
               {
                  // On a refused connection, the port (not the host) is reread from the same file
                  // and a single retry is made. Any failure here is rethrown unchecked rather than
                  // as an authentication error.
                  File propertiesFile = new File(DEFAULT_PROP_DIR, sspiSvcPropFile);
        
                  InputStream is = new FileInputStream(propertiesFile);
        
                  try{
                     sspiSvcAuthnProperties.load(is);
                  }finally
                  {
                    is.close();
                  }
        
                  sspiSvcPort = Integer.parseInt(sspiSvcAuthnProperties.getProperty("com.rsa.sts.sspisvc.port"));

                  socket = new Socket(sspiSvcHost, sspiSvcPort);
        
               }
               catch (Exception ex)
               {
                  logger
                        .log(Level.FATAL, "SSPISvcPlugin construction Failed", ex);
                  throw new RuntimeException(ex);
               }               
            }
  
            // Keep-alive is set only on sockets opened here, since they may be parked in the
            // context between legs.
            socket.setKeepAlive(true);
         }
         else
         {
            socketPreEstablished = true;
         }
         inStream = new DataInputStream(socket.getInputStream());
         outStream = new DataOutputStream(socket.getOutputStream());
         logger.log(Level.VERBOSE, "Connected to SSPI Service");
         // Begin Session is sent once per connection; a reused socket already completed it on its
         // first leg.
         if (!socketPreEstablished)
         {
            negotiateVersion(inStream, outStream);
         }
         // An error reply throws inside establishContext, so reaching the next line means a
         // non-error reply.
         ArrayList<SSPISvcTLV> tlvsStore = establishContext(inStream, outStream, tokenByteArr, contextID);

         // A principal TLV in the reply is the only marker of a completed context.
         contextEstablished = checkCtxEstablished(tlvsStore);

         if (contextEstablished)
         {
            // The service context is released before the principal is processed, and a failed
            // release fails the whole authentication. contextEstablished is already true, so the
            // finally block still sends End Session and closes the socket.
            boolean statusOnReleaseCtx = releaseContext(inStream, outStream, contextID);
            if (!statusOnReleaseCtx)
            {
               logger
                     .log(
                           Level.ERROR,
                           "Context has been established but release context has failed");
               throw new AuthnPluginException("Authentication Failed",
               STSMessageKey.STS_AUTHENTICATION_FAILED,
               "FailedAuthentication");
            }
            processEstblshdContext(authnInfo, tlvsStore);
         }
         else
         {
            logger.log(Level.VERBOSE, "GSS Context has not yet been established");
            // User and opaque are cleared so an incomplete result carries no identity.
            authnInfo.setUserId(null);
            authnInfo.setOpaque(null);

            logger
                  .log(
                        Level.VERBOSE,
                        "Setting the authentication status to Incomplete for SSPI Authentication");
            // An incomplete context must return a token for the client's next leg; without one,
            // authentication fails and the finally block closes the not-yet-parked socket.
            SSPISvcTLV tokenTLV = extractTLV(tlvsStore, TOKEN_TLV_TYPE);
            if (tokenTLV == null)
            {
               throw new AuthnPluginException("Authentication Failed",
               STSMessageKey.STS_AUTHENTICATION_FAILED,
               "FailedAuthentication");
            }
            tokenByteArr = tokenTLV.getValue();
            // Wraps the service's raw reply token in the same encoding and value type URIs the
            // request was required to use.
            BinaryExchangeTokenImpl beToken = new BinaryExchangeTokenImpl(
                  "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary",
                  Base64.encode(tokenByteArr),
                  "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego");
            authnInfo
                  .setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_INCOMPLETE);
            authnInfo.setChallengeToken(beToken);
            // Keep the socket for the next leg of the negotiation
            authnContext.setContext(socket);
         }

      }
      catch (IOException iEx)
      {
         // I/O failures from any exchange become an authentication failure; the finally block then
         // runs before the exception propagates.
         logger.log(Level.ERROR, "Authentication Failed", iEx);
         throw new AuthnPluginException("Authentication Failed",
         STSMessageKey.STS_AUTHENTICATION_FAILED, iEx);
      }
      finally
      {
         // End Session happens only once the context is established. Incomplete legs keep their
         // socket open for reuse; a connection not kept in the context is closed.
         if (contextEstablished)
         {
            try
            {
               // The End Session result is only logged and the socket is closed either way. An
               // IOException here replaces any exception already propagating from the try.
               if (endSession(inStream, outStream))
               {
                  logger.log(Level.VERBOSE, "End Session exchange is successful");
               }
               else
               {
                  logger
                        .log(Level.VERBOSE,
                              "End Session exchange with SSPI service failed");
               }
               if (socket != null)
               {
                  socket.close();
               }
            }
            catch (IOException iEx)
            {
               logger.log(Level.ERROR, "Authentication Failed", iEx);
               throw new AuthnPluginException("Authentication Failed",
               STSMessageKey.STS_AUTHENTICATION_FAILED, iEx);
            }

         }
         else if (socket != null && authnContext.getContext() != socket)
         {
            try
            {
               // Reached when the try failed before the socket was parked in the context, such as
               // a first-leg error reply; a socket already stored in the context stays open.
               socket.close();
            }
            catch (IOException closeEx)
            {
               logger.log(Level.ERROR, "Failed to close SSPI Service connection", closeEx);
            }
         }
      }
      return authnInfo;
   }

   /**
    * @param authnInfo
    * @param tlvsStore
    * @throws AuthnPluginException
    * @throws UnsupportedEncodingException 
    */
   public void processEstblshdContext(AuthnInfo authnInfo, List<SSPISvcTLV> tlvsStore) throws AuthnPluginException, UnsupportedEncodingException
   {
      // Principal and package TLVs are both required, and either one absent fails authentication.
      // Both values are decoded as UTF-8.
      SSPISvcTLV principalTLV = extractTLV(tlvsStore, PRINCIPAL_TLV_TYPE);
      SSPISvcTLV packageTLV = extractTLV(tlvsStore, PACKAGE_TLV_TYPE);
      if (principalTLV == null || packageTLV == null)
      {
         throw new AuthnPluginException("Authentication Failed",
         STSMessageKey.STS_AUTHENTICATION_FAILED,
         "FailedAuthentication");
      }

      byte[] principalArr = principalTLV.getValue();
      byte[] packageArr = packageTLV.getValue();

      String upn = new String(principalArr, "UTF-8");
      logger.log(Level.VERBOSE, "UPN created from byte array received from SSPI service::" + upn);

      String packageName = new String(packageArr, "UTF-8");
      logger.log(Level.VERBOSE, "Package Name received from SSPI service is::" + packageName);
      // The package name picks the reported authentication method. Only an exact, case-sensitive,
      // untrimmed "Kerberos" gets the SAML Kerberos class; any other name gets the Windows method
      // URN.
      if (packageName.equals("Kerberos"))
      {
         authnInfo.setAuthnMethods(new String[] {"urn:oasis:names:tc:SAML:2.0:ac:classes:Kerberos"});
      }
      else
      {
         authnInfo.setAuthnMethods(new String[] {"urn:federation:authentication:windows"});
      }

      // The UPN is trimmed both for the user ID and for the lookup.
      authnInfo.setUserId(upn.trim());

      Principal opaque = null;

      try
      {
         // The lookup checks the principal against statesToBeVerified; a CoreException from it
         // becomes an authentication failure with the cause attached.
         opaque = imsUtil.getIMSPrincipal(upn.trim(), statesToBeVerified);
      }
      catch (CoreException ex)
      {
         logger.log(Level.ERROR, "Authentication Failed", ex);
         throw new AuthnPluginException("Authentication Failed",
         STSMessageKey.STS_AUTHENTICATION_FAILED,
         "FailedAuthentication", ex);
      }

      // Status and opaque are set only after the lookup succeeds, so a failed lookup leaves the
      // status untouched.
      authnInfo.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATION_COMPLETE);
      authnInfo.setOpaque(opaque);

      // On a completed context, a token TLV is optional and, when present, becomes the final
      // challenge token returned to the client. The identifier TLV is read only for logging,
      // decoded with the platform default charset.
      SSPISvcTLV tokenTLV = extractTLV(tlvsStore, TOKEN_TLV_TYPE);
      SSPISvcTLV identifierTLV = extractTLV(tlvsStore, IDENTIFIER_TLV_TYPE);
      logger.log(Level.VERBOSE, "Identifier TLV received");
      byte[] identifierArr = identifierTLV.getValue();
      logger.log(Level.VERBOSE, "RST Context value returned from SSPI service::" + new String(identifierArr));
      byte[] tokenByteArr;
      if (tokenTLV != null)
      {
         logger.log(Level.VERBOSE, "Token TLV Received");
         tokenByteArr = tokenTLV.getValue();
         BinaryExchangeTokenImpl beToken = new BinaryExchangeTokenImpl(
               "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary",
               Base64.encode(tokenByteArr),
               "http://schemas.xmlsoap.org/ws/2005/02/trust/spnego");
         authnInfo.setChallengeToken(beToken);
      }

   }

   private static boolean checkCtxEstablished(List<SSPISvcTLV> tlvList)
   {
      SSPISvcTLV principalTLV = extractTLV(tlvList, PRINCIPAL_TLV_TYPE);
      if (principalTLV != null)
         return true;
      else
         return false;
   }

   /**
    * Linear scan that returns the first TLV of the given type, or null if there is none; later
    * TLVs of the same type are ignored.
    */
   private static SSPISvcTLV extractTLV(List<SSPISvcTLV> tlvList, int tlv_type)
   {
      Iterator iter = tlvList.iterator();
      while (iter.hasNext())
      {
         SSPISvcTLV tlv = (SSPISvcTLV) iter.next();
         if (tlv.getTLV_TYPE() == tlv_type)
         {
            return tlv;
         }
      }
      return null;
   }

   /**
    * Frames an Establish Context request as a 2-byte message type and a 2-byte total length that
    * counts the 4 header bytes. An identifier TLV with the context ID and a token TLV with the raw
    * token follow, each as 2-byte type, 2-byte length, then value. For a 2-byte context ID and a
    * 10-byte token, the TLVs are 6 and 14 bytes, and the header length is 4 + 6 + 14 = 24.
    */
   public static ArrayList<SSPISvcTLV> establishContext(DataInputStream is,
	OutputStream os, byte[] token, String rstContextId) throws IOException, AuthnPluginException
   {
	   // getBytes uses the platform default charset; releaseContext encodes the ID the same way,
	   // so both messages carry identical bytes.
	   byte[] contextIDArr = rstContextId.getBytes();
           byte[] lengthOfContextId = intToByteArray(contextIDArr.length);
           byte[] identifierTLV = mergeByteArrays(new byte[] {0, 4}, lengthOfContextId);
           byte[] identifierMsg = mergeByteArrays(identifierTLV, contextIDArr);

           byte[] tokenTLV = {0, 5};
           byte[] tokenLength = intToByteArray(token.length);
           byte[] tokenMsg = mergeByteArrays(mergeByteArrays(tokenTLV, tokenLength), token);

           // Lengths pass through intToByteArray, so only their low 16 bits reach the wire.
           byte[] totalLength = intToByteArray(4 + identifierMsg.length + tokenMsg.length);
	   byte[] establishCtx = {0, 2};
           byte[] estblCtxHeader = mergeByteArrays(establishCtx, totalLength);

           byte[] totalTLVs = mergeByteArrays(identifierMsg, tokenMsg);
           byte[] finalArray = mergeByteArrays(estblCtxHeader, totalTLVs);

	   os.write(finalArray);
           os.flush();

           // Every reply is read the same way: a 4-byte header whose last two bytes give the total
           // length including the header, so 4 is subtracted for the body.
           byte[] msgType = new byte[4];
           is.readFully(msgType);

           byte[] lengthArr = subsetByteArray(msgType, 2, 2);
           int totalResLength = byteArrayToInt(lengthArr, 0);

           byte[] responseTLVs = new byte[totalResLength - 4];
           is.readFully(responseTLVs);

           // Parsed before the type is checked so an error reply's TLVs are available.
           ArrayList<SSPISvcTLV> tlvsStore = formatTLVList(responseTLVs);

           // The type is compared on the first two header bytes only; a reply of any other
           // non-error type still returns its TLVs.
           if (checkMsgType(msgType, ESTBL_CONTEXT_MSG))
           {
               logger.log(Level.VERBOSE, "Establish Context Response received");
               logger.log(Level.VERBOSE, "Length of Establish Context response::" + totalResLength);
           }
           

	   // An error reply always throws. The code is logged through the lookup with throwing
	   // disabled, then a generic failure is raised, so callers get STS_AUTHENTICATION_FAILED
	   // rather than the code's own key.
	   if (checkMsgType(msgType, ERROR_MSG))
	   {
		logger.log(Level.VERBOSE, "Received Error Response");
           	SSPISvcTLV errorTLV = extractTLV(tlvsStore, ERROR_TLV_TYPE);
           	if (errorTLV != null)
		{
               		logger.log(Level.VERBOSE, "Error TLV received");
			logger.log(Level.VERBOSE, "Length of Error Response::" + totalResLength);
               		int error_code = byteArrayToInt(errorTLV.getValue(), 0);
               		logger.log(Level.ERROR, "Error code::" + error_code);
			checkErrorCodeAndThrowException(error_code, false);
           	}
		throw new AuthnPluginException("Authentication Failed",
                        STSMessageKey.STS_AUTHENTICATION_FAILED);
	   }

	   return tlvsStore;
	}

   /**
    * Sends the context ID in one identifier TLV, framed like Establish Context. It returns true
    * only if the reply type is Release Context; an error reply yields false rather than an
    * exception.
    */
   private static boolean releaseContext(DataInputStream is, DataOutputStream os, String rstContextId) throws IOException
   {
	   byte[] contextIDArr = rstContextId.getBytes();
           byte[] lengthOfContextId = intToByteArray(contextIDArr.length);
           byte[] identifierTLV = mergeByteArrays(new byte[] {0, 4}, lengthOfContextId);
           byte[] identifierMsg = mergeByteArrays(identifierTLV, contextIDArr);

           int totalLength = 4 + identifierMsg.length;
           byte[] totalLenArr = intToByteArray(totalLength);
           byte[] releaseContextMsg = mergeByteArrays(new byte[] {0, 3}, totalLenArr);
           byte[] finalArr = mergeByteArrays(releaseContextMsg, identifierMsg);
	   os.write(finalArr);
           os.flush();

           byte[] msgType = new byte[4];
           is.readFully(msgType);

           byte[] lengthArr = subsetByteArray(msgType, 2, 2);
           int totalResLength = byteArrayToInt(lengthArr, 0);

           byte[] responseTLVs = new byte[totalResLength - 4];
           is.readFully(responseTLVs);

           formatTLVList(responseTLVs);

	   if (checkMsgType(msgType, REL_CONTEXT_MSG))
	   {
		return true;
	   }

	   return false;
	  	
   }


   
   /**
    * Sends a fixed 4-byte request and returns whether the reply header carries the End Session
    * type.
    */
   private static boolean endSession(DataInputStream is, DataOutputStream os) throws IOException
   {
           byte[] endSessionMsg = {0, 4, 0, 4};
	   os.write(endSessionMsg);
           os.flush();

           byte[] msgType = new byte[4];
           is.readFully(msgType);

           byte[] lengthArr = subsetByteArray(msgType, 2, 2);
           int totalResLength = byteArrayToInt(lengthArr, 0);

           byte[] responseTLVs = new byte[totalResLength - 4];
           is.readFully(responseTLVs);

           formatTLVList(responseTLVs);

	   if (checkMsgType(msgType, END_SESSION_MSG))
	   {
		return true;
	   }

	   return false;
	 
   }


   /**
    * Sends a fixed Begin Session request and reads one reply. A Begin Session reply returns true
    * after logging any version and server info values. An error reply with an error TLV throws the
    * exception for its code; an error reply without one, or any other type, returns false.
    */
   private static boolean negotiateVersion(DataInputStream is, OutputStream os) throws IOException, AuthnPluginException
   {
        byte[] beginSession = { 0, 1, 0, 16, 0, 1, 0, 2, 1, 0, 0, 3, 0, 2, 0, 1};	
        os.write(beginSession);
        os.flush();

        byte[] msgType = new byte[4];
        is.readFully(msgType);

        byte[] lengthArr = subsetByteArray(msgType, 2, 2);
        int totalResLength = byteArrayToInt(lengthArr, 0);

        byte[] responseTLVs = new byte[totalResLength - 4];
        is.readFully(responseTLVs);

        ArrayList<SSPISvcTLV> tlvsStore = formatTLVList(responseTLVs);

	if (checkMsgType(msgType, BEGIN_SESSION_MSG))
	{
        	logger.log(Level.VERBOSE, "Received Begin Session Response");
		logger.log(Level.VERBOSE, "Length of Begin Session Response::" + totalResLength);
        	SSPISvcTLV versionTLV = extractTLV(tlvsStore, VERSION_TLV_TYPE);
        	if (versionTLV != null)
		{
               		logger.log(Level.VERBOSE, "Protocol Version TLV received");
			int protocolVer = byteArrayToInt(versionTLV.getValue(), 0);
			logger.log(Level.VERBOSE, "Supported protocol version by server::" + protocolVer);
           	}
        	SSPISvcTLV serverInfoTLV = extractTLV(tlvsStore, SERVER_INFO_TLV_TYPE);
        	if (serverInfoTLV != null)
		{
               		logger.log(Level.VERBOSE, "Server Info TLV received");
			int serverVer = byteArrayToInt(serverInfoTLV.getValue(), 0);
			logger.log(Level.VERBOSE, "SSPI server version is::" + serverVer);
           	}
		return true;	
	}

	if (checkMsgType(msgType, ERROR_MSG))
	{
		logger.log(Level.VERBOSE, "Received Error Response");
           	SSPISvcTLV errorTLV = extractTLV(tlvsStore, ERROR_TLV_TYPE);
           	if (errorTLV != null)
		{
               		logger.log(Level.VERBOSE, "Error TLV received");
			logger.log(Level.VERBOSE, "Length of Error Response::" + totalResLength);
               		int error_code = byteArrayToInt(errorTLV.getValue(), 0);
               		logger.log(Level.VERBOSE, "Error code::" + error_code);
			checkErrorCodeAndThrowException(error_code, true);
           	}
		return false;
	}
    
    	return false;     
   } 

   /**
    * Maps protocol error codes 1 to 8 to a message and key; any other code falls back to the
    * unspecified error, as code 1 does. The message is always logged at ERROR and thrown only when
    * isExceptionThrowReqd is true.
    */
   private static void checkErrorCodeAndThrowException(int error_code, boolean isExceptionThrowReqd) throws AuthnPluginException
   {
	String error_msg = "";
	String msg_key = "";
	switch (error_code)
	{
		case 1: error_msg = "An unspecified error occurred when processing a client message";
			msg_key = STSMessageKey.UNSPECIFIED_ERROR;
			break;
		case 2: error_msg = "The message type is not implemented by the server";
			msg_key = STSMessageKey.UNKNWON_MSG_TYPE;
			break;
		case 3: error_msg = "The message type is not recognized by the server";
			msg_key = STSMessageKey.UNRECOGNISED_MSG_TYPE;
			break;
		case 4: error_msg = "The processing of the Token in an Establish Context message failed to create a valid security context";
			msg_key = STSMessageKey.CREATE_SEC_CONTEXT_FAILED;
			break;
		case 5: error_msg = "The context identified by the RST context Id in the Establish Context, Release Context messages could not be found.";
			msg_key = STSMessageKey.CONTEXT_MESSAGE_NOT_FOUND;
			break;
		case 6: error_msg = "The protocol version specified in the Version TLV of the Begin Session message is not supported by the server";
			msg_key = STSMessageKey.PROTOCOL_VERSION_NOT_FOUND;
			break;
		case 7: error_msg = "An active session already exists for the client connection when Begin Session is called";
			msg_key = STSMessageKey.ACTIVE_SESSION_ALREADY_EXIST;
			break;
		case 8: error_msg = "There is no active session for the client when an Establish Context, Release Context, End Session message is sent by the STS";
			msg_key = STSMessageKey.NO_ACTIVE_SESSION;
			break;
		default: error_msg = "An unspecified error occurred when processing a client message";
			msg_key = STSMessageKey.UNSPECIFIED_ERROR;
			break;
	}

	logger.log(Level.ERROR, error_msg);
	if (isExceptionThrowReqd)
	{
		throw new AuthnPluginException(error_msg, msg_key);	
	}
   }

   /**
    * Returns a new array of arr1 followed by arr2: {0, 4} and {0, 2} give {0, 4, 0, 2}. Neither
    * input is changed.
    */
   private static byte[] mergeByteArrays(byte[] arr1, byte[] arr2)
   {
        int targetLength = arr1.length + arr2.length;
        byte[] targetByteArr = new byte[targetLength];
        int counter = 0;
        for (int index = 0; index < arr1.length; index++)
        {
                targetByteArr[index] = arr1[index];
        }
        counter = 0;
        for (int index = arr1.length; index < targetLength; index++)
        {
                targetByteArr[index] = arr2[counter++];
        }

        return targetByteArr;
   }

   /**
    * Copies length bytes starting at offset; reading past the end of inputArr throws
    * ArrayIndexOutOfBoundsException.
    */
   private static byte[] subsetByteArray(byte[] inputArr, int offset, int length)
   {
        byte[] tempArray = new byte[length];
        for (int index = 0; index < length; index++)
        {
                tempArray[index] = inputArr[index + offset];
        }
        return tempArray;
   }

   /**
    * Compares only the first MSG_TYPE_LENGTH bytes, so the length bytes of a header never affect
    * the match.
    */
   private static boolean checkMsgType(byte[] responseTLV, byte[] msgToChk)
   {
        boolean response = true;
        for (int index = 0; index < MSG_TYPE_LENGTH; index++)
        {
                if (responseTLV[index] != msgToChk[index])
                        return false;
        }
        return response;
   }


   private static boolean checkTLVType(SSPISvcTLV tlv, int tlvToChk)
   {
        boolean response = false;
        if (tlv.getTLV_TYPE() == tlvToChk)
        {
                return true;
        }
        return response;
   }

   /**
    * Decodes the whole array b as a big-endian unsigned value; offset moves where the bytes are
    * read, but the byte count is always b.length. For {1, 44} the result is (1 << 8) + 44 = 300,
    * and masking with 0xFF keeps bytes above 127 positive.
    */
   private static int byteArrayToInt(byte[] b, int offset)
   {
        int value = 0;
        int length = b.length;
        int shift;
        for (int i = 0; i < length; i++) {
                shift = (length - 1 - i) * 8;
                value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
   }

   /**
    * Big-endian 2-byte encoding of the low 16 bits: 300 gives {1, 44}, while 70000 keeps only
    * 70000 - 65536 = 4464, giving {17, 112}.
    */
   private static byte[] intToByteArray(int value)
   {
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++)
        {
                int offset = (b.length - 1 - i) * 8;
                b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
   }
    

   /**
    * Splits a reply body into TLVs in wire order. For the body {0, 6, 0, 3, 97, 98, 99}, it yields
    * one TLV with type 6, length 3 and value {97, 98, 99}; both counters then advance by 7 and the
    * loop ends. An empty body gives an empty list, and a length field running past the end throws.
    */
   private static ArrayList<SSPISvcTLV> formatTLVList(byte[] responseTLVs)
   {
        int tlvType;
        int tlvLength;
        byte[] tlvValue;
        int index = 0;
        int offset = 0;
        int totalLength = responseTLVs.length;

        ArrayList tlvsStore = new ArrayList<SSPISvcTLV>();

        // Each TLV is a 2-byte type, a 2-byte length and the value
        while (index < totalLength)
        {
                tlvType = byteArrayToInt(subsetByteArray(responseTLVs, offset, 2), 0);
                tlvLength = byteArrayToInt(subsetByteArray(responseTLVs, offset+2, 2), 0);
                tlvValue = subsetByteArray(responseTLVs, offset + 4, tlvLength);

                SSPISvcTLV tlv = new SSPISvcTLV(tlvType, tlvLength, tlvValue);
                tlvsStore.add(tlv);

                // index and offset always advance together, by the 4 header bytes plus the value
                // length.
                index = index + tlvLength + 4;
                offset = offset + tlvLength + 4;
        }

        return tlvsStore;
   }
	
}
