package com.rsa.ims.smtp;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;

/**
 * Service to send email messages.
 */
public interface SMTPService {
  // common mime types
  String TEXT_PLAIN = "text/plain; charset=UTF-8";
  /**
   * MIME type constant for HTML bodies. Like TEXT_PLAIN it fixes the charset to UTF-8, so callers
   * do not append one themselves.
   */
  String TEXT_HTML = "text/html; charset=UTF-8";

  /**
   * Initializes the service if necessary.
   */
  void initializeIfRequired();

  /**
   * Returns true if the service is configured, false otherwise.
   */
  boolean isConfigured(String homeInstanceId);

  /**
   * Send the specified email message using the default sender
   * 
   * @param to - email address of the recipient (required)
   * @param mimeType - content mime type (text/html or text/plain) - for default use SMTPService.TEXT_PLAIN (required)
   * @param subject - subject of the message (required)
   * @param content - body of the email message (required)
   * @throws InsufficientPrivilegeException 
   * @throws SystemException 
   * @throws DataNotFoundException 
   * @throws InvalidArgumentException 
   */
  void sendMail(String to, NameValuePair[] moreRecipients, String subject,
      String mimeType, Object content) throws InvalidArgumentException, 
      DataNotFoundException, InsufficientPrivilegeException, SystemException;


  /**
   * Send an email message with the specified parameters.
   * 
   * @param from - the from address (optional)
   * @param to - email address of the recipient (repeating) (required)
   * @param cc - email address to cc to (repeating) (optional)
   * @param moreRecipients - additional recipients with custom email headers (optional)
   * @param subject - subject of the message (required)
   * @param content - body of the email message (required)
   * @param mimeType - content mime type (text/html or text/plain) - for default use SMTPService.TEXT_PLAIN (required)
   * @param attachments - list of attachments (optional)
   * @throws SMTPException - if a general error occurs while attempting to send
   *             the mail
   * @throws InvalidArgumentException - if an argument is not valid
   */
  void sendMail(String from, String[] to, String[] cc,
      NameValuePair[] moreRecipients, String subject, Object content,
      String mimeType, Attachment[] attachments, boolean auditSuccess,
      boolean auditFailure, boolean retryOnFail) throws InvalidArgumentException, SMTPException;

  /**
   * Send the specified email message using the default sender
   * 
   * @param to - email address of the recipient (required)
   * @param subject - subject of the message (required)
   * @param content - body of the email message (required)
   * @throws SMTPException - if a general error occurs while attempting to send
   *             the mail
   * @throws InvalidArgumentException - if an argument is not valid
   */
  void sendMail(String to, String subject, Object content, boolean auditSuccess,
      boolean auditFailure, boolean retryOnFail) throws InvalidArgumentException, SMTPException;
  
}
