package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.ws.security.trust.KeyType;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Read view of a WS-Trust request; only the key, signature, participant and advice settings can be
 * changed.
 */
public interface RequestSecurityToken {

	/**
	 * Child elements that no typed getter maps.
	 */
	List<Object> getAny();

	public String getContext();

	/**
	 * Attributes outside the modelled set, keyed by qualified name.
	 */
	public Map<QName, String> getOtherAttributes();

	/**
	 * getTokenType method returns the token type requested
	 * 
	 * @return URI
	 */
	public URI getTokenType();

	/**
	 * getLifetime method returns limits of the requested token
	 * 
	 * @return Lifetime
	 */
	public Lifetime getLifetime();

	/**
	 * getAppliesTo method returns the URI of the SP
	 * 
	 * @return String
	 */
	public String getAppliesTo();

	/**
	 * getRequestType method returns the type of the request, it can be issue ,
	 * validate or renew
	 * 
	 * @return URI
	 */
	public URI getRequestType();

	/**
	 * getClaims method returns the claims if any
	 * 
	 * @return Claims
	 */
	public Claims getClaims();

	/**
	 * getAuthenticationType method returns a URI that specifies the
	 * authentication type for use with the protected resource
	 * 
	 * @return URI
	 */
	public URI getAuthenticationType();

	/**
	 * getOnBehalfOf method returns the details of the Client who's identity
	 * should be assumed
	 * 
	 * @return OnBehalfOf
	 */
	public OnBehalfOf getOnBehalfOf();

	/**
	 * getRenewTarget method returns the Token that needs to be renewed
	 * 
	 * @return RenewTarget
	 */
	public RenewTarget getRenewTarget();

	/**
	 * getValidateTarget method returns the token that this request needs to
	 * validate
	 * 
	 * @return ValidateTarget
	 */
	public ValidateTarget getValidateTarget();

	/**
	 * getDelegateTo method returns the Token to delegate to
	 * 
	 * @return DelegateTo
	 */
	public DelegateTo getDelegateTo();

	/**
	 * getRenewing method returns the Renew details if extended Renewing is used
	 * 
	 * @return Renewing
	 */
	public Renewing getRenewing();

	/**
	 * getDelegatable method returns whether or not token can be delegated
	 * 
	 * @return Boolean
	 */
	public Boolean getDelegatable();

	/**
	 * getAllowPostdating method returns the allowPostDating object
	 * 
	 * @return AllowPostdating
	 */
	public AllowPostdating getAllowPostDating();

	/**
	 * getBinaryExchangeToken method returns the Binary Exchange Token used in
	 * binary exchanges
	 * 
	 * @return BinaryExchangeToken
	 */
	public BinaryExchangeToken getBinaryExchangeToken();

	/**
	 * getUseKey method returns the UseKey object
	 * 
	 * @return UseKey
	 */
	public UseKey getUseKey();

	/**
	 * setUseKey method sets the UseKey object
	 * 
	 * @param useKey
	 */
	public void setUseKey(UseKey useKey);

	/**
	 * getSigAlg method returns the SignatureAlgorithm object
	 * 
	 * @return SignatureAlgorithm
	 */
	public SignatureAlgorithm getSigAlg();

	/**
	 * setSigAlg method sets the SignatureAlgorithm object
	 * 
	 * @param sigAlg
	 */
	public void setSigAlg(SignatureAlgorithm sigAlg);

	/**
	 * The key type asked for the issued token.
	 */
	public KeyType getKeyType();

	public void setKeyType(KeyType keyType);

	/**
	 * Parties the issued token is meant to be shared with.
	 */
	public Participants getParticipants();

	public void setParticipants(Participants participants);

	/**
	 * setAdviceSet method sets the AdviceSet Object
	 * 
	 * @param adviceSet
	 */
	public void setAdviceSet(AdviceSet adviceSet);

	/**
	 * getAdvices method returns the AdviceSet Object
	 * 
	 * @return AdviceSet
	 */
	public AdviceSet getAdvices();

}
