/*
 * Base for parameters that carry a masked flag. It adds the flag to the parent's toString text and
 * to its equals and hashCode, so two objects that differ only in masked are unequal.
 */
package com.rsa.authn.data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public abstract class AbstractObjectParameterDTO extends AbstractParameterDTO
{   
    private static final long serialVersionUID = -5381801733301834943L;
    private boolean masked;

    public boolean isMasked()
    {
        return masked;
    }
    public void setMasked(boolean masked)
    {
        this.masked = masked;
    }
       
    public String toString()
    {
        return new ToStringBuilder(this)
            .appendSuper(super.toString())
            .append("masked", this.masked)
            .toString();
    }
    
    public int hashCode()
    {
        // Both seeds must stay odd and non-zero, or HashCodeBuilder throws
        // IllegalArgumentException; the parent's hash is mixed in first.
        return new HashCodeBuilder(1221575911, 2129139761)
            .appendSuper(super.hashCode()).append(masked).toHashCode();
    }
    
    public boolean equals(Object other)
    {
        if ( !(other instanceof AbstractObjectParameterDTO) ) return false;
        AbstractObjectParameterDTO castOther = (AbstractObjectParameterDTO) other;
        return new EqualsBuilder().appendSuper(super.equals(other))
            .append(this.masked, castOther.masked).isEquals();
    }
    
}
