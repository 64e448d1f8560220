package com.rsa.ims.smtp;

import com.rsa.common.InvalidArgumentException;

/**
 * Service to send email messages.
 */
public interface AsyncSMTPService {
	/**
	 * Queues the message for delivery; an invalid message is rejected with
	 * InvalidArgumentException.
	 */
	void sendMail(SMTPMessage message) throws InvalidArgumentException;
}
