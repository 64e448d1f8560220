package com.rsa.ims.common.validation.impl;

import com.rsa.common.GUID;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.ValidatorContext;

public class GUIDValidatorImpl extends BaseValidator {

	/**
	 * Flag to allow null fields to be validated. Defaults false.
	 * 
	 * @see GUIDValidator
	 */
	private boolean allowNull;

	/**
	 * Failure message when null values are found and allowNull is false
	 * 
	 * @see GUIDValidator
	 */
	private FailureMessage nullFailure;

	/**
	 * Failure message when an invalid GUID is found
	 * 
	 * @see GUIDValidator
	 */
	private FailureMessage guidFailure;

	/**
	 * Will validate the content of the String object is a valid GUID.
	 * 
	 * @param context
	 *            the context that failures are reported to
	 * @param beanToValidate
	 *            the value to validate
	 */
	public void validate(ValidatorContext context, Object beanToValidate) {
		// Null covers both a missing bean value and whatever getStringValue maps to null; only
		// then does allowNull decide whether a failure is reported.
		String value = getStringValue(beanToValidate);
		if (value == null) {
			if (!allowNull) {
				context.reportFailure(nullFailure);
			}
		} else {
			// Any non-null value goes to GUID.parse2; only UnknownGUIDTypeException becomes the
			// GUID failure, so other exceptions propagate to the caller. At most one failure is
			// reported per call, and the parsed result is discarded.
			try {
				GUID.parse2(value);
			} catch (GUID.UnknownGUIDTypeException e) {
				context.reportFailure(guidFailure);
			}
		}
	}

	/**
	 * Define if null values are allowed
	 * 
	 * @param allowNull
	 *            Flag to set
	 * @see GUIDValidator
	 */
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	/**
	 * Get flag for allowing null fields
	 * 
	 * @see GUIDValidator
	 */
	public boolean getAllowNull() {
		return allowNull;
	}

	/**
	 * Assign failure message for null fields when allowNull false
	 * 
	 * @param failure
	 *            Failure message
	 * @see GUIDValidator
	 */
	public void setNullFailure(FailureMessage failure) {
		// The FailureMessage is reported as set, so it should be assigned before validate runs
		// with allowNull false.
		nullFailure = failure;
	}

	/**
	 * Get null failure
	 * 
	 * @return Failure message
	 * @see GUIDValidator
	 */
	public FailureMessage getNullFailure() {
		return nullFailure;
	}

	/**
	 * Assign failure message for invalid GUID values
	 * 
	 * @param failure
	 *            Failure message
	 * @see GUIDValidator
	 */
	public void setGuidFailure(FailureMessage failure) {
		guidFailure = failure;
	}

	/**
	 * Get GUID failure
	 * 
	 * @return Failure message
	 * @see GUIDValidator
	 */
	public FailureMessage getGuidFailure() {
		return guidFailure;
	}

}
