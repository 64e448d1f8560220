package com.rsa.ims.registry.data;

import com.rsa.common.GUID;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * This class models a Component registered in the system.
 */
public final class Component {

	/**
	 * This member variable is used as the primary key of this Component in
	 * database.
	 */
	private GUID guid;

	/** This member variable is an attribute of this class' primary key. */
	private GUID instanceID;

	/**
	 * This member variable is an attribute of this class' primary key. It is an
	 * internal identifier, which does not get changed with localization.
	 */
	private String code;

	/** This member variable stores the name of this Component. */
	private String name;

	/** This member variable stores the version of this Component. */
	private String version;

	/** This member variable maintains the type of this Component. */
	private int type;

	/** This member variable stores the attributes for this component. */
	private Map<String, String> attributes;

	/**
	 * This member variable maintains a mapping between the version of a patch
	 * for this Component and the date on which the patch is applied to this
	 * Component.
	 */
	private Map<String, Date> patches;

	/**
	 * This member variable contains the codes of all the components on which
	 * this Component depends upon.
	 */
	private Set<String> dependsOn;

	/**
	 * Set by the registry when the Component is activated; null until then.
	 */
	private Date registrationDate;

	/** This member variables represents License Required Type. */
	public static final int LICENSE_REQUIRED = 1;

	/** This member variables represents License Not Required Type. */
	public static final int LICENSE_NOT_REQUIRED = 2;

	/** Creates a default instance of this class. */
	public Component() {
		// does nothing.
	}

	/**
	 * Creates a new instance of this class with the parameters specified.
	 * 
	 * @param instance
	 *            GUID that identifies the Instance that contains the component.
	 * @param compCode
	 *            String that uniquely identifies the Component.
	 * @param compName
	 *            String that is the name of the Component.
	 * @param vers
	 *            String that is the version of the Component.
	 * @param compType
	 *            Integer that tells if the License is required for the
	 *            Component.
	 */
	public Component(GUID instance, String compCode, String compName,
			String vers, int compType) {
		// The guid is not set here; it stays null until the registry assigns one or setGuid is
		// called.
		this.instanceID = instance;
		this.code = compCode;
		this.name = compName;
		this.version = vers;
		// Expected to be LICENSE_REQUIRED (1) or LICENSE_NOT_REQUIRED (2); no check is made, so
		// other values are stored as given.
		this.type = compType;
	}

	/**
	 * Returns the map with the attributes
	 * 
	 * @return The attributes
	 */
	public Map<String, String> getAttributes() {
		// Returns the stored map itself, so changes through it alter this Component; null until
		// set.
		return this.attributes;
	}

	/**
	 * Sets the map with the attributes
	 * 
	 * @param attributes
	 *            The attributes
	 */
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Returns the GUID for this Component
	 * 
	 * @return GUID for this Component
	 */
	public GUID getGuid() {
		return this.guid;
	}

	/**
	 * Sets the GUID for this Component
	 * 
	 * @param guid
	 *            GUID for this Component
	 */
	public void setGuid(GUID guid) {
		this.guid = guid;
	}

	/**
	 * Returns the code for this Component.
	 * 
	 * @return String
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * Sets the code for this Component.
	 * 
	 * @param compCode
	 *            String
	 */
	public void setCode(String compCode) {
		this.code = compCode;
	}

	/**
	 * Returns the GUID of the Instance into which this Component is registered.
	 * 
	 * @return GUID
	 */
	public GUID getInstanceGuid() {
		return this.instanceID;
	}

	/**
	 * Sets the GUID of the Instance into which this Component is registered.
	 * 
	 * @param insID
	 *            GUID
	 */
	public void setInstanceGuid(GUID insID) {
		this.instanceID = insID;
	}

	/**
	 * Returns the name for this Component.<br>
	 * example: JDBC
	 * 
	 * @return String
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name for this Component.<br>
	 * example: JDBC
	 * 
	 * @param compName
	 *            String
	 */
	public void setName(String compName) {
		this.name = compName;
	}

	/**
	 * Returns the version for this Component. <br>
	 * example: 3.1
	 * 
	 * @return String
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * Sets the version for this Component. <br>
	 * example: 3.1
	 * 
	 * @param vers
	 *            String
	 */
	public void setVersion(String vers) {
		this.version = vers;
	}

	/**
	 * Returns the type for this Component. <br>
	 * example: License(1), No License(2)
	 * 
	 * @return int
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Sets the type for this Component. <br>
	 * example: License(1), No License(2)
	 * 
	 * @param compType
	 *            int
	 */
	public void setType(int compType) {
		this.type = compType;
	}

	/**
	 * Returns the date on which this Component gets activated in the Registry.
	 * 
	 * @return Date
	 */
	public Date getRegistrationDate() {
		return this.registrationDate;
	}

	/**
	 * Sets the date on which this Component gets activated in the Registry.
	 * 
	 * @param date
	 *            Date
	 */
	public void setRegistrationDate(Date date) {
		this.registrationDate = date;
	}

	/**
	 * Maps patch name to the date it was applied; the map is shared, not copied, and is null until
	 * set.
	 */
	public Map<String, Date> getPatches() {
		return this.patches;
	}

	public void setPatches(Map<String, Date> patchNameDates) {
		this.patches = patchNameDates;
	}

	/**
	 * Holds codes of the components this one depends on; the set is shared, not copied, and is
	 * null until set.
	 */
	public Set<String> getDependsOn() {
		return this.dependsOn;
	}

	public void setDependsOn(Set<String> dependsOnCompCodes) {
		this.dependsOn = dependsOnCompCodes;
	}

	/**
	 * Reflection output includes every field, including the attribute, patch and dependency
	 * collections.
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Reflection covers every field, including the mutable maps and set, so changing any of them
	 * after insertion into a hash set or map loses the entry.
	 */
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * Two Components are equal only if every field matches, guid and registrationDate included, so
	 * an unregistered copy never equals its registered counterpart.
	 */
	public boolean equals(Object other) {
		return EqualsBuilder.reflectionEquals(this, other);
	}
}
