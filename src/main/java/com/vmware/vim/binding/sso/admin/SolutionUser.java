/*
 * Describes one solution user: two principal identifiers, a details object and a disabled flag,
 * all public and mirrored by plain getter and setter pairs. alias is the only property annotated
 * as optional. toString prints the object fields as class name plus hex hash, and prints the
 * flag's value.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

@versionClass(version1.class)
@wsdlName("SsoAdminSolutionUser")
@data
@propertyOrder({"id", "alias", "details", "disabled" })
public class SolutionUser extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public PrincipalId id;
    public PrincipalId alias;
    public SolutionDetails details;
    // A primitive, so it can never be null. It defaults to false after the no-arg constructor,
    // which means a freshly built user counts as enabled.
    public boolean disabled;

    public SolutionUser() {
    }

    // Stores the arguments in property order without copying or checking them. id and details may
    // be passed as null even though they are not marked optional.
    public SolutionUser(PrincipalId id,
                        PrincipalId alias,
                        SolutionDetails details,
                        boolean disabled) {
        this.id = id;
        this.alias = alias;
        this.details = details;
        this.disabled = disabled;
    }

    @versionClass(version1.class)
    public PrincipalId getId() {
        return this.id;
    }

    @versionClass(version1.class)
    public void setId(PrincipalId id) {
        this.id = id;
    }

    // The optional annotation on both alias accessors sets it apart from id and details.
    @optional
    @versionClass(version1.class)
    public PrincipalId getAlias() {
        return this.alias;
    }

    @optional
    @versionClass(version1.class)
    public void setAlias(PrincipalId alias) {
        this.alias = alias;
    }

    @versionClass(version1.class)
    public SolutionDetails getDetails() {
        return this.details;
    }

    @versionClass(version1.class)
    public void setDetails(SolutionDetails details) {
        this.details = details;
    }

    // Uses the is prefix and returns a primitive, so the result is true or false, never null.
    @versionClass(version1.class)
    public boolean isDisabled() {
        return this.disabled;
    }

    @versionClass(version1.class)
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        // 20 * 8 = 160 characters is only the starting capacity, and the builder grows as needed.
        StringBuilder objString = new StringBuilder(20 * 8);
        objString.append("com.vmware.vim.binding.sso.admin.SolutionUser:\n");
        objString.append("id").append(" = ");
        if (this.id == null) {
            objString.append("null");
        } else {
            objString.append(this.id.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.id.hashCode()));
        }
        objString.append(",\n");
        objString.append("alias").append(" = ");
        if (this.alias == null) {
            objString.append("null");
        } else {
            objString.append(this.alias.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.alias.hashCode()));
        }
        objString.append(",\n");
        objString.append("details").append(" = ");
        if (this.details == null) {
            objString.append("null");
        } else {
            objString.append(this.details.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.details.hashCode()));
        }
        objString.append(",\n");
        objString.append("disabled").append(" = ");
        // Appends true or false directly. The flag needs no null check, unlike the three object
        // fields above.
        objString.append(this.disabled);
        objString.append("\ninherited from ").append(super.toString());

        return objString.toString();
    }
}
