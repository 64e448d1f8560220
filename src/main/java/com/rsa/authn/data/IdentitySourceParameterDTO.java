/*
 * Carries one identity source as a GUID string and a display name, on top of the prompt key, help
 * object and type of the parameter superclass. Both fields start null. equals and hashCode combine
 * the superclass result with the name and then the GUID, so two instances match only when both
 * strings are equal or both are null. An instance never equals null or an object of another class.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public final class IdentitySourceParameterDTO extends AbstractParameterDTO {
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
        return this.identitySourceName;
    }

    public void setIdentitySourceName(String argIdentitySourceName) {
        this.identitySourceName = argIdentitySourceName;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof IdentitySourceParameterDTO)) {
            return false;
        }

        IdentitySourceParameterDTO rhs = (IdentitySourceParameterDTO) object;
        // Any field added to this comparison must also go into hashCode below, so that equal
        // objects still hash alike.
        return new EqualsBuilder().appendSuper(super.equals(object))
            .append(this.identitySourceName, rhs.identitySourceName).append(this.identitySourceGuid, rhs.identitySourceGuid)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(402606875, 1421059499).appendSuper(super.hashCode())
            .append(this.identitySourceName).append(this.identitySourceGuid).toHashCode();
    }


    @Override
    public String toString() {
        // Prints the name first and the GUID last, reading the prompt key, help object and type
        // through the superclass getters instead of calling super.toString().
        return new ToStringBuilder(this).append("identitySourceName", this.identitySourceName)
            .append("promptKey", getPromptKey()).append("helpObject", getHelpObject()).append("type", getType())
        .append("identitySourceGuid", identitySourceGuid).toString();
    }
}
