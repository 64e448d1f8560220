package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

/**
 * Abstract class all policies inherit from.
 */
public abstract class ManagedPolicyDomainObject extends DomainObject {

	/* An optional note associated with this domain object. */
	private String notes;

	/* The GUID of the security domain. */
	private GUID realmGuid;

	/* An optional flag to indicate that this instance should be designated as default. */
	private boolean realmDefault;

	/* An optional flag to indicate that this instance should be designated as the system default. */
	private boolean systemDefault;

	/**
	 * Created once on first request and then reused. It reads live fields, so later changes to
	 * guid, realm or name still show up.
	 */
	private DomainObjectDetails logDetails;
	protected DomainObjectType policyType;

	/**
	 * @return the short name of the policy.
	 */
	public abstract String getName();

	/**
	 * @return the full description of the policy.
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Set the full description of the policy.
	 * @param notes the full description of the policy.
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return true if this instance is marked as the default policy.
	 */
	public boolean isRealmDefault() {
		return realmDefault;
	}

	/**
	 * @param realmDefault a flag to indicate this object is to be used as the realm's default.
	 */
	public void setRealmDefault(boolean realmDefault) {
		this.realmDefault = realmDefault;
	}

	/**
	 * @return the Guid of the realm.
	 */
	public final GUID getRealmGuid() {
		return realmGuid;
	}

	/**
	 * Set the Guid for the specified realm.
	 * @param realmGuid the realm's Guid
	 */
	public final void setRealmGuid(GUID realmGuid) {
		this.realmGuid = realmGuid;
	}

	/**
	 * This property should only be true if the object is stored as the system default.
	 * @return True if the object is set to true in the database for the system-default.
	 */
	public boolean isSystemDefault() {
		return systemDefault;
	}

	/**
	 * True if the object is set to true in the database for the system-default.
	 * @param systemDefault true if object is for the system-default.
	 */
	public void setSystemDefault(boolean systemDefault) {
		this.systemDefault = systemDefault;
	}

	/**
	 * Set the attribute to the type of policy this particular instance is referring to.
	 * @param policyType the matching domain type.
	 */
	public void setPolicyType(DomainObjectType policyType) {
		this.policyType = policyType;
	}

	/**
	 * Get the type of policy this particular instance is referring to.
	 * @return the matching domain type.
	 */
	public DomainObjectType getPolicyType() {
		return policyType;
	}

	/**
	 * Hook for the audit name. It defaults to getName(), so a subclass can override it to vary the
	 * audited name alone.
	 */
	protected String getSpecificName() {

		return this.getName();
	}

	/**
	 * Lazily creates the audit details; ids fall back to "SYSTEM" when no guid is set.
	 * @return a domain object details for the audit system.
	 */
	public DomainObjectDetails getDomainObjectDetails() {
		// This check is not synchronized, so concurrent first calls may each build an instance.
		// That is harmless because each one reads the same outer object.
		if (logDetails == null) {
			logDetails = new DomainObjectDetails() {

				public String getId() {
					// Falls back to "SYSTEM" when there is no guid or no guid id, so the audit
					// record always has an id.
					return (ManagedPolicyDomainObject.this.getGuid() != null) && (ManagedPolicyDomainObject.this.getGuid().getId() != null) ? ManagedPolicyDomainObject.this
						.getGuid().getId() : "SYSTEM";
				}

				public String getIdentitySourceId() {
					// Policies belong to no identity source, so this is always null.
					return null;
				}

				public String getName() {
					return ManagedPolicyDomainObject.this.getSpecificName();
				}

				public String getSecurityDomainId() {
					// A policy with no realm is audited under the security domain "SYSTEM".
					return (ManagedPolicyDomainObject.this.getRealmGuid() != null)
						&& (ManagedPolicyDomainObject.this.getRealmGuid().getId() != null) ? ManagedPolicyDomainObject.this
						.getRealmGuid().getId() : "SYSTEM";
				}

				public DomainObjectType getType() {
					return ManagedPolicyDomainObject.this.getPolicyType();
				}
			};
		}
		return logDetails;
	}

}
