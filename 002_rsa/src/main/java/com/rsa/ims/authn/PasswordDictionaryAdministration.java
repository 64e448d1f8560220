/*
 * Declares administration operations for password dictionaries: search, store from a file, look
 * up, delete, check foreign-key use and export.
 */
package com.rsa.ims.authn;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.authn.data.PasswordDictionaryDTO;

import java.util.Collection;

public interface PasswordDictionaryAdministration {
	/**
	 * PasswordDictionaryJobRunner uses this bean name to fetch the implementation through
	 * ComponentUtils.getBean.
	 */
	String SPRING_ID = "PasswordDictionaryAdministration";
	Collection search() throws InsufficientPrivilegeException;
	void delete(GUID passwordDictionaryGUID) throws InsufficientPrivilegeException, ObjectInUseException, DataNotFoundException;
	/**
	 * Returns the GUID of the stored dictionary. The job runner treats a null result as a failed
	 * import.
	 */
	GUID store(String filePath, String name, String note) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException;
	PasswordDictionaryDTO lookup() throws InsufficientPrivilegeException, DataNotFoundException;
	boolean checkForeignKeyConstraint(GUID passwordDictionaryGUID) throws InsufficientPrivilegeException, DataNotFoundException;
	byte[] export() throws DataNotFoundException;
}
