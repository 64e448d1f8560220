package com.rsa.ims.messaging.publisher.distributed;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.MACUtil;
import com.rsa.ims.messaging.ProviderException;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * This class is responsible for publishing the entity object changes to {@link DomainObjectEvent} for distribution.
 * <p/>
 * If events are broadcast, the publisher context is set up by the {@link ProviderContextFactory}
 * class.  If events are not broadcast, just an instance of this object with the distributed
 * flag disabled is returned.
 */
public class ProviderContext {

    /**
     * Aliases of the JMS delivery modes; broadcast ignores its delivery mode argument and always
     * sends NON_PERSISTENT.
     */
    public static final int PERSISTENT_DELIVERY = DeliveryMode.PERSISTENT;
    public static final int NONPERSISTENT_DELIVERY = DeliveryMode.NON_PERSISTENT;

    /**
     * Shared by all instances; a failed send is logged here rather than thrown to the caller.
     */
    private static AuditLog auditLog = AuditLogFactory.getLog(ProviderContext.class);

    /**
     * Stays null for instances built with the disabled constructor.
     */
    private ConnectionFactory connFactory = null;
    /**
     * Only set by the distributed constructor; broadcast iterates it without a null check, so it
     * must be non-null whenever distributed events are enabled.
     */
    private Collection<Destination> destList = null;

    /**
     * When null, messages are sent unsigned even to destinations that require a signature.
     */
    private HMACKey hmacKey = null;
    /**
     * Used only when useCreds is true.
     */
    private String pName = null;
    private String cred = null;
    private boolean useCreds = false;
    private boolean distributedEventsEnabled = false;

    /**
     * c'tor used when distributed events supported flag is disabled
     *
     * @param distributedEventsEnabled always false
     */
    public ProviderContext(boolean distributedEventsEnabled) {
        // Connection factory and destinations stay null, so broadcast must never get past the
        // enabled check for this instance.
        this.distributedEventsEnabled = distributedEventsEnabled;
    }

    /**
     * c'tor used when distributed events are supported.
     *
     * @param connFact                JMS connection factory object
     * @param destinations            Collection of destinations to publish a {@link DomainObjectEvent} to
     * @param distributedEventsEnabled true if the messaging configuration supports distributed events
     */
    public ProviderContext(ConnectionFactory connFact, Collection<Destination> destinations,
            boolean distributedEventsEnabled) {
        this.connFactory = connFact;
        this.destList = destinations;
        this.distributedEventsEnabled = distributedEventsEnabled;
    }

    /**
     * Passing null turns signing off for all later broadcasts.
     */
    protected void setMessageSigningKey(HMACKey keyToUse) {
        hmacKey = keyToUse;
    }

    /**
     * useCreds decides whether getConnection passes pName and cred; the strings alone have no
     * effect.
     */
    protected void setSecurityCredentials(String pName, String cred, boolean useCreds) {

        this.pName = pName;
        this.cred = cred;
        this.useCreds = useCreds;
    }

