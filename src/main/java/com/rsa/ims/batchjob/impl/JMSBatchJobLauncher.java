/*
 * Launches a batch job by publishing its id as the body of a text message on a JMS topic, sent
 * non-persistent, auto-acknowledged and outside a transaction.
 */
package com.rsa.ims.batchjob.impl;

import com.rsa.common.SystemException;
import com.rsa.ims.batchjob.AsyncBatchJobLauncher;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/*
 * Jms optional implementation 
 */
public class JMSBatchJobLauncher implements AsyncBatchJobLauncher {

	private JmsTemplate		jmsTopicTemplate=null;
	private TraceLog 		trace = TraceLog.getTraceLogger(JMSBatchJobLauncher.class);
	
	/**
	 * Builds the template, so it must be called before setTopic, which sets the template's default
	 * destination.
	 */
	public void setTopicConnectionFactory( ConnectionFactory topicConnectionFactory ){
		jmsTopicTemplate	= new JmsTemplate( topicConnectionFactory );
		jmsTopicTemplate.setDeliveryMode( DeliveryMode.NON_PERSISTENT );
		jmsTopicTemplate.setSessionAcknowledgeMode( Session.AUTO_ACKNOWLEDGE );
		jmsTopicTemplate.setSessionTransacted( false );
		
	}
	
	public void setTopic( Topic topic ){
		jmsTopicTemplate.setDefaultDestination( topic );
	}
	
	public void launch( final String id ){
		try {
			if( trace.isEnabled(Level.VERBOSE) ){
				trace.log(Level.VERBOSE, "Sending JMS message to launch job: " + id );
			}
			
			// Sends to the default destination set by setTopic; any failure is rethrown as a
			// SystemException that carries only the message.
			jmsTopicTemplate.send(new MessageCreator() {
				public Message createMessage(Session session) throws JMSException {
					TextMessage message	= session.createTextMessage();
					
					message.setText(id); 
			
					return message;
				}
			});
		} catch (Exception e) {
			throw new SystemException(
					"Failed to schedule job: " + e.getMessage());
		}
	}
}
