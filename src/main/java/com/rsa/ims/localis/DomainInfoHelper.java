/*
 * Holds a domain name and its alias as two immutable strings, built either by copying the native
 * wide-character strings out of a JNA DomainInfo structure or straight from Java strings.
 * Equality, hashing and toString all use both fields, so two helpers with the same domain and
 * alias behave as the same key in a set or map.
 */
package com.rsa.ims.localis;

import com.rsa.ims.localis.jna.DomainInfo;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Simple helper class to wrap up the returned JNA LocalIS {@link DomainInfo} structure.  
 */
public class DomainInfoHelper implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private final String domain;
    private final String alias;
    
    public DomainInfoHelper(DomainInfo domainInfo) {
        // Reads each native value as a wide-character string from offset 0 and copies it into a
        // Java String; neither field is null-checked here, so both must be set in the structure.
        this.domain = domainInfo.domain.getPointer().getString(0, true);
        this.alias = domainInfo.alias.getPointer().getString(0, true);
    }
    
    public DomainInfoHelper(String domain, String alias) {
        this.domain = domain;
        this.alias = alias;
    }
    
    public String getDomain() {
        return domain;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        tsb.append("domain", domain)
           .append("alias", alias);
        return tsb.toString();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds to be odd; both fields feed the hash, matching the
        // fields compared in equals.
        HashCodeBuilder hcb = new HashCodeBuilder(2435719, 439651);
        return hcb.append(domain)
                  .append(alias)
                  .toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        
        // A null argument fails this check and returns false; subclasses of this type still pass
        // it.
        if(!(obj instanceof DomainInfoHelper)) {
            return false;
        }
        
        DomainInfoHelper other = (DomainInfoHelper) obj;
        EqualsBuilder eb = new EqualsBuilder();
        
        return eb.append(domain, other.domain)
                 .append(alias, other.alias)
                 .isEquals();
    }

}
