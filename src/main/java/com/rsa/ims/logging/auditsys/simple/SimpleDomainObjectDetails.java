/*
 * Serializable description of a domain object that an administrative action refers to, storing its
 * type, name and IDs. The IDs arrive as GUIDs and are reduced to their getId() strings, and null
 * GUIDs are kept as null fields.
 */
package com.rsa.ims.logging.auditsys.simple;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.io.Serializable;

@SuppressWarnings({"UnusedDeclaration"})
public class SimpleDomainObjectDetails implements DomainObjectDetails, Serializable {
    public String name;

    public DomainObjectType type;
    public String id;
    public String identitySourceId;
    public String securityDomainId;

    public SimpleDomainObjectDetails() {
    }

    // identitySourceId is not set here and stays null; use the five-argument form to record it.
    public SimpleDomainObjectDetails(DomainObjectType type, String name, GUID id, GUID securityDomainId) {
        this.type = type;
        this.name = name;
        this.id = (id != null) ? id.getId() : null;
        this.securityDomainId = (securityDomainId != null) ? securityDomainId.getId() : null;
    }
    // Chains to the four-argument constructor first so type, name, id and security domain are
    // filled the same way, then adds the identity source ID.
    public SimpleDomainObjectDetails(DomainObjectType type, String name, GUID id, GUID securityDomainId, GUID identitySourceId) {
        this(type, name, id, securityDomainId);
        this.identitySourceId = (identitySourceId != null) ? identitySourceId.getId() : null;
    }

    public String getName() {
        return name;
    }

    public DomainObjectType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getIdentitySourceId() {
        return identitySourceId;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }

    // Labels the output DomainObjectDetails, the interface name, not the class name; names are
    // quoted and IDs are not.
    public String toString() {
        return "DomainObjectDetails{" +
				"name='" + name + '\'' +
				", type=" + type +
				", id=" + id +
				", identitySourceId=" + identitySourceId +
				", securityDomainId=" + securityDomainId +
                '}';
    }
}
