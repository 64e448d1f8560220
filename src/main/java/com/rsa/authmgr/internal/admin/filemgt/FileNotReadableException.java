/*
 * Localizable checked exception for a file that cannot be read. Each constructor passes a resource
 * bundle name, a message key and zero to three or an array of message arguments unchanged to
 * LocalizableException. FileDataAdministration.persistFile declares it.
 */
package com.rsa.authmgr.internal.admin.filemgt;

import com.rsa.common.LocalizableException;

public class FileNotReadableException extends LocalizableException {
	public FileNotReadableException(String bundleName, String messageKey){
		super(bundleName,messageKey);
	}
	public FileNotReadableException(String bundleName, String messageKey, Object arg1){
		super(bundleName,messageKey,arg1);
	}
	public FileNotReadableException(String bundleName, String messageKey, Object arg1, Object arg2){
		super(bundleName,messageKey,arg1,arg2);
	}
	public FileNotReadableException(String bundleName, String messageKey, Object arg1, Object arg2, Object arg3){
		super(bundleName,messageKey,arg1,arg2,arg3);
	}
	public FileNotReadableException(String bundleName, String messageKey, Object[] arguments){
		super(bundleName,messageKey,arguments);
	}

	private static final long serialVersionUID = 2736867127664104346L;

}
