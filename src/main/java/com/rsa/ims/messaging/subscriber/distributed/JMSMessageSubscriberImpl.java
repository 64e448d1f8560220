/*
 * Receives JMS messages, drops those sent by this same instance and optionally checks an HMAC
 * signature. It then rebuilds a DomainObjectEvent and hands it to the local consumers inside one
 * transaction. The setters must run before initialize, which reads whether signatures are required
 * and, if so, loads the key that onMessage relies on. The consumer list comes from the
 * PublisherImpl behind the publisher field, so local broadcasts and remote events reach the same
 * consumers. Failures in signature checks, event rebuilding and consumers are audited and not
 * rethrown.
 */
package com.rsa.ims.messaging.subscriber.distributed;

import com.rsa.ims.common.EnhancedTransactionTemplate;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.messaging.publisher.local.PublisherImpl;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.KeyUtils;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class JMSMessageSubscriberImpl implements MessageListener {

    private static AuditLog auditLog = AuditLogFactory.getLog(JMSMessageSubscriberImpl.class);

    private static final String SIGNATURE_REQUIRED_PROP_NAME = "ims.messaging.jms.signature";

    private Publisher publisher = null;

    private ConfigurationService configurationService = null;

    private KeyManager keyManager = null;

    private TransactionTemplate transactionTemplate;

    private HMACKey hmacKey = null;

    private String keyName = "ims_messaging_key";

    /**
     * Set by initialize from configuration; together with hmacKey it decides whether onMessage
     * checks signatures.
     */
    private boolean signatureReqd = false;

    public JMSMessageSubscriberImpl() {
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public void setConfigurationService(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    public void setTransactionManager(PlatformTransactionManager txManager) {
        // Each call builds a new template; onMessage needs it set before the first message
        // arrives.
        this.transactionTemplate = new EnhancedTransactionTemplate(txManager);
    }

    public void initialize() throws Exception {
        Map configs = configurationService.getConfiguration(HomeInstanceID.get().getId(), SIGNATURE_REQUIRED_PROP_NAME);
        // Unboxing means a missing or non-Boolean setting makes initialize throw
        // NullPointerException or ClassCastException.
        this.signatureReqd = (Boolean) configs.get(SIGNATURE_REQUIRED_PROP_NAME);

        if (this.signatureReqd) {
            // The key is looked up by the fixed name in keyName and cast to HMACKey. When
            // signatures are off, no key is loaded, which also turns off checking in onMessage.
            this.hmacKey = (HMACKey) KeyUtils.cast2CryptoKey(
                    KeyManagerUtils.getKey(this.keyName, null, this.keyManager, HMACKey.class.getName()));
        }
    }
    
    /**
     * Handles the messages coming through the queue/topic. Messages that originated from this instance
     * are skipped, the signature is verified if enabled, and the event is then forwarded to the
     * registered consumers.
     */
    public void onMessage(Message message) {
        if (!(message instanceof MapMessage)) {
            auditLog.logSystemEvent(SystemActionKey.JMS_HANDLE_EVENT, 
                                    Result.FAIL, ReasonKey.JMS_INCORRECT_MESSAGE_TYPE);
            return;
        }

        MapMessage mapMessage = (MapMessage) message;
        
        try {
            // INSTANCE_ID marks the sending instance; comparing it with the home instance ID keeps
            // this node from handling its own events again.
            String messageSrcInstanceId = mapMessage.getStringProperty("INSTANCE_ID");

            // message originated from this instance
            if (messageSrcInstanceId.equals(HomeInstanceID.get().getId())) {
                return;
            }
        } catch (JMSException jme) {
            // A failure reading the property is audited, but processing continues as if the
            // message came from another instance.
            auditLog.logSystemEvent(SystemActionKey.JMS_HANDLE_EVENT, 
                                    Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, jme);
        }

        // Both conditions must hold; a message that fails validation is audited and dropped before
        // any event is rebuilt.
        if (this.hmacKey != null && this.signatureReqd) {
            try {
                DomainObjectEvent.validateMessageSignature(this.hmacKey, mapMessage);
            } catch (Exception e) {
                auditLog.logSystemEvent(SystemActionKey.JMS_HANDLE_EVENT, 
                                        Result.FAIL, ReasonKey.JMS_UNABLE_TO_VALIDATE_SIGNATURE, e);
                return;
            }
        }

        try {
            final DomainObjectEvent event = DomainObjectEvent.recreateDomainObjectEvent(mapMessage);
            // The cast requires the publisher to be a PublisherImpl; otherwise the
            // ClassCastException lands in the outer catch below.
            final EventConsumer[] consumers = ((PublisherImpl) publisher).getListeners();
            
            // All consumers share one transaction. Each consumer's exception is caught and audited
            // inside the loop, so one failure neither stops the rest nor reaches the template.
            // This differs from PublisherImpl.broadcast, which stops at the first failure.
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus transactionStatus) {
                    for (int i = 0; i < consumers.length; i++) {
                        try {
                            consumers[i].consume(event);
                        } catch (Exception e) {
                            String[] systemLog = buildSystemLog(event);
                            systemLog[0] = "EventConsumer: " + consumers[i].getClass().getName();
                            auditLog.logSystemEvent(SystemActionKey.JMS_HANDLE_EVENT, 
                                                    Result.FAIL, ReasonKey.JMS_UNABLE_TO_PROCESS_EVENT, e, systemLog);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when rebuilding the event fails, when the publisher cast fails or when the
            // transaction fails; all of these are audited under the same recreate reason.
            auditLog.logSystemEvent(SystemActionKey.JMS_HANDLE_EVENT, 
                                    Result.FAIL, ReasonKey.JMS_UNABLE_TO_RECREATE_EVENT, e);
            return;
        }

    }

    /**
     * Same layout as the publisher's audit lines: a blank slot 0 for the consumer name, then GUID,
     * domain object name, operation type and timestamp.
     */
    private String[] buildSystemLog(DomainObjectEvent event) {
        return new String[] { "",
                "for Event:: guid: " + event.getGUID(),
                "domain object name: " + event.getDomainObjectName(),
                "operation type: " + event.getOperationType(),
                "timestamp: " + event.getTimeStamp() };
    }
}
