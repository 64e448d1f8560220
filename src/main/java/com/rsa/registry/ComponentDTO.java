package com.rsa.registry;

import com.rsa.ims.common.validation.CompositeValidator;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is used to represent a Component in BSAFE Registry API. The following are the attributes
 * of component
 * <ul>
 * <li>Guid - This is assigned by system.</li>
 * <li>InstanceGuid - Guid of the instance that this component belongs to.</li>
 * <li>Name - Name of the component.</li>
 * <li>Code - Used for Identifying the component</li>
 * <li>Version - version of the component.</li>
 * <li>Type -Type of the component.</li>
 * <li>RegistrationDate - Date and Time, when this component was registered in database.</li>
 * <li>Attributes - An array of AttributeDTO objects.</li>
 * <li>Patches - An array of PatchDTO objects.</li>
 * <li>DependsOn - An array of strings representing the component codes that this component depends
 * on.</li>
 * </ul>
 * <br>
 * 
 */

public final class ComponentDTO implements Serializable {
	
	/**
	 * Fixed so that serialized forms of this class stay compatible; change it only when breaking
	 * that compatibility is intended.
	 */
	private static final long serialVersionUID = 1857658040459760415L;

	private String guid;
	private String instanceGuid;
	private String name;
	private String code;
	private String version;
	/**
	 * A primitive int, so a component built with the default constructor reports type zero rather
	 * than having no type.
	 */
	private int type;
	private Date registrationDate;
	/**
	 * The three arrays are stored and returned by reference with no copy, so a caller that mutates
	 * an array it passed in or got back changes this component.
	 */
	private AttributeDTO[] attributes;
	private PatchDTO[] patches;
	private String[] dependsOn;

	/**
	 * Default constructor used to create an object without any initial value.
	 */
	public ComponentDTO() {
	}

	/**
	 * This is the class constructor that initializes the instance, code, name, version and type of
	 * this component.
	 * 
	 * @param instance
	 *            the GUID of the instance to which this component belongs.
	 * @param componentCode
	 *            a unique code used by applications to identify this component uniquely
	 * @param compName
	 *            the name of this component
	 * @param vers
	 *            the version of this component
	 * @param componentType
	 *            the type assigned to this component
	 */
	public ComponentDTO(String instance, String componentCode, String compName, String vers,
			int componentType) {
		instanceGuid = instance;
		name = compName;
		code = componentCode;
		version = vers;
		type = componentType;
	}

	/**
	 * @return the application-supplied attributes for this component
	 */
	public AttributeDTO[] getAttributes() {
		return attributes;
	}

	/**
	 * @return the component code of this component
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the GUID of the instance to which this component belongs
	 */
	public String getInstanceGuid() {
		return instanceGuid;
	}

	/**
	 * @return the name of this component
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the version of this component
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return the type assigned to this component.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the date and time when this component registered with the registry service
	 */
	public java.util.Date getRegistrationDate() {
		return registrationDate;
	}

	/**
	 * @return an array containing information about all the patches applied to this component
	 */
	public PatchDTO[] getPatches() {
		return patches;
	}

	/**
	 * @return an array of component codes of components on which this component depends.
	 */
	public String[] getDependsOn() {
		return dependsOn;
	}

	/**
	 * @param instance
	 *            The GUID of the instance this component belongs to
	 */
	public void setInstanceGuid(String instance) {
		instanceGuid = instance;
	}

	/**
	 * @param componentName
	 *            The name of this component
	 */
	public void setName(String componentName) {
		name = componentName;
	}

	/**
	 * @param componentCode
	 *            the unique code of this component
	 */
	public void setCode(String componentCode) {
		code = componentCode;
	}

	/**
	 * @param componentVersion
	 *            the version of this component
	 */
	public void setVersion(String componentVersion) {
		version = componentVersion;
	}

	/**
	 * Validated setters here carry validation annotations that are read elsewhere; this one has
	 * none, so any int is accepted.
	 */
	public void setType(int componentType) {
		type = componentType;
	}

	/**
	 * @param date
	 *            the date and time at which this component registered with the registry service
	 */
	public void setRegistrationDate(Date date) {
		registrationDate = date;
	}

	/**
	 * Sets the application-supplied attributes of this component
	 * 
	 * @param attrs
	 *            an array containing the attributes.
	 */
	@CompositeValidator(excludeFields = "")
	public void setAttributes(AttributeDTO[] attrs) {
		attributes = attrs;
	}

	/**
	 * Sets information about all the patches applied to this component
	 * 
	 * @param patchArray
	 *            an array of PatchDTO objects.
	 */
	@CompositeValidator(excludeFields = "")
	public void setPatches(PatchDTO[] patchArray) {
		patches = patchArray;
	}

	/**
	 * @param componentCodes
	 *            an array of component codes of components on which this component depends.
	 */
	public void setDependsOn(String[] componentCodes) {
		dependsOn = componentCodes;
	}

	/**
	 * The GUID is never set by the constructors; it is filled in after registration or by
	 * conversion.
	 */
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}
