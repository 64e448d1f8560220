/*
 * Resets one user's password in the internal identity source by writing to the database directly.
 * execute stores the local host address and the username in the audit context. It then calls
 * initialize, which fills fields with the SQL access objects, an SSHA256 password handler and the
 * realm's default password policy. Next it looks up the internal identity source, the principal
 * and the principal data by login name. The new password is checked against the policy and the
 * password history before anything is written. updatePassword then runs in a new read-committed
 * transaction: it stores the hash, clears lockout and failure state, and appends to the history
 * when the policy asks for it.
 */
package com.rsa.ims.admin.tools;

import com.rsa.authn.data.PasswordHistoryDTO;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.sql.IdentitySourceAccessSQL;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.tools.arguments.ResetPasswordArguments;
import com.rsa.ims.admin.tools.exception.PasswordPolicyNotSatisfiedException;
import com.rsa.ims.admin.tools.exception.PasswordUpdateException;
import com.rsa.ims.admin.tools.exception.UnsupportedDatabasePasswordAlgorithmException;
import com.rsa.ims.admin.tools.exception.UserNameNotFoundException;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.dal.sql.PasswordHistoryAccessSql;
import com.rsa.ims.authn.dal.sql.PasswordPolicyAccessSql;
import com.rsa.ims.authn.impl.PasswordHistoryConverter;
import com.rsa.ims.authn.impl.policy.PasswordPolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.common.DatabaseMetadata;
import com.rsa.ims.common.DatabaseMetadataBean;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentManager;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.utils.HashAlgorithm;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.ims.security.utils.SSHA256;
import com.rsa.tools.common.ConnectionManager4CLI;
import com.rsa.tools.common.action.Arguments;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@SuppressWarnings("rawtypes")
public class ResetAdminPasswordCmd {

