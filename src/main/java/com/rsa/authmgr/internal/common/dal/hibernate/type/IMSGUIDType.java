package com.rsa.authmgr.internal.common.dal.hibernate.type;

/**
 * The Hibernate user type under which the authentication manager's mappings
 * name the GUID columns: the identity core's type, stored as the GUID id string.
 */
public class IMSGUIDType extends com.rsa.ims.common.data.hibernate.type.IMSGUIDType {
}
