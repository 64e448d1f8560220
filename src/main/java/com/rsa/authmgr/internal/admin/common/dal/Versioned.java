package com.rsa.authmgr.internal.admin.common.dal;

/**
 * Provides access to the row version attribute of a DB object.
 */
public interface Versioned {
	long VERSION_BASE_VALUE = -1L;

	// attributes
	long getRowVersion();
	void setRowVersion( long version );
}
