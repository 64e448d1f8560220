/*
 * Queues outgoing mail over JMS rather than sending it directly: sendMail wraps an SMTPMessage in
 * an ObjectMessage and sends it to the template's default destination, which is the message shape
 * that SMTPServiceHandler.onMessage accepts. setQueueConnectionFactory creates the template, so it
 * must be called before setQueue, which only sets that template's destination.
 */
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

public class AsyncSMTPServiceImpl implements AsyncSMTPService {
	
	private JmsTemplate jmsQueueTemplate;
	
	public void setQueueConnectionFactory(ConnectionFactory connectionFactory) {
		this.jmsQueueTemplate = new JmsTemplate(connectionFactory);
		this.jmsQueueTemplate.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		this.jmsQueueTemplate.setDeliveryPersistent(false);
		// Explicit QoS is enabled so the template applies its non-persistent delivery mode on each
		// send instead of the producer defaults, meaning queued mail may not survive a broker
		// restart.
		this.jmsQueueTemplate.setExplicitQosEnabled(true);
		this.jmsQueueTemplate.setSessionAcknowledgeMode(Session.AUTO_ACKNOWLEDGE);
		this.jmsQueueTemplate.setSessionTransacted(false);
	}

	public void setQueue(Queue queue) {
		this.jmsQueueTemplate.setDefaultDestination(queue);
	}

	@Override
	public void sendMail(final SMTPMessage message) throws InvalidArgumentException {
		// A null message is rejected before anything is sent.
		if(message == null)
			throw new InvalidArgumentException("Invalid message argument", "INVALID_ARGUMENT");

		this.jmsQueueTemplate.send(new MessageCreator() {
			@Override
			public Message createMessage(Session sess) throws JMSException {
				return sess.createObjectMessage(message);
			}});
	}
}
