package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.impl.policy.AuthenticationMethodBucketImpl;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.security.RSAPrincipal;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * This class contains information pertaining to an principal or subject that
 * has been successfully authenticated. An instance of this class represents
 * the collection of authentication methods that have been successfully
 * satisfied, and a map that associates grades with realms. 
 * <p>
 * This class extends the <code>RSAPrincipal</code> class since it is used
 * as the official principal under security contexts when authentication has
 * taken place.
 */
public final class AuthenticationInfoImpl extends RSAPrincipal implements AuthenticationInfo {
	/** Serialization key. */
	private static final long serialVersionUID = -4173309351386142470L;

	/** Default string buffer length. */
	private static final int DEFAULT_STRING_BUFFER_LENGTH = 80;

	/** Minimum allowed grade value. */
	private static final int MIN_GRADE = 1;

	/** Authentication method bucket that contains components that have been satisfied. */
	private AuthenticationMethodBucket satisfiedMethods = null;

	/** Map of realm GUIDs to grades (Integers). */
	private HashMap<GUID, Integer> gradeMap = null;

	/**
	 * Convenience constructor for creating an instance of the receiver that
	 * building its list of satisfied authentication components from a single
	 * instance index reference.
	 * 
	 * @param id user identification string from the corresponding Principal. 
	 * @param guid is the GUID from the corresponding Principal.  
	 * @param sessionId is a unique identifier of the corresponding login 
	 * 		session to a domain. 
	 * @param address is the network address from where the user is logging in. 
	 * 		This identifies the workstation or server that the user is working on.
	 * @param authnComponentIndex is the index used to look up authentication
	 * 		component instance details from an authentication method table. The
	 * 		authentication method table is maintained by the underlying 
	 * 		authentication component layer of the domain.
	 */
	public AuthenticationInfoImpl(String id, GUID guid, String sessionId, InetAddress address,
			int authnComponentIndex) {
		super(id, guid, sessionId, address);

		// A fresh bucket is created per instance because the add and set methods below mutate only
		// the copy they produce.
		this.satisfiedMethods = new AuthenticationMethodBucketImpl();
		// The bucket starts with exactly one index, the one passed in.
		this.satisfiedMethods.addMethodIndex(authnComponentIndex);

		// Every constructor leaves gradeMap non-null, which is why the grade methods never check
		// it for null.
		this.gradeMap = new HashMap<GUID, Integer>();
	}

	/**
	 * Convenience constructor for creating an instance of
	 * <code>AuthenticationInfoImpl</code> that builds an initial list of
	 * satisfied authentication components using an Integer array of index
	 * values.
	 * 
	 * @param id is the Principal identifier.
	 * @param guid is the GUID for the Principal.
	 * @param sessionId is the unique string-based session ID identifying the
	 *            login session.
	 * @param address is the network address from where the Session is
	 *            established.
	 * @param authnComponentIndexArray is the array of Integers representing the
	 *            index used to look up authentication component instance
	 *            details from an authentication method table. The
	 *            authentication method table is maintained by the underlying
	 *            authentication component layer of the domain.
	 */
	public AuthenticationInfoImpl(String id, GUID guid, String sessionId, InetAddress address,
			Integer[] authnComponentIndexArray) {
		super(id, guid, sessionId, address);
		this.satisfiedMethods = new AuthenticationMethodBucketImpl();

		// Throws NullPointerException if the array or any element is null.
		for (Integer element : authnComponentIndexArray) {
			this.satisfiedMethods.addMethodIndex(element.intValue());
		}

		this.gradeMap = new HashMap<GUID, Integer>();
	}

	/**
	 * Convenience constructor for creating an instance of the receiver from
	 * another instance, cloning its satisfied methods bucket and grade map.
	 * 
	 * @param info be another instance represented by this class type.
	 */
	private AuthenticationInfoImpl(AuthenticationInfoImpl info) {
		super(info.getName(), info.getGuid(), info.getSessionID(), info.getNetAddress());

		// The bucket and grade map are cloned so that derived instances never share mutable state
		// with their source.
		this.satisfiedMethods = (AuthenticationMethodBucket) ((AuthenticationMethodBucketImpl) info.satisfiedMethods)
				.clone();
		// HashMap.clone is shallow, but the keys and the Integer values are not changed in place,
		// so sharing them is harmless.
		this.gradeMap = (HashMap<GUID, Integer>) info.gradeMap.clone();
	}

