/*
 * Final parameter naming one identity source by guid and display name, both starting null. equals
 * requires the other object to be an IdentitySourceParameterDTO with equal prompt key, help
 * object, type, name and guid. hashCode is built from the same fields, so equal objects hash
 * alike.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class IdentitySourceParameterDTO extends AbstractParameterDTO
{   
    static final long serialVersionUID = 978451443971478112L;
    private String identitySourceGuid = null;
    private String identitySourceName = null;

    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    public String getIdentitySourceName() {
        return identitySourceName;
    }

    public void setIdentitySourceName(String identitySourceName) {
        this.identitySourceName = identitySourceName;
    }

    public boolean equals(Object other)
    {
        if ( !(other instanceof IdentitySourceParameterDTO) ) return false;
        IdentitySourceParameterDTO castOther = (IdentitySourceParameterDTO) other;
        // Name and guid are both compared, so two entries with the same guid but different names
        // are unequal; a null field equals only another null.
        return new EqualsBuilder()
            .appendSuper(super.equals(other))
            .append(this.identitySourceName, castOther.identitySourceName)
            .append(this.identitySourceGuid, castOther.identitySourceGuid)
            .isEquals();
    }

    public int hashCode() {
        // Seeds must stay odd and non-zero for HashCodeBuilder; the parent's hash is mixed in
        // before name and guid.
        return new HashCodeBuilder(402606875, 1421059499)
            .appendSuper(super.hashCode())
            .append(this.identitySourceName)
            .append(this.identitySourceGuid).toHashCode();
    }

    public String toString()
    {
        return new ToStringBuilder(this)
            .append("identitySourceName", this.identitySourceName)
            .append("promptKey", this.getPromptKey())
            .append("helpObject", this.getHelpObject())
            .append("type", this.getType())
            .append("identitySourceGuid", this.identitySourceGuid)
            .toString();
    }
}