    /**
     * Serialize and publish the changes of an object to destinations
     * identified by the collection of destinations during construction.
     *
     * @param entitiesToProcess list of DomainObjectEvents
     * @param deliveryModeToUse persistent/non-persistent delivery mode.
     * @param priorityToUse     priority
     * @param timeToLive        time to live (message expires after the timeToLive if it is not consumed)
     * @throws FormatException
     * @throws CryptoException
     * @throws ProviderException
     */
    public void broadcast(List<DomainObjectEvent> entitiesToProcess, int deliveryModeToUse,
            int priorityToUse, long timeToLive) throws FormatException, CryptoException, ProviderException {

        // When disabled this method does nothing, not even reading the list, so a null list is
        // accepted.
        if (isDistributedEventsEnabled()) {

            Connection conn = null;
            MessageProducer producer = null;
            Session session = null;

            try {
                // getConnection returns null when no factory was set, and createSession would then
                // throw NullPointerException, not a ProviderException.
                conn = getConnection();

                // The session is non-transacted, so each send stands on its own. A failure partway
                // through the loop cannot undo earlier sends.
                session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // A producer with no fixed destination, so each send names its destination and one
                // producer serves every topic.
                producer = session.createProducer(null);

                // If this block throws, the connection already created is closed before rethrowing.
                conn.start();
            } catch (JMSException e) {
                // Closing quietly keeps a close error from hiding the creation error being
                // reported.
                closeQuietly(conn);
                throw new ProviderException("Unable to create JMS resources", e);
            }

            // A null list throws NullPointerException here; an empty list opens and closes a
            // connection and sends nothing.
            for (DomainObjectEvent domainObjectEvent : entitiesToProcess) {
                DomainObjectEvent event = domainObjectEvent;

                // Null entries are skipped silently.
                if (event != null) {

                    MapMessage message = null;

                    try {
                        // A fresh message is built for each event, so properties never carry over
                        // between events.
                        MapMessage mapMessage = session.createMapMessage();

                        // add instance id
                        mapMessage.setStringProperty("INSTANCE_ID", HomeInstanceID.get().getId());
                        // The instance id is set before serialization, so serializeToMessage
                        // receives a message that already carries it.
                        message = event.serializeToMessage(mapMessage);
                    } catch (JMSException e) {
                        // This failure aborts the remaining events and closes the
                        // connection.
                        closeQuietly(conn);
                        throw new ProviderException("Unable to create a message for publication.", e);
                    } catch (FormatException e) {
                        closeQuietly(conn);
                        throw e;
                    }

                    // Not a copy: both names refer to the same message object, so once the MAC is
                    // set, destinations that do not require a signature also receive it.
                    MapMessage mapMessageClone = message;

                    // message signing
                    if (null != hmacKey) {
                        try {
                            // The signature covers the message as serialized, including
                            // INSTANCE_ID, and is added last so it is not part of its own input.
                            mapMessageClone.setBytes("MAC", MACUtil.generateSignature(hmacKey, null, message));
                        } catch (JMSException e) {
                            closeQuietly(conn);
                            throw new ProviderException("Unable to create a message for publication.", e);
                        } catch (ProviderException e) {
                            closeQuietly(conn);
                            throw e;
                        }
                    }

                    Destination jmsDest = null;
                    // Each event is sent to every destination in list order.
                    Iterator destinations = destList.iterator();
                    try {
                        // loop through the destinations and broadcast the event object to listeners
                        while (destinations.hasNext()) {
                            jmsDest = (Destination) destinations.next();

                            // Both branches send the same object; they differ only in variable
                            // name.
                            if (!jmsDest.isSignatureRequired()) {
                                try {

                                    // Delivery mode is fixed to NON_PERSISTENT, so
                                    // deliveryModeToUse has no effect.
                                    producer.send(
                                            jmsDest.getProviderDestinationObjectReference(),
                                            message,
                                            DeliveryMode.NON_PERSISTENT,
                                            priorityToUse,
                                            timeToLive);
                                } catch (JMSException e) {
                                    throw new ProviderException(
                                            "Messaging unable to publish a message to the destination: "
                                                    + e.getMessage(), e);
                                }
                            } else {
                                try {

                                    producer.send(
                                            jmsDest.getProviderDestinationObjectReference(),
                                            mapMessageClone,
                                            DeliveryMode.NON_PERSISTENT,
                                            priorityToUse,
                                            timeToLive);
                                } catch (JMSException e) {
                                    throw new ProviderException(
                                            "Messaging unable to publish a message to the destination: "
                                                    + e.getMessage(), e);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any send failure, including the ProviderException thrown above, is
                        // swallowed here: remaining destinations for this event are skipped, but
                        // the next event is still attempted.
                        auditLog.logSystemEvent(SystemActionKey.JMS_PUBLISH_EVENT, Result.FAIL,
                                ReasonKey.UNEXPECTED_EXCEPTION, ex);
                    }
                }
            }

            // Reached only when every create and signing step succeeded; earlier JMS failures close
            // the connection before throwing.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (JMSException e) {
                // A close failure is reported only after all events have been sent or logged.
                throw new ProviderException("Unable to close connection object", e);
            } finally {
                conn = null;
            }
        }
    }

    public boolean isDistributedEventsEnabled() {
        return distributedEventsEnabled;
    }

    /**
     * Accepts null and discards close errors. It is used on every failure path before the original
     * exception is thrown.
     */
    private static void closeQuietly(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (JMSException e) {
                // the original failure is reported instead
            }
        }
    }

    /**
     * Returns null when no connection factory was set.
     */
    private Connection getConnection() throws JMSException {
        Connection conn = null;

        if (connFactory != null) {
            // Credentials apply only when setSecurityCredentials was called with useCreds true.
            if (useCreds) {
                conn = connFactory.createConnection(pName, cred);
            } else {
                conn = connFactory.createConnection();
            }
        }

        return conn;
    }
}
