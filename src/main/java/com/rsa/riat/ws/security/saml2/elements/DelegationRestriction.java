package com.rsa.riat.ws.security.saml2.elements;

import java.util.List;

import org.opensaml.samlext.saml2delrestrict.Delegate;
import org.opensaml.saml2.core.Condition;

/**
 * SAML 2.0 condition (xsi:type del:DelegationRestrictionType) listing the delegates a token was
 * issued through.
 */
public interface DelegationRestriction extends Condition {

	/**
	 * The delegates listed in this condition, one per del:Delegate element.
	 */
	public List<Delegate> getDelegates();
}
