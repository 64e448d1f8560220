/*
 * Shared constants: operation and event type codes, domain object type names, and the field names
 * used as keys in event MapMessages.
 */
package com.rsa.ims.messaging;

/**
 * Interface defining Event constants.
 * 
 */
public interface EventDefs {

	/**
	 * The numeric order of the operation codes matters. recreateDomainObjectEvent treats any code
	 * below LINK_OP (13) as carrying no associated object.
	 */
	public static final byte CREATE_OP = (byte) 10;
	public static final byte DELETE_OP = (byte) 11;
	public static final byte UPDATE_OP = (byte) 12;
	public static final byte LINK_OP = (byte) 13;
	public static final byte UNLINK_OP = (byte) 14;
	public static final byte DOMAIN_OBJ_EVENT = (byte) 100;
	public static final byte NODES_MODIFIED = (byte) 20;
	public static final byte INSTANCE_DEREGISTERED = (byte) 21;

	public static final String PRINCIPAL = "Principal";
	public static final String GROUP = "Group";
	public static final String SECURITYDOMAIN = "SecurityDomain";
	public static final String REALMDOMAIN = "RealmDomain";
	public static final String ATTRIBUTEDEFINITION = "AttributeDefinition";
	public static final String IDENTITYSOURCE = "IdentitySource";

	public static final String EVENT_TYPE = "EVENT_TYPE";
	public static final String OPERATION_TYPE = "OP_TYPE";
	public static final String EVENT_TIMESTAMP = "EVENT_TIMESTAMP";
	public static final String DOMAIN_OBJECT_GUID = "DOM_OBJ_GUID";
	public static final String DOMAIN_OBJECT_TYPE = "DOM_OBJ_TYPE";
	public static final String ASSOCIATED_DOMAIN_OBJECT_GUID = "ASSOC_DOM_OBJ_GUID";
	public static final String ASSOCIATED_DOMAIN_OBJECT_TYPE = "ASSOC_DOM_OBJ_TYPE";

	/**
	 * Name of the field holding the HMAC; signature checks leave this field out of the hashed
	 * content.
	 */
	public static final String MAC = "MAC";
	public static final String INSTANCE_ID = "INSTANCE_ID";
}
