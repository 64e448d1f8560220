/*
 * Inverts another filter operator, so a target matches exactly when the wrapped operand rejects
 * it.
 */
package com.rsa.ims.admin.dal.localis.search.ops;

public class NotOperator<T> implements FilterOperator<T> {
	private final FilterOperator<T> operand;
	
	public NotOperator( FilterOperator<T> operand ) {
		this.operand = operand;
	}
	
	@Override
	public boolean matches(T target) {
		return !operand.matches( target );
	}

}
