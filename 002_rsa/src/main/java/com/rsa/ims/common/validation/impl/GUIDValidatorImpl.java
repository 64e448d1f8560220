/*
 * Validates a value as a GUID for iScreen: a null reports nullFailure unless allowNull is set, and
 * any other value goes to GUID.parse2, where UnknownGUIDTypeException reports guidFailure.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.common.GUID;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.ValidatorContext;

/**
 * An implementation of an iScreen Validator used to validate the format of
 * GUIDs.
 *
 */
public class GUIDValidatorImpl extends BaseValidator {

	private boolean allowNull;
	private FailureMessage nullFailure;
	private FailureMessage guidFailure;

	public void validate(ValidatorContext ctx, Object obj) {
		String guid = getStringValue(obj);
		if (guid == null) {
			if (!this.allowNull) {
				ctx.reportFailure(this.nullFailure);
			}
			// Returning here means a null never reaches the parser, whether or not it was allowed.
			return;
		}
		try {
			// The parsed result is discarded; only whether parsing throws matters, and other
			// exception types propagate.
			GUID.parse2(guid);
		} catch (GUID.UnknownGUIDTypeException e) {
			ctx.reportFailure(this.guidFailure);
		}

	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean getAllowNull() {
		return this.allowNull;
	}

	public void setNullFailure(FailureMessage nullFailure) {
		this.nullFailure = nullFailure;
	}

	public FailureMessage getNullFailure() {
		return this.nullFailure;
	}

	public void setGuidFailure(FailureMessage guidFailure) {
		this.guidFailure = guidFailure;
	}

	public FailureMessage getGuidFailure() {
		return this.guidFailure;
	}

}
