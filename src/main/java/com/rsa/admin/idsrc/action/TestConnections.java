/*
 * Verifies the primary and failover connections described in the shared CreateArguments and writes
 * the outcome back into them. execute copies the URLs and credentials into a ConnectionInfo and
 * asks the injected ConnectionVerifier for a TestResult. It then fills empty principal and group
 * DNs with the discovered base DN and records the reported directory type.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

import org.apache.commons.lang.StringUtils;

/**
 *
 * <p>Test connections.</p>
 *
 * <p>Arguments with corresponding command line arguments:</p>
 *
 * <ul>
 * <li>-r, --url:  URL for primary connection.</li>
 * <li>-f, --failover-url (optional): URL for failover connection.</li>
 * <li>-L, --ldap-user: (optional): LDAP user</li>
 * <li>-P, --ldap-password: (optional): LDAP password</li>
 * </ul>
 */
public class  TestConnections extends OrderedAction {

    /**
     * Logging 
     */
    private static final TraceLog  TRACE_LOG = TraceLog.getTraceLogger(TestConnections.class);
 
    protected CreateArguments arguments; 
    /**
     * Injected through setConnectionVerifier and needed before execute runs.
     */
    private ConnectionVerifier connectionVerifier;
	
	@Override
	public void execute() throws CLUExitException {

        ConnectionInfo info = new ConnectionInfo();
        info.setPrimaryLdapUrl(arguments.getUrl());
        info.setSecondaryLdapUrl(arguments.getFailoverUrl());        
        info.setUsername(arguments.getLdapUser());
        info.setPassword(arguments.getLdapPassword());
        
        TRACE_LOG.log(Level.VERBOSE, "ConnectionInfo: " + info.toString());
        
        try {
            final TestResult tr = verifyConnections(info);
            final String baseDn = tr.getBaseDn();

            // Set base DN.
            if (StringUtils.isEmpty(arguments.getPrincipalDn())) {
                arguments.setPrincipalDn(baseDn);
            }
            if (StringUtils.isEmpty(arguments.getGroupDn())) {
                arguments.setGroupDn(baseDn);
            }

            // Overwrites the type that validate derived from the URL and the OpenLDAP flag with
            // the type the server reports.
            arguments.setDirectoryType(tr.getType());

        } catch (Exception e) {
            // Any exception, including one from a missing verifier, is logged and mapped to the
            // connection-test exit code.
            TRACE_LOG.log(Level.ERROR, "Error testing identity source connectivity", e);
            throw new CLUExitException("Failed identity source connection test", 
            		e, CLUExitCodes.TEST_LDAP_CONNECTION_INFO_ERROR);
        }
    }
    
    @Override
    public void setArguments(Arguments args) {
        this.arguments = (CreateArguments) args;
    }    

    /**
     * The verifier's checked exceptions propagate to the catch-all in execute.
     */
    private TestResult verifyConnections(ConnectionInfo info)
            throws InvalidArgumentException, InsufficientPrivilegeException {
        return connectionVerifier.verifyConnections(info);
    }

    public void setConnectionVerifier(ConnectionVerifier connectionVerifier) {
        this.connectionVerifier = connectionVerifier;
    }
}
