/*
 * Carries the settings for one external directory source: a friendly name, user and group base
 * DNs, primary and failover URIs, and a search timeout in seconds. Every field is public and is
 * also reachable through a matching getter and setter. Neither path checks values, so a null URI
 * or a zero or negative timeout is stored as is. The annotations mark userBaseDn, groupBaseDn and
 * failoverUrl as optional and give the serialized property order, which matches the field and
 * constructor order. toString renders all six properties followed by the inherited text.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

import java.net.URI;

/**
 * Details of the external domain.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminExternalDomainDetails")
@data
@propertyOrder({"friendlyName", "userBaseDn", "groupBaseDn", "primaryUrl", "failoverUrl", "searchTimeoutSeconds"})

public class ExternalDomainDetails extends DynamicDataImpl {
    // Must stay constant across compatible changes so that previously serialized instances still
    // deserialize.
    private static final long serialVersionUID = 1L;
    /**
    * An alias name used to identify an external domain directory source.
    */
    public String friendlyName;
    /**
    * User base to limit searches to part of the directory, at or below the specified user base DN.
    */
    public String userBaseDn;
    /**
    * Group base to limit searches to part of the directory, at or below the specified group base DN.
    */
    public String groupBaseDn;
    /**
    * Primary URI pointing to an LDAP identity source.
    */
    public URI primaryUrl;
    /**
    * Failover URI pointing to an LDAP identity source.
    */
    public URI failoverUrl;
    /**
    * Number of seconds to wait for a search request to return matching results.
    */
    public int searchTimeoutSeconds;

    // Leaves every reference null and searchTimeoutSeconds at 0 until set.
    public ExternalDomainDetails() { }

    // Arguments follow the same order as @propertyOrder, so a positional slip swaps values of the
    // same type, for instance userBaseDn and groupBaseDn, with no compile error.
    public ExternalDomainDetails(String friendlyName,String userBaseDn,String groupBaseDn,URI primaryUrl,URI failoverUrl,int searchTimeoutSeconds) {
        this.friendlyName = friendlyName;
        this.userBaseDn = userBaseDn;
        this.groupBaseDn = groupBaseDn;
        this.primaryUrl = primaryUrl;
        this.failoverUrl = failoverUrl;
        this.searchTimeoutSeconds = searchTimeoutSeconds;
    }
    @versionClass(version1.class)
    public String getFriendlyName() {
        return friendlyName;
    }
    @versionClass(version1.class)
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;    }
    
    @optional @versionClass(version1.class)
    public String getUserBaseDn() {
        return userBaseDn;
    }
    @optional @versionClass(version1.class)
    public void setUserBaseDn(String userBaseDn) {
        this.userBaseDn = userBaseDn;    }
    
    @optional @versionClass(version1.class)
    public String getGroupBaseDn() {
        return groupBaseDn;
    }
    @optional @versionClass(version1.class)
    public void setGroupBaseDn(String groupBaseDn) {
        this.groupBaseDn = groupBaseDn;    }
    
    @versionClass(version1.class)
    public URI getPrimaryUrl() {
        return primaryUrl;
    }
    @versionClass(version1.class)
    public void setPrimaryUrl(URI primaryUrl) {
        this.primaryUrl = primaryUrl;    }
    
    // failoverUrl is optional while primaryUrl is not, and this getter returns null when the value
    // was never set.
    @optional @versionClass(version1.class)
    public URI getFailoverUrl() {
        return failoverUrl;
    }
    @optional @versionClass(version1.class)
    public void setFailoverUrl(URI failoverUrl) {
        this.failoverUrl = failoverUrl;    }
    
    @versionClass(version1.class)
    public int getSearchTimeoutSeconds() {
        return searchTimeoutSeconds;
    }
    @versionClass(version1.class)
    public void setSearchTimeoutSeconds(int searchTimeoutSeconds) {
        this.searchTimeoutSeconds = searchTimeoutSeconds;    }
    
    public String toString() {
        // The initial capacity of 240 is only a sizing hint; the builder grows if the strings are
        // longer.
        StringBuilder objString = new StringBuilder(240);

        objString.append("com.vmware.vim.binding.sso.admin.ExternalDomainDetails");
        objString.append(":\n");
        objString.append("friendlyName = ");
        objString.append(this.friendlyName);
        objString.append(",\n");
        objString.append("userBaseDn = ");
        objString.append(this.userBaseDn);
        objString.append(",\n");
        objString.append("groupBaseDn = ");
        objString.append(this.groupBaseDn);
        objString.append(",\n");
        objString.append("primaryUrl = ");
        objString.append(this.primaryUrl);
        objString.append(",\n");
        objString.append("failoverUrl = ");
        objString.append(this.failoverUrl);
        objString.append(",\n");
        objString.append("searchTimeoutSeconds = ");
        // The int is appended in decimal, e.g. a timeout of 30 gives "searchTimeoutSeconds = 30".
        objString.append(this.searchTimeoutSeconds);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());

        return objString.toString();
    }
}
