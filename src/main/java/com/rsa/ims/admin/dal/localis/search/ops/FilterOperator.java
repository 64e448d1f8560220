/*
 * Contract for filter nodes: matches reports whether one target passes.
 */
package com.rsa.ims.admin.dal.localis.search.ops;

public interface FilterOperator<T> {
	boolean matches(T target);
}
