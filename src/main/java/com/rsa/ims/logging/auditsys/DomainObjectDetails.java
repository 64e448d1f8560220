package com.rsa.ims.logging.auditsys;

/**
 * Represents an object stored in the database on which actions, e.g. update, delete, etc can be performed within the
 * loader framework.
 */
public interface DomainObjectDetails {
	/**
	 * Get the object name.
	 * 
	 * @return The name of the object, usually something like the domain Id, username, group name, attribute name, etc
	 */
	public String getName();

	/**
	 * Get the object type, defined by the {@link DomainObjectType} enumeration.
	 * 
	 * @return The object type
	 * @see DomainObjectType
	 */
	public DomainObjectType getType();

	/**
	 * The unique ID for the object
	 * 
	 * @return The ID
	 */
	public String getId();

	/**
	 * The identifier of associated identity source, if applicable
	 * 
	 * @return The identifier
	 */
	public String getIdentitySourceId();

	/**
	 * The identifier of associated security domain, if applicable
	 * 
	 * @return The identifier
	 */
	public String getSecurityDomainId();
}
