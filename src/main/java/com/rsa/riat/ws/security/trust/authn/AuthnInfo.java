/*
 * Mutable record of what is known about the user being authenticated: identifiers, chosen
 * authentication methods, attributes, principals and certificates for the subject, its
 * confirmation and any delegation target, plus the token, a challenge and the WS-Trust request
 * type. Every field is set and read through plain accessors with no checks, so a field that is
 * never set stays null, except the status, which starts incomplete. The one piece of logic,
 * validIssueRequest, reads requestType, so setRequestType must be called before it.
 */
package com.rsa.riat.ws.security.trust.authn;

import com.rsa.ims.admin.Principal;
import com.rsa.riat.admin.data.SolutionDTO;
import com.rsa.riat.ws.security.trust.Token;

import java.net.URI;
import java.security.cert.Certificate;

/**
 * 
 * A data structure to hold information about the user used for authentication
 */
public class AuthnInfo {
	private String userId;
	private String[] authnMethods;
	
	private AttributeInfo[] attributeInfos;
	/**
	 * Defaults to AUTHENTICATION_INCOMPLETE, so both constructors produce an unfinished state
	 * until setAuthenticationStatus marks it complete.
	 */
	private AuthenticationStatus authenticationStatus = 
		AuthenticationStatus.AUTHENTICATION_INCOMPLETE;
	private Principal opaque;
	private Principal subjectConfirmationPrincipal;
	private Principal delegateToPrincipal;
	private String signatureID;
	private SolutionDTO delegateToSolutionDTO;
	private Token token;
	/**
	 * Held as Object, so whoever reads it must cast it to the type that was stored.
	 */
	private Object challengeToken;
	private Certificate subjectConfirmationCertificate;
	private Certificate subjectCertificate;
	private Certificate delegateToCertificate;
	private URI requestType;
	
	public AuthnInfo(){}
	
	/**
	 * Sets only the id and methods; the array is kept by reference, so later changes by the caller
	 * show through getAuthnMethods.
	 */
	public AuthnInfo(String userId, String[] authnMethods){
		this.userId=userId;
		this.authnMethods=authnMethods;
	}

	
	public URI getRequestType() {
		return requestType;
	}


	public void setRequestType(URI requestType) {
		this.requestType = requestType;
	}


	public Certificate getSubjectCertificate() {
		return subjectCertificate;
	}


	public void setSubjectCertificate(Certificate subjectCertificate) {
		this.subjectCertificate = subjectCertificate;
	}

	public void setOpaque(Principal opaque) {
		this.opaque = opaque;
	}
	
	public void setSubjectConfirmationCertificate(Certificate subjectConfirmationData) {
		this.subjectConfirmationCertificate = subjectConfirmationData;
	}

	public Certificate getSubjectConfirmationCertificate(){
		return this.subjectConfirmationCertificate;
	}
	
	public Principal getSubjectConfirmationPrincipal() {
		return subjectConfirmationPrincipal;
	}


	public void setSubjectConfirmationPrincipal(Principal subjectConfirmationPrincipal) {
		this.subjectConfirmationPrincipal = subjectConfirmationPrincipal;
	}


	public String getSignatureID() {
		return signatureID;
	}


	public void setSignatureID(String signatureID) {
		this.signatureID = signatureID;
	}


	public Object getChallengeToken() {
		return challengeToken;
	}

	public void setChallengeToken(Object challengeToken) {
		this.challengeToken = challengeToken;
	}
	
	public AttributeInfo[] getAttributeInfos() {
		return attributeInfos;
	}

	/**
	 * Stores the caller's array itself, not a copy.
	 */
	public void setAttributeInfos(AttributeInfo[] attributeInfos) {
		this.attributeInfos = attributeInfos;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String[] getAuthnMethods() {
		return authnMethods;
	}

	public void setAuthnMethods(String[] authnMethods) {
		this.authnMethods = authnMethods;
	}

	public Principal getOpaque() {
		return opaque;
		
	}

	public Token getToken() {
		return token;
	}	
	
	public void setToken( Token token) {
		this.token = token;
	}
	
	public Principal getDelegateToPrincipal(){
		return this.delegateToPrincipal;
	}
	
	public void setDelegateToPrincipal( Principal delegatePrincipal){
		this.delegateToPrincipal = delegatePrincipal;
	}
	
	public Certificate getDelegateToCertificate(){
		return this.delegateToCertificate;
	}
	
	public void setDelegateToCertificate( Certificate delegateToCertificate){
		this.delegateToCertificate = delegateToCertificate;
	}

	public AuthenticationStatus getAuthenticationStatus() {
		return authenticationStatus;
	}

	public void setAuthenticationStatus(AuthenticationStatus authenticationStatus) {
		this.authenticationStatus = authenticationStatus;
	}

	public SolutionDTO getDelegateToSolutionDTO() {
		return delegateToSolutionDTO;
	}

	public void setDelegateToSolutionDTO(SolutionDTO delegateToSolutionDTO) {
		this.delegateToSolutionDTO = delegateToSolutionDTO;
	}
	
	/**
	 * Returns true only when the string form of requestType exactly equals one of the two WS-Trust
	 * 200512 Issue URIs; the match is case-sensitive and nothing is trimmed. requestType must be
	 * non-null, since toString is called on it directly.
	 */
	public boolean validIssueRequest() {
		
		// For example, a requestType ending in /200512/RST/Issue matches the second test and
		// yields true, while one ending in /200512/Validate fails both and yields false; the
		// ternary returns the same value the || already gives.
		boolean validIssueRequest = (this.requestType.toString()).equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue") || 
								(this.requestType.toString()).equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue") ? true : false;
		return validIssueRequest;
	}

}
