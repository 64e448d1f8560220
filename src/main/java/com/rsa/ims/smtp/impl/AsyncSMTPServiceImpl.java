package com.rsa.ims.smtp.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.smtp.AsyncSMTPService;
import com.rsa.ims.smtp.SMTPMessage;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * Asynchronous SMTP service
 * <p>
 * This implementation uses JMS to decouple the SMTP invocation from its execution. Messages are placed on a JMS queue
 * as object messages and delivered by a listener such as {@link SMTPServiceHandler}.
 */
public class AsyncSMTPServiceImpl implements AsyncSMTPService {
    private JmsTemplate jmsQueueTemplate;

    public AsyncSMTPServiceImpl() {
    }

    /**
     * @param cf connection factory used to create the JMS template through which all messages are sent.
     */
    public void setQueueConnectionFactory(final ConnectionFactory cf) {
        // Every call replaces the template, so any queue set earlier through setQueue is lost; the
        // connection factory must be set before the queue.
        jmsQueueTemplate = new JmsTemplate(cf);

        // Non-persistent delivery means queued mail can be lost if the broker restarts before the
        // listener consumes it.
        jmsQueueTemplate.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        jmsQueueTemplate.setDeliveryPersistent(false);
        // Without explicit QoS the template ignores the delivery mode set above and sends with the
        // connection's defaults.
        jmsQueueTemplate.setExplicitQosEnabled(true);
        jmsQueueTemplate.setSessionAcknowledgeMode(Session.AUTO_ACKNOWLEDGE);
        jmsQueueTemplate.setSessionTransacted(false);
    }

    public void setQueue(final Queue queue) {
        // Fails with a NullPointerException if setQueueConnectionFactory has not been called yet.
        jmsQueueTemplate.setDefaultDestination(queue);
    }

    /**
     * Places the message on the JMS queue for asynchronous delivery.
     *
     * @param msg the fully formed SMTP message to be sent.
     *
     * @throws InvalidArgumentException in the event msg is null
     */
    public void sendMail(final SMTPMessage msg) throws InvalidArgumentException {
        if (msg == null) {
            throw new InvalidArgumentException("Invalid message argument", "INVALID_ARGUMENT");
        }

        this.jmsQueueTemplate.send(new MessageCreator() {
            public Message createMessage(final Session session) throws JMSException {
                // The message must be Serializable to travel as an object message;
                // SMTPServiceHandler expects exactly this type on the other side.
                return session.createObjectMessage(msg);
            }
        });
    }
}
