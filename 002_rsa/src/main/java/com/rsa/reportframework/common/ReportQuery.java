/*
 * Report query carrying parameter values on top of the shared base fields, with a clone that
 * copies both.
 */
package com.rsa.reportframework.common;

/**
 * Defines a report query.
 * 
 */
public final class ReportQuery extends ReportQueryBase {
	private static final long serialVersionUID = -8670623646432589243L;
	private ParameterValue[] parameterValues;

	public ParameterValue[] getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(ParameterValue[] parameterValues) {
		this.parameterValues = parameterValues;
	}

	/**
	 * The array is rebuilt with each element's own clone, so the copy never shares the array; null
	 * stays null.
	 */
	@Override
	public Object clone() {
		ReportQuery mySelf = new ReportQuery();
		super.clone(mySelf);

		if (parameterValues == null) {
			mySelf.parameterValues = null;
		} else {
			mySelf.parameterValues = new ParameterValue[parameterValues.length];
			for (int i = 0; i < parameterValues.length; i++) {
				mySelf.parameterValues[i] = (ParameterValue) parameterValues[i]
						.clone();
			}
		}

		return mySelf;
	}
}