	/**
	 * Convenience constructor for creating an instance of the receiver from
	 * another instance and using a modified GUID.
	 * 
	 * @param info be another instance represented by this class type.
	 * @param principalGuid is the GUID for the new instance.
	 */
	private AuthenticationInfoImpl(AuthenticationInfoImpl info, GUID principalGuid) {
		// Only the GUID differs from the source. Name, session ID, address, methods and grades are
		// all carried over.
		super(info.getName(), principalGuid, info.getSessionID(), info.getNetAddress());

		// The cast holds because every constructor either creates an
		// AuthenticationMethodBucketImpl or clones one.
		this.satisfiedMethods = (AuthenticationMethodBucket) ((AuthenticationMethodBucketImpl) info.satisfiedMethods)
				.clone();
		this.gradeMap = (HashMap<GUID, Integer>) info.gradeMap.clone();
	}

	/**
	 * Retrieves the current bucket of satisfied authentication methods.
	 * 
	 * @return <code>AuthenticationMethodBucket</code> associated with an
	 *         authenticated subject.
	 */
	public AuthenticationMethodBucket getSatisfiedMethods() {
		// A copy is returned so that callers cannot alter this principal's satisfied methods.
		return (AuthenticationMethodBucket) ((AuthenticationMethodBucketImpl) this.satisfiedMethods).clone();
	}

	/**
	 * Convenience method to check if given authentication component is included
	 * in the satisfied methods bucket. This is more efficient than calling
	 * <code>getSatisfiedMethods</code> followed by <code>contains</code>
	 * since the cloning operation is circumvented.
	 * 
	 * @param authnComponentIndex is the index used to look up authentication
	 *            component instance details from an authentication method
	 *            table. The authentication method table is maintained by the
	 *            underlying authentication component layer of the domain.
	 * 
	 * @return <code>true</code> if the given authentication component is
	 *         included in the satisfied methods bucket.
	 */
	public boolean isMethodSatisfied(int authnComponentIndex) {
		// Reads the bucket directly without cloning. This is safe because nothing here is changed.
		return this.satisfiedMethods.contains(authnComponentIndex);
	}

	/**
	 * Adds a new authentication component instance to a new authentication
	 * information object, and returns a cloned <code>AuthenticationInfo</code>
	 * object with the specified authentication component instance in the
	 * satisfied methods bucket.
	 * 
	 * @param authnComponentIndex is the index used to look up authentication
	 *            component instance details from an authentication method
	 *            table. The authentication method table is maintained by the
	 *            underlying authentication component layer of the domain.
	 * 
	 * @return <code>AuthenticationInfo</code> with additional satisfied
	 *         authentication component.
	 */
	public AuthenticationInfo addSatisfiedMethod(int authnComponentIndex) {
		// The instance is copy-on-write: this object stays unchanged and the caller must use the
		// returned instance.
		AuthenticationInfoImpl newInfo = new AuthenticationInfoImpl(this);
		// Only the copy's cloned bucket is changed, so the bucket in this instance stays as it
		// was.
		newInfo.satisfiedMethods.addMethodIndex(authnComponentIndex);

		return newInfo;
	}

	/**
	 * Binds a GUID to an authentication information object. 
	 * 
	 * @param principalGuid is the GUID to tie to the authentication 
	 * 		information.
	 * 
	 * @return <code>AuthenticationInfo</code> referencing the new object 
	 * 		along with its registered GUID.
	 */
	public AuthenticationInfo addRegistrationInfo(GUID principalGuid) {
		// A new instance is returned even when principalGuid equals the current GUID.
		AuthenticationInfo newInfo = new AuthenticationInfoImpl(this, principalGuid);

		return newInfo;
	}

