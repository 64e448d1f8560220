package com.rsa.authn.data;

import java.io.Serializable;

/**
 * <p>
 * This class captures the metadata of the policies of one policy type.
 * </p>
 * 
 */

public class PolicyMetadataMapDTO implements Serializable
{
    static final long serialVersionUID = -587849417668472492L;

    /**
     * metadata for policies of a particular type.
     */
    private PolicyMetadataDTO[] metadata;

    /**
     * the type of policies.
     */
    private String policyType;

    public PolicyMetadataMapDTO()
    {
    }

    /**
     * The array reference is stored directly, not copied, so later changes made by the caller are
     * visible through this object.
     */
    public PolicyMetadataMapDTO(String policyType, PolicyMetadataDTO[] metadata)
    {
        this.policyType = policyType;
        this.metadata = metadata;
    }

    /**
     * Returns the stored array itself, which may be null when the no-argument constructor was
     * used.
     */
    public PolicyMetadataDTO[] getMetadata()
    {
        return metadata;
    }

    public void setMetadata(PolicyMetadataDTO[] metadata)
    {
        this.metadata = metadata;
    }

    public String getPolicyType()
    {
        return policyType;
    }

    public void setPolicyType(String policyType)
    {
        this.policyType = policyType;
    }
}
