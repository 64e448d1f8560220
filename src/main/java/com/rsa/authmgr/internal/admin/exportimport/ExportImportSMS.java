package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;

/**
 * This is an interface definition of a service that will implement export and import 
 * functionality for SMS related attributes we need to keep in AM DB.
 *
 */
public interface ExportImportSMS
{
	/**
	 * Name the implementation is registered under.
	 */
	public static final String BEAN_NAME = "ExportImportSMS";
	/**
	 * Collects the SMS attributes kept for the object with this GUID.
	 */
	public abstract SMSAttributes exportSMSdata (GUID objectGUID); 
	/**
	 * Writes the attributes onto the principal; the boolean reports whether that succeeded.
	 */
	public abstract boolean importSMSdata (Principal principal, SMSAttributes smsAttrs);
}
