package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * A person user.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPersonUser")
@data
@propertyOrder({"id", "alias", "details", "disabled", "locked"})
public class PersonUser extends DynamicDataImpl {
    // Changing this value makes Java-serialized forms written under the old value unreadable, so
    // change it only when that break is intended.
    private static final long serialVersionUID = 1L;
    /**
    * User identifier.
    */
    public PrincipalId id;
    /**
    * User identifier in the alias domain, if any.
    */
    public PrincipalId alias;
    /**
    * User details.
    */
    public PersonDetails details;
    /**
    * Whether the account is disabled.
    */
    public boolean disabled;
    /**
    * Whether the account is locked.
    */
    public boolean locked;

    // Leaves the three references null and both flags false, for deserializers that fill fields
    // one at a time.
    public PersonUser() { }

    // Parameters follow the propertyOrder list on the class; keep the two aligned when adding or
    // reordering properties.
    public PersonUser(PrincipalId id,PrincipalId alias,PersonDetails details,boolean disabled,boolean locked) {
        this.id = id;
        this.alias = alias;
        this.details = details;
        this.disabled = disabled;
        this.locked = locked;
    }
    @versionClass(version1.class)
    public PrincipalId getId() {
        return id;
    }
    @versionClass(version1.class)
    public void setId(PrincipalId id) {
        this.id = id;
    }
    // Optional, so getAlias returns null when the user has no alias-domain identifier.
    @optional @versionClass(version1.class)
    public PrincipalId getAlias() {
        return alias;
    }
    @optional @versionClass(version1.class)
    public void setAlias(PrincipalId alias) {
        this.alias = alias;
    }
    @versionClass(version1.class)
    public PersonDetails getDetails() {
        return details;
    }
    @versionClass(version1.class)
    public void setDetails(PersonDetails details) {
        this.details = details;
    }
    @versionClass(version1.class)
    public boolean isDisabled() {
        return disabled;
    }
    @versionClass(version1.class)
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
    @versionClass(version1.class)
    public boolean isLocked() {
        return locked;
    }
    @versionClass(version1.class)
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // Unlike ServiceContent, nested values are printed through their own toString. A null field
    // prints as "null", and the flags print as true or false.
    public String toString() {
        StringBuilder objString = new StringBuilder(240);
        objString.append("com.vmware.vim.binding.sso.admin.PersonUser");
        objString.append(":\n");
        objString.append("id = ");
        objString.append(this.id);
        objString.append(",\n");
        objString.append("alias = ");
        objString.append(this.alias);
        objString.append(",\n");
        objString.append("details = ");
        objString.append(this.details);
        objString.append(",\n");
        objString.append("disabled = ");
        objString.append(this.disabled);
        objString.append(",\n");
        objString.append("locked = ");
        objString.append(this.locked);
        objString.append("\n");
        // The superclass text always comes last, after the newline that ends the locked line.
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
