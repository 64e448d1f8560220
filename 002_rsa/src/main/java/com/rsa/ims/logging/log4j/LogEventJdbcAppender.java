/*
 * Writes audit events carried as log4j messages into a database table, one row per event, and can
 * add an HMAC signature computed over the stored values. afterPropertiesSet builds the INSERT
 * statement from the configured type. append keeps only LogEvent messages. doLog fetches key
 * material and picks the setter subclass for the type, and the setter binds each column in order
 * while feeding each bound value into the HMAC, then binds the Base64 digest last. Events whose
 * result is not SUCCESS are written in a new transaction of their own; successful ones run in the
 * caller's context. When a signed successful event's surrounding Spring transaction rolls back,
 * the event is written again as a failure. setType must be called before afterPropertiesSet, and
 * the data source, transaction manager and key supplier must be set before events arrive.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.common.Global;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.StringUtils;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AgentDetails;
import com.rsa.ims.logging.auditsys.AuthnPolicyDetails;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.UserDetails;
import com.rsa.ims.logging.auditsys.events.AdminLogEvent;
import com.rsa.ims.logging.auditsys.events.AuthnLogEvent;
import com.rsa.ims.logging.auditsys.events.LogEvent;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;
import com.rsa.ims.logging.config.LoggingConfigName;
import com.rsa.ims.logging.tamper.KeyMaterial;
import com.rsa.ims.logging.tamper.KeySupplier;
import com.rsa.ims.logging.tamper.LogSigningException;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidKeyException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.apache.log4j.AppenderSkeletonNonSync;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

public final class LogEventJdbcAppender extends AppenderSkeletonNonSync implements InitializingBean {

	/**
	 * Null here makes the static block below fall back to the local host address.
	 */
	private static String SERVER_ADDRESS = Global.NODE_IP;
	private static final String INSTANCE_ID = HomeInstanceID.get().getId();
	/**
	 * Read once at class load from the ims.clu system property; it decides which table
	 * afterPropertiesSet targets.
	 */
	private static final boolean clustered = "true".equalsIgnoreCase(System.getProperty("ims.clu"));

	private static final String SYSTEM = "SYSTEM";
	private static final String UNKNOWN = "UNKNOWN";

	/**
	 * Null until afterPropertiesSet runs; after that it is shared by every event this appender
	 * writes.
	 */
	private String INSERT;
    /**
     * 0 selects the admin setter, 1 the authentication setter and 2 the system setter in doLog; it
     * also indexes the table and column arrays.
     */
    private int type;
    private TraceLog trace = TraceLog.getTraceLogger(LogEventJdbcAppender.class);
    private JdbcTemplate jdbcTemplate;
    private TransactionTemplate transactionTemplate;
    private KeySupplier keySupplier;
    private boolean signingEnabled;

    private static final String UTF_8_CHARSET_NAME = "UTF-8";

 	@Override
	public void afterPropertiesSet() throws Exception {
		if (clustered) {
			// Clustered tables sit three entries after the single-node ones in AUDIT_LOG_TABLES,
			// so type 1 uses table index 4. Both variants share the column list at index type.
			INSERT = buildInsertPreparedStatement(LoggingConfigName.AUDIT_LOG_TABLES[type + 3],
				LoggingConfigName.LOG_COLUMNS[type]);
		} else {
			INSERT = buildInsertPreparedStatement(LoggingConfigName.AUDIT_LOG_TABLES[type],
				LoggingConfigName.LOG_COLUMNS[type]);
		}
	}

	/**
	 * A failure to resolve the host aborts class initialization, because every row records the
	 * server address.
	 */
	static
    {
        try
        {
            if (SERVER_ADDRESS == null ) {
            	SERVER_ADDRESS = InetAddress.getLocalHost().getHostAddress();
            }
        }
        catch (Exception exception)
        {
            throw new RuntimeException("Unable to establish server identity for auditing", exception);
        }
    }

    @Override
	protected void append (LoggingEvent event)
    {
        // Messages of any other type are ignored without an error.
        if (event.getMessage() instanceof LogEvent)
        {
            doLog(event);
        }
    }

    public void close ()
    {
        // We DO NOT close the jdbcTemplate here
    }

    public boolean requiresLayout ()
    {
        // Rows are built from the event's fields, so no layout is needed.
        return false;
    }

    private void doLog (LoggingEvent event)
    {

        LogEvent le = (LogEvent) event.getMessage();
        // Stays null when signing is off, when the event has sign unset, or when the supplier
        // throws. The row is then written with serial Long.MIN_VALUE and a null signature.
        KeyMaterial keyMaterial = null;


		if (signingEnabled && le.sign){
			try {
				keyMaterial = keySupplier.get(le.id.getBytes(), le.time); // throws if system clock rolled back (most likely cause)
			} catch (RuntimeException e) {
				// Catching here means the event is still written, only unsigned, instead of being
				// lost.
				trace.log(Level.ERROR, "Unable to get signing key. Continuing without signing log events. Was the date/time set back?", e);
			}
		}

		doLog(event, keyMaterial);


    }

	/**
	 * Also called by RollbackHandler, with the original key material, to rewrite an event as a
	 * failure.
	 */
	private void doLog (LoggingEvent event, KeyMaterial keyMaterial)
    {
        LogEvent le = (LogEvent) event.getMessage();

        try
        {
            LogEventPreparedStatementSetter statementSetter = null;
            // A type outside 0 to 2 leaves statementSetter null.
            if (type == 0)
            {
                statementSetter = new AdminLogEventPreparedStatementSetter(event, keyMaterial);
            }
            else if (type == 1)
            {
                statementSetter = new AuthnLogEventPreparedStatementSetter(event, keyMaterial);
            }
            else if (type == 2)
            {
                statementSetter = new SystemLogEventPreparedStatementSetter(event, keyMaterial);
            }

            // Non-success events get a REQUIRES_NEW transaction, so their row commits even if the
            // caller's work rolls back. Success events are written without starting a transaction
            // of their own.
            boolean inTransaction = le.result != Result.SUCCESS;
            // Only signed success events get a rollback hook, and only while Spring
            // synchronization is active. On rollback the hook rewrites the event as FAIL. Unsigned
            // success events are not rewritten.
            if (!inTransaction && signingEnabled && keyMaterial != null && TransactionSynchronizationManager.isSynchronizationActive()) {
            	//Register a callback with spring to run when the transaction is rolled back
            	TransactionSynchronizationManager.registerSynchronization(new RollbackHandler(this, event, keyMaterial));
            }
            doLogInTransaction(inTransaction, INSERT, statementSetter);
        }
        catch (RuntimeException exception)
        {
            // Database errors go to log4j's error handler and are not rethrown, so a failed audit
            // write does not break the caller. With no handler set they are dropped.
            if (errorHandler != null)
            {
                errorHandler.error("Unable to log to database", exception, 0, event);
            }
        }
    }
	protected void doLogInTransaction(final boolean inTransaction, final String statement, final PreparedStatementSetter setter) {
    	if (inTransaction) {
    		// setTransactionManager configured PROPAGATION_REQUIRES_NEW, so any surrounding
    		// transaction is suspended while this insert commits on its own.
    		transactionTemplate.execute(new TransactionCallback() {
				public Object doInTransaction(TransactionStatus status) {
					jdbcTemplate.update(statement, setter);
					return null;
				}
    		});
    	} else {
    		jdbcTemplate.update(statement, setter);
    	}
	}

    public void setType (int type)
    {
        this.type = type;
    }

    public void setDataSource (DataSource dataSource)
    {
        // Each call replaces the template; close does not release it.
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public void setTransactionManager (PlatformTransactionManager transactionManager){
    	this.transactionTemplate = new TransactionTemplate(transactionManager);
    	transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
    }

	public void setSigningEnabled(boolean signingEnabled) {
		this.signingEnabled = signingEnabled;
	}

	public void setKeySupplier(KeySupplier keySupplier) {
		this.keySupplier = keySupplier;
	}

	/**
	 * Binds the shared leading columns, then the subclass columns, all through the set wrappers
	 * below. Every bound value therefore also enters the HMAC in column order, and a verifier must
	 * hash the same sequence.
	 */
	abstract class LogEventPreparedStatementSetter implements PreparedStatementSetter
    {
        protected LoggingEvent event;
		protected KeyMaterial keyMaterial;

        LogEventPreparedStatementSetter (LoggingEvent event, KeyMaterial keyMaterial)
        {
            super();
            this.event = event;
            this.keyMaterial = keyMaterial;
        }

        public void setValues (PreparedStatement ps) throws SQLException
        {
            int index = 1; // JDBC parameter indexes are 1-based, not 0-based

            LogEvent logEvent = (LogEvent)event.getMessage();

            // Common arguments
            setTimestamp(ps, index++, TimestampHelper.normalize(new Date(logEvent.time)));
            // Uses actualTime when it is nonzero, otherwise falls back to time.
            setTimestamp(ps, index++, new Timestamp(logEvent.actualTime != 0? logEvent.actualTime: logEvent.time));
            setString(ps, index++, truncate(SERVER_ADDRESS, 96));
            setString(ps, index++, truncate(logEvent.id, 32));
            setString(ps, index++, truncate(INSTANCE_ID, 32));
            setString(ps, index++, truncate(logEvent.clientIpAddress, 96));
            // Logger names keep their last 50 bytes, because fromFront is false.
            setString(ps, index++, truncate(event.getLoggerName(), 50, false, null));
            setInt(ps, index++, getLevel());
            setString(ps, index++, truncate(logEvent.action.getName(), 50));
            setInt(ps, index++, logEvent.action.getId());
            setInt(ps, index++, logEvent.result.ordinal());
            setString(ps, index++, truncate(logEvent.reason, 50));
            if (logEvent.userDetails != null)
            {
                // A null session id is stored as SYSTEM.
                setString(ps, index++, truncate(logEvent.userDetails.getSessionId(), 45, SYSTEM)); //$NON-NLS-1$
            }
            else
            {
                setString(ps, index++, SYSTEM); //$NON-NLS-1$
            }

            // Goes through setLong, so the serial, or Long.MIN_VALUE when unsigned, is itself part
            // of the digest.
            setLong(ps, index++, signingEnabled && keyMaterial != null ? keyMaterial.serial : Long.MIN_VALUE); //set key serial number

            // Additional arguments
            index = appendValues(ps, index);
            if (signingEnabled && keyMaterial != null) {
				// ps.setString is called directly here, so the signature is not hashed into
				// itself; doFinal also resets the Mac.
				ps.setString(index++, Base64.encode(keyMaterial.hmac.doFinal()));
			} else {
				ps.setString(index++, null);
			}
        }

		protected void setString(PreparedStatement ps, int index, String val) throws SQLException {

			// Null and empty strings add no bytes to the digest. The bytes come from the platform
			// default charset.
			if (signingEnabled && keyMaterial != null && val != null && !"".equals(val)) {
				keyMaterial.hmac.update(val.getBytes());
			}
			ps.setString(index, val);
		}

		protected void setInt(PreparedStatement ps, int index, int val) throws SQLException {

			if (signingEnabled && keyMaterial != null) {
				// Numbers are hashed as decimal text, so a level of 3 contributes the single byte
				// of "3".
				keyMaterial.hmac.update(Integer.toString(val).getBytes());
			}
			ps.setInt(index, val);
		}

		protected void setLong(PreparedStatement ps, int index, long val) throws SQLException {

			if (signingEnabled && keyMaterial != null) {
				keyMaterial.hmac.update(Long.toString(val).getBytes());
			}
			ps.setLong(index, val);
		}

		protected void setTimestamp(PreparedStatement ps,
								int parameterIndex,
								Timestamp x) throws SQLException {

			if (signingEnabled && keyMaterial != null && x != null) {
				// Timestamps are hashed as the decimal text of their epoch milliseconds; a null
				// timestamp adds nothing.
				keyMaterial.hmac.update(Long.toString(x.getTime()).getBytes());
			}
			ps.setTimestamp(parameterIndex, x);

		}


        protected abstract int appendValues (PreparedStatement ps, int index) throws SQLException;

        /**
         * Maps log4j level values to 0 for FATAL through 4 for DEBUG, so a smaller number means
         * more severe. Any other value becomes -1.
         */
        private int getLevel ()
        {
            int levelFromEvent = event.getLevel().toInt();
            switch (levelFromEvent)
            {
                case 50000: // FATAL
                    return 0;
                case 40000: // ERROR
                    return 1;
                case 30000: // WARN
                    return 2;
                case 20000: // INFO
                    return 3;
                case 10000: // DEBUG
                    return 4;
                default:    // Any other level
                    return -1;
            }
        }

        /**
         * Always binds exactly six columns: the three ids, the login name, the first name and the
         * last name. With null details all six are SYSTEM. A null field inside the details also
         * defaults to SYSTEM.
         */
        protected int addUserDetails (PreparedStatement ps, int index, UserDetails userDetails) throws SQLException
        {
            if (userDetails == null)
            {
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
            }
            else
            {
                // The ids are cut from the front, so the last 32 bytes are kept.
                setString(ps, index++, truncate(userDetails.getId(), 32, false, SYSTEM));
                setString(ps, index++, truncate(userDetails.getIdentitySourceId(), 32, false, SYSTEM));
                setString(ps, index++, truncate(userDetails.getSecurityDomainId(), 32, false, SYSTEM));
                setString(ps, index++, truncate(userDetails.getLoginName(), 256, SYSTEM));
                setString(ps, index++, truncate(userDetails.getFirstName(), 256, SYSTEM));
                setString(ps, index++, truncate(userDetails.getLastName(), 256, SYSTEM));
            }
            return index;
        }

        /**
         * Always binds one column. It joins the arguments from offset onward as CSV, capped at 512
         * bytes, or binds null when no argument lies past offset.
         */
        protected int addAdditionalArgs (PreparedStatement ps, int index, String[] arguments, int offset) throws SQLException
        {
            if (arguments != null && arguments.length > offset)
            {
                String s = StringUtils.arrayToCSV(arguments, offset, arguments.length-offset);
                setString(ps, index++, truncate(s, 512));
            }
            else
            {
                setString(ps, index++, null);
            }
            return index;
        }

        /**
         * Always binds exactly size columns. Missing entries are bound as null, and entries past
         * size are not bound here.
         */
        protected int appendFixedArray (PreparedStatement ps, int index, String[] arguments, int size) throws SQLException
        {
            int len = arguments != null ? arguments.length : 0;
            for (int i=0; i<size; i++)
            {
                String s = null;
                if (i < len)
                {
                    s = truncate(arguments[i], 256);
                }

                setString(ps, index++, s);
            }
            return index;
        }

        protected String truncate (String source, int maxChars)
        {
            return truncate(source, maxChars, true, null);
        }

        protected String truncate (String source, int maxChars, String defaultValue)
        {
            return truncate(source, maxChars, true, defaultValue);
        }

        /**
         * maxChars counts UTF-8 bytes, not characters. Example: "héllo" is 6 bytes; with limit 4
         * kept from the front it gives "hél". Kept from the back, the last 4 bytes begin with the
         * second byte of é, which the decoder drops, giving "llo".
         */
        protected String truncate (String source, int maxChars, boolean fromFront, String defaultValue)
        {
            if (source == null)
            {
                return defaultValue;
            }

			// Don't allow CR/LF
			source = source.replace("\r", "\\r");
			source = source.replace("\n", "\\n");

			byte[] encodedBytes = null;
			Charset charset = null;

			try {
				charset = Charset.forName(UTF_8_CHARSET_NAME);
				encodedBytes = source.getBytes(UTF_8_CHARSET_NAME);
			} catch (UnsupportedEncodingException e) {
				trace.log(Level.ERROR, "Unable to encode string in UTF8 for trunctation." + e);
				return source;
			}

			if (encodedBytes.length <= maxChars) {
				return source;
			}

			// From the front, decoding starts at byte 0; otherwise it starts so that exactly the
			// last maxChars bytes are decoded.
			int indexFrom = 0;

			if (!fromFront) {
				indexFrom = encodedBytes.length - maxChars;
			}

			CharsetDecoder decoder = charset.newDecoder();
			// A multi-byte character split at either cut is malformed and is dropped instead of
			// raising an error, so the result can come out shorter than the limit.
			decoder.onMalformedInput(CodingErrorAction.IGNORE);

			ByteBuffer encodedBuffer = ByteBuffer.wrap(encodedBytes, indexFrom, maxChars);
			// A capacity of maxChars is enough, because every decoded char consumes at least one
			// byte.
			CharBuffer outputDecodedChars = CharBuffer.allocate(maxChars);
			decoder.decode(encodedBuffer, outputDecodedChars, true);
			decoder.flush(outputDecodedChars);

			// Only the chars written so far, up to position, form the result.
			return new String(outputDecodedChars.array(), 0, outputDecodedChars.position());
        }
    }

    /**
     * Writes the batch id, six user columns, two five-column object blocks and one CSV argument
     * column.
     */
    class AdminLogEventPreparedStatementSetter extends LogEventPreparedStatementSetter
    {

        public AdminLogEventPreparedStatementSetter (LoggingEvent event, KeyMaterial keyMaterial)
        {
            super(event, keyMaterial);
        }

        protected int appendValues (PreparedStatement ps, int index) throws SQLException
        {
            AdminLogEvent logEvent = (AdminLogEvent)event.getMessage();

            // Batch ID
            setString(ps, index++, truncate(logEvent.batchId, 32, false, null));
            // User details
            index = addUserDetails(ps, index, logEvent.userDetails);
            // Object 1
            index = addObjectDetails(ps, index, logEvent.object1);
            // Object 2
            index = addObjectDetails(ps, index, logEvent.object2);
            // Arguments
            index = addAdditionalArgs(ps, index, logEvent.arguments, 0);

            return index;
        }

        /**
         * Always binds five columns: the type value, three ids kept by their last bytes, and the
         * name.
         */
        int addObjectDetails (PreparedStatement ps, int index, DomainObjectDetails objectDetails) throws SQLException
        {
            if (objectDetails != null)
            {
                // A null object type is stored as 0.
                setInt(ps, index++, objectDetails.getType() != null ? objectDetails.getType().getValue() : 0);
                setString(ps, index++, truncate(objectDetails.getId(), 32, false, SYSTEM));
                setString(ps, index++, truncate(objectDetails.getIdentitySourceId(), 32, false, SYSTEM));
                setString(ps, index++, truncate(objectDetails.getSecurityDomainId(), 32, false, SYSTEM));
                setString(ps, index++, truncate(objectDetails.getName(), 256, UNKNOWN));
            }
            else
            {
                // With no object, the type is 0, the ids are SYSTEM and the name is UNKNOWN.
                setInt(ps, index++, 0);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, SYSTEM);
                setString(ps, index++, UNKNOWN);
            }

            return index;
        }
    }

    /**
     * Writes six user columns, the first six arguments as separate columns, then one stack trace
     * column.
     */
    class SystemLogEventPreparedStatementSetter extends LogEventPreparedStatementSetter
    {

        public SystemLogEventPreparedStatementSetter (LoggingEvent event, KeyMaterial keyMaterial)
        {
            super(event, keyMaterial);
        }

        protected int appendValues (PreparedStatement ps, int index) throws SQLException
        {
            SystemLogEvent systemLogEvent = (SystemLogEvent) event.getMessage();
            // User details
            index = addUserDetails(ps, index, systemLogEvent.userDetails);
            // arguments first 6 fields in the arguments field
            index = appendFixedArray(ps, index, systemLogEvent.arguments, 6);
            // stack trace first checks the event message, if not log4j attaches the stack trace in the event
            String stackTrace = systemLogEvent.throwableStrRep;
            // When the event carries no stack trace text, log4j's throwable lines are joined as
            // CSV with CR/LF escaped. When there are neither, null is bound.
            if (stackTrace == null)
            {
                String[] lines = event.getThrowableStrRep();
                if (lines != null && lines.length > 0)
                {
                    stackTrace = StringUtils.arrayToCSV(lines, false).replace("\r", "\\r").replace("\n", "\\n");
                }
            }
            setString(ps, index++, stackTrace);

            return index;
        }
    }

    /**
     * Writes user, agent and policy blocks, ten argument columns, then a CSV column for any
     * further arguments.
     */
    class AuthnLogEventPreparedStatementSetter extends LogEventPreparedStatementSetter
    {

        public AuthnLogEventPreparedStatementSetter (LoggingEvent event, KeyMaterial keyMaterial)
        {
            super(event, keyMaterial);
        }

        protected int appendValues (PreparedStatement ps, int index) throws SQLException
        {
            AuthnLogEvent logEvent = (AuthnLogEvent)event.getMessage();

            // User details
            index = addUserDetails(ps, index, logEvent.userDetails);
            // Agent details
            index = addAgentDetails(ps, index, logEvent.agent);
            // Policy details
            index = addPolicyDetails(ps, index, logEvent.policy);

            index = appendFixedArray(ps, index, logEvent.arguments, 10);
            // Example: with 12 arguments, the first ten fill their own columns and the CSV column
            // holds arguments 10 and 11. With ten or fewer it is null.
            index = addAdditionalArgs(ps, index, logEvent.arguments, 10);

            return index;
        }

        /**
         * Always binds four columns. Ids keep their last 32 bytes; the name and the expression
         * keep their first bytes. Null policy binds nulls.
         */
        int addPolicyDetails (PreparedStatement ps, int index, AuthnPolicyDetails agentPolicyDetails) throws SQLException
        {
            if (agentPolicyDetails != null)
            {
                setString(ps, index++, truncate(agentPolicyDetails.getMethodId(), 32, false, null));
                setString(ps, index++, truncate(agentPolicyDetails.getMethodName(), 50, null));
                setString(ps, index++, truncate(agentPolicyDetails.getPolicyId(), 32, false, null));
                setString(ps, index++, truncate(agentPolicyDetails.getPolicyExpression(), 512, null));
            }
            else
            {
                setString(ps, index++, null);
                setString(ps, index++, null);
                setString(ps, index++, null);
                setString(ps, index++, null);
            }

            return index;
        }

        /**
         * Always binds five columns. When the agent is null the four strings are null and the type
         * is 0.
         */
        int addAgentDetails (PreparedStatement ps, int index, AgentDetails agentDetails) throws SQLException
        {
            if (agentDetails != null)
            {
                setString(ps, index++, truncate(agentDetails.getId(), 32, false, null));
                setString(ps, index++, truncate(agentDetails.getSecurityDomainId(), 32, false, null));
                setString(ps, index++, truncate(agentDetails.getAddress(), 96));
                setString(ps, index++, truncate(agentDetails.getName(), 100));
                setInt(ps, index++, agentDetails.getType());
            }
            else
            {
                setString(ps, index++, null);
                setString(ps, index++, null);
                setString(ps, index++, null);
                setString(ps, index++, null);
                setInt(ps, index++, 0);
            }

            return index;
        }
    }

    /**
     * Gives "INSERT INTO t (a, b ) VALUES ( ?, ? )" for columns a and b. Each setLength call drops
     * the trailing ", " left by its loop, and the placeholder count matches the column count.
     */
    final static String buildInsertPreparedStatement (String tableName, String... columnNames)
    {
        StringBuilder sb = new StringBuilder(512);
        sb.append("INSERT INTO ").append(tableName).append(" (");
        for (String columnName : columnNames)
        {
            sb.append(columnName).append(", ");
        }
        sb.setLength(sb.length() - 2);
        sb.append(" ) VALUES ( ");
        for (String columnName : columnNames)
        {
            sb.append("?, ");
        }
        sb.setLength(sb.length() - 2);
        sb.append(" )");

        return sb.toString();
    }


	/**
	 * Registered for each signed success event in doLog. Only afterCompletion does any work.
	 */
	private class RollbackHandler implements TransactionSynchronization {

    	private final LogEventJdbcAppender appender;
    	private final LoggingEvent loggingEvent;
    	private final KeyMaterial keyMaterial;

		private RollbackHandler(LogEventJdbcAppender appender, LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
			super();
			this.appender = appender;
			this.loggingEvent = loggingEvent;
			this.keyMaterial = keyMaterial;
		}

		public void afterCommit() {
			//noop
		}

		public void afterCompletion(int status) {
			//If transaction is rolled back, log a failure event
			if (status == STATUS_ROLLED_BACK) {

            	try {
					// Initializing again with the stored key gives the Mac a fresh state before
					// the failure row is hashed. A bad key surfaces as LogSigningException.
					Mac hmac = keyMaterial.hmac;
					SecretKeySpec keySpec = new SecretKeySpec(keyMaterial.key, "HmacSHA256");
					hmac.init(keySpec);
				} catch (InvalidKeyException e) {
					throw new LogSigningException("Error initializing Hmac object", e);
				}

				LogEvent le = (LogEvent) loggingEvent.getMessage();
				// The shared event object is changed in place. Because its result is now FAIL,
				// doLog writes it in a new transaction and registers no further handler.
				le.result = Result.FAIL;
				le.reason = ReasonKey.TRANSACTION_ROLLBACK.getName();

				appender.doLog(loggingEvent, keyMaterial);
			}
		}

		public void beforeCommit(boolean readOnly) {
			//noop
		}

		public void beforeCompletion() {
			//noop
		}

		public void resume() {
			//noop
		}

		public void suspend() {
			//noop
		}

    }
}
