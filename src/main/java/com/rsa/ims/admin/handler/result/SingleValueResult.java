package com.rsa.ims.admin.handler.result;

import com.rsa.ims.admin.handler.ActionResult;

/**
 * Result of an action that yields one value, such as a count of changed objects.
 */
public class SingleValueResult<T> implements ActionResult {

	private T value;

	/**
	 * Leaves the value null until setValue is called.
	 */
	public SingleValueResult() {
	}

	public SingleValueResult(T value) {
		this.value = value;
	}

	public T getValue() {
		return this.value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
