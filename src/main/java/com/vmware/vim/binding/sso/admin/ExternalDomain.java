package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A domain whose principals live in an external directory.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminExternalDomain")
@data
@propertyOrder({"type", "name", "alias", "details", "authenticationDetails"})
public class ExternalDomain extends DynamicDataImpl {
    // Under Java serialization, changing this value makes instances written by earlier builds of
    // this class unreadable.
    private static final long serialVersionUID = 1L;

    /**
     * How the server binds to the directory.
     */
    @versionClass(version1.class)
    @wsdlName("SsoAdminExternalDomainAuthenticationDetails")
    @data
    @propertyOrder({"authenticationType", "username"})
    public static class AuthenticationDetails extends DynamicDataImpl {
        private static final long serialVersionUID = 1L;
        /**
        * One of "anonymous", "password", "reuseSession".
        */
        public String authenticationType;
        /**
        * User name, for password authentication.
        */
        public String username;

        // Leaves both fields null. Only username is marked @optional, so authenticationType is
        // expected to be set.
        public AuthenticationDetails() { }

        // The pair is not checked against each other: a username is stored even when the type is
        // not "password".
        public AuthenticationDetails(String authenticationType,String username) {
            this.authenticationType = authenticationType;
            this.username = username;
        }
        @versionClass(version1.class)
        public String getAuthenticationType() {
            return authenticationType;
        }
        @versionClass(version1.class)
        public void setAuthenticationType(String authenticationType) {
            this.authenticationType = authenticationType;
        }
        // Keep @optional on both the getter and the setter, so the property's optionality stays
        // the same on read and write.
        @optional @versionClass(version1.class)
        public String getUsername() {
            return username;
        }
        @optional @versionClass(version1.class)
        public void setUsername(String username) {
            this.username = username;
        }

        // A null username prints as "username = null".
        public String toString() {
            StringBuilder objString = new StringBuilder(120);
            objString.append("com.vmware.vim.binding.sso.admin.ExternalDomain.AuthenticationDetails");
            objString.append(":\n");
            objString.append("authenticationType = ");
            objString.append(this.authenticationType);
            objString.append(",\n");
            objString.append("username = ");
            objString.append(this.username);
            objString.append("\n");
            objString.append("inherited from ");
            objString.append(super.toString());
            return objString.toString();
        }
    }
    /**
    * One of "ActiveDirectory", "OpenLdap", "NIS".
    */
    public String type;
    /**
    * Domain name.
    */
    public String name;
    /**
    * Domain alias.
    */
    public String alias;
    /**
    * Connection details.
    */
    public ExternalDomainDetails details;
    /**
    * Authentication details.
    */
    public AuthenticationDetails authenticationDetails;

    // Leaves every field null. alias is the only optional property, so type, name, details and
    // authenticationDetails are expected to be set.
    public ExternalDomain() { }

    // details and authenticationDetails are kept by reference, not copied. Later changes the
    // caller makes to those objects show through this instance.
    public ExternalDomain(String type,String name,String alias,ExternalDomainDetails details,AuthenticationDetails authenticationDetails) {
        this.type = type;
        this.name = name;
        this.alias = alias;
        this.details = details;
        this.authenticationDetails = authenticationDetails;
    }
    @versionClass(version1.class)
    public String getType() {
        return type;
    }
    @versionClass(version1.class)
    public void setType(String type) {
        this.type = type;
    }
    @versionClass(version1.class)
    public String getName() {
        return name;
    }
    @versionClass(version1.class)
    public void setName(String name) {
        this.name = name;
    }
    // The getter and the setter both carry @optional. Keep them matching if this changes.
    @optional @versionClass(version1.class)
    public String getAlias() {
        return alias;
    }
    @optional @versionClass(version1.class)
    public void setAlias(String alias) {
        this.alias = alias;
    }
    @versionClass(version1.class)
    public ExternalDomainDetails getDetails() {
        return details;
    }
    @versionClass(version1.class)
    public void setDetails(ExternalDomainDetails details) {
        this.details = details;
    }
    @versionClass(version1.class)
    public AuthenticationDetails getAuthenticationDetails() {
        return authenticationDetails;
    }
    @versionClass(version1.class)
    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails = authenticationDetails;
    }

    // Nested objects print through their own toString, so their "inherited from" lines appear
    // inside this output. A null nested value prints as "null".
    public String toString() {
        StringBuilder objString = new StringBuilder(240);
        objString.append("com.vmware.vim.binding.sso.admin.ExternalDomain");
        objString.append(":\n");
        objString.append("type = ");
        objString.append(this.type);
        objString.append(",\n");
        objString.append("name = ");
        objString.append(this.name);
        objString.append(",\n");
        objString.append("alias = ");
        objString.append(this.alias);
        objString.append(",\n");
        objString.append("details = ");
        objString.append(this.details);
        objString.append(",\n");
        objString.append("authenticationDetails = ");
        objString.append(this.authenticationDetails);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
