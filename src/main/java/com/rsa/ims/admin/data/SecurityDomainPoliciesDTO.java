package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * <p>
 * Small, transient DTO that helps transfer policy details to and from the administration console and web tier. It
 * bundles the id of a security domain with the policies attached to it.
 * </p>
 * <p>
 * The policy data is essentially a policy type and its association to a policy instance by way of a {@link GUID}.
 * </p>
 * 
 */
public class SecurityDomainPoliciesDTO implements Serializable {

    /** Unique ID for this class */
    private static final long serialVersionUID = -7933580227223890232L;

    /** This field is the actual id of a security domain */
    private GUID sdGuid;

    /** This array of policies are attached to the security domain for this object's guid */
    private PolicyTypeGuidPair[] policies;

    /** Empty constructor, required by the bean contract as the class has another constructor */
    public SecurityDomainPoliciesDTO() {
        // nothing to construct
    }

    /**
     * Constructor taking the security domain id, which must not be null.
     * 
     * @param newSdGuid The new {@link GUID} representing the application-scoped indicator of the security domain's unique id.
     */
    SecurityDomainPoliciesDTO(final GUID newSdGuid) {
        // Only this package-private constructor rejects null. The public no-arg constructor and
        // setSdGuid both allow a null GUID.
        if (newSdGuid == null) {
            throw new IllegalArgumentException("Security domain GUID may not be null.");
        }

        sdGuid = newSdGuid;
    }

    /**
     * Returns the application-scoped unique id of this security domain.
     * 
     * @return The {@link GUID} uniquely identifying this security domain.
     */
    public GUID getSdGuid() {
        return sdGuid;
    }

    /**
     * Sets the application-scoped unique id of this security domain.
     * 
     * @param newSdGuid The {@link GUID} uniquely identifying this security domain.
     */
    public void setSdGuid(final GUID newSdGuid) {
        this.sdGuid = newSdGuid;
    }

    /**
     * Returns the policies associated to the security domain.
     * 
     * @return An array of all policies data associated or attached to the security domain.
     */
    public PolicyTypeGuidPair[] getPolicies() {
        // Returns the array stored by setPolicies, and it may be null.
        return policies;
    }

    /**
     * Sets the policies associated to the security domain.
     * 
     * @param policies An array of all policies to associate to the security domain.
     */
    public void setPolicies(final PolicyTypeGuidPair[] policies) {
        // Stores the array it is given, so later changes to that array show through this object.
        this.policies = policies;
    }

}
