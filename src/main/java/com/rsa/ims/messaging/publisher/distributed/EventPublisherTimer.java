/*
 * Runs a timer that drains the IMS_MESSAGING queue filled by DistributedPublisherImpl. On each
 * tick it works inside a transaction: it updates a lock row, reads up to the configured batch of
 * queued events oldest first, broadcasts them through MessagePublisher, then deletes each sent
 * row. Spring calls afterPropertiesSet to start the timer and destroy to stop it, so the
 * transaction manager, connection manager, messaging config and message publisher must be injected
 * first. The started flag rejects a second start or a stop without a start. When distributed
 * events are disabled, startup empties the queue table and every tick returns without touching the
 * database.
 */
package com.rsa.ims.messaging.publisher.distributed;

import com.rsa.common.SystemException;
import com.rsa.ims.common.EnhancedTransactionTemplate;
import com.rsa.ims.common.timer.JMXTimerServiceImpl;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Timer that periodically reads queued domain object events from the
 * IMS_MESSAGING table, broadcasts them and removes the delivered rows.
 * 
 */
public class EventPublisherTimer implements InitializingBean,
		DisposableBean, TimerEventListener {

	private static final String SELECT_QUERY = "SELECT DOMAIN_OBJECT_ID, TIME_STAMP, DOMAIN_OBJECT_NAME, OP_TYPE FROM IMS_MESSAGING ORDER BY TIME_STAMP";

	private static final String DELETE_QUERY = "DELETE FROM IMS_MESSAGING WHERE DOMAIN_OBJECT_ID = ? and TIME_STAMP = ?";

	private static final String UPDATE_QUERY = "UPDATE IMS_CONTROL SET DESCRIPTION = 'lock IMS_MESSAGING' WHERE ID = '2'";

	private static final String PURGE_QUERY = "DELETE FROM IMS_MESSAGING";
	
	private static TraceLog trace = TraceLog
			.getTraceLogger(EventPublisherTimer.class);

	protected final static String DATE_FORMAT_STRING = "yyyy'-'MM'-'dd HH':'mm':'ss':'SSSz";

	private static final long MILLISECONDS_IN_A_SECOND = 1000;

	/**
	 * Parses TIME_STAMP text of the form year-month-day hours:minutes:seconds:milliseconds
	 * followed by a time zone; text in any other form raises ParseException.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);

	private MessagePublisher messagePublisher = null;

	private ConnectionManager connectionManager = null;

	private TimerInfo info = null;

	/**
	 * Defaults to JMXTimerServiceImpl unless setTimerService replaces it before startup.
	 */
	private TimerService timerService = new JMXTimerServiceImpl();

	private TransactionTemplate transactionTemplate;

	private MessagingConfig messagingConfig = null;

	/**
	 * Volatile, so a write in start or stop is visible to other threads that read it.
	 */
	private volatile boolean started = false;

	/**
	 * Sets the transaction manager.
	 * 
	 * @param transactionManager
	 *            the new transaction manager
	 */
	public void setTransactionManager(
			PlatformTransactionManager transactionManager) {
		// Wraps the manager in a named template that afterPropertiesSet and onTimer both use, so
		// this setter must run before either.
		this.transactionTemplate = new EnhancedTransactionTemplate(
				transactionManager);
		this.transactionTemplate.setName("EventPublisher");
	}

	public void afterPropertiesSet() throws Exception {
		// Any exception from start, including IllegalStateException or the SystemException for a
		// timer failure, only marks the transaction for rollback and is swallowed, so bean
		// initialisation does not fail.
		transactionTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus transactionStatus) {
				try {
					start();
				} catch (Exception e) {
					transactionStatus.setRollbackOnly();
				}

				return null;
			}
		});
	}

	public void destroy() throws Exception {
		stop();
	}

	public void processEvents() throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		Statement updateLockStmt = null;
		PreparedStatement deleteStmt = null;
		Statement queryStmt = null;
		
		if(!messagingConfig.isDistributedEventsSupported()) {
			return;
		}
		
		// Each batch is capped at numOfMessages (default 100). With 250 queued rows, ticks send
		// 100, then 100, then 50. Under JDBC, a limit of 0 means no limit.
		final int BATCH_SIZE = messagingConfig.getNumOfMessages();

		try {
			conn = connectionManager.getIMSSQLConnection().getConnection();

			updateLockStmt = conn.createStatement();
			// The update on the IMS_CONTROL row, whose text names it as the IMS_MESSAGING lock,
			// runs before the select, so the row lock it takes is held while the batch is read,
			// sent and deleted.
			updateLockStmt.executeUpdate(UPDATE_QUERY);

			queryStmt = conn.createStatement();

			queryStmt.setMaxRows(BATCH_SIZE);
			// TIME_STAMP ordering combined with the row cap picks the oldest queued events first.
			rs = queryStmt.executeQuery(SELECT_QUERY);

			List<DomainObjectEvent> list = new ArrayList<DomainObjectEvent>(
					BATCH_SIZE);

			while (rs.next()) {
				// OP_TYPE is narrowed to a byte, so values outside -128..127 wrap (300 becomes
				// 44). The timestamp text is parsed to epoch milliseconds.
				list.add(new DomainObjectEvent(new Integer(rs.getInt(4))
						.byteValue(), rs.getString(3), rs.getString(1),
						dateFormat.parse(rs.getString(2)).getTime()));
			}

			rs.close();

			if (list.size() > 0) {
				deleteStmt = conn.prepareStatement(DELETE_QUERY);

				// The whole batch is sent before any delete. If broadcast throws, the exception
				// leaves this method with no rows deleted, and onTimer marks the transaction for
				// rollback.
				messagePublisher.broadcast(list);

				// Each row is deleted by its GUID and getTimeStamp pair, the same accessors
				// DistributedPublisherImpl uses when inserting.
				for (DomainObjectEvent e : list) {
					deleteStmt.setString(1, e.getGUID());
					deleteStmt.setString(2,e.getTimeStamp());

					deleteStmt.executeUpdate();
				}
			}
		} catch (SQLException e) {
			// SQL and parse errors are only logged here, so onTimer does not mark the transaction
			// rollback-only for them.
			trace.log(Level.ERROR, "Data access exception", e);
		} catch (ParseException e) {
			trace.log(Level.ERROR, "Event format exception", e);
		} finally {
			try {
				closeDBResources(conn, updateLockStmt, deleteStmt, queryStmt);
			} catch (SQLException eClose) {
				trace.log(Level.ERROR, "unexpected exception", eClose);
			}
		}
	}

	public void onTimer(TimerInfo timerInfo) {
		// Each tick runs processEvents in its own transaction. Any escaping exception is logged
		// and rolls that transaction back instead of reaching the timer service.
		transactionTemplate.execute(new TransactionCallback() {
			public Object doInTransaction(TransactionStatus transactionStatus) {
				try {
					processEvents();
				} catch (Exception e) {
					trace.log(Level.ERROR, "Failed to publish events", e);
					transactionStatus.setRollbackOnly();
				}

				return null;
			}
		});
	}

	public void setConnectionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public void setMessagePublisher(MessagePublisher jmsEventPublisher) {
		this.messagePublisher = jmsEventPublisher;
	}

	/**
	 * @param timerService
	 *            the timerService to set
	 */
	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}

	public void setMessagingConfig(MessagingConfig messagingConfig) {
		this.messagingConfig = messagingConfig;
	}

	private void start() {
		if (started)
			throw new IllegalStateException("already started");

		// The configured interval is in seconds; the default 2 gives a 2000 ms period.
		final long TIMER_INTERVAL = messagingConfig.getTimeInterval()
				* MILLISECONDS_IN_A_SECOND;

		if(!messagingConfig.isDistributedEventsSupported()) {
			trace.log(Level.INFO, "IMS distributed event notification is disabled.");
			
			// The timer still starts below even when distribution is off; its ticks return early
			// while the flag stays off.
			purgeIMSMessagingTable();
		}
		
		// Initialize timer service
		try {
			timerService.start();
			// The first firing is scheduled for the current time, then repeats every
			// TIMER_INTERVAL milliseconds.
			info = timerService.addTimer(this, "publishertimer",
					new Date(), TIMER_INTERVAL);
		} catch (TimerServiceException e) {
			trace
					.log(Level.FATAL,
							"Failed  to initialize timer service.", e);
			// started stays false on this path, so start can be attempted again.
			throw new SystemException(
					"Failed to initialize timer service.", e);
		}

		started = true;
	}

	private void stop() {
		if (!started)
			throw new IllegalStateException("not started");

		try {
			// If removing the timer or stopping the service fails, the error is printed and
			// started stays true with info kept.
			timerService.removeTimer(info);
			timerService.stop();

			info = null;

			started = false;
		} catch (TimerServiceException e) {
			System.err.println("Failed to shutdown timer service. "
					+ e.getMessage());
		}
	}

    private void closeDBResources(Connection conn, Statement updateLockStmt, 
    		PreparedStatement deleteStmt, Statement queryStmt) throws SQLException {
        
        if (null != updateLockStmt) {
          updateLockStmt.close();
          updateLockStmt = null;
        }
        if (null != deleteStmt) {
          deleteStmt.close();
          deleteStmt = null;
        }
		if (null != queryStmt) {
			queryStmt.close();
			queryStmt = null;
		}
        if (null != conn) {
          conn.close();
          conn = null;
        }
    }
	
	private void purgeIMSMessagingTable() {
		try {
			Connection conn = connectionManager.getIMSSQLConnection().getConnection();
			
			Statement stmt = conn.createStatement();
			
			stmt.executeUpdate(PURGE_QUERY);
			
			// Passing only the statement and connection closes those two; the null arguments are
			// skipped by closeDBResources.
			closeDBResources(conn, null, null, stmt);
		} catch(SQLException e) {
			// Errors are logged and not thrown, so start goes on to create the timer.
			trace.log(Level.ERROR, "data access exception", e);
		}
	}
}
