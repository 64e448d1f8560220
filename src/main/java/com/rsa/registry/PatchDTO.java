package com.rsa.registry;

import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Date;

/**
 * Instances of this class encapsulate the patch information for a component. The following are
 * attributes of the patch
 * <ul>
 * <li>Name - name of the patch.</li>
 * <li>ApplicationDate - Date and Time when this patch was applied.</li>
 * </ul>
 * 
 */
public final class PatchDTO implements Serializable {

	/**
	 * Fixed so that serialized patches stay compatible across builds.
	 */
	private static final long serialVersionUID = 5791801236855589050L;
	
	/**
	 * The name alone decides equality and the hash code.
	 */
	private String name;
	private Date appliedOn;

	/**
	 * Default constructor used to create an object without any initial value.
	 */
	public PatchDTO() {

	}

	/**
	 * constructor that takes in the patch name and the date it was applied
	 * 
	 * @param patchName
	 *            of this patch
	 * @param applicationDate
	 *            when this patch was applied
	 */
	public PatchDTO(String patchName, Date applicationDate) {
		name = patchName;
		appliedOn = applicationDate;
	}

	/**
	 * @return name of the patch
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the patch name
	 */
	@StringValidator(maximumLength=255)
	@NullValidator
	public void setName(String patchName) {
		name = patchName;
	}

	/**
	 * @return date when this patch was applied to the component
	 */
	public Date getAppliedOn() {
		return appliedOn;
	}

	/**
	 * Sets the ApplicationDate, the time this patch was applied to the component
	 */
	@NullValidator
	public void setAppliedOn(Date applicationDate) {
		appliedOn = applicationDate;
	}

	/**
	 * Equality and hashCode use only the name, so two equal patches with different dates hash
	 * the same and behave consistently in hash sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The class is final, so instanceof accepts only PatchDTO itself.
		if (!(o instanceof PatchDTO)) {
			return false;
		}

		PatchDTO patch = (PatchDTO) o;
		// Two patches with null names are equal.
		if (name != null ? !name.equals(patch.name) : patch.name != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int coeff = 29;
		// A null name gives 0, so every unnamed patch hashes to 0.
		int result = name != null ? name.hashCode() : 0;
		// For example, with a name hash h, the result is 29 multiplied by h.
		result = coeff * result;
		return result;
	}
}
