package com.rsa.riat.ws.security.trust.authn.impl;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSTokenValidator;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.STSConfigUtil;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPlugin;
import com.rsa.riat.ws.security.trust.authn.AuthnRequest;
import com.rsa.riat.ws.security.trust.elements.BinarySecurityToken;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.BinaryExchangeType;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * This the class which acts as the authentication broker.
 *
 */
public class AuthenticationBroker {

	/**
	 * Trace logger for this class
	 */
	private final static TraceLog	logger	= TraceLog.getTraceLogger(AuthenticationBroker.class);

	/**
	 * configuration util instance used to get the plugin class to invoke
	 * 
	 */
	@Autowired(required = true)
	private STSConfigUtil	stsConfigUtil;

	/**
	 * Looks up the plugin configured for the token and lets it authenticate the request.
	 * 
	 * @param authnRequest
	 * @return
	 * @throws CoreException
	 * 
	 */
	public AuthnInfo authenticate(AuthnRequest authnRequest) throws CoreException {
		logger.log(Level.VERBOSE, "Inside Authentication Broker");

		// Stays null for any token type other than the two binary kinds, so the validator lookup
		// then uses the token type as the value type as well.
		String valueType = null;
		// get the type of the token.
		Token token = authnRequest.getToken();

		// The token type decides which class the token is cast to below; a token whose type string
		// does not match its class fails the cast.
		String tokenType = token.getType();

		// check if the type of the token is either Binary Security Token
		// Binary Exchange Token.
		if (tokenType.equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3")) {
			//get the values type of the binary security token.
			valueType = ((BinarySecurityToken) token).getValueType();
		} else if (tokenType.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512#BinaryExchange")) {
			//get the values type of the binary exchange token.
			valueType = ((BinaryExchangeType) token).getValueType();
			logger.log(Level.VERBOSE, "Value Type for binary exchnage token :" + valueType);
		}
		
		// Also covers a binary token whose own value type is null.
		if (valueType == null) {
			valueType = tokenType;
		}

		logger.log(Level.VERBOSE, "Looking up token validator for tokentype:" + tokenType + " and valueType:" + valueType);
		//Get the plugin which can validate this kind of token. 
		STSTokenValidator tokenValidator = stsConfigUtil.getTokenValidator(tokenType, valueType);
		
		logger.log(Level.VERBOSE, "Token validator for token type " + tokenType + " = " + tokenValidator.getValidator());
		AuthnPlugin authnPlugin = null;
		
		// get the instance of the plugin specified in the configuration file. 
		try {
			// Any failure to get or cast the bean is reported only as
			// AUTH_PLUGIN_CLASS_NOT_LOADED; the cause is logged here but not attached to the
			// thrown exception.
			authnPlugin = (AuthnPlugin) ComponentUtils.getBean(tokenValidator.getValidator());
		} catch (Exception e) {
			String message = "Could not load the authn plugin class";
			logger.log(Level.ERROR, message, e);
			throw new WSTrustException(message, STSMessageKey.AUTH_PLUGIN_CLASS_NOT_LOADED);
		}
		//invoke the plugin class to validate the token.
		AuthnInfo authnInfo = authnPlugin.authenticate(authnRequest);
		return authnInfo;
	}

}
