package com.rsa.ims.logging.log4j;

import com.rsa.common.Global;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.StringUtils;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.database.SavePointBypass;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.spec.SecretKeySpec;
import javax.sql.DataSource;

import org.apache.log4j.AppenderSkeletonNonSync;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

public final class LogEventJdbcAppender extends AppenderSkeletonNonSync implements InitializingBean {

    private static String serverAddress = Global.NODE_IP;
    private static final boolean CLUSTERED = "true".equalsIgnoreCase(System.getProperty("ims.clu"));
    private static final Map<String,String> REALM_MAP = new HashMap<String,String>();
    private static final ReadWriteLock RW_LOCK = new ReentrantReadWriteLock();
    private static final String UTF_8_CHARSET_NAME = "UTF-8";

    static {
        try {
            if (serverAddress == null) {
                serverAddress = InetAddress.getLocalHost().getHostAddress();
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("Unable to establish server identity for auditing", ex);
        }
    }

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(LogEventJdbcAppender.class);

    private String insert;
    private int type;
    private JdbcTemplate jdbcTemplate;
    private TransactionTemplate transactionTemplate;
    private KeySupplier keySupplier;
    private boolean signingEnabled;

    @Override
    public void afterPropertiesSet() throws Exception {
        if(CLUSTERED) {
            insert = buildInsertPreparedStatement(LoggingConfigName.AUDIT_LOG_TABLES[type + 3], LoggingConfigName.LOG_COLUMNS[type]);
        } else {
            insert = buildInsertPreparedStatement(LoggingConfigName.AUDIT_LOG_TABLES[type], LoggingConfigName.LOG_COLUMNS[type]);
        }
    }

    @Override
    protected void append(LoggingEvent loggingEvent) {
        if (loggingEvent.getMessage() instanceof LogEvent) {
            doLog(loggingEvent);
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }

    private void doLog(LoggingEvent loggingEvent) {
        final LogEvent event = (LogEvent) loggingEvent.getMessage();
        KeyMaterial keyMaterial = null;

        if (signingEnabled && event.sign) {
            try {
                keyMaterial = keySupplier.get(event.id.getBytes(), event.time);
            } catch (RuntimeException e) {
                TRACE_LOG.log(Level.ERROR, "Unable to get signing key. Continuing without signing log events. Was the date/time set back?", e);
            }
        }

        doLog(loggingEvent, keyMaterial);
    }

    private void doLog(LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
        final LogEvent event = (LogEvent) loggingEvent.getMessage();

        try {
            LogEventPreparedStatementSetter pss = null;

            if (type == 0) {
                pss = new AdminLogEventPreparedStatementSetter(loggingEvent, keyMaterial);
            } else if (type == 1) {
                pss = new AuthnLogEventPreparedStatementSetter(loggingEvent, keyMaterial);
            } else if (type == 2) {
                pss = new SystemLogEventPreparedStatementSetter(loggingEvent, keyMaterial);
            }

            boolean newTX = event.result != Result.SUCCESS;
            if(!newTX && signingEnabled && keyMaterial != null && TransactionSynchronizationManager.isSynchronizationActive()) {
                TransactionSynchronizationManager.registerSynchronization(new RollbackHandler(this,loggingEvent,keyMaterial));
            }
            doLogInTransaction(newTX, insert, pss);

        }
        catch (RuntimeException ex) {
            if (errorHandler != null) {
                errorHandler.error("Unable to log to database", ex, ErrorCode.GENERIC_FAILURE,  loggingEvent);
            }
        }
    }

    protected void doLogInTransaction(boolean newTX, final String statement, final PreparedStatementSetter setter) {
        SavePointBypass.skipNextSavepoint();
        if (newTX) {
            transactionTemplate.execute(new TransactionCallback() {
                @Override
                public Object doInTransaction(TransactionStatus status) {
                    jdbcTemplate.update(statement, setter);
                    return null;
                }
            });
        }
        else {
            jdbcTemplate.update(statement, setter);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDataSource(DataSource ds) {
        jdbcTemplate = new JdbcTemplate(ds);
    }

    public void setTransactionManager(PlatformTransactionManager tm) {
        this.transactionTemplate = new TransactionTemplate(tm);
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    public void setSigningEnabled(boolean signingEnabled) {
        this.signingEnabled = signingEnabled;
    }

    public void setKeySupplier(KeySupplier keySupplier) {
        this.keySupplier = keySupplier;
    }

    static String buildInsertPreparedStatement(String table, String... columns) {
        StringBuilder builder = new StringBuilder(512);
        builder.append("INSERT INTO ").append(table).append(" (");
        for (String c: columns)
            builder.append(c).append(", ");
        builder.setLength(builder.length() - 2);
        builder.append(" ) VALUES ( ");
        for (String c: columns)
            builder.append("?, ");
        builder.setLength(builder.length() - 2);
        builder.append(" )");
        return builder.toString();
    }

    // Maximum byte length of a GUID column
    private static int guid() {
        return 32;
    }

    // Maximum byte length of a character column of the given size
    private static int nvarchar(int length) {
        return length;
    }

    abstract class LogEventPreparedStatementSetter implements PreparedStatementSetter {

        protected LoggingEvent event;
        protected KeyMaterial keyMaterial;

        LogEventPreparedStatementSetter(LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
            this.event = loggingEvent;
            this.keyMaterial = keyMaterial;
        }

        @Override
        public void setValues(PreparedStatement preparedStatement) throws SQLException {
            int i = 1;
            LogEvent details = (LogEvent) event.getMessage();

            setTimestamp(preparedStatement,
                    i++,
                    TimestampHelper.normalize(new Date(details.time)));    // Current Date
            setTimestamp(preparedStatement,
                    i++,
                    new Timestamp(details.actualTime != 0 ? details.actualTime : details.time));    // Actual Date

            setString(preparedStatement,
                    i++,
                    truncate(serverAddress,
                                nvarchar(96),
                                true,
                                null,
                                false));                                        // Instance Address
            setString(preparedStatement,
                    i++,
                    truncate(details.id, guid(), true, null, false));           // Batch Guid
            setString(preparedStatement,
                    i++,
                    truncate(HomeInstanceID.get().getId(), guid(),
                                    true,
                                    null,
                                    false));                                    // home Instance ID

            setString(preparedStatement,
                    i++,
                    truncate(details.clientIpAddress,
                            nvarchar(96),
                            true,
                            null,
                            false));                                            // Client Address

            setString(preparedStatement,
                    i++,
                    truncate(event.getLoggerName(),
                            nvarchar(50),
                            false, null, false));                               // Category Name
            setInt(preparedStatement,
                    i++,
                    getLevel());                                             // Logging Level

            setString(preparedStatement,
                    i++,
                    truncate(details.action.getName(),
                            nvarchar(50), true, null, false));                  // Event Name
            setInt(preparedStatement, i++, details.action.getId());             // Event Id
            setInt(preparedStatement, i++, details.result.ordinal());           // Result Code
            setString(preparedStatement,
                    i++,
                    truncate(details.reason, nvarchar(50), true,null, false));  // Reason

            if (details.userDetails != null) {
                setString(preparedStatement,
                        i++,
                        truncate(details.userDetails.getSessionId(),
                                nvarchar(45), true, null, false));              // Caller Session Id
            }
            else {
                setString(preparedStatement, i++, null);                        // Caller Session Id
            }

            setLong(preparedStatement, i++, (signingEnabled && keyMaterial != null) ? keyMaterial.serial : Long.MIN_VALUE);     // Signing key serial
            i = appendValues(preparedStatement, i);  // now append values specific to the event type

            if(signingEnabled && keyMaterial != null) {
                preparedStatement.setString(i++, Base64.encode(keyMaterial.hmac.doFinal()));    // Log entry signature
            }
            else {
                preparedStatement.setString(i++, null);                         // Log entry signature
            }
        }

        protected void setString(PreparedStatement preparedStatement, int i, String str) throws SQLException {
            if(signingEnabled && keyMaterial != null && str != null && !"".equals(str)){
                keyMaterial.hmac.update(str.getBytes());
            }
            preparedStatement.setString(i, str);
        }

        protected void setInt(PreparedStatement preparedStatement, int i, int value) throws SQLException {
            if(signingEnabled && keyMaterial != null){
                keyMaterial.hmac.update(Integer.toString(value).getBytes());
            }
            preparedStatement.setInt(i, value);
        }

        protected void setLong(PreparedStatement preparedStatement, int i, long value) throws SQLException {
            if(signingEnabled && keyMaterial != null){
                keyMaterial.hmac.update(Long.toString(value).getBytes());
            }
            preparedStatement.setLong(i, value);
        }

        protected void setTimestamp(PreparedStatement preparedStatement, int i, Timestamp ts) throws SQLException {
            if(signingEnabled && keyMaterial != null && ts != null){
                keyMaterial.hmac.update(Long.toString(ts.getTime()).getBytes());
            }
            preparedStatement.setTimestamp(i, ts);
        }

        /**
         * Appends values specific to an event to the PreparedStatement.
         *
         * @param preparedStatement the statement used to write the event
         * @param pos               the position to start appending fields
         * @return the position of the next field to write
         * @throws java.sql.SQLException
         */
        protected abstract int appendValues(PreparedStatement preparedStatement, int pos) throws SQLException;

        private int getLevel() {
            switch (event.getLevel().toInt()) {
                case 10000:
                    return 4;
                case 20000:
                    return 3;
                case 30000:
                    return 2;
                case 40000:
                    return 1;
                case 50000:
                    return 0;
                default:
                    return -1;
            }
        }

        protected int addUserDetails(PreparedStatement preparedStatement, int pos, UserDetails user) throws SQLException {
            if (user == null) {
                setString(preparedStatement, pos++, null);                      // User id
                setString(preparedStatement, pos++, null);                      // Identity source id
                setString(preparedStatement, pos++, null);                      // Security Domain id
                setString(preparedStatement, pos++, "SYSTEM");                  // Login Name
                setString(preparedStatement, pos++, null);                      // First Name
                setString(preparedStatement, pos++, null);                      // Last Name
            }
            else {
                setString(preparedStatement, pos++,
                        truncate(user.getId(), guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(user.getIdentitySourceId(), guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(user.getSecurityDomainId(), guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(user.getLoginName(), nvarchar(256),
                                true, null, false));
                setString(preparedStatement, pos++,
                        truncate(user.getFirstName(), nvarchar(256), true, null, false));
                setString(preparedStatement, pos++,
                        truncate(user.getLastName(), nvarchar(256),
                                true, null, false));
            }
            return pos;
        }

        protected int addAdditionalArgs(PreparedStatement preparedStatement, int pos, String[] args, int offset) throws SQLException {
            if (args != null && args.length > offset) {
                String s = StringUtils.arrayToCSV(args, offset, args.length - offset);
                setString(preparedStatement, pos++, truncate(s, nvarchar(1024),
                        true, null, true));
            }
            else {
                setString(preparedStatement, pos++, null);
            }
            return pos;
        }

        protected int appendFixedArray(PreparedStatement preparedStatement, int pos, String[] args, int length) throws SQLException {
            int n = args != null ? args.length : 0;
            for (int i = 0; i < length; ++i) {
                String s = null;
                if (i < n)
                    s = truncate(args[i], nvarchar(256), true, null, true);
                setString(preparedStatement, pos++, s);
            }
            return pos;
        }

        protected String truncate(String s, int maxLength, boolean fromStart, String defaultValue, boolean escape) {
            if (s == null)
                return defaultValue;

            if (escape) {
                s = s.replace("\r", "\\r").replace("\n", "\\n");
            }

            Charset utf8Charset = null;
            byte[] sba = null;
            try {
                utf8Charset = Charset.forName(LogEventJdbcAppender.UTF_8_CHARSET_NAME);
                sba = s.getBytes(LogEventJdbcAppender.UTF_8_CHARSET_NAME);
            }
            catch (UnsupportedEncodingException e) {
                LogEventJdbcAppender.TRACE_LOG.log(Level.ERROR, "Unable to encode string in UTF8 for trunctation."+e);
                return s;
            }

            if (sba.length <= maxLength)
                return s;

            int min = fromStart ? 0 : (sba.length - maxLength);
            CharsetDecoder cd = utf8Charset.newDecoder();
            cd.onMalformedInput(CodingErrorAction.IGNORE);
            ByteBuffer bb = ByteBuffer.wrap(sba, min, maxLength);
            CharBuffer cb = CharBuffer.allocate(maxLength);
            cd.decode(bb, cb, true);
            cd.flush(cb);
            s = new String(cb.array(), 0, cb.position());
            return s;
        }

        protected void setRealmId(PreparedStatement preparedStatement, int pos, final String secDomId) throws SQLException {
            if(secDomId == null) {
                setString(preparedStatement, pos, null);
                return;
            }

            String realmId = null;

            RW_LOCK.readLock().lock();
            try {
                realmId = REALM_MAP.get(secDomId);
            }
            finally {
                RW_LOCK.readLock().unlock();
            }

            if(realmId != null) {
                setString(preparedStatement, pos, realmId);
                return;
            }

            RW_LOCK.writeLock().lock();
            try {
                realmId = REALM_MAP.get(secDomId);

                if(realmId != null) {
                    setString(preparedStatement, pos, realmId);
                    return;
                }

                jdbcTemplate.query("SELECT TOPLEVEL_ID FROM IMS_SECURITY_DOMAIN WHERE ID = ?", new Object[] {secDomId}, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        String newRealm = rs.getString(1);
                        if (newRealm != null) {
                            REALM_MAP.put(secDomId, newRealm);
                        }
                    }
                });

            } finally {
                RW_LOCK.writeLock().unlock();
            }

            RW_LOCK.readLock().lock();
            try {
                realmId = REALM_MAP.get(secDomId);
            }
            finally {
                RW_LOCK.readLock().unlock();
            }

            setString(preparedStatement, pos, realmId);
        }
    }

    class AdminLogEventPreparedStatementSetter extends LogEventPreparedStatementSetter {

        public AdminLogEventPreparedStatementSetter(LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
            super(loggingEvent, keyMaterial);
        }

        @Override
        protected int appendValues(PreparedStatement preparedStatement, int pos) throws SQLException {
            final AdminLogEvent adminEvent = (AdminLogEvent) event.getMessage();

            setString(preparedStatement, pos++, truncate(adminEvent.batchId, guid(),
                    false, null, false)); // batch id
            pos = this.addUserDetails(preparedStatement, pos, adminEvent.userDetails);

            setRealmId(preparedStatement, pos++, (adminEvent.object1 != null) ? adminEvent.object1.getSecurityDomainId() : null);

            pos = addObjectDetails(preparedStatement, pos, adminEvent.object1);
            pos = addObjectDetails(preparedStatement, pos, adminEvent.object2);
            pos = addAdditionalArgs(preparedStatement, pos, adminEvent.arguments, 0);
            return pos;
        }

        int addObjectDetails(PreparedStatement preparedStatement, int pos, DomainObjectDetails details)
                throws SQLException {
            if (details != null) {
                setInt(preparedStatement, pos++, details.getType() != null ? details.getType().getValue() : 0);
                setString(preparedStatement, pos++,
                        truncate(details.getId(), guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getIdentitySourceId(), guid(), false, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getSecurityDomainId(),
                                guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getName(), nvarchar(256),
                                true, null, false));
            }
            else {
                setInt(preparedStatement, pos++, 0);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
            }
            return pos;
        }
    }

    class SystemLogEventPreparedStatementSetter extends LogEventPreparedStatementSetter {

        public SystemLogEventPreparedStatementSetter(LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
            super(loggingEvent, keyMaterial);
        }

        @Override
        protected int appendValues(PreparedStatement preparedStatement, int pos) throws SQLException {
            final SystemLogEvent systemEvent = (SystemLogEvent) event.getMessage();

            pos = addUserDetails(preparedStatement, pos, systemEvent.userDetails);
            pos = appendFixedArray(preparedStatement, pos, systemEvent.arguments, 6);

            String s = systemEvent.throwableStrRep;

            if (s == null) {
                final String[] stackTrace = event.getThrowableStrRep();
                if (stackTrace != null && stackTrace.length > 0) {
                    s = StringUtils.arrayToCSV(stackTrace, false);
                }
            }

            if (s == null) {
                setString(preparedStatement, pos++, null); // exception stack trace
                setString(preparedStatement, pos++, null); // inner most exception
                return pos;
            }

            s = replaceNullCharacterIfExists(s);
            setString(preparedStatement, pos++, truncate(s, nvarchar(4000), true, null, true)); // exception stack trace
            boolean rootCauseSet = false;
            String rootCause = systemEvent.rootCauseStrRep;

            if (rootCause != null) {
                rootCauseSet = true;
            } else if (event.getThrowableInformation() != null) {
                Throwable t = event.getThrowableInformation().getThrowable();
                if (t != null && t.getCause() != null) {
                    while (true) {
                        Throwable cause = t.getCause();
                        if (cause == null)
                            break;
                        t = cause;
                    }

                    final String[] rep = new ThrowableInformation(t).getThrowableStrRep();
                    rootCause = StringUtils.arrayToCSV(rep, false);
                    rootCause = replaceNullCharacterIfExists(rootCause);
                    rootCauseSet = true;

                }
            }

            if(!rootCauseSet) {
                setString(preparedStatement, pos++, null);
            } else {
                setString(preparedStatement, pos++, truncate(rootCause, nvarchar(4000), true, null, true));
            }

            return pos;
        }
    }

    class AuthnLogEventPreparedStatementSetter extends LogEventPreparedStatementSetter {

        public AuthnLogEventPreparedStatementSetter(LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
            super(loggingEvent, keyMaterial);
        }

        @Override
        protected int appendValues(PreparedStatement preparedStatement, int pos) throws SQLException {
            AuthnLogEvent authnEvent = (AuthnLogEvent) event.getMessage();
            pos = addUserDetails(preparedStatement, pos, authnEvent.userDetails);

            setRealmId(preparedStatement, pos++, (authnEvent.userDetails != null) ? authnEvent.userDetails.getSecurityDomainId() : null);

            pos = addAgentDetails(preparedStatement, pos, authnEvent.agent);
            pos = addPolicyDetails(preparedStatement, pos, authnEvent.policy);
            pos = appendFixedArray(preparedStatement, pos, authnEvent.arguments, 10);
            pos = addAdditionalArgs(preparedStatement, pos, authnEvent.arguments, 10);
            setString(preparedStatement, pos++,
                    truncate(authnEvent.clientIpV6Address, nvarchar(96), true, null, false));
            return pos;
        }

        int addPolicyDetails(PreparedStatement preparedStatement, int pos, AuthnPolicyDetails details)
                throws SQLException {
            if (details != null) {
                setString(preparedStatement, pos++,
                        truncate(details.getMethodId(), guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getMethodName(), nvarchar(50), true, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getPolicyId(),
                                guid(),
                                false, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getPolicyExpression(), nvarchar(512), true, null, false));
            }
            else {
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
            }
            return pos;
        }

        int addAgentDetails(PreparedStatement preparedStatement, int pos, AgentDetails details) throws SQLException {
            if (details != null) {
                setString(preparedStatement, pos++,
                        truncate(details.getId(), guid(),
                                false,
                                null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getSecurityDomainId(), guid(),
                                false,
                                null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getAddress(), nvarchar(96), true, null, false));
                setString(preparedStatement, pos++,
                        truncate(details.getName(), nvarchar(100),
                                true, null, false));
                setInt(preparedStatement, pos++, details.getType());
            }
            else {
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setString(preparedStatement, pos++, null);
                setInt(preparedStatement, pos++, 0);
            }
            return pos;
        }
    }

    private final class RollbackHandler implements TransactionSynchronization {

        private final LogEventJdbcAppender appender;
        private final LoggingEvent loggingEvent;
        private final KeyMaterial keyMaterial;

        private RollbackHandler(LogEventJdbcAppender appender, LoggingEvent loggingEvent, KeyMaterial keyMaterial) {
            this.appender = appender;
            this.loggingEvent = loggingEvent;
            this.keyMaterial = keyMaterial;
        }

        @Override
        public void suspend() {}

        @Override
        public void resume() {}

        @Override
        public void flush() {}

        @Override
        public void beforeCommit(boolean readOnly) {}

        @Override
        public void beforeCompletion() {}

        @Override
        public void afterCommit() {}

        @Override
        public void afterCompletion(int status) {
            if(status == TransactionSynchronization.STATUS_ROLLED_BACK) {
                try {
                    keyMaterial.hmac.init( new SecretKeySpec( keyMaterial.key, "HmacSHA256" ));
                } catch (InvalidKeyException e) {
                    throw new LogSigningException("Error initializing Hmac object", e);
                }

                final LogEvent event = (LogEvent) loggingEvent.getMessage();
                event.result = Result.FAIL;
                event.reason = ReasonKey.TRANSACTION_ROLLBACK.getName();
                appender.doLog(loggingEvent, keyMaterial);
            }
        }
    }

    private String replaceNullCharacterIfExists(String stringToReplace) {
        if(stringToReplace.contains("\u0000")){
            stringToReplace=stringToReplace.replaceAll("\u0000", "");
        }

        return stringToReplace;
    }
}
