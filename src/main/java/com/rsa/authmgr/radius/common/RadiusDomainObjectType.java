/*
 * Defines the RADIUS audit domain object types as shared DomainObjectType constants, each
 * identified by a name and an id offset from BASE_ID.
 */
package com.rsa.authmgr.radius.common;

import com.rsa.ims.logging.auditsys.DomainObjectType;

public class RadiusDomainObjectType extends DomainObjectType {
    private static final long serialVersionUID = 5106228563175435524L;
    /**
     * BASE_ID itself is not assigned to any type; the five types here use offsets 1 to 5, giving
     * ids 0x385 through 0x389.
     */
    public static final int BASE_ID = 0x384;
    public static final DomainObjectType RADIUS_CLIENTS = new RadiusDomainObjectType("RADIUS_CLIENTS", BASE_ID+1);
    /**
     * The registered type name is the plural RADIUS_PROFILES, while the field is the singular
     * RADIUS_PROFILE.
     */
    public static final DomainObjectType RADIUS_PROFILE = new RadiusDomainObjectType("RADIUS_PROFILES", BASE_ID + 2);
    public static final DomainObjectType RADIUS_SERVERS = new RadiusDomainObjectType("RADIUS_SERVERS", BASE_ID + 3);
    public static final DomainObjectType RADIUS_POLICY = new RadiusDomainObjectType("RADIUS_POLICY", BASE_ID + 4);
    public static final DomainObjectType RADIUS_GLOBAL_SETTINGS = new RadiusDomainObjectType("RADIUS_GLOBAL_SETTINGS", BASE_ID + 5);
    

    public RadiusDomainObjectType(String typeName, int typeId) {
        super(typeName, typeId);
    }
}
