package com.rsa.authmgr.admin.radius.data;

import com.rsa.admin.data.PrincipalDTO;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalAliasDTO;

/**
 * OBJECT: Transfer Object
 * PRODUCT: Authentication Manager Administration UI
 * DESCRIPTION: This class is used to transfer AMPrincipalAliasDTO data between the client and server.
 *              It is used strictly for display information in the UI.
 */
public class AliasProfileAssignListDTO extends PrincipalProfileAssignListDTO {
    private static final long serialVersionUID = -5892265015069797667L;
    
    private AMPrincipalAliasDTO alias;
    private String groupName;

    /**
     * Both the alias and the principal are created here, so the delegating getters and setters of
     * a default-built instance can run without a null check; the security domain name and group
     * name start out null.
     */
    public AliasProfileAssignListDTO() {
        super(new PrincipalDTO(), null);
        this.alias = new AMPrincipalAliasDTO();
        this.groupName = null;
    }

    /**
     * The alias and principal are stored as given, not copied, so later changes made through this
     * object show up in the caller's instances.
     */
    public AliasProfileAssignListDTO(AMPrincipalAliasDTO alias, PrincipalDTO principal, 
            String securityDomainName, String groupName) {
        super(principal, securityDomainName);
        this.alias = alias;
        this.groupName = groupName;
    }

    /**
     * The GUID comes from the alias, not the principal, so this row is identified by the alias
     * while getPrincipalGuid still reaches the owning principal.
     */
    @Override
    public String getGuid() {
        return this.alias.getGuid();
    }

    @Override
    public void setGuid(String guid) {
        this.alias.setGuid(guid);
    }

    public String getAliasUserID() {
        return this.alias.getAliasUserID();
    }

    public void setAliasUserID(String aliasUserID) {
        this.alias.setAliasUserID(aliasUserID);
    }

    public String getGroupGuid() {
        return this.alias.getGroupGuid();
    }

    public void setGroupGuid(String guid) {
        this.alias.setGroupGuid(guid);
    }

    /**
     * The principal's own GUID is reached here because getGuid is overridden to return the alias
     * GUID.
     */
    public String getPrincipalGuid() {
        return this.getPrincipal().getGuid();
    }

    public void setPrincipalGuid(String guid) {
        this.getPrincipal().setGuid(guid);
    }

    /**
     * @return the alias data object
     */
    public AMPrincipalAliasDTO getAlias() {
        return this.alias;
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(AMPrincipalAliasDTO alias) {
        this.alias = alias;
    }

    /**
     * @return the group name
     */
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * @param groupName the group name to set
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
