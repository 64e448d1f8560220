package com.rsa.mail;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.smtp.SMTPException;
import com.rsa.ims.smtp.SMTPService;

/**
 * Sends a plain text mail through the SMTP service of an instance.
 */
public class SendMailCommand extends TargetableCommand {

	private static final long serialVersionUID = -4263197830524367733L;

	private String instanceId;

	private String from;

	private String to;

	private String subject;

	private String content;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		// The service bean is looked up by name on each execution.
		SMTPService smtpService = (SMTPService) ComponentUtils.getBean("SMTPService");
		// The mail is sent only with the SMTP settings of the given instance in place.
		if (!smtpService.isConfigured(this.instanceId)) {
			throw new SystemException("SMTP is not configured for instance " + this.instanceId);
		}
		try {
			// The single recipient is wrapped in a one-element array.
			smtpService.sendMail(this.from, new String[] { this.to }, null, null, this.subject, this.content,
					SMTPService.TEXT_PLAIN, null, true, true, false);
		} catch (com.rsa.common.InvalidArgumentException e) {
			// The library's InvalidArgumentException is rewrapped as the command exception type.
			throw new InvalidArgumentException(e);
		} catch (SMTPException e) {
			// SMTP failures surface as SystemException, with the original exception kept as the
			// cause.
			throw new SystemException("Unable to send mail", e);
		}
	}

	@Override
	protected boolean hasReturnResult() {
		// The command returns no result data.
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only the instance and the recipient are required. The sender, subject and content may
		// still be null at this point.
		return this.instanceId != null && this.to != null;
	}

	/**
	 * Clears every field, so the command must be given an instance and a recipient again before it
	 * can run.
	 */
	public void reset() {
		this.instanceId = null;
		this.from = null;
		this.to = null;
		this.subject = null;
		this.content = null;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
