/*
 * Localizable checked exception for a file that exceeds an allowed size. Each constructor passes
 * the bundle name, message key and any message arguments unchanged to LocalizableException.
 * FileDataAdministration.persistFile declares it.
 */
package com.rsa.authmgr.internal.admin.filemgt;

import com.rsa.common.LocalizableException;

public class FileTooBigException extends LocalizableException {
	
	public FileTooBigException(String bundleName, String messageKey){
		super(bundleName,messageKey);
	}
	public FileTooBigException(String bundleName, String messageKey, Object arg1){
		super(bundleName,messageKey,arg1);
	}
	public FileTooBigException(String bundleName, String messageKey, Object arg1, Object arg2){
		super(bundleName,messageKey,arg1,arg2);
	}
	public FileTooBigException(String bundleName, String messageKey, Object arg1, Object arg2, Object arg3){
		super(bundleName,messageKey,arg1,arg2,arg3);
	}
	public FileTooBigException(String bundleName, String messageKey, Object[] arguments){
		super(bundleName,messageKey,arguments);
	}

	private static final long serialVersionUID = 2223172986920409840L;

}
