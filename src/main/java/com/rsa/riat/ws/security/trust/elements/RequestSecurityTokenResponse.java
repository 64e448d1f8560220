package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.ws.security.trust.KeyType;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A WS-Trust response; unlike the request, most fields can be set while the response is built.
 */
public interface RequestSecurityTokenResponse {

	/**
	 * @return the any
	 */
	List<Object> getAny();

	/**
	 * @return the context
	 */
	public String getContext();

	/**
	 * @return the otherAttributes
	 */
	public Map<QName, String> getOtherAttributes();

	/**
	 * getTokenType method returns the type of the token
	 * 
	 * @return URI
	 */
	public URI getTokenType();

	/**
	 * setTokenType method sets the token type
	 * 
	 * @param tokenType
	 */
	public void setTokenType(URI tokenType);

	/**
	 * getLifetime method gets the Lifetime of the token
	 * 
	 * @return Lifetime
	 */
	public Lifetime getLifetime();

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(String context);

	/**
	 * setLifetime method sets the lifetime
	 * 
	 * @param lifetime
	 */
	public void setLifetime(Lifetime lifetime);

	/**
	 * getAppliesTo method gets the URI for which this RSTR is valid
	 * 
	 * @return String
	 */
	public String getAppliesTo();

	/**
	 * setAppliesTo method sets the AppliesTo URI
	 * 
	 * @param appliesTo
	 */
	public void setAppliesTo(String appliesTo);

	/**
	 * getAuthenticationType method gets the authentication Type used to get this
	 * RSTR
	 * 
	 * @return URI
	 */
	public URI getAuthenticationType();

	/**
	 * setAuthenticationType method sets the authentication Type
	 * 
	 * @param authenticationType
	 */
	public void setAuthenticationType(URI authenticationType);

	/**
	 * getRequestedSecurityToken method gets the RequestedSecurityToken object
	 * 
	 * @return RequestedSecurityToken
	 */
	public RequestedSecurityToken getRequestedSecurityToken();

	/**
	 * setRequestedSecurityToken method sets the RequestedSecurityToken object
	 * 
	 * @param requestedSecurityToken
	 */
	public void setRequestedSecurityToken(
			RequestedSecurityToken requestedSecurityToken);

	/**
	 * getStatus method returns the Status Object
	 * 
	 * @return Status
	 */
	public Status getStatus();

	/**
	 * setStatus method sets the Status Object
	 * 
	 * @param status
	 *            the status
	 */
	public void setStatus(Status status);

	/**
	 * setBinaryExchangeToken method sets the Binary Exchange Token
	 * 
	 * @param binaryExchangeToken
	 */
	public void setBinaryExchangeToken(BinaryExchangeToken binaryExchangeToken);

	/**
	 * getBinaryExchangeToken method returns the <wst:BinaryExchange> element
	 * which contains the token issued as a result of the binary exchange
	 * request
	 * 
	 * @return BinaryExchangeToken
	 */
	public BinaryExchangeToken getBinaryExchangeToken();

	/**
	 * getRenewing method gets the Renewing object
	 * 
	 * @return Renewing
	 */
	public Renewing getRenewing();

	/**
	 * setRenewing method sets the renewing object
	 * 
	 * @param renewing
	 */
	public void setRenewing(Renewing renewing);

	/**
	 * getKeyType method returns the KeyType
	 * 
	 * @return KeyType
	 */
	public KeyType getKeyType();

	/**
	 * setKeyType method sets the KeyType
	 * 
	 * @param keyType
	 */
	public void setKeyType(KeyType keyType);

	/**
	 * getSigAlg method returns the SignatureAlgorithm
	 * 
	 * @return SignatureAlgorithm
	 */
	public SignatureAlgorithm getSigAlg();

	/**
	 * setSigAlg method sets the SignatureAlgorithm
	 * 
	 * @param sigAlg
	 */
	public void setSigAlg(SignatureAlgorithm sigAlg);

	/**
	 * getDelegatable method returns whether or not the token is delegatable
	 * 
	 * @return Boolean
	 */
	public Boolean getDelegatable();

	/**
	 * setDelegatable method sets whether or not the issued token is delegatable
	 * 
	 * @param delegatable
	 */
	public void setDelegatable(Boolean delegatable);

}
