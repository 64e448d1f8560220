package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.ims.authn.impl.policy.AuthenticationMethodBucketImpl;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.security.RSAPrincipal;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * A principal that carries the set of satisfied method indexes and a grade for each realm. Every
 * "modifier" returns a modified copy and never changes this instance, so instances shared
 * elsewhere keep their values.
 */
public final class AuthenticationInfo 	extends RSAPrincipal {


	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4173309351386142470L;

	private static final int DEFAULT_STRING_BUFFER_LENGTH = 80;
	/**
	 * Lowest accepted grade in setGradeForRealm.
	 */
	private static final int MIN_GRADE = 1;

	/**
	 * Set in every constructor, so it is never null after construction.
	 */
	private AuthenticationMethodBucket satisfiedMethods = null;

	/**
	 * Maps a realm GUID to its grade. It never holds a null key, because setGradeForRealm returns
	 * before storing a null realm.
	 */
	private HashMap<GUID, Integer> gradeMap = null;


	/**
	 * Constructor.
	 * 
	 * @param name 
	 * @param guid
	 * @param sessionID
	 * @param address
	 * @param methodIndex
	 */
	public AuthenticationInfo(final String  name,
			final GUID   	guid,
			final String     sessionID,
			final InetAddress  address,
			final int  methodIndex) {

		super(name, guid, sessionID, address);

		// Always starts with exactly one satisfied method index.
		this.satisfiedMethods = (AuthenticationMethodBucket)new AuthenticationMethodBucketImpl();
		this.satisfiedMethods.addMethodIndex(methodIndex);
		this.gradeMap = new HashMap<GUID, Integer>();
	}

	/**
	 * Constructor.
	 * 
	 * @param name 
	 * @param guid
	 * @param sessionID
	 * @param address
	 * @param methodIndexes
	 */
	public AuthenticationInfo(final String  name,
			final GUID   	guid,
			final String     sessionID,
			final InetAddress  address,
			final Integer[] methodIndexes) {

		super(name, guid, sessionID, address);

		this.satisfiedMethods = (AuthenticationMethodBucket)new AuthenticationMethodBucketImpl();

		// A null array throws; an empty array leaves no satisfied methods.
		for (int i=0; i<methodIndexes.length; i++) {
			this.satisfiedMethods.addMethodIndex(methodIndexes[i]);
		}

		this.gradeMap = new HashMap<GUID, Integer>();
	}

	// Copy constructor
	private AuthenticationInfo(final AuthenticationInfo authInfo) {

		// The copy keeps the original's name, GUID, session ID and address.
		super(authInfo.getName(), authInfo.getGuid(), authInfo.getSessionID(), authInfo.getNetAddress());

		// The bucket and grade map are cloned so the copy can be changed without affecting the
		// original. The map clone is shallow, which is safe here because Integer values are
		// immutable.
		this.satisfiedMethods = (AuthenticationMethodBucket) ((AuthenticationMethodBucketImpl) authInfo.satisfiedMethods).clone();
		this.gradeMap = (HashMap<GUID, Integer>) authInfo.gradeMap.clone();
	}


	private AuthenticationInfo(final AuthenticationInfo authInfo, final GUID newGuid) {

		// Same as the copy constructor, except that the GUID is replaced.
		super(authInfo.getName(), newGuid, authInfo.getSessionID(), authInfo.getNetAddress());

		this.satisfiedMethods = (AuthenticationMethodBucket)((AuthenticationMethodBucketImpl)authInfo.satisfiedMethods).clone();
		this.gradeMap = (HashMap<GUID, Integer>) authInfo.gradeMap.clone();
	}

	/**
	 * Returns the satisfied methods
	 * @return a copy of the satisfied methods
	 */
	public AuthenticationMethodBucket getSatisfiedMethods() {
		// Returns a clone so that callers cannot change the satisfied methods held by this
		// instance.
		return (AuthenticationMethodBucket)((AuthenticationMethodBucketImpl)this.satisfiedMethods).clone();
	}


	/**
	 * True if <code>methodIndex</code> is a satisfied method.
	 * @param methodIndex
	 * @return true if <code>methodIndex</code> is in the satisfied methods
	 */
	public boolean isMethodSatisfied(final int methodIndex) {
		return this.satisfiedMethods.contains(methodIndex);
	}


	/**
	 * Generate new AuthenticationInfo object by adding the new satisfied method to a clone of <code>this</code>.
	 * @param methodIndex
	 * @return the newly generated AuthenticationInfo object
	 */
	public AuthenticationInfo addSatisfiedMethod(final int  methodIndex) {

		// This instance is left untouched; only the returned copy gains the index.
		AuthenticationInfo authnInfo = new AuthenticationInfo(this);
		authnInfo.satisfiedMethods.addMethodIndex(methodIndex);

		return authnInfo;
	}

