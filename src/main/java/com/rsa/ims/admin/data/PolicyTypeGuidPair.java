package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

import java.io.Serializable;

/**
 * <p>
 * Simple DTO class pairing a policy type with the GUID of a policy.
 * </p>
 * <p>
 * A bean may have a policyType populated and the guid <code>null</code> to indicate the policy
 * type's association is to no policy (null).
 * </p>
 * 
 */
public class PolicyTypeGuidPair implements Serializable {

    /** Unique ID for this class */
    static final long serialVersionUID = -9016198354643033656L;

    /** Policy Type, or name as viewed by admin partners */
    private String policyType;

    /** GUID of the policy (typed) */
    private GUID guid;

    /** Default, do-nothing constructor */
    public PolicyTypeGuidPair() {
        // nothing more to do
    }

    /**
     * Creates a pair from a policy type name and a policy GUID.
     * 
     * @param pt The policy type name.
     * @param pguid The {@link GUID} of the policy itself.
     */
    public PolicyTypeGuidPair(final String pt, final GUID pguid) {
        // Either argument may be null. A null pguid means the policy type is tied to no policy.
        this.policyType = pt;
        this.guid = pguid;
    }

    /**
     * Returns the GUID of the policy object.
     * 
     * @return The policy's GUID.
     * 
     * @see GUID#getTypedGuid()
     */
    public GUID getGuid() {
        return guid;
    }

    /**
     * Sets the GUID of the policy object.
     * 
     * @param pguid The policy's GUID.
     */
    public void setGuid(final GUID pguid) {
        // Passing null marks the policy type as tied to no policy.
        this.guid = pguid;
    }

    /**
     * Returns the policy name (alias) that uniquely categorizes policies.
     * 
     * @return The name/type, i.e., com.rsa.auth.LocalPolicy
     */
    public String getPolicyType() {
        return policyType;
    }

    /**
     * Sets the policy name (alias) that uniquely identifies policies.
     * 
     * @param pt The name/type, i.e., com.rsa.auth.LocalPolicy
     */
    public void setPolicyType(final String pt) {
        this.policyType = pt;
    }

}