	/**
	 * Adds the grade specified for the given realm GUID to the authentication
	 * information and returns a cloned <code>AuthenticationInfo</code>
	 * object with the array of security grades included. 
	 * <p>
	 * If the realm GUID specified already has a grade value 
	 * in the authentication information, the new grade value
	 * is compared against the existing one. If the new grade
	 * is not lower, then it is replaced.
	 * 
	 * @param realmGuid is the unique identifier for the realm to add to the array.
	 * @param newGrade is the grade for the corresponding authentication domain.
	 * 
	 * @return <code>AuthenticationInfo</code> object referencing the new object
	 *         along with their grades (see <code>AuthenticationInfo</code>
	 *         for details on how grading is done).
	 */
	public AuthenticationInfo setGradeForRealm(final GUID realmGuid, final int newGrade) {
		// A grade below 1 is rejected even when realmGuid is null.
		if (newGrade < MIN_GRADE) {
			throw new IllegalArgumentException("Security grade must be greater than " + MIN_GRADE + ".");
		}
		else if (realmGuid == null) {
			// A null realm is silently ignored, and this same instance is returned.
			return this;
		}

		// An equal or higher grade replaces the existing one. A lower grade leaves this instance
		// unchanged and returns it.
		if (this.hasGradeForRealm(realmGuid) && newGrade < this.getGradeForRealm(realmGuid)) {
			// A lower grade returns this same object, not a copy, so callers cannot use identity
			// to tell whether the grade changed.
			return this;
		}

		AuthenticationInfoImpl newInfo = new AuthenticationInfoImpl(this);
		// An equal grade still produces a new copy, even though the stored value does not change.
		newInfo.gradeMap.put(realmGuid, new Integer(newGrade));

		return newInfo;
	}

	/**
	 * Convenience method for checking if there is a grade associated with
	 * the specified realm GUID.
	 * 
	 * @param realmGuid is the unique identifier for the realm to search for.
	 * 
	 * @return <code>true</code> if and only if there is a grade associated
	 *         with the specified realm.
	 */
	public boolean hasGradeForRealm(final GUID realmGuid) {
		// A null realm always gives false, because setGradeForRealm never stores a null key.
		return this.gradeMap.containsKey(realmGuid);
	}

	/**
	 * Convenience method to retrieve the grade associated with a given realm
	 * GUID.
	 * 
	 * @param realmGuid is the unique identifier for the realm to search for.
	 * 
	 * @return int of the associated grade.
	 * 
	 * @throws IllegalArgumentException if there is no grade associated with the
	 *             given realm GUID.
	 */
	public int getGradeForRealm(final GUID realmGuid) {
		if (!this.hasGradeForRealm(realmGuid)) {
			// Callers should test hasGradeForRealm first. A realm with no grade, including a null
			// realm, always throws here.
			throw new IllegalArgumentException("Realm does not have an associated grade.");
		}

		Integer grade = this.gradeMap.get(realmGuid);
		return grade.intValue();
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.security.RSAPrincipal#toString()
	 */
	@Override
	public String toString() {
		// The value 80 is only the starting capacity, and the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(DEFAULT_STRING_BUFFER_LENGTH);

		buffer.append("[AuthenticationInfo ").append(super.toString());
		// Realm grades are left out of the string form, just as they are left out of equality.
		buffer.append(" SatisfiedMethods=").append(this.satisfiedMethods.toString());

		return buffer.append(']').toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.security.RSAPrincipal#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof AuthenticationInfoImpl)) {
			// This also returns false for null, because instanceof is false for a null reference.
			return false;
		}

		if (!super.equals(o)) {
			return false;
		}

		// Equality compares the base principal and the satisfied methods only. Two instances that
		// differ only in realm grades are equal, and hashCode ignores grades too, so the two stay
		// consistent.
		AuthenticationInfo other = (AuthenticationInfo) o;

		if ((other.getSatisfiedMethods() != null) && (this.satisfiedMethods != null)) {
			// getSatisfiedMethods returns a clone, so the comparison depends on the bucket's
			// equals comparing contents.
			return other.getSatisfiedMethods().equals(this.satisfiedMethods);
		}

		return ((other.getSatisfiedMethods() == null) && (this.satisfiedMethods == null));
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.security.RSAPrincipal#hashCode()
	 */
	@Override
	public int hashCode() {
		// Throws NullPointerException if satisfiedMethods is null, even though equals tolerates
		// null. It is hashed through a clone so the result matches equals.
		return super.hashCode() + this.getSatisfiedMethods().hashCode();
	}
}
