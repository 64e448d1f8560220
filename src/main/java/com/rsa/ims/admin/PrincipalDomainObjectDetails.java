package com.rsa.ims.admin;

import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.io.Serializable;

/**
 * PrincipalDomainObjectDetails represents the details for auditor about a principal
 * under a domain being acted upon in regards to auditing. PrincipalDomainObjectDetails
 * are collection of request object details for PrincipalDomainObjectType.
 * It implements the DomainObjectDetails interface.
 */
public class PrincipalDomainObjectDetails implements DomainObjectDetails, Serializable {

    /**
     * This is the id of the principal that will be audited.
     */
    private String id;

    /**
     * This is the exact name of the principal that will be audited.
     */
    private String name;

    /**
     * This the identity source id of the principal being audited.
     */
    private String identitySourceId;

    /**
     * This is the security domain id of the principal being audited.
     */
    private String securityDomainId;

    /**
     * This the domain object type of the principal being audited.
     */
    private DomainObjectType type;

    /**
     * No argument constructor.
     */
    public PrincipalDomainObjectDetails() {
    }

    /**
     * Initializing constructor.
     *
     * @param id of the principal.
     * @param name of the principal.
     * @param type of DomainObjectType
     * @param identitySourceId of the principal.
     * @param securityDomainId of the principal.
     */
    public PrincipalDomainObjectDetails(String id, String name, DomainObjectType type,
            String identitySourceId, String securityDomainId) {
        // Fields are stored as given; the constructor checks none of them, so any of them may be
        // null.
        this.id = id;
        // The parameter order puts type third, ahead of the two source ids, which differs from the
        // field order.
        this.name = name;
        this.type = type;
        this.identitySourceId = identitySourceId;
        this.securityDomainId = securityDomainId;
    }

    /**
     * Gets the id of the principal being acted upon.
     *
     * @return principal id
     */
    @Override
    public String getId() {
        // Returns the id passed in by the caller unchanged; no format is imposed on it.
        return id;
    }

    /**
     * Sets the id of the principal being acted upon.
     *
     * @param id of the principal being acted upon.
     */
    public void setId(String id) {
        // The id is replaced with no check, so a null or blank id can be set at any time after
        // construction.
        this.id = id;
    }

    /**
     * Gets the identity source id attached to the auditable object.
     * @return the identity source id
     */
    @Override
    public String getIdentitySourceId() {
        // Returns null unless the initializing constructor or setIdentitySourceId supplied a
        // value.
        return identitySourceId;
    }

    /**
     * Sets the identity source id attached to the auditable object.
     * @param identitySourceId
     */
    public void setIdentitySourceId(String identitySourceId) {
        // Stored as given; nothing here ties it to securityDomainId or checks that the identity
        // source exists.
        this.identitySourceId = identitySourceId;
    }

    /**
     * Gets the security domain id attached to the auditable object.
     * @return the security domain id
     */
    @Override
    public String getSecurityDomainId() {
        // Returns null for an object built with the no-argument constructor until
        // setSecurityDomainId is called.
        return securityDomainId;
    }

    /**
     * Sets the security domain id attached to the auditable object.
     * @param securityDomainId
     */
    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    /**
     * Gets the exact name of the principal being acted upon.
     *
     * @return principal name
     */
    @Override
    public String getName() {
        // The name comes back exactly as stored; no trimming or case change is applied.
        return name;
    }

    /**
     * Sets the exact name of the principal being acted upon.
     *
     * @param name of the principal being acted upon.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the request object type of the request object being acted upon.
     *
     * @return principal DomainObjectType
     */
    @Override
    public DomainObjectType getType() {
        // After the no-argument constructor this is null until setType is called.
        return type;
    }

    /**
     * Sets the domain object type of the principal being acted upon.
     *
     * @param type of DomainObjectType
     */
    public void setType(DomainObjectType type) {
        // Setting null here makes a later toString call throw, since toString reads the type's
        // name.
        this.type = type;
    }

    /**
     * Returns a string representation of of request object.
     *
     * @return request object as a string.
     */
    @Override
    public String toString() {
        // type.getName() is called without a null check, so this throws NullPointerException when
        // the type was never set, as after the no-argument constructor. The other fields may be
        // null and print as "null".
        return "PrincipalDomainObjectDetails{" +
                "ID=" + id +
                ", Name='" + name + '\'' +
                ", Identity Source Id='" + identitySourceId + '\'' +
                ", Security Domain Id='" + securityDomainId + '\'' +
                "Domain Object Type [ " +
                "Type" + " : " + type.getName() + "]" +
                '}';
    }

}
