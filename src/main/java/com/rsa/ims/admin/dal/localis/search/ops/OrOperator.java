/*
 * Logical OR of two filter operators; the right operand is evaluated only when the left one
 * rejects the target.
 */
package com.rsa.ims.admin.dal.localis.search.ops;

public class OrOperator<T> implements FilterOperator<T> {
	private final FilterOperator<T> lhs;
	private final FilterOperator<T> rhs;
	
	public OrOperator( FilterOperator<T> lhs, FilterOperator<T> rhs ) {
		this.lhs = lhs;
		this.rhs = rhs;
	}
	
	@Override
	public boolean matches(T target) {
		return lhs.matches( target ) || rhs.matches(target);
	}
}