    /**
     * The only hashing algorithm accepted for the identity source; the same name is the key under
     * which initialize registers the SSHA256 handler.
     */
    private static final String SUPPORTED_ALGORITHM = "SSHA256";
    /**
     * Read through Boolean.getBoolean, so it is true only when this system property is set to
     * "true", ignoring case; for example -Dims.reset.password.ignore.min.lifetime=true.
     */
    private static final String IGNORE_MIN_LIFETIME = "ims.reset.password.ignore.min.lifetime";
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ResetAdminPasswordCmd.class);

    private ServerAccessInfo serverAccessInfo;
    private ResetPasswordArguments arguments;
    private ConnectionManager4CLI connManager;
    private PrincipalAccessSQL principalAccess;
    private IdentitySourceAccessSQL identitySourceAccess;
    private PasswordPolicyAccessSql passwordPolicyAccess;
    private PasswordHistoryAccessSql passwordHistoryAccess;
    private PrincipalAccessDtoFactory pf;
    private PasswordHandler pwdHandler;
    private RuntimePasswordPolicy runtimePasswordPolicy;
    /**
     * Loaded in ensurePasswordPolicySatisfied and reused by updatePassword, so the history entry
     * is added to the same history that the policy was checked against.
     */
    private PasswordHistory passwordHistory;

    public void setServerAccessInfo(ServerAccessInfo info) {
        this.serverAccessInfo = info;
    }

    public void setArguments(Arguments arguments) {
        // Any Arguments object that is not a ResetPasswordArguments fails here with a
        // ClassCastException.
        this.arguments = (ResetPasswordArguments) arguments;
    }

    public void execute() throws Exception {

        String username = arguments.getUsername();

        // Audit values are set before initialize, so they are already present for any auditing
        // during setup and the update.
        AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, InetAddress.getLocalHost().getHostAddress());
        AuditContext.setValue(AuditContext.Key.USER_DETAILS, new SimpleUserDetails(null, null, null, null, username,
                null, null));

        // Must come first, because every lookup below uses the access objects and the policy that
        // initialize creates.
        initialize(serverAccessInfo);

        // make sure we have internal identity source and the hashing algorithm is what we understand
        final IdentitySource identitySource = getInternalIdentitySource();
        // An identity source that reports any algorithm other than SSHA256 stops the reset before
        // the user is looked up.
        if (!SUPPORTED_ALGORITHM.equals(identitySource.getAlgorithm())) {
            throw new UnsupportedDatabasePasswordAlgorithmException(identitySource.getAlgorithm());
        }

        // get the principal
        final PrincipalAccessDTO principal = getPrincipal(identitySource);

        // get the principal data
        final PrincipalDataAccessDTO principalData = getPrincipalData();

        // check if the password provided satisfies our current password policy
        ensurePasswordPolicySatisfied(identitySource, principal, principalData);

        TransactionTemplate template = new TransactionTemplate(this.connManager.getTransactionManager());
        template.setName("Reset Administrator's Password Transaction");
        // Timeout of 600 seconds; REQUIRES_NEW runs the update in a transaction of its own, even
        // if another transaction is active.
        template.setTimeout(600);
        template.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
        template.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        template.afterPropertiesSet();
        try {
            // doInTransaction declares no checked exceptions, so updatePassword reports its
            // failures as PasswordUpdateException.
            template.execute(new TransactionCallback<Object>() {
                @Override
                public Object doInTransaction(TransactionStatus status) {
                    updatePassword(identitySource, principal, principalData);
                    return null;
                }
            });
        } catch (TransactionException te) {
            // A TransactionException is unwrapped: an Exception cause is rethrown as it is, and
            // any other Throwable is wrapped in SystemException, so main reports the underlying
            // error.
            Throwable t = te.getCause();
            if (t instanceof PasswordUpdateException) {
                throw (PasswordUpdateException) t;
            } else if (t instanceof Exception) {
                throw (Exception) t;
            } else {
                throw new SystemException("Unexpected exception from transaction", t);
            }
        }

    }

    private void ensurePasswordPolicySatisfied(IdentitySource identitySource, PrincipalAccessDTO principal,
            PrincipalDataAccessDTO principalData) throws PasswordPolicyNotSatisfiedException {
        final String password = arguments.getPassword();
        // History rows are keyed by the principal data's GUID, not by the principal's GUID.
        this.passwordHistory = passwordHistoryAccess.getOrderedHistory(principalData.getGuid());
        PasswordHistoryDTO historyDTO = PasswordHistoryConverter.convertToBizDTO(this.passwordHistory);
        // The last change date lets the policy enforce a minimum password lifetime unless
        // ignoreMinLifetime is true.
        Date lastChangeDate = principalData.getChangePasswordDate();
        boolean ignoreMinLifetime = Boolean.getBoolean(IGNORE_MIN_LIFETIME);
        // The policy gets the plain password, the history and the salt size, so it can check the
        // new password against earlier hashes.
        PolicyEvaluationResponse response = this.runtimePasswordPolicy.isPolicySatisfied(principal.getGuid().getId(),
                password, lastChangeDate, ignoreMinLifetime, historyDTO, identitySource.getSaltSize());
        if (!response.isPolicySatisfied()) {
            // The reason key and parameters are carried unchanged to main, which formats them into
            // the message shown to the user.
            throw new PasswordPolicyNotSatisfiedException(response.getReasonKey(), response.getMessageParameters());
        }
    }

    /**
     * Runs inside the transaction set up by execute; it writes three things in order: the
     * principal's password, the principal data's state, and optionally a history entry.
     */
    void updatePassword(IdentitySource identitySource, PrincipalAccessDTO principal, PrincipalDataAccessDTO principalData) {

        // create new password
        final String newPassword = pwdHandler.encode(arguments.getPassword(), identitySource.getAlgorithm(),
                identitySource.getSaltSize());

        // update principal
        try {

            Modification[] modifications = new Modification[1];
            modifications[0] = new Modification(2, "PASSWORD", newPassword);

            // The principal row is addressed through the identity source key held in the principal
            // data.
            GUID id = new IMSGUID(principalData.getIdentitySourceKey());
            principalAccess.updatePrincipal(identitySource, id, modifications, null, new Date(), true);

        } catch (ConcurrentUpdateException cue) {
            throw new PasswordUpdateException(cue);
        } catch (InvalidArgumentException iae) {
            throw new PasswordUpdateException(iae);
        }

        // update principal data
        Date now = new Date();
        // Besides recording the change time, the reset re-enables and unlocks the account and
        // zeroes both failure counters, with their dates set to null.
        Modification[] modifications = new Modification[] {
                Modification.replace("CHANGE_PASSWORD_DATE", now),
                Modification.replace("ENABLE_FLAG", Boolean.TRUE),
                Modification.replace("LOCKOUT_FLAG", Boolean.FALSE),
                Modification.replace("FAIL_EMERGENCY_COUNT", new Integer(0)),
                Modification.replace("FAIL_EMERGENCY_DATE", null),
                Modification.replace("FAIL_PASSWORD_COUNT", new Integer(0)),
                Modification.replace("FAIL_PASSWORD_DATE", null) };
        try {
            // The row version read before the transaction is passed along; the same timestamp now
            // is used as both the change date and the modification time.
            principalAccess.updatePrincipalData(principalData.getGuid(), modifications, null, now,
                    "RESET-ADMIN-PASSWORD-UTILITY", principalData.getRowVersion(), true);
        } catch (ConcurrentUpdateException cue) {
            throw new PasswordUpdateException(cue);
        } catch (InvalidArgumentException iae) {
            throw new PasswordUpdateException(iae);
        }

        // record the new password in the history when the policy requires it
        if (this.runtimePasswordPolicy.mustRecordPasswordChange()) {
            int maxHistorySize = this.runtimePasswordPolicy.getHistorySize();
            try {
                passwordHistoryAccess.addEntry(this.passwordHistory, newPassword, maxHistorySize);
            } catch (DuplicateDataException dde) {
                throw new PasswordUpdateException(dde);
            }
        }

    }

    /**
     * Reads the internal identity source and the principal again and compares the argument
     * password with the stored hash, using the source's salt size. initialize must have run first.
     * Lookup failures are wrapped as PasswordUpdateException.
     */
    boolean verifyPassword() {
        try {
            IdentitySource identitySource = getInternalIdentitySource();
            PrincipalAccessDTO principal = getPrincipal(identitySource);
            return pwdHandler.compare(arguments.getPassword(), principal.getPassword(), identitySource.getSaltSize());
        } catch (DataNotFoundException dnfe) {
            throw new PasswordUpdateException(dnfe);
        } catch (UserNameNotFoundException unfe) {
            throw new PasswordUpdateException(unfe);
        }
    }

    /**
     * Sets up database access, password hashing and the default password policy.
     */
    @SuppressWarnings({ "unchecked" })
    private void initialize(ServerAccessInfo accessInfo) throws Exception {

        // Every access object below shares this connection manager, which is built from the
        // master-password access info.
        this.connManager = new ConnectionManager4CLI(accessInfo);
        try {

            SQLErrorHelper sqlErrorHelper;

            // A connection is opened only to build the SQLErrorHelper and is closed in finally,
            // even if the constructor throws.
            Connection conn = this.connManager.getIMSSQLConnection().getConnection();
            try {
                sqlErrorHelper = new SQLErrorHelper(conn);
            } finally {
                conn.close();
            }

            DatabaseMetadataBean dmb = new DatabaseMetadataBean(connManager.getDataSource());

            // The same metadata bean is set in two static holders, so it affects all code in the
            // process that reads them.
            DatabaseMetadata.setDatabaseMetadataBean(dmb);
            TimestampHelper.setDatabaseMetadataBean(dmb);

            this.pf = new PrincipalAccessDtoFactory();

            this.principalAccess = new PrincipalAccessSQL();
            this.principalAccess.setConnectionManager(connManager);
            this.principalAccess.setErrorHelper(sqlErrorHelper);
            this.principalAccess.setDtoFactory(pf);
            // afterPropertiesSet is called after all setters, because it expects the connection
            // manager, error helper and factory to be set already.
            this.principalAccess.afterPropertiesSet();

            identitySourceAccess = new IdentitySourceAccessSQL();
            identitySourceAccess.setConnectionManager(connManager);
            identitySourceAccess.setErrorHelper(sqlErrorHelper);
            identitySourceAccess.afterPropertiesSet();

            this.passwordPolicyAccess = new PasswordPolicyAccessSql();
            this.passwordPolicyAccess.setConnectionManager(connManager);
            this.passwordPolicyAccess.init();

            this.passwordHistoryAccess = new PasswordHistoryAccessSql();
            this.passwordHistoryAccess.setConnectionManager(connManager);
            this.passwordHistoryAccess.setErrorHelper(sqlErrorHelper);

            final SSHA256 ssha256 = new SSHA256();
            ssha256.setRandomNumberGenerator(CryptoFactory.getInstance().getSecureRandom());
            final Map<String, HashAlgorithm> algorithmMap = new HashMap<String, HashAlgorithm>();
            ((Map) algorithmMap).put("SSHA256", ssha256);
            this.pwdHandler = new PasswordHandler();
            this.pwdHandler.setAlgorithmMap(algorithmMap);

            // This call needs identitySourceAccess, so it has to come after that object is set up;
            // the policy is the default one for the internal source's security domain.
            PasswordPolicy passwordPolicy = (PasswordPolicy) passwordPolicyAccess.getDefaultPolicyForRealm(getInternalIdentitySource()
                    .getSecurityDomainGuid());
            PasswordPolicyConverter converter = new PasswordPolicyConverter();
            this.runtimePasswordPolicy = (RuntimePasswordPolicy) converter.toRuntimePolicy(passwordPolicy);

            // make the password handler available through ComponentUtils under the name "PasswordHandler"
            final SimpleComponentManager provider = new SimpleComponentManager();
            provider.addBean("PasswordHandler", pwdHandler);
            ComponentUtils.setProvider(provider);

        } catch (Exception e) {

            // Logged at FATAL and rethrown unchanged, so main still reports the same exception.
            TRACE_LOG.log(Level.FATAL, "Error initializing tool.", e);
            throw e;

        }

    }

    /**
     * Returns the first identity source marked internal and throws DataNotFoundException when none
     * is. Each call queries the identity sources again: execute calls it, and so do initialize and
     * verifyPassword.
     */
    @SuppressWarnings("synthetic-access")
    private IdentitySource getInternalIdentitySource() throws DataNotFoundException {
        IdentitySource result = null;
        IdentitySource[] sources = this.identitySourceAccess.getIdentitySources();
        for (IdentitySource source : sources) {
            if (source.isInternal()) {
                result = source;
                break;
            }
        }
        if (result == null) {
            throw new DataNotFoundException("Internal Identity Source not found", "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
        }
        return result;
    }

    /**
     * Searches the internal identity source by LOGINUID and takes the first result. An empty
     * result throws UserNameNotFoundException, which main reports as an unknown user name.
     */
    private PrincipalAccessDTO getPrincipal(IdentitySource identitySource) throws UserNameNotFoundException {
        Filter filter = Filter.equal("LOGINUID", arguments.getUsername());
        List<PrincipalAccessDTO> principals = principalAccess.searchPrincipal(identitySource, true, filter, 1, null);
        if (principals.isEmpty()) {
            throw new UserNameNotFoundException(arguments.getUsername());
        }
        return principals.get(0);
    }

    /**
     * Same LOGINUID search on the principal data, which holds the GUID, row version, identity
     * source key and change date used later.
     */
    private PrincipalDataAccessDTO getPrincipalData() throws UserNameNotFoundException {
        Filter filter = Filter.equal("LOGINUID", arguments.getUsername());
        List<PrincipalDataAccessDTO> principalData = principalAccess.searchPrincipalData(filter, 1, null);
        if (principalData.isEmpty()) {
            throw new UserNameNotFoundException(arguments.getUsername());
        }
        return principalData.get(0);
    }

    /**
     * Map-backed ComponentManager installed through ComponentUtils.setProvider. It supports only
     * lookup by name and listing names; the Class and bean-factory lookups throw
     * UnsupportedOperationException, and the lifecycle and event methods do nothing.
     */
    @SuppressWarnings("synthetic-access")
    class SimpleComponentManager implements ComponentManager {

        private final Map<String, Object> namesToBeans;

        public SimpleComponentManager() {
            this.namesToBeans = new HashMap<String, Object>();
        }

        public void addBean(String name, Object bean) {
            this.namesToBeans.put(name, bean);
        }

        /** {@inheritDoc} */
        public void publishEvent(EventObject arg0) {
            ; // do nothing
        }

        /** {@inheritDoc} */
        public Object getBean(String name) {
            // Returns null for a name that was never added.
            return this.namesToBeans.get(name);
        }

        /** {@inheritDoc} */
        public Object getBean(@SuppressWarnings("unused") Class<?> aClass) {
            throw new UnsupportedOperationException("getBean(Class) is not supported");
        }

        /** {@inheritDoc} */
        public List<String> getBeanNames() {
            // Returns a new list, so changes to it do not affect the registered beans.
            return new ArrayList<String>(this.namesToBeans.keySet());
        }

        /** {@inheritDoc} */
        public BeanFactoryReference useBeanFactory(@SuppressWarnings("unused") String arg0) throws BeansException {
            throw new UnsupportedOperationException("useBeanFactory(String) is not supported");
        }

        /** {@inheritDoc} */
        public ListableBeanFactory getBeanFactory() {
            throw new UnsupportedOperationException("getBeanFactory() is not supported");
        }

        /** {@inheritDoc} */
        public void close() {
            ; // do nothing
        }

        /** {@inheritDoc} */
        public void initialize() throws ComponentInitializationException {
            ; // do nothing
        }

        /** {@inheritDoc} */
        public void reload() throws ComponentInitializationException {
            ; // do nothing
        }

    }

}
