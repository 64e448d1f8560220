package com.rsa.riat.ws.security.saml2.elements;

import org.opensaml.saml2.core.Condition;

/**
 * SAML 2.0 condition (xsi:type rsa:RenewRestrictionType) telling how often and how an issued
 * token may be renewed.
 */
public interface RenewRestriction extends Condition {

	/**
	 * May be null; the marshaller then leaves out the Count attribute.
	 */
	public Integer getRenewalCount();

	/**
	 * The implementation rejects negative counts.
	 */
	public void setRenewalCount(Integer newRenewalCount);

	public Boolean getPostdatable();

	public void setPostdatable(Boolean newPostDatable);

	public Boolean getRenewExpired();

	public void setRenewExpired(Boolean newRenewExpired);
}
