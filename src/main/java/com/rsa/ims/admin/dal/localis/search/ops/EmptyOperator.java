/*
 * Filter operator that accepts every target, null included, without examining it.
 */
package com.rsa.ims.admin.dal.localis.search.ops;

public class EmptyOperator<T> implements FilterOperator<T> {
	@Override
	public boolean matches(T target) {
		return true;
	}
}
