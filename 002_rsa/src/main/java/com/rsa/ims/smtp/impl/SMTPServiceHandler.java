/*
 * Consumes queued mail requests: onMessage accepts only an ObjectMessage whose payload is an
 * SMTPMessage, copies every field out of it, and passes them to the inherited sendMail with sync
 * set to false. Any other message or payload is logged through traceLog and dropped.
 */
package com.rsa.ims.smtp.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.smtp.SMTPException;
import com.rsa.ims.smtp.SMTPMessage;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public class SMTPServiceHandler extends SMTPServiceImpl implements MessageListener {
	public void onMessage(Message message){
		if(!(message instanceof ObjectMessage)){
			this.traceLog.log(Level.ERROR, "Invalid JMS message: " + message);
			return;
		}
		try {
			// A JMSException from getObject, such as a payload that cannot be deserialized, is
			// caught and logged below.
			Serializable smtpMessageSerializable = ((ObjectMessage)message).getObject();
			if(smtpMessageSerializable == null || !(smtpMessageSerializable instanceof SMTPMessage)){
				this.traceLog.log(Level.ERROR, "Invalid JMS object: " + smtpMessageSerializable);
				return;
			}
			SMTPMessage smtpMessage = (SMTPMessage)smtpMessageSerializable;
			
			// Attempt to send mail. Do nothing if mail cannot be sent.
			this.sendMail(
					smtpMessage.getFrom(),
					smtpMessage.getTo(),
					smtpMessage.getCc(),
					smtpMessage.getHeaders(),
					smtpMessage.getSubject(),
					smtpMessage.getContent(),
					smtpMessage.getContentType(),
					smtpMessage.getAttachments(),
					false,		// not synchronous
					smtpMessage.getAuditSuccess(),
					smtpMessage.getAuditFailure());
		} catch (JMSException e) {
			this.traceLog.log(Level.ERROR, "Error retrieving message object", e);
		} catch (InvalidArgumentException e) {
			// Invalid fields and send failures are dropped here without any log entry, and this
			// method makes no retry.
			return;
		}
		catch (SMTPException e) {
			return;
		}
	}
}
