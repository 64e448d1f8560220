/*
 * Serializable carrier for one registry component as plain values: GUID strings, code, name,
 * version, an int type, a registration date, and arrays of attributes, patches and dependency
 * entries. Converter fills it from a registry Component and builds a Component back from it. The
 * arrays and the Date are stored and returned as the same references, so a caller that changes a
 * returned array or Date also changes this object. A field that was never set stays null, and
 * Converter carries that null across instead of turning it into an empty collection.
 */
package com.rsa.registry;

import java.io.Serializable;
import java.util.Date;

public final class ComponentDTO implements Serializable {
	private String instanceGuid;
	/**
	 * Holds the component's own typed GUID string; instanceGuid holds the GUID of the instance the
	 * component belongs to.
	 */
	private String guid;
	private String name;
	private String code;
	private String version;
	private int type;
	private Date registrationDate;   
	private AttributeDTO[] attributes;
	private PatchDTO[] patches;
	/**
	 * When built by Converter, the order follows the source set's iteration order. Converting back
	 * puts the entries into a HashSet, so duplicates such as {"x","x"} collapse to one entry.
	 */
	private String[] dependsOn;
	
	public ComponentDTO() {
	}
	
	/**
	 * Leaves guid, registrationDate and all three arrays null; Converter uses the no-argument
	 * constructor and the setters instead.
	 */
	public ComponentDTO(String instanceGuid, String code, String name, String version, int type) {
		super();
		this.instanceGuid = instanceGuid;
		this.name = name;
		this.code = code;
		this.version = version;
		this.type = type;
	}

	public AttributeDTO[] getAttributes() {
		return attributes;
	}

	public String getCode() {
		return code;
	}

	public String getInstanceGuid() {
		return instanceGuid;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}

	/**
	 * @return the registrationDate
	 */
	public Date getRegistrationDate() {
		return registrationDate;
	}

	public PatchDTO[] getPatches() {
		return patches;
	}

	/**
	 * @return the dependsOn
	 */
	public String[] getDependsOn() {
		return dependsOn;
	}

	public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param registrationDate the registrationDate to set
	 */
	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public void setAttributes(AttributeDTO[] attributes) {
		this.attributes = attributes;
	}

	public void setPatches(PatchDTO[] patches) {
		this.patches = patches;
	}

	/**
	 * @param dependsOn the dependsOn to set
	 */
	public void setDependsOn(String[] dependsOn) {
		this.dependsOn = dependsOn;
	}

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @param guid the guid to set
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/** Unique serial ID. */
	private static final long      serialVersionUID = 1857658040459760415L;	
}
