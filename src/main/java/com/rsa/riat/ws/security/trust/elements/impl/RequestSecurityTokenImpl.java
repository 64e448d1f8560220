/*
 * Builds and reads a WS-Trust RequestSecurityToken by keeping two views in step: typed fields for
 * callers, and the JAXB element list inherited from the binding type, which represents the XML.
 * Each setter stores its value and appends the matching element to getAny(), so the order of
 * setter calls becomes the order of elements. The convenience constructors feed their arguments
 * through these setters and skip optional parts that are null. The binding-type constructor walks
 * a parsed request's element list and matches each element by its local name, ignoring case. It
 * wraps each match in the matching Impl class and passes it through the same setters, which
 * rebuilds this object's own list.
 */
package com.rsa.riat.ws.security.trust.elements.impl;

import com.rsa.riat.authn.SignatureAlgorithm;
import com.rsa.riat.core.CoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.KeyType;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.elements.AdviceSet;
import com.rsa.riat.ws.security.trust.elements.AllowPostdating;
import com.rsa.riat.ws.security.trust.elements.BinaryExchangeToken;
import com.rsa.riat.ws.security.trust.elements.Claims;
import com.rsa.riat.ws.security.trust.elements.DelegateTo;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.ws.security.trust.elements.OnBehalfOf;
import com.rsa.riat.ws.security.trust.elements.Participants;
import com.rsa.riat.ws.security.trust.elements.RenewTarget;
import com.rsa.riat.ws.security.trust.elements.Renewing;
import com.rsa.riat.ws.security.trust.elements.RequestSecurityToken;
import com.rsa.riat.ws.security.trust.elements.UseKey;
import com.rsa.riat.ws.security.trust.elements.ValidateTarget;
import com.rsa.riat.xml.ws.addressing.impl.bindings.AttributedURIType;
import com.rsa.riat.xml.ws.addressing.impl.bindings.EndpointReferenceType;
import com.rsa.riat.xml.ws.policy.impl.bindings.AppliesTo;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.AllowPostdatingType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.BinaryExchangeType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ClaimsType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.DelegateToType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.LifetimeType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ObjectFactory;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.OnBehalfOfType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ParticipantsType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RenewTargetType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RenewingType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.RequestSecurityTokenType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.UseKeyType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ValidateTargetType;
import com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.AdviceSetType;
import com.sun.istack.NotNull;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class RequestSecurityTokenImpl extends RequestSecurityTokenType implements RequestSecurityToken {
	/**
	 * These fields are the typed copies of the request's parts; a field holds a value only after
	 * its setter has been called with that value.
	 */
	private Claims claims = null;
	private URI tokenType = null;
	private URI requestType = null;
	private URI authenticationType = null;
	private Lifetime lifetime = null;
	private String appliesTo = null;
	private OnBehalfOf onBehalfOf = null;
	private ValidateTarget validateTarget = null;
	private RenewTarget renewTarget = null;
	private DelegateTo delegateTo = null;
	private Renewing renewing = null;
	/**
	 * Boolean rather than boolean so that null means no Delegatable element was given.
	 */
	private Boolean delegatable = null;
	/**
	 * Only presence matters here: the parser stores a fresh AllowPostdatingImpl without reading
	 * the element's content, and toString reports only that it is set.
	 */
	private AllowPostdating allowPostDating = null;	
	private BinaryExchangeToken beToken = null;
	private UseKey useKey = null;
	private SignatureAlgorithm sigAlg = null;
	private KeyType keyType = null;
	private Participants participants = null;
	private AdviceSet adviceSet = null;

	
	public RequestSecurityTokenImpl() {
		
	}
	
	/**
	 * TokenType is appended before RequestType. A null tokenType is skipped, but requestType must
	 * be non-null because setRequestType dereferences it.
	 */
	public RequestSecurityTokenImpl(URI tokenType, URI requestType) {
		setTokenType(tokenType);
		setRequestType(requestType);
	}
	
	/**
	 * Optional parts are added only when non-null, in the order AppliesTo, Claims, Lifetime, after
	 * TokenType and RequestType. Context is stored as a string on the inherited binding field
	 * rather than appended to the element list.
	 */
	public RequestSecurityTokenImpl(URI tokenType, URI requestType, URI context, String scopes, Claims claims, Lifetime lifetime) {
		setTokenType(tokenType);
		setRequestType(requestType);
		
		if (context != null)
		    setContext(context.toString());
		
		if (scopes != null)
			setAppliesTo(scopes);
		
		if (claims != null)
			setClaims(claims);
		
		if (lifetime != null)
			setLifetime(lifetime);
	}
	
	/**
	 * Same steps as the six-argument constructor, with AuthenticationType appended last when it is
	 * non-null.
	 */
	public RequestSecurityTokenImpl(
			URI tokenType, URI requestType, URI context, String scopes, Claims claims, Lifetime lifetime, URI authenticationType) {
		setTokenType(tokenType);
		setRequestType(requestType);
		
		if (context != null)
		    setContext(context.toString());
		
		if (scopes != null)
			setAppliesTo(scopes);
		
		if (claims != null)
			setClaims(claims);
		
		if (lifetime != null)
			setLifetime(lifetime);
		
		if (authenticationType != null)
			setAuthenticationType(authenticationType);
		
		if (renewing != null)
			setRenewing(renewing);

	}	
	
	/**
	 * Context is copied first because a BinaryExchange element later in the list takes it as its
	 * context id. Elements are handled in list order, and a repeated element calls its setter
	 * again: the field keeps the last value, while each handled element is appended. Unknown names
	 * and objects that are neither AppliesTo nor JAXBElement are ignored. Malformed URI text
	 * raises URISyntaxException, and an unsupported key type or signature algorithm raises
	 * WSTrustException with the InvalidRequest code.
	 */
	public RequestSecurityTokenImpl(RequestSecurityTokenType rstType)
		throws URISyntaxException, CoreException {
			context = rstType.getContext();
			List<Object> list = rstType.getAny();
			for (int i=0; i<list.size(); i++) {
				// AppliesTo can arrive as a bare AppliesTo object, matching what setAppliesTo
				// appends, or wrapped in a JAXBElement handled further down. Both paths extract
				// the address the same way.
				if (list.get(i) instanceof AppliesTo) {
					AppliesTo appliesTo = (AppliesTo)list.get(i);
					List eleList = appliesTo.getAny();
			        EndpointReferenceType epr = null;
			        String appliesToUri = null;
			        if (!list.isEmpty()) {
			          // An EndpointReference may be the binding object itself or a JAXBElement
			          // named EndpointReference. epr survives across iterations, so the last
			          // address found wins. For example, children [EPR with address urn:a, another
			          // element] still yield urn:a.
			          for (int j = 0; j < eleList.size(); j++) {
			            Object eleObj = eleList.get(j);
			            if (eleObj instanceof EndpointReferenceType) {
			              epr = (EndpointReferenceType)eleObj;
			            } else if ((eleObj instanceof JAXBElement)){
			              JAXBElement ele = (JAXBElement)eleObj;
			              String applLocal = ele.getName().getLocalPart();
			              if (applLocal.equalsIgnoreCase("EndpointReference")) {
			                epr = (EndpointReferenceType)ele.getValue();
			              }
			            }
			            if (epr != null) {
			              AttributedURIType uri = epr.getAddress();
			              if (uri != null) {
			                appliesToUri = uri.getValue();
							}
			            }
					}
			     }
				 // If no EndpointReference with an address was found, appliesToUri stays null, and
				 // setAppliesTo still appends an AppliesTo whose address value is null.
				 setAppliesTo(appliesToUri);
				} else if (list.get(i) instanceof JAXBElement) {
		
					JAXBElement obj = (JAXBElement)list.get(i);
					String local = obj.getName().getLocalPart();

					// Only the local part is compared, ignoring namespace and case, so an element
					// named requesttype also matches here.
					if (local.equalsIgnoreCase("RequestType")) {
						// The value is cast to String, and new URI rejects malformed text with
						// URISyntaxException before any state for this element is set.
						setRequestType(new URI((String)obj.getValue()));
					} else if (local.equalsIgnoreCase("TokenType")) {
						setTokenType(new URI((String)obj.getValue()));
					} else if (local.equalsIgnoreCase("AuthenticationType")) {
						setAuthenticationType(new URI((String)obj.getValue()));
					} else if (local.equalsIgnoreCase("Lifetime")) {
						LifetimeType ltType = (LifetimeType)obj.getValue();
						setLifetime(new LifetimeImpl(ltType));
					} else if (local.equalsIgnoreCase("Claims")) {
						ClaimsType cType = (ClaimsType)obj.getValue();
						setClaims(new ClaimsImpl(cType));
					} else if (local.equalsIgnoreCase("AppliesTo")) {
						AppliesTo  appliesTo = (AppliesTo)obj.getValue();
						List eleList = appliesTo.getAny();
						EndpointReferenceType epr = null;
						String appliesToUri = null;
						if (!list.isEmpty()) {
							for (int j = 0; j < eleList.size(); j++) {
								Object eleObj = eleList.get(j);
								if (eleObj instanceof EndpointReferenceType) {
									epr = (EndpointReferenceType)eleObj;
								} else if ((eleObj instanceof JAXBElement)){
									JAXBElement ele = (JAXBElement)eleObj;
									String applLocal = ele.getName().getLocalPart();
									if (applLocal.equalsIgnoreCase("EndpointReference")) {
										epr = (EndpointReferenceType)ele.getValue();
									}
								}
								if (epr != null) {
									AttributedURIType uri = epr.getAddress();
									if (uri != null) {
										appliesToUri = uri.getValue();
									}
								}
							}
						}
						setAppliesTo(appliesToUri);
					} else if (local.equalsIgnoreCase("onBehalfOf")) {
						OnBehalfOfType obType = (OnBehalfOfType)obj.getValue();
						setOnBehalfOf(new OnBehalfOfImpl(obType));						
					} else if (local.equalsIgnoreCase("RenewTarget")) {				
						RenewTargetType obType = (RenewTargetType)obj.getValue();
						setRenewTarget(new RenewTargetImpl(obType));						
					} else if (local.equalsIgnoreCase("ValidateTarget")) {
						ValidateTargetType obType = (ValidateTargetType)obj.getValue();
						setValidateTarget(new ValidateTargetImpl(obType));
					} else if (local.equalsIgnoreCase("UseKey")) {
						UseKeyType obType = (UseKeyType)obj.getValue();
						setUseKey(new UseKeyImpl(obType));
					} else if (local.equalsIgnoreCase("KeyType")) {
						// findByKeyType returns null for a URI it does not know; that case ends
						// parsing with a fault rather than storing a null key type.
						KeyType keyType = KeyType.findByKeyType((String)obj.getValue());
						if (keyType == null) {
							throw new WSTrustException("Key Type Not Supported", STSMessageKey.KEY_TYPE_NOT_SUPPORTED, "InvalidRequest");
						}
						setKeyType(keyType);
					} else if (local.equalsIgnoreCase("DelegateTo")) {
						DelegateToType obType = (DelegateToType)obj.getValue();
						setDelegateTo(new DelegateToImpl(obType));
					} else if (local.equalsIgnoreCase("Renewing")) {
						RenewingType obType = (RenewingType)obj.getValue();
						setRenewing(new RenewingImpl(obType));
					} else if (local.equalsIgnoreCase("Delegatable")) {
						Boolean obType = (Boolean)obj.getValue();
						setDelegatable(obType);
					} else if (local.equalsIgnoreCase("SignatureAlgorithm")) {
						// An unknown algorithm string likewise ends parsing with a fault before
						// setSigAlg could dereference null.
						SignatureAlgorithm algo = SignatureAlgorithm.findByAlgo((String)obj.getValue());
						if (null == algo) {
							throw new WSTrustException("An unsupported signature or encryption algorithm was used",
									STSMessageKey.UNSUPPORTED_SIGN_OR_ENCRYPTION_ALGO_USED, "InvalidRequest");
						}
						setSigAlg(algo);
					} else if (local.equalsIgnoreCase("AllowPostdating")) {
						setAllowPostDating(new AllowPostdatingImpl());						
					} else if (local.equalsIgnoreCase("BinaryExchange")) {
						BinaryExchangeType beType = (BinaryExchangeType)obj.getValue();
						// Only a binary exchange whose value type equals this exact URI is kept,
						// tagged with the request context. Any other value type is dropped without
						// error, leaving getBinaryExchangeToken null.
						if (beType.getValueType().equals("http://schemas.xmlsoap.org/ws/2005/02/trust/spnego")) {
							BinaryExchangeTokenImpl token = new BinaryExchangeTokenImpl(beType);
							token.setContextId(context);
							setBinaryExchnageToken(token);
						}
					} else if (local.equalsIgnoreCase("Participants")) {
						ParticipantsType obType = (ParticipantsType)obj.getValue();
						setParticipants(new ParticipantsImpl(obType));
					} else if (local.equalsIgnoreCase("AdviceSet")) {
						AdviceSetType obType = (AdviceSetType)obj.getValue();
						setAdviceSet(new AdviceSetImpl(obType));
					}
				} 
			}
		}

	
	/**
	 * @return the allowPostDating
	 */
	public AllowPostdating getAllowPostDating() {
		return allowPostDating;
	}

	/**
	 * @param allowPostDating the allowPostDating to set
	 */
	public void setAllowPostDating(AllowPostdating allowPostDating) {
		// The field is assigned even for null, which clears it, but an element is appended only
		// for a non-null value, and that value must be an AllowPostdatingType.
		this.allowPostDating = allowPostDating;
		if (allowPostDating != null) {
			this.allowPostDating = allowPostDating;
			JAXBElement<AllowPostdatingType> ttElement = 
				new ObjectFactory().createAllowPostdating((AllowPostdatingType)allowPostDating);
			getAny().add(ttElement);
		}
	}

	/**
	 * @return the renewTarget
	 */
	public RenewTarget getRenewTarget() {
		return renewTarget;
	}

	/**
	 * @param renewTarget the renewTarget to set
	 */
	public void setRenewTarget(RenewTarget renewTarget) {
		// Null is ignored, so any earlier value and element stay in place. Each non-null call
		// appends another element without removing earlier ones. OnBehalfOf, DelegateTo, Renewing,
		// Delegatable, ValidateTarget and UseKey follow the same guard-and-append pattern.
		if (renewTarget != null) {
			this.renewTarget = renewTarget;
			JAXBElement<RenewTargetType> ttElement = new ObjectFactory().createRenewTarget((RenewTargetType)renewTarget);
			getAny().add(ttElement);
		}
	}
	
	/**
	 * There is no null check here: the argument is cast to ClaimsType and appended, so callers
	 * must pass a ClaimsType instance such as ClaimsImpl. The constructors call this only with
	 * non-null values.
	 */
	public final void setClaims(Claims claims) {
		this.claims = claims;
		JAXBElement<ClaimsType> cElement = new ObjectFactory().createClaims((ClaimsType)claims);
		getAny().add(cElement);
	}
	
	public Claims getClaims() {
		return claims;
	}
	
	public URI getTokenType() {
		return tokenType;
	}
	
	public final void setTokenType(URI tokenType) {
		// A null token type is skipped, leaving the field and element list unchanged.
		if (tokenType != null) {
			this.tokenType = tokenType;
			JAXBElement<String> ttElement = new ObjectFactory().createTokenType(tokenType.toString());
			getAny().add(ttElement);
		}
	}

	public OnBehalfOf getOnBehalfOf() {
		return onBehalfOf;
	}
	
	public void setOnBehalfOf(OnBehalfOf onBehalfOf) {
		if (onBehalfOf != null) {
			this.onBehalfOf = onBehalfOf;
			JAXBElement<OnBehalfOfType> ttElement = new ObjectFactory().createOnBehalfOf((OnBehalfOfType)onBehalfOf);
			getAny().add(ttElement);
		}
	}

	public URI getRequestType() {
		return requestType;
	}
	
	public final void setRequestType(@NotNull URI requestType) {
		// The requestType parameter MAY NOT be null
		String rtString = requestType.toString();
		this.requestType = requestType;
		JAXBElement<String> rtElement = new ObjectFactory().createRequestType(rtString);
		getAny().add(rtElement);
	}

	public Lifetime getLifetime() {
		return lifetime;
	}

	/**
	 * Like setClaims this has no guard, and the value must be a LifetimeType or the cast fails
	 * after the field is already assigned.
	 */
	public final void setLifetime(Lifetime lifetime) {
		this.lifetime = lifetime;
		JAXBElement<LifetimeType> ltElement = new ObjectFactory().createLifetime((LifetimeType)lifetime);
		getAny().add(ltElement);
	}

	public String getAppliesTo() {
		return appliesTo;
	}

	/**
	 * Builds the nested AppliesTo, EndpointReference and Address structure from a plain string
	 * using the policy and addressing object factories. The bare AppliesTo object, not a
	 * JAXBElement, is appended, which is why the parser also checks for AppliesTo instances
	 * directly.
	 */
	public final void setAppliesTo(String appliesTo) {
		AttributedURIType uri = new AttributedURIType();
		uri.setValue(appliesTo);
		EndpointReferenceType epr = new EndpointReferenceType();
		epr.setAddress(uri);
		AppliesTo applTo = 
		  new com.rsa.riat.xml.ws.policy.impl.bindings.ObjectFactory().createAppliesTo();
		applTo.getAny().add(
		  new com.rsa.riat.xml.ws.addressing.impl.bindings.ObjectFactory().createEndpointReference(epr));
		getAny().add(applTo);
		this.appliesTo = appliesTo;
	}

	public URI getAuthenticationType() {
		return authenticationType;
	}

	/**
	 * uri must be non-null: the field is assigned first, and then uri.toString() is called to
	 * build the element text.
	 */
	public final void setAuthenticationType(URI uri) {
		this.authenticationType = uri;
		JAXBElement<String> atElement = new ObjectFactory().createAuthenticationType(uri.toString());
		getAny().add(atElement);
	}

	/**
	 * The value must be a BinaryExchangeTokenImpl, because it is cast to that class to build the
	 * element.
	 */
	public void setBinaryExchnageToken(BinaryExchangeToken beToken) {
		this.beToken = beToken;
		JAXBElement<BinaryExchangeType> ttElement = 
			new ObjectFactory().createBinaryExchange((BinaryExchangeTokenImpl)beToken);
		getAny().add(ttElement);
	}

	public BinaryExchangeToken getBinaryExchangeToken() {
		return beToken;
	}
	
	public DelegateTo getDelegateTo() {
		return delegateTo;
	}
	
	public void setDelegateTo(DelegateTo delegateTo) {
		if (delegateTo != null) {
			this.delegateTo = delegateTo;
			JAXBElement<DelegateToType> ttElement = new ObjectFactory().createDelegateTo((DelegateToType)delegateTo);
			getAny().add(ttElement);
		}
	}
	
	public Renewing getRenewing() {
		return renewing;
	}
	
	public void setRenewing(Renewing renewing) {
		if (renewing != null) {
			this.renewing = renewing;
			JAXBElement<RenewingType> ttElement = new ObjectFactory().createRenewing((RenewingType)renewing);
			getAny().add(ttElement);
		}
	}
	public Boolean getDelegatable() {
		return delegatable;
	}
	
	public void setDelegatable(Boolean delegatable) {
		// Boolean.FALSE is stored and appended just like TRUE; only null is skipped.
		if (null != delegatable) {
			this.delegatable = delegatable;
			JAXBElement<Boolean> rtElement = new ObjectFactory().createDelegatable(delegatable);
			getAny().add(rtElement);
		}
	}

	public ValidateTarget getValidateTarget() {
		return validateTarget;
	}
	
	public void setValidateTarget(ValidateTarget validateTarget) {
		if (validateTarget != null) {
			this.validateTarget = validateTarget;
			JAXBElement<ValidateTargetType> ttElement =
				new ObjectFactory().createValidateTarget((ValidateTargetType)validateTarget);
			getAny().add(ttElement);
		}
	}
	
	public String toString() {
		// Lists only the parts that are set, one per line, and leaves out the binary exchange
		// token and advice set. The OnBehalfOf, ValidateTarget, RenewTarget and DelegateTo lines
		// call getToken().getType(), so a token must be present whenever those parts are set.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("RequestSecurityToken:\n");
		if (claims != null)
			strBuff.append("Claims: " + claims + "\n");
		
		if (tokenType != null)
			strBuff.append("tokenType: " + tokenType + "\n");
		
		if (requestType != null)
			strBuff.append("requestType:" + requestType + "\n");
		
		if (getContext() != null)
			strBuff.append("context: " + getContext() + "\n");
		
		if (authenticationType != null)
			strBuff.append("authenticationType: " + authenticationType + "\n");
		
		if (lifetime != null)
			strBuff.append(
				"lifetime created: " + lifetime.getCreatedTime() + "\n" +
			    "lifetime expires: " + lifetime.getExpiresTime() + "\n");
		
		if (onBehalfOf != null)
			strBuff.append("onBehalfOf has " + onBehalfOf.getToken().getType() +
					" token" + "\n");
		
		if (validateTarget != null)
			strBuff.append("validateTarget: has " + validateTarget.getToken().getType() + " token" +
					"\n");
		if (renewTarget != null)
			strBuff.append("renewTarget: has " + renewTarget.getToken().getType() + " token" +
					"\n");
		
		if (delegateTo != null)
			strBuff.append("delegateTo: has " + delegateTo.getToken().getType() + " token" +
					"\n");

		if (renewing != null)
			strBuff.append("renewing: " + renewing + "\n");

		if (delegatable != null)
			strBuff.append("delegatable: " + delegatable + "\n");

		if (useKey != null)
			strBuff.append("useKey signature-id: " + useKey.getSig() + "\n");
		
		if (keyType != null) 
			strBuff.append("keyType: " + keyType + "\n");
		
		if (allowPostDating != null)
			strBuff.append("allowPostDating: is set\n");

		if (sigAlg != null)
			strBuff.append("signatureAlgorithm: " + sigAlg + "\n");
		
		if (participants != null)
			strBuff.append("Primary participant: " + participants.getPrimaryParticipant() + "\n");
		
		return strBuff.toString();
	}

	/**
	 * @return the useKey
	 */
	public UseKey getUseKey() {
		return useKey;
	}

	/**
	 * @param useKey the useKey to set
	 */
	public void setUseKey(UseKey useKey) {
		if (useKey != null) {
			this.useKey = useKey;
			JAXBElement<UseKeyType> ttElement = new ObjectFactory().createUseKey((UseKeyType)useKey);
			getAny().add(ttElement);
		}
	}

	/**
	 * @return the sigAlg
	 */
	public SignatureAlgorithm getSigAlg() {
		return sigAlg;
	}

	/**
	 * @param sigAlg the sigAlg to set
	 */
	public void setSigAlg(SignatureAlgorithm sigAlg) {
		// sigAlg must be non-null: its getAlgo() string becomes the element text.
		this.sigAlg = sigAlg;
		JAXBElement<String> rtElement = new ObjectFactory().createSignatureAlgorithm(sigAlg.getAlgo());
		getAny().add(rtElement);
	}

	/**
	 * @return the keyType
	 */
	public KeyType getKeyType() {
		return keyType;
	}

	/**
	 * @param keyType the keyType to set
	 */
	public void setKeyType(KeyType keyType) {
		// keyType must be non-null: its getURI() string becomes the element text.
		this.keyType = keyType;
		JAXBElement<String> ttElement = new ObjectFactory().createKeyType(keyType.getURI());
		getAny().add(ttElement);
	}
	

	public Participants getParticipants() {
		return participants;
	}

	public void setParticipants(Participants participants) {
		// There is no null guard here, and the value must be a ParticipantsType for the cast.
		this.participants = participants;
		JAXBElement<ParticipantsType> ptElement = new ObjectFactory().createParticipants((ParticipantsType)participants);
		getAny().add(ptElement);
	}
	
	public void setAdviceSet(AdviceSet adviceSet) {
		// The element is built with the ObjectFactory from the ext bindings package rather than
		// the trust one, and the value must be an AdviceSetType.
		this.adviceSet = adviceSet;
		JAXBElement<AdviceSetType> adviceSetElement = new com.rsa.riat.xml.ws.security.trust.impl.bindings.ext.ObjectFactory().createAdviceSet((AdviceSetType)adviceSet);
		getAny().add(adviceSetElement);
	}
	
	/**
	 * Returns the field that setAdviceSet stores, despite the different name.
	 */
	public AdviceSet getAdvices() {
		return adviceSet;
	}
}
