package com.rsa.ims.admin.handler.result;

/**
 * This class simply wraps a Boolean value to indicate success or failure of an operation.
 */
public class SuccessFailResult extends SingleValueResult<Boolean> {

	public SuccessFailResult() {
		// The no-argument form reports success until setSuccess(false) is called.
		super(Boolean.TRUE);
	}

	public SuccessFailResult(boolean success) {
		super(success);
	}

	public boolean getSuccess() {
		// Throws if the stored value has been set to null through the inherited setter.
		return getValue().booleanValue();
	}

	public void setSuccess(boolean success) {
		setValue(success);
	}
}
