package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;

/**
 * Domain object for an authentication policy.
 *
 */
public final class AuthenticationPolicy extends ManagedPolicyDomainObject implements Comparable {

	/* The security level of this policy. */
	private int securityLevel;

	/* The policy expression, also used as the policy name. */
	private String policyExpression;

	public AuthenticationPolicy() {
		super();
	}

	/**
	 * Create a new realm-specific instance of AuthenticationPolicy
	 * 
	 * @param defaultAuthenticationPolicy
	 *            the default authentication policy that newly created realms
	 *            should inherit from.
	 * @param realmId
	 *            the guid of the realm the new policy is the default for.
	 */
	protected AuthenticationPolicy(AuthenticationPolicy defaultAuthenticationPolicy, GUID realmId) {
		// The copy takes the source's guid, so it keeps the source's identity until the store
		// gives it a new one.
		this.setGuid(defaultAuthenticationPolicy.getGuid());
		this.setNotes(defaultAuthenticationPolicy.getNotes());
		this.setRealmGuid(realmId);
		// Realm default is always set and system default always cleared, whatever the source
		// carried.
		this.setRealmDefault(true);
		this.setSystemDefault(false);
		this.setPolicyExpression(defaultAuthenticationPolicy.getPolicyExpression());
		this.setSecurityLevel(defaultAuthenticationPolicy.getSecurityLevel());
		this.setLastUpdatedOn(defaultAuthenticationPolicy.getLastUpdatedOn());
		this.setLastUpdatedBy(defaultAuthenticationPolicy.getLastUpdatedBy());
		// The row version is copied too, so an update of this copy is checked against the source's
		// stored version.
		this.setRowVersion(defaultAuthenticationPolicy.getRowVersion());
	}

	/**
	 * @return the policy expression.
	 */
	public String getPolicyExpression() {
		return policyExpression;
	}

	/**
	 * @param policyExpression
	 *            the policy expression.
	 */
	public void setPolicyExpression(String policyExpression) {
		this.policyExpression = policyExpression;
	}

	/**
	 * @see com.rsa.ims.authn.dal.ManagedPolicyDomainObject#getName()
	 */
	@Override
	public String getName() {
		// The name is the expression itself, so renaming a policy changes its expression.
		return getPolicyExpression();
	}

	/**
	 * @return an int value representing the security level of this
	 *         AuthenticationPolicy instance.
	 */
	public int getSecurityLevel() {
		return securityLevel;
	}

	/**
	 * Set the level of security for this instance
	 * 
	 * @param securityLevel
	 *            an int value representing the security level.
	 */
	public void setSecurityLevel(int securityLevel) {
		this.securityLevel = securityLevel;
	}

	/**
	 * Orders policies by ascending security level.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object arg0) {
		// A null argument throws NullPointerException and any other type throws
		// ClassCastException. Two policies with equal levels compare as 0 even when their
		// expressions differ.
		AuthenticationPolicy theOther = (AuthenticationPolicy) arg0;
		if (this.securityLevel < theOther.securityLevel) {
			return -1;
		} else if (this.securityLevel > theOther.securityLevel) {
			return 1;
		}
		return 0;
	}
}
