/*
 * Publishes an event locally through the inherited broadcast, then queues it as a row in
 * IMS_MESSAGING when distributed events are enabled in MessagingConfig. EventPublisherTimer later
 * reads that row and sends it. Only domain object events (type 100) can be queued; any other type
 * is audited and rejected with a PublicationException after local delivery has already happened.
 * The connection manager and messaging config must be set before broadcast is called. JDBC
 * resources are closed in the finally block, and close failures are audited rather than thrown.
 */
package com.rsa.ims.messaging.publisher.distributed;

import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.messaging.publisher.local.PublisherImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class DistributedPublisherImpl
  extends PublisherImpl implements Publisher {
  
  private static AuditLog auditLog = AuditLogFactory.getLog(DistributedPublisherImpl.class);
  private static final String SQL_QUERY = "INSERT INTO IMS_MESSAGING (DOMAIN_OBJECT_ID, TIME_STAMP, DOMAIN_OBJECT_NAME, OP_TYPE) VALUES (?,?,?,?)";

  private ConnectionManager connManager = null;
  private MessagingConfig messagingConfig = null;

  public void setConnectionManager(ConnectionManager connManager) {
    this.connManager = connManager;
  }

  public void setMessagingConfig(MessagingConfig messagingConfig) {
    this.messagingConfig = messagingConfig;
  }

  @Override
  public void broadcast(Event event) throws PublicationException {
    // Local delivery runs first and is not undone if the queueing below fails or the event type is
    // rejected.
    super.broadcast(event);

    if (!messagingConfig.isDistributedEventsSupported()) {
      return;
    }

    PreparedStatement ps = null;
    // The connection is taken before the try, so an exception from obtaining it propagates without
    // the audit entry below.
    Connection conn = connManager.getIMSSQLConnection().getConnection();

    try {
      // only domain object events (type 100) can be stored for distribution
      if (100 != event.getEventType()) {
        auditLog.logSystemEvent(SystemActionKey.JMS_PUBLISH_EVENT,
            Result.FAIL, ReasonKey.JMS_UNABLE_TO_PROCESS_EVENT,
            "event format error", "invalid event type: "+event.getEventType());
            // Thrown from inside the try, so the SQLException handler skips it but the finally
            // block still closes the connection.
            throw new PublicationException("Format error, invalid event type.");
      }

      DomainObjectEvent ore = (DomainObjectEvent) event;

      ps = conn.prepareStatement(SQL_QUERY);

      // Parameters follow SQL_QUERY's column order: GUID, timestamp string, domain object name and
      // operation type.
      ps.setString(1, ore.getGUID());
      ps.setString(2,ore.getTimeStamp());
      ps.setString(3, ore.getDomainObjectName());
      ps.setInt(4, ore.getOperationType());
      ps.executeUpdate();
    } catch (SQLException e) {
      auditLog.logSystemEvent(SystemActionKey.JMS_PUBLISH_EVENT, Result.FAIL,
          ReasonKey.UNEXPECTED_EXCEPTION, e, String.valueOf(e.getErrorCode()),
          "data insert exception");
      // The SQL error code goes to the audit record, and the original exception is kept as the
      // cause.
      throw new PublicationException("Publish error: " + e.getMessage(), e);
    } finally {
      try {
        if (null != ps) {
          ps.close();
          ps = null;
        }
        if (null != conn) {
          conn.close();
          conn = null;
        }
      } catch(SQLException e) {
          auditLog.logSystemEvent(SystemActionKey.JMS_PUBLISH_EVENT, Result.FAIL,
                  ReasonKey.UNEXPECTED_EXCEPTION, e, String.valueOf(e.getErrorCode()),
                  "close jdbc resources exception");
      }
    }
  }
}
