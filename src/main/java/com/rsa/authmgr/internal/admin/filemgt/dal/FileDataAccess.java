/*
 * Data access contract for FileData entities, naming its bean through a constant.
 */
package com.rsa.authmgr.internal.admin.filemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;

public interface FileDataAccess  extends DataObjectAccess<FileData> {
	
	public static final String BEAN_NAME = "FileDataAccess";

}
