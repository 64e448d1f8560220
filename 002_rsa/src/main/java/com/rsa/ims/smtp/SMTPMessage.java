package com.rsa.ims.smtp;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;

import java.io.Serializable;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * SMTPMessage objects are passed into the {@link AsyncSMTPService#sendMail(SMTPMessage)} method
 * in order to send an e-mail via the {@link AsyncSMTPService} interface.<br/>
 * <br/>
 * See {@link SMTPService} and {@link Attachment} for more information. 
 * See {@link AsyncSMTPService#sendMail(SMTPMessage)} for more information.
 */
public class SMTPMessage implements Serializable {

	private static final long serialVersionUID = -6026806440757699354L;

	/** The address where the e-mail was sent from. Can be <code>null</code>. */
	private InternetAddress from;

	/** The address where the e-mail was sent to. Must be at least one valid address. */
	private InternetAddress[] to;

	/** The carbon-copy address which the e-mail was sent to. Can be <code>null</code>. */
	private InternetAddress[] cc;
	
	/** The headers of the e-mail. Can be <code>null</code> */
	private NameValuePair[] headers;
	
	/** The subject of the e-mail. Cannot be <code>null</code>. */
	private String subject;
	
	/**
	 * The Serializable version of the content of the e-mail. Must not be <code>null</code>.<br/>
	 * NOTE: This <em><code>content</code> is not checked for violation of any length restrictions
	 * that may be set on implementing mail servers</em>. It may be beneficial to wrap attempts
	 * to send mails via this interface around a Try block and catch a generic <code>Exception.class</code> 
	 */
	private Serializable content;
	
	/** The MIME 'Content-Type' of the e-mail. Defaults to "text/plain; charset=UTF-8" */
	private String contentType = "text/plain; charset=UTF-8";
	
	/** All attachments to the e-mail. Can be <code>null</code>, or empty array. */
	private Attachment[] attachments;
	
	/** Whether to audit when the e-mail has been sent. Defaults to true. */
	private boolean auditSuccess = true;
	
	/** Whether to audit when the e-mail fails to send. Defaults to true. */
	private boolean auditFailure = true;
	
	/**
	 * Constructor does nothing in order to be a valid bean.<br/>
	 * The intended usage for this object <em>requires</em> that it be instantiated using the constructor below.<br/>
	 * @see SMTPMessage#SMTPMessage(String, String, Serializable)
	 * @see SMTPMessage#SMTPMessage(String, String[], String[], NameValuePair[], String, Serializable, String, Attachment[], boolean, boolean)
	 */
	SMTPMessage(){
		super();
	}
	
	/**
	 * The simplest way to send an e-mail. Simply specify a single recipient for the e-mail and
	 * set the content, and use the default MIME Content-Type of "text/plain".The subject and 
	 * body objects must be non-<code>null</code>.
	 * 
	 * @param to To whom the e-mail will be sent
	 * @param subject The subject of the e-mail.
	 * @param content The (Serializable) content of the e-mail.
	 * @throws InvalidArgumentException if 'subject' or 'content' are <code>null</code>, or if 'to' is <code>null</code> or empty.
	 */
	public SMTPMessage(String to, String subject, Serializable content) throws InvalidArgumentException{
		super();
		// The single address goes through the same validation as the multi-recipient constructor.
		this.setTo(new String[]{to});
		this.setSubject(subject);
		this.setContent(content);
	}

	/**
	 * One of the constructors for this type. 
	 * 
	 * @param from The e-mail address from who the mail will appear to be from
	 * @param to To whom the e-mail will be sent
	 * @param cc To list who should be means of cc: headers on the e-mail
	 * @param headers List of name value pairs to be the headers of the e-mail
	 * @param subject The subject of the e-mail
	 * @param content The content for the e-mail.
	 * @param contentType The MIME type of the e-mail
	 * @param attachments Various attachments to include with the e-mail
	 * @param auditSuccess Whether to audit when the e-mail has sent
	 * @param auditFailure Whether to audit if/when the e-mail fails to send
	 * 
	 * @throws InvalidArgumentException: if 'subject' or 'content are <code>null</code>, or
	 * if 'to' is <code>null</code> or empty, or if 'headers' is not null and
	 * any header name is null.
	 */
	public SMTPMessage(String from, String[] to, String[] cc,
			NameValuePair[] headers, String subject, Serializable content,
			String contentType, Attachment[] attachments, boolean auditSuccess, boolean auditFailure)
			throws InvalidArgumentException {
		// Setters run in this order, and the first invalid argument aborts construction.
		super();
		this.setFrom(from);
		this.setTo(to);
		this.setCc(cc);
		this.setHeaders(headers);
		this.setSubject(subject);
		this.setContent(content);
		// This constructor rejects a null content type, so the "text/plain; charset=UTF-8" default
		// only survives the three-argument constructor.
		this.setContentType(contentType);
		// Attachments are not validated; null or an empty array is stored as is.
		this.setAttachments(attachments);
		this.setAuditSuccess(auditSuccess);
		this.setAuditFailure(auditFailure);
	}

	public Attachment[] getAttachments() {
		return this.attachments;
	}

	public void setAttachments(Attachment[] attachments) {
		this.attachments = attachments;
	}

	public boolean getAuditFailure() {
		return auditFailure;
	}
	public void setAuditFailure(boolean auditFailure) {
		this.auditFailure = auditFailure;
	}
	public boolean getAuditSuccess() {
		return auditSuccess;
	}
	public void setAuditSuccess(boolean auditSuccess) {
		this.auditSuccess = auditSuccess;
	}
	public InternetAddress[] getCc() {
		return cc;
	}
	public void setCc(String[] ccAddresses) throws InvalidArgumentException {
		// A null or empty list returns without clearing, so any earlier cc value is kept.
		if(ccAddresses == null || ccAddresses.length < 1) 
			return;
		// The array is assigned before parsing, so an invalid address leaves cc holding the
		// addresses parsed so far, followed by nulls.
		this.cc = new InternetAddress[ccAddresses.length];
		for(int i = 0; i < ccAddresses.length; i++){
			try {
				this.cc[i] = new InternetAddress(ccAddresses[i]);
			} catch (AddressException e) {
				throw new InvalidArgumentException("Invalid 'cc' address: " + ccAddresses[i], "INVALID_ARGUMENT");
			}
		}
	}
	public Serializable getContent() {
		return content;
	}
	/**
	 * Content must be Serializable because the whole message is sent as a JMS object message.
	 */
	public void setContent(Serializable content) throws InvalidArgumentException {
		if(content == null)
			throw new InvalidArgumentException("Invalid message 'content'", "INVALID_ARGUMENT");
		this.content = content;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) throws InvalidArgumentException {
		if(contentType == null || "".equals(contentType))
			throw new InvalidArgumentException("Invalid message 'content type'", "INVALID_ARGUMENT");
		this.contentType = contentType;
	}
	public InternetAddress getFrom() {
		return from;
	}
	public void setFrom(String fromAddress) throws InvalidArgumentException {
		// A null sender is skipped, leaving any earlier value in place.
		if(fromAddress == null)
			return;
		try {
			this.from = new InternetAddress(fromAddress);
		} catch (AddressException e) {
			throw new InvalidArgumentException("Invalid 'from' address: " + fromAddress, "INVALID_ARGUMENT");
		}
	}
	public NameValuePair[] getHeaders() {
		return headers;
	}
	public void setHeaders(NameValuePair[] headers) throws InvalidArgumentException {
		if(headers == null || headers.length <= 0) 
			return;
		// Every name is checked before assigning, so headers either all change or none do; header
		// values may be null.
		for(NameValuePair pair: headers){
			if(pair.getName() == null)
				throw new InvalidArgumentException("Invalid message headers", "INVALID_ARGUMENT");
		}
		this.headers = headers;
	}
	public String getSubject() {
		return subject;
	}
	/**
	 * Only null is rejected; an empty subject is accepted.
	 */
	public void setSubject(String subject) throws InvalidArgumentException {
		if(subject == null)
			throw new InvalidArgumentException("Invalid message 'subject'", "INVALID_ARGUMENT");
		this.subject = subject;
	}
	public InternetAddress[] getTo() {
		return this.to;
	}
	
	public void setTo(String[] toAddresses) throws InvalidArgumentException {
		if(toAddresses == null || toAddresses.length < 1)
			throw new InvalidArgumentException("Invalid 'to' addresses", "INVALID_ARGUMENT");
		// As with cc, a failed address leaves to partly filled with nulls after the parsed
		// entries.
		this.to = new InternetAddress[toAddresses.length];
		for(int i = 0; i < toAddresses.length; i++){
			try {
				this.to[i] = new InternetAddress(toAddresses[i]);
			} catch (AddressException e) {
				throw new InvalidArgumentException("Invalid 'to' address: " + toAddresses[i], "INVALID_ARGUMENT");
			}
		}
	}
}
