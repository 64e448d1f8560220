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
 * A user of either kind, person or solution.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminUser")
@data
@propertyOrder({"id", "alias", "kind", "description"})
public class User extends DynamicDataImpl {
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
    * Kind of user: "person" or "solution".
    */
    public String kind;
    /**
    * User description.
    */
    public String description;

    public User() { }

    public User(PrincipalId id,PrincipalId alias,String kind,String description) {
        this.id = id;
        this.alias = alias;
        this.kind = kind;
        this.description = description;
    }
    // id and kind carry no optional mark, but the no-argument constructor leaves them null and
    // nothing checks them.
    @versionClass(version1.class)
    public PrincipalId getId() {
        return id;
    }
    @versionClass(version1.class)
    public void setId(PrincipalId id) {
        this.id = id;
    }
    @optional @versionClass(version1.class)
    public PrincipalId getAlias() {
        return alias;
    }
    @optional @versionClass(version1.class)
    public void setAlias(PrincipalId alias) {
        this.alias = alias;
    }
    // kind is plain text. Nothing here limits it to "person" or "solution", so any other value, or
    // null, is stored.
    @versionClass(version1.class)
    public String getKind() {
        return kind;
    }
    @versionClass(version1.class)
    public void setKind(String kind) {
        this.kind = kind;
    }
    @optional @versionClass(version1.class)
    public String getDescription() {
        return description;
    }
    @optional @versionClass(version1.class)
    public void setDescription(String description) {
        this.description = description;
    }

    public String toString() {
        // 200 is only a starting capacity. The builder grows for longer values.
        StringBuilder objString = new StringBuilder(200);
        objString.append("com.vmware.vim.binding.sso.admin.User");
        objString.append(":\n");
        objString.append("id = ");
        // Unlike SolutionUser, the PrincipalId is appended as an object, so its own toString text
        // is written, and a null prints as "null".
        objString.append(this.id);
        objString.append(",\n");
        objString.append("alias = ");
        objString.append(this.alias);
        objString.append(",\n");
        objString.append("kind = ");
        objString.append(this.kind);
        objString.append(",\n");
        objString.append("description = ");
        objString.append(this.description);
        // The last property line ends in a bare newline, before the inherited text.
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
