/*
 * A mutable value object that describes the target of an authorization check: an admin resource
 * name, a security domain, an identity source, an assigned principal, and optional resource
 * values. Each constructor fills one more field than the one before it and leaves the rest null,
 * and setters can change any field later. Equality and hashing use only the first four fields and
 * ignore resourceValues, so two instances that differ only in their values count as equal.
 * toString always prints the admin resource, and prints each other field only when it is non-null.
 */
package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.ims.common.Values;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class ResourceData {
    private GUID assignedPrincipal;
    private GUID identitySource;
    private GUID securityDomain;
    private String adminResource;
    private Values resourceValues;

    /**
     * Assigning null explicitly only repeats Java's default values for fields.
     */
    public ResourceData() {
        this.adminResource = null;
        this.assignedPrincipal = null;
        this.identitySource = null;
        this.resourceValues = null;
        this.securityDomain = null;
    }

    public ResourceData(String name) {
        this.adminResource = name;

        this.assignedPrincipal = null;
        this.identitySource = null;
        this.resourceValues = null;
        this.securityDomain = null;
    }

    public ResourceData(String name, GUID domain) {
        this.adminResource = name;
        this.securityDomain = domain;

        this.assignedPrincipal = null;
        this.identitySource = null;
        this.resourceValues = null;
    }

    /**
     * The argument order is name, domain, identity source, then principal, which differs from the
     * order in which the fields are declared, so take care at call sites.
     */
    public ResourceData(String name, GUID domain, GUID identitySource, GUID assignedPrincipal) {
        this.adminResource = name;
        this.securityDomain = domain;
        this.identitySource = identitySource;
        this.assignedPrincipal = assignedPrincipal;

        this.resourceValues = null;
    }

    public ResourceData(String name, GUID domain, GUID identitySource, GUID assignedPrincipal, Values resourceValues) {
        this.adminResource = name;
        this.securityDomain = domain;
        this.identitySource = identitySource;
        this.assignedPrincipal = assignedPrincipal;
        this.resourceValues = resourceValues;
    }


    public GUID getAssignedPrincipal() {
        return this.assignedPrincipal;
    }

    public void setAssignedPrincipal(GUID assignedPrincipal) {
        this.assignedPrincipal = assignedPrincipal;
    }

    public String getAdminResource() {
        return this.adminResource;
    }

    public GUID getSecurityDomain() {
        return this.securityDomain;
    }

    public void setAdminResource(String name) {
        this.adminResource = name;
    }

    public void setSecurityDomain(GUID domain) {
        this.securityDomain = domain;
    }

    public GUID getIdentitySource() {
        return this.identitySource;
    }

    public void setIdentitySource(GUID identitySource) {
        this.identitySource = identitySource;
    }

    public Values getResourceValues() {
        return this.resourceValues;
    }

    public void setResourceValues(Values resourceValues) {
        this.resourceValues = resourceValues;
    }

    /**
     * Combines the same four fields that equals compares, with null counting as 0; for example,
     * with all four fields null the result is 1 → 31 → 961 → 29791 → 923521. Because setters
     * change these fields, an instance changed while it sits in a HashSet, or serves as a HashMap
     * key, can no longer be found there.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + ((this.adminResource == null) ? 0 : this.adminResource.hashCode());
        result = 31 * result + ((this.assignedPrincipal == null) ? 0 : this.assignedPrincipal.hashCode());
        result = 31 * result + ((this.identitySource == null) ? 0 : this.identitySource.hashCode());
        result = 31 * result + ((this.securityDomain == null) ? 0 : this.securityDomain.hashCode());
        return result;
    }

    /**
     * Compares each field in a null-safe way: two nulls match, and a null never matches a
     * non-null. This must cover exactly the fields hashCode uses.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this instanceof test is the same as requiring the exact class.
        if (!(obj instanceof ResourceData)) {
            return false;
        }
        ResourceData other = (ResourceData) obj;
        if (this.adminResource == null) {
            if (other.adminResource != null) {
                return false;
            }
        } else if (!this.adminResource.equals(other.adminResource)) {
            return false;
        }
        if (this.assignedPrincipal == null) {
            if (other.assignedPrincipal != null) {
                return false;
            }
        } else if (!this.assignedPrincipal.equals(other.assignedPrincipal)) {
            return false;
        }
        if (this.identitySource == null) {
            if (other.identitySource != null) {
                return false;
            }
        } else if (!this.identitySource.equals(other.identitySource)) {
            return false;
        }
        if (this.securityDomain == null) {
            if (other.securityDomain != null) {
                return false;
            }
        } else if (!this.securityDomain.equals(other.securityDomain)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // SHORT_PREFIX_STYLE produces a form like ResourceData[Admin Resource=x,...]. Admin
        // Resource is appended even when it is null, and ToStringBuilder shows that as <null>.
        ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        sb.append("Admin Resource", this.adminResource);
        if (this.assignedPrincipal != null) {
            sb.append("Assigned Principal GUID", this.assignedPrincipal);
        }
        if (this.identitySource != null) {
            sb.append("Identity Source", this.identitySource);
        }
        if (this.securityDomain != null) {
            sb.append("Security Domain", this.securityDomain);
        }
        if (this.resourceValues != null) {
            sb.append("Resource Values", this.resourceValues);
        }
        return sb.toString();
    }
}