	/**
	 * Generate a new <code>AuthenticationInfo</code> object identical to <code>this</code>
	 * but with a different GUID, e.g., from registration.
	 * 
	 * @param guid The guid with which to identify the new object.
	 * @return the newly generated AuthenticationInfo object
	 */
	public AuthenticationInfo addRegistrationInfo(final GUID guid) {
		// The satisfied methods and all realm grades carry over unchanged; only the GUID differs.
		return new AuthenticationInfo(this, guid);
	}


	/**
	 * Used to set the security grade within a security realm.
	 * @param realmId
	 * @param grade
	 * @return the newly generated AuthenticationInfo object, or <code>this</code> if nothing changes
	 */
	public AuthenticationInfo setGradeForRealm(final GUID realmId, final int grade) {

		AuthenticationInfo authInfo = this;
		int gradeToSet;

		// Grades below 1 are rejected, so 1 itself is accepted despite the wording of the
		// exception message.
		if (grade < MIN_GRADE) {
			throw new IllegalArgumentException("Security grade must be greater than 1.");
		}
		// The grade is checked before the realm, so a grade below 1 throws even when realmId is
		// null.
		if (realmId == null) {
			// Without a realm there is nothing to record.
			return this;
		}
		// Grades only go up. For example, with a stored grade of 3, setting 2 returns this, while
		// setting 3 or 5 returns a copy holding the new value.
		if (this.hasGradeForRealm(realmId) && (grade < this.getGradeForRealm(realmId))) {
			//
			// realmId has a grade which is higher than the grade we want to set.
			// Do nothing, since this will never downgrade grades to set.
			//
			return this;
		}
		// The copy gets the grade and this instance's map is left as it was. Holders of the old
		// reference keep the old grade.
		authInfo = new AuthenticationInfo(this);
		gradeToSet = grade;
		// Any earlier grade for the realm is replaced here. Lower grades have already returned, so
		// a stored grade never decreases.
		authInfo.gradeMap.put(realmId, new Integer(gradeToSet));

		return authInfo;
	}


	/**
	 * Checks to see if the authInfo has a grade associated with <code>realmId</code>.
	 * @param realmId
	 * @return true if a grade is associated with <code>realmId</code>
	 */
	public boolean hasGradeForRealm(final GUID realmId) {
		// A null realmId gives false, since no null key is ever stored.
		return this.gradeMap.containsKey(realmId);
	}


	/**
	 * Returns the grade associated with realmId.
	 * @param realmId
	 * @return the grade for <code>realmId</code>
	 * @throws IllegalArgumentException when the realm doesn't have an associated grade.
	 */
	public int getGradeForRealm(final GUID realmId) {

		// Callers should check hasGradeForRealm first, or expect this exception.
		if (!this.hasGradeForRealm(realmId)) {
			throw new IllegalArgumentException("Realm does not have an associated grade.");
		}

		// Values are never null: the map starts empty in every constructor and only gets non-null
		// Integers from setGradeForRealm.
		return this.gradeMap.get(realmId).intValue();
	}


	/**
	 * Returns the String representation.
	 * @return the String representation
	 */
	public String toString() {

		// This is only the starting capacity; the buffer grows if the text is longer.
		StringBuffer  sb = new StringBuffer(DEFAULT_STRING_BUFFER_LENGTH);

		sb.append("[AuthenticationInfo ").append(super.toString());
		// Realm grades are not included in the text, so two instances that differ only in grades
		// print alike.
		sb.append(" SatisfiedMethods=").append(this.satisfiedMethods.toString());
		sb.append(']');

		return sb.toString();
	}


	/**
	 * Checks for equality.
	 * @param object
	 * @return true if equal
	 */
	public boolean equals(final Object object) {

		if (this == object)
			return true;

		if (!(object instanceof AuthenticationInfo))
			return false;

		// The inherited comparison must also hold before the satisfied methods are compared.
		if (!super.equals(object))
			return false;

		AuthenticationInfo  authInfo = (AuthenticationInfo) object;

		// getSatisfiedMethods always returns a clone of a bucket that the constructors set, so in
		// practice the null branches are never reached. Grades are left out of the comparison, and
		// hashCode likewise leaves them out, which keeps the two consistent.
		if ((null != authInfo.getSatisfiedMethods()) && (null != satisfiedMethods))
			return authInfo.getSatisfiedMethods().equals(satisfiedMethods);

		return ((null == authInfo.getSatisfiedMethods()) && (null == satisfiedMethods));
	}


	/**
	 * Returns the hash code
	 * @return the hash code
	 */
	public int hashCode() {
		// The hash clones the bucket on every call.
		return super.hashCode() + this.getSatisfiedMethods().hashCode();
	}
}
