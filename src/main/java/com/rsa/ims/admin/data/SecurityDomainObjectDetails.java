package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.io.Serializable;

/**
 * This class holds details about security domains that will be used for audit purposes.
 * 
 */
public final class SecurityDomainObjectDetails implements DomainObjectDetails, Serializable {

    /**
     * The name of the domain object at time of audit
     */
    private String name = null;

    /**
     * The unique id of the domain object in IMS that this audit record is for
     */
    private String id = null;

    /**
     * Constructor that takes name and id from the given security domain.
     * @param domain the security domain, may be null
     */
    public SecurityDomainObjectDetails(SecurityDomain domain) {
        // Any part missing from domain leaves its field null: a null domain gives a null name and
        // id, and a null key gives a null id.
        super();

        if (domain != null) {
            this.name = domain.getName();

            if (domain.getKey() != null) {
                // Only the id text of the key is kept, so later changes to the key object are not
                // seen here.
                this.id = domain.getKey().getId();
            }
        }
    }

    /**
     * Constructor that creates a representation from a GUID, for use in deleting domains.
     * @param domainKey the GUID of the domain, since it may not be accessible after deletion
     */
    public SecurityDomainObjectDetails(GUID domainKey) {
        super();

        // A null domainKey leaves id null. The name is always null with this constructor.
        if (domainKey != null) {
            this.id = domainKey.getId();
        }
    }

    /**
     * An optional String representation of the object that may aid in remembering what the object is. This is
     * frequently the name or description of the object. This is not required to be the human readable name of the type
     * of object having audited actions performed on it. If an object does not have a description or name available then
     * the distinguished name or unique id of the object may be used in the place of one of those.
     */
    public String getName() {

        // Null when built from a GUID, from a null domain, or from a domain whose name is null.
        return this.name;

    }

    /**
     * Returns the type of the object that this audit record belongs to or is related to
     */
    public DomainObjectType getType() {

        // Fixed for every instance, whichever constructor built it.
        return DomainObjectType.SECURITY_DOMAIN;

    }

    /**
     * Returns the unique Id of the object that this audit record belongs to or is related to
     */
    public String getId() {

        return this.id;
    }

    /**
     * Returns the unique ID of the identity source from where the domain object originates
     * 
     * @return null, since this is not used with security domains
     */
    public String getIdentitySourceId() {
        // Always null, because security domains are not tied to an identity source.
        return null;
    }

    /**
     * Returns the same value as getId, because the object is itself the security domain.
     */
    public String getSecurityDomainId() {
        // Reads the same field as getId, so it is null in exactly the same cases.
        return id;
    }

}
