package com.rsa.ims.smtp;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;

/**
 * Support for simple e-mail.
 */
public interface SMTPService {

	/** MIME type constant for 'text/plain' messages. */
	public static final String TEXT_PLAIN = "text/plain; charset=UTF-8";
	/** MIME type constant for 'text/html' messages. */
	public static final String TEXT_HTML = "text/html; charset=UTF-8";
	
	/**
	 * Checks to see if the given name corresponds to an SMTP configuration
	 * 
	 * @param configurationName The name of the configuration to find
	 * @return Whether an SMTP configuration with this name exists
	 */
	public boolean isConfigured(String configurationName);
	
	/**
	 * Used to send an e-mail using the SMTP server specified by the given name
	 * 
	 * @param configurationName The name of the configuration to find
	 * @param headers The headers of the e-mail
	 * @param from To whom the e-mail is from
	 * @param to To whom the e-mail is sent to
	 * @param content The Object content of the e-mail
	 * @throws InvalidArgumentException If the given name is invalid, if any argument
	 * is invalid
	 * @throws DataNotFoundException If the configuration does not exist
	 * @throws InsufficientPrivilegeException If the configuration is not accessible
	 * @throws SystemException If there is an unexpected processing error
	 */
	public void sendMail(String configurationName, NameValuePair[] headers, String from, String to, Object content) 
		throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, SystemException;
	
	/**
	 * This method is used to send a simple e-mail synchronously or asynchronously.
	 * 
	 * @param sync If true, the mail is sent synchronously. Otherwise, the mail is sent
	 * asynchronously.
	 * @param auditSuccess If true, an audit entry is created when the e-mail has been sent.
	 * This argument is ignored when <code>sync</code> is false.
	 * @param auditFailure If true, an audit entry is created if we fail to send the e-mail.
	 * This argument is ignored when <code>sync</code> is false.
	 * 
	 * @throws InvalidArgumentException - if subject or content is null, or if 'to' is null or empty.
	 * @throws SMTPException if the mail could not be sent. When <code>sync</code> is false, an error is logged.
	 */
	public void sendMail(String to, String subject, Object content, boolean sync, boolean auditSuccess, boolean auditFailure) 
	throws InvalidArgumentException, SMTPException;
	
	/**
	 * This is the most complex sendMail command, which allows full control
	 * over the e-mail that will be sent.
	 * 
	 * @param sync If true, the mail is sent synchronously. Otherwise, the mail is sent
	 * asynchronously.
	 * @param auditSuccess If true, an audit entry is created when the e-mail has been sent.
	 * This argument is ignored when <code>sync</code> is false.
	 * @param auditFailure If true, an audit entry is created if we fail to send the e-mail.
	 * This argument is ignored when <code>sync</code> is false.
	 * 
	 * @throws InvalidArgumentException - if subject or content is null, or if 'to' is null or empty.
	 * @throws SMTPException if the mail could not be sent. When <code>sync</code> is false, an error is logged.
	 */
	public void sendMail(String from, String[] to, String[] cc, NameValuePair[] headers, String subject,
			Object content, String contentType, Attachment[] attachments, boolean sync, boolean auditSuccess, boolean auditFailure) 
	throws InvalidArgumentException, SMTPException;
}
