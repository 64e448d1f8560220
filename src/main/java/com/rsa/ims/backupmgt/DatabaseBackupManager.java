package com.rsa.ims.backupmgt;

import com.rsa.common.InvalidArgumentException;

/**
 * The interface for creating backups.
 *
 */
public interface DatabaseBackupManager {

	/**
	 * Back up the database
	 * 
	 * @param fileName
	 *            the path of the database backup file
	 * @throws InvalidArgumentException
	 *             if the backup file path is not valid.
	 * @throws DatabaseBackupException
	 *             if the database backup fails.
	 */
	void backupDatabase(String fileName) throws InvalidArgumentException, DatabaseBackupException;

}
