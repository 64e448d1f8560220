/*
 * Serves as a JMS listener that takes SMTPMessage objects off a queue and sends each through the
 * inherited sendMail. Non-object messages and payloads that are not SMTPMessage are logged and
 * dropped, and checked delivery errors are caught so they never reach the JMS container.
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

/**
 * Used to receive message from an asynchronous SMTP queue.
 */
public class SMTPServiceHandler extends SMTPServiceImpl implements MessageListener {
    public SMTPServiceHandler() {
    }

    public void onMessage(final Message message) {
        if (!(message instanceof ObjectMessage)) {
            TRACE_LOG.log(Level.ERROR, "Invalid JMS message: " + message);
            return;
        }

        try {
            final Serializable obj = ((ObjectMessage)message).getObject();

            // A null payload also fails the instanceof test, so both cases are logged the same
            // way.
            if ((obj == null) || !(obj instanceof SMTPMessage)) {
                TRACE_LOG.log(Level.ERROR, "Invalid JMS object: " + obj);
                return;
            }

            final SMTPMessage msg = (SMTPMessage)obj;
            // Each field is copied from the queued message, except the ninth argument, which is
            // always false.
            this.sendMail(msg.getFrom(), msg.getTo(), msg.getCc(), msg.getHeaders(), msg.getSubject(), msg.getContent(),
                          msg.getContentType(), msg.getAttachments(), false, msg.getAuditSuccess(), msg.getAuditFailure());
        } catch (JMSException e) {
            // getObject failures land here, so the message is logged and dropped.
            TRACE_LOG.log(Level.ERROR, "Error retrieving message object", e);
        } catch (InvalidArgumentException e) {
            //  Delivery failures are not propagated to the JMS listener
        } catch (SMTPException e) {
            //  Delivery failures are not propagated to the JMS listener
        }
    }
}
