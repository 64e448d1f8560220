package com.rsa.authmgr.admin.radius.data;

import com.rsa.admin.data.PrincipalDTO;
import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

/**
 * OBJECT: Transfer Object 
 * PRODUCT: Authentication Manager Administration UI
 * DESCRIPTION: This class is used to transfer Principal data between the client and server. It is used strictly
 *               for display information in the UI.
 */
public class PrincipalProfileAssignListDTO implements Serializable, IdentifiableDTO {
    private static final long serialVersionUID = 3675397335478522972L;
    
    private PrincipalDTO principal;
    private String securityDomainName;

    /**
     * A fresh principal is created so the delegating accessors work on a default-built instance;
     * the security domain name stays null.
     */
    public PrincipalProfileAssignListDTO() {
        this(new PrincipalDTO());
    }

    public PrincipalProfileAssignListDTO(PrincipalDTO principal) {
        this.principal = principal;
    }

    /**
     * The principal is stored first through the one-argument constructor, then the domain name;
     * nothing is checked or copied.
     */
    public PrincipalProfileAssignListDTO(PrincipalDTO principal, String securityDomainName) {
        this(principal);
        this.securityDomainName = securityDomainName;
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#getGuid()
     */
    @Override
    public String getGuid() {
        return this.principal.getGuid();
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#setGuid(java.lang.String)
     */
    @Override
    public void setGuid(String guid) {
        this.principal.setGuid(guid);
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#getUserID()
     */
    public String getUserID() {
        return this.principal.getUserID();
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#setUserID(java.lang.String)
     */
    public void setUserID(String userID) {
        this.principal.setUserID(userID);
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#getFirstName()
     */
    public String getFirstName() {
        return this.principal.getFirstName();
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#setFirstName(java.lang.String)
     */
    public void setFirstName(String firstName) {
        this.principal.setFirstName(firstName);
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#getLastName()
     */
    public String getLastName() {
        return this.principal.getLastName();
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#setLastName(java.lang.String)
     */
    public void setLastName(String lastName) {
        this.principal.setLastName(lastName);
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#isEnabled()
     */
    public boolean isEnabled() {
        return this.principal.isEnabled();
    }

    /* (non-Javadoc)
     * @see com.rsa.admin.data.PrincipalDTO#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        this.principal.setEnabled(enabled);
    }

    /**
     * @return the securityDomainGuid
     */
    public String getSecurityDomainGuid() {
        return this.principal.getSecurityDomainGuid();
    }

    /**
     * @param guid the securityDomainGuid to set
     */
    public void setSecurityDomainGuid(String guid) {
        this.principal.setSecurityDomainGuid(guid);
    }

    /**
     * @return the identitySourceGuid
     */
    public String getIdentitySourceGuid() {
        return this.principal.getIdentitySourceGuid();
    }

    /**
     * @param guid the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(String guid) {
        this.principal.setIdentitySourceGuid(guid);
    }

    /**
     * @return the securityDomainName
     */
    public String getSecurityDomainName() {
        return this.securityDomainName;
    }

    /**
     * @param securityDomainName the securityDomainName to set
     */
    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

    /**
     * @return the principal data object
     */
    public PrincipalDTO getPrincipal() {
        return this.principal;
    }

    /**
     * @param principal the principal to set
     */
    public void setPrincipal(PrincipalDTO principal) {
        this.principal = principal;
    }
}
