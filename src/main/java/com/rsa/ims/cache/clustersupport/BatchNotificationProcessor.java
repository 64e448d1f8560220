package com.rsa.ims.cache.clustersupport;

import com.rsa.ims.common.EnhancedTransactionTemplate;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 *  Handles coalescing of multiple outbound cluster notification messages into a single
 *  notification.  Processing of the batch is based on a defined size and timeout.
 *  
 *  This class also implements the TimerEventListener interface so that 
 *  it can receive the TimerInfos from the TimerService.
 */
public class BatchNotificationProcessor implements TimerEventListener,
    InitializingBean, DisposableBean {

  protected static final TraceLog TRACE = TraceLog.getTraceLogger(BatchNotificationProcessor.class);
  protected static final AuditLog AUDIT = AuditLogFactory.getLog(BatchNotificationProcessor.class);

  /** Default for batchTimeout */
  private static final long DEFAULT_BATCH_TIMEOUT = 200;

  /**
   * Tracks cache entries. The objects in these lists are ClusterNotification objects. Synchronized
   * block used when making modifications.
   */
  private ArrayList<ClusterNotification> messages = null;  
  
  /** jmsTopicTemplate */
  protected JmsTemplate jmsTopicTemplate;
  private TransactionTemplate transactionTemplate;
  
  /** batchSize */
  private int batchSize = 0;
  /** batchTimeout */
  private long batchTimeout = DEFAULT_BATCH_TIMEOUT;

  /** timerService */
  private TimerService timerService;

  private TimerInfo timer = null;
  
  /**
   * Sets batchSize
   * 
   * @param size batch size
   */
  public void setBatchSize(int size) {
    this.batchSize = size;
  }
  
  /**
   * Sets batchTimeout
   * 
   * @param batchTimeout batch timeout in milliseconds 
   */
  public void setBatchTimeout(long batchTimeout) {
    this.batchTimeout = batchTimeout;
  }

  /**
   * Set the timerService to use for batching.  Required if batchSize is > 0.
   * @param timerService the timerService to set
   */
  public void setTimerService(TimerService timerService) {
    this.timerService = timerService;
  }

  /**
   * Set the topic used for intra-site notifications.
   * @param topic
   */
  public void setTopic(Topic topic) {
    // Needs the template, so setTopicConnectionFactory must have been called first; otherwise this
    // throws NullPointerException.
    jmsTopicTemplate.setDefaultDestination(topic);
  }

  /**
   * Set the topicConnectionFactory used for intra-site notifications.
   * @param topicConnectionFactory
   */
  public void setTopicConnectionFactory(ConnectionFactory topicConnectionFactory) {
    
    // Replaces any earlier template, which also drops a default destination set by setTopic before
    // this call.
    jmsTopicTemplate = new JmsTemplate(topicConnectionFactory);
    jmsTopicTemplate.setPubSubDomain(true);
    // No-local keeps a node from receiving its own notifications.
    jmsTopicTemplate.setPubSubNoLocal(true);
    
    // Explicit QoS is required for the delivery mode to take effect. Messages are non-persistent,
    // duplicates are acceptable, and sessions are not transacted.
    jmsTopicTemplate.setExplicitQosEnabled(true);
    jmsTopicTemplate.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
    jmsTopicTemplate.setSessionAcknowledgeMode(Session.DUPS_OK_ACKNOWLEDGE);
    jmsTopicTemplate.setSessionTransacted(false);

  }

  /**
   * Set the txManager.
   * @param txManager the txManager to set
   */
  public void setTransactionManager(PlatformTransactionManager txManager) {
    transactionTemplate = new EnhancedTransactionTemplate(txManager);
    // NOT_SUPPORTED suspends any caller transaction, so a send is never committed or rolled back
    // with it.
    transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_NOT_SUPPORTED);
  }

  
  public void afterPropertiesSet() throws Exception {
    // Batching is on only when both batchSize > 0 and a timerService are set. Otherwise messages
    // stays null and sendNotification sends each notification immediately.
    if (batchSize > 0 && timerService != null) {
      messages = new ArrayList<ClusterNotification>(batchSize);
      timerService.start();
    }
  }
  
  public void destroy() throws Exception {
    // Stops the pending timer before the service. Notifications still queued at that point are not
    // sent.
    if (batchSize > 0 && timerService != null) {
      stopTimer();
      timerService.stop();
    }
  }

  /**
   * This is the TimerInfo callback used to handle PENDING message timeouts.
   * @param timer timer info
   */
  @Override
  public void onTimer(TimerInfo timer) {
    IdAwareMessageCreator mc = null;
    try {
      // Only reachable in batching mode, since a timer is started only then. The snapshot and
      // timer reset happen under the lock; the JMS send happens outside it.
      synchronized (messages) {
        stopTimer();
        if (messages.size() > 0) {
          mc = new BatchMessageCreator(messages, null);
        }
      }
      if (mc != null) {
        sendNotificationSuspendTx(mc);
      }
    } catch (Exception e) {
      // this is broadcast so no sender information to log with exception
      String cacheIds = (mc != null) ? mc.getCacheIds().toString() : "Unavailable"; 
      // No caller to rethrow to, so a failure is only audited and the drained batch is not
      // requeued.
      AUDIT.logSystemEvent(SystemActionKey.JMS_SEND_BATCH_NOTIFICATION, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, cacheIds);
    }

  }

  /**
   * Sends a ClusterNotification. The implementation depends on the specific strategy.
   * 
   * @param message the message to be sent
   * @param instance localized replyTo for request message, for broadcast the sender is the originator 
   * @throws ClusterNotificationException if message not sent
   */
  protected void sendNotification(ClusterNotification message, Object instance) throws ClusterNotificationException {
    IdAwareMessageCreator mc = null;
    try {
      if (messages == null) {
        // if not processing in batches, immediate processing
        mc = new SingleMessageCreator(message, instance);
      } else {
        synchronized (messages) {
          messages.add(message);
          // A non-null instance or a full batch sends everything queued so far at once. Example:
          // with batchSize 10, the tenth queued notification triggers the send.
          if (instance != null || messages.size() >= batchSize) {
            // command request or reached batch size - defer processing to outside block
            mc = new BatchMessageCreator(messages, instance);
            stopTimer();
          } else {
            // start the timeout if necessary
            startTimer();
          }
        }
      }
      if (mc != null) {
        // Sent outside the lock so JMS I/O does not block other threads queuing notifications.
        sendNotificationSuspendTx(mc);
      }

    } catch (Exception e) {
      // this is broadcast so no sender information to log with exception
      String cacheIds = (mc != null) ? mc.getCacheIds().toString() : "Unavailable"; 
      AUDIT.logSystemEvent(SystemActionKey.JMS_SEND_BATCH_NOTIFICATION, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, cacheIds);
      // Unlike onTimer, a failure here is both audited and rethrown to the caller.
      throw new ClusterNotificationException(e);
    }
  }

  
  /**
   * Sends a notification using the topic, suspending any existing tx.
   * 
   * @param mc message creator
   */
  private void sendNotificationSuspendTx(final MessageCreator mc) {
    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        jmsTopicTemplate.send(mc);
      }
      });
  }

  /**
   * Starts the timer for the batch processing.  The batch processing expiration will be called
   * batchTimeout ms from now.
   * 
   * @throws TimerServiceException
   */ 
  private void startTimer() throws TimerServiceException {
    // An already pending timer is kept, so the timeout counts from the first queued notification.
    // Example: with 200 ms, messages at t=0 and t=150 are both sent at about t=200.
    if (timer == null) {
      // start timer for the timeout
      Date fireTime = new Date(System.currentTimeMillis() + batchTimeout);
      timer = timerService.addTimer(this, null, fireTime, batchTimeout, 1);
    }    
  }

  /**
   * Stops the timer if running. 
   */
  private void stopTimer() {
    // timer is cleared only when removal succeeds. A TimerServiceException leaves it set, and the
    // exception is dropped.
    try {
      if (timer != null) {
        timerService.removeTimer(timer);
        timer = null;
      }
    } catch (TimerServiceException e) {
      // cannot rethrow exception
    }
  }

  
  /**
   * Message creator interface that allows direct visibility to the cacheIds in the message.  Not
   * used by callback, just makes it easier to generate AuditLog messages.
   */
  private interface IdAwareMessageCreator extends MessageCreator {
    /**
     * Used only to name the affected cache ids in audit entries after a failed send.
     */
    Set<String> getCacheIds();
  }
  
  /**
   * MessageCreator implementation which creates ObjectMessages embedding a ClusterNotification
   */
  private class BatchMessageCreator implements IdAwareMessageCreator {
    
    private ClusterNotification[] messagesToSend;
    private Destination replyTo;

    /**
     * Constructs with a list of ClusterNotifications and copies them to the
     * messagesToSend array and then clears the list
     * 
     * @param messages
     * @param instance 
     */
    @SuppressWarnings("synthetic-access")
    protected BatchMessageCreator(ArrayList<ClusterNotification> messages, Object instance) {
      // A copy, so clearing the shared list below does not affect what is sent. A non-Destination
      // instance makes the cast throw ClassCastException.
      messagesToSend = messages.toArray(new ClusterNotification[messages.size()]);
      replyTo = (Destination)instance;
      messages.clear();
    }

    @Override
    public Set<String> getCacheIds() {
      Set<String> ids = new HashSet<String>(messagesToSend.length);
      for (ClusterNotification cn : messagesToSend) {
        ids.add(cn.getCacheId());
      }
      return ids;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public Message createMessage(Session session) throws JMSException {
      ObjectMessage objectMessage;
      // More than one notification is sent as an array; exactly one is sent as the object itself,
      // so receivers get either form. The array is never empty, because both callers add or check
      // before building.
      if (messagesToSend.length > 1) {
        objectMessage = session.createObjectMessage(messagesToSend);
        if (TRACE.isEnabled(Level.VERBOSE)) {
          TRACE.log(Level.VERBOSE,"Sending JMS batch of " + messagesToSend.length + " for cache instances " 
              + getCacheIds().toString());
        }
      } else {
        objectMessage = session.createObjectMessage(messagesToSend[0]);
        if (TRACE.isEnabled(Level.VERBOSE)) {
          TRACE.log(Level.VERBOSE, "Sending JMS message for cache instance " + getCacheIds().toString());
        }
      }
      if (replyTo != null) {
        objectMessage.setJMSReplyTo(replyTo);
      }
      
      // Every message carries ClusterNode.getId() as its correlation id.
      objectMessage.setJMSCorrelationID(ClusterNode.getId());
      
      return objectMessage;
    }
  }

  /**
   * MessageCreator implementation which creates ObjectMessages embedding a
   * ClusterNotification
   */
  private class SingleMessageCreator implements IdAwareMessageCreator {

    private ClusterNotification message;
    private Destination replyTo;

    /**
     * Used only when batching is off. A non-Destination instance throws ClassCastException here.
     */
    protected SingleMessageCreator(ClusterNotification message, Object instance) {
      this.message = message;
      replyTo = (Destination) instance;
    }

    @Override
    public Set<String> getCacheIds() {
      Set<String> ids = new HashSet<String>(1);
      ids.add(message.getCacheId());
      return ids;
    }

    @SuppressWarnings("synthetic-access")
    public Message createMessage(Session session) throws JMSException {
      ObjectMessage objectMessage = session.createObjectMessage(message);
      if (TRACE.isEnabled(Level.VERBOSE)) {
        TRACE.log(Level.VERBOSE, "Sending JMS message for cache instance " + getCacheIds().toString());
      }
      if (replyTo != null) {
        objectMessage.setJMSReplyTo(replyTo);
      }
      
      objectMessage.setJMSCorrelationID(ClusterNode.getId());
      
      return objectMessage;
    }
  }
  
}
