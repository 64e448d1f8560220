/*
 * Checks a bean's string value by building a DN from it, reporting the configured null failure or
 * DN failure to the ValidatorContext.
 */
package com.rsa.ims.common.validation.impl;

import com.rsa.ims.ldap.DN;
import com.rsa.ims.ldap.EscapeChars;

import org.iscreen.BaseValidator;
import org.iscreen.FailureMessage;
import org.iscreen.ValidatorContext;

public class DNValidatorImpl extends BaseValidator {
	private boolean allowNull;
	private FailureMessage nullFailure;
	private FailureMessage dnFailure;
	public void validate(ValidatorContext context, Object beanToValidate) {
		String value = getStringValue(beanToValidate);
		if (value == null) {
			if (!allowNull) {
				context.reportFailure(nullFailure);
			}
			// A null value never reaches DN; validation ends here whether or not a failure was
			// reported.
			return;
		}
		try {
			// The toString result is discarded; the call runs so that any RuntimeException it
			// raises is also reported as a failure.
			new DN(value, EscapeChars.AllChars).toString();
		} catch (RuntimeException e) {
			context.reportFailure(dnFailure);
		}
	}
	public void setAllowNull(boolean allowNull) {this.allowNull = allowNull;}
	public boolean getAllowNull() {return allowNull;}
	public void setNullFailure(FailureMessage nullFailure) {this.nullFailure = nullFailure;}
	public FailureMessage getNullFailure() {return nullFailure;}
	public void setDnFailure(FailureMessage dnFailure) {this.dnFailure = dnFailure;}
	public FailureMessage getDnFailure() {return dnFailure;}
}
