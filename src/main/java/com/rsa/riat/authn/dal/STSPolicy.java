package com.rsa.riat.authn.dal;

import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;

import java.io.Serializable;

/**
 * STSPolicy, an extension of <code>ManagedPolicyDomainObject</code>, captures administrative policies associated with Security Token Services, for
 * example maximum token lifetimes.
 *
 */
public final class STSPolicy extends ManagedPolicyDomainObject implements Serializable {

	/**
	 * Lifetimes are held in milliseconds as long values; no range check is made here, so zero or
	 * negative values pass through unchanged to callers.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Holder-of-key and bearer lifetimes are kept apart so each transport can carry its own limit;
	 * the setter for the bearer value takes a parameter named without the "ForBearer" suffix.
	 */
	private long maximumHOKTokenLifetime;
	private long maximumTokenLifetimeForBearer;
	/**
	 * Renew and delegation counts are plain ints defaulting to 0 until set; this class does not
	 * interpret what 0 allows.
	 */
	private int renewCount;
	/**
	 * Defaults to false, so group mappings are off unless explicitly enabled.
	 */
	private boolean groupEnable;
	private int delegationCount;

	/**
	 * Returns local maximum token lifetime in milliseconds, for tokens protected using sender-paired bearer transport.
	 */

	public long getMaximumTokenLifetimeForBearer() {
		return maximumTokenLifetimeForBearer;
	}

	/**
	 * Returns the maximum token lifetime in milliseconds, for tokens protected using Holder-Of-Key transport.
	 */

	public long getMaximumHOKTokenLifetime() {
		return maximumHOKTokenLifetime;
	}

	/**
	 * Sets the maximum token lifetime in milliseconds, for tokens protected using Holder-of-Key transport.
	 */

	public void setMaximumHOKTokenLifetime(long maximumHOKTokenLifetime) {
		this.maximumHOKTokenLifetime = maximumHOKTokenLifetime;
	}

	/**
	 * Getter for Renew Count.
	 * 
	 * @return the renew count
	 */
	public int getRenewCount() {
		return renewCount;
	}

	/**
	 * Setter for Renew Count.
	 * 
	 * @param renewCount
	 */
	public void setRenewCount(int renewCount) {
		this.renewCount = renewCount;
	}

	/**
	 * Returns whether group mapping (via agents) should be used in addition to local attributes, etc.
	 * 
	 * @return true if group mappings should be considered; false otherwise.
	 */
	public boolean isGroupEnable() {
		return groupEnable;
	}

	/**
	 * Sets the maximum token lifetime in milliseconds, for tokens protected using sender-paired bearer transport.
	 */
	public void setMaximumTokenLifetimeForBearer(long maximumTokenLifetime) {
		this.maximumTokenLifetimeForBearer = maximumTokenLifetime;
	}

	/**
	 * Returns the name of the policy.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the policy.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets whether group mapping (via agents) should be used in addition to local attributes, etc.
	 * 
	 * @param groupEnable
	 *            true if group mappings should be considered; false otherwise.
	 */
	public void setGroupEnable(boolean groupEnable) {
		this.groupEnable = groupEnable;
	}
	
	/**
	 * Returns the number of delegations allowed for delegated tokens.
	 * 
	 * @return Delegation Count
	 */
	public int getDelegationCount() {
		return delegationCount;
	}

	/**
	 * Sets the number of delegation allowed for the delegated tokens.
	 * @param delegationCount integer value of delegation allowed for delegated tokens.
	 */
	public void setDelegationCount(int delegationCount) {
		this.delegationCount = delegationCount;
	}
	
}
