/*
 * Tests one LDAP connection through the SlotAdministration bean with auto-discovery on and logs
 * every result. For each URL that failed, it adds to a combined error that is printed to standard
 * error. The result is returned either way, so callers decide what a failure means.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.TestResult;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.MessageUtils;

import org.apache.commons.lang.StringUtils;

public class ConnectionVerifier {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ConnectionVerifier.class);

    public ConnectionVerifier() {
    }

    public TestResult verifyConnections(ConnectionInfo info) throws InvalidArgumentException, InsufficientPrivilegeException {
        SlotAdministration slotAdmin = (SlotAdministration)ComponentUtils.getBean("SlotAdministration");
        boolean autoDiscover = true;
        TestResult[] trs = slotAdmin.testConnection(new ConnectionInfo[]{info}, null, autoDiscover);
        TRACE_LOG.log(Level.VERBOSE, "Test Connection results: ");

        for(TestResult result : trs) {
            TRACE_LOG.log(Level.VERBOSE, result);
        }

        // Getting more or fewer than one result for a single connection is treated as a system
        // fault.
        if(trs.length != 1) {
            TRACE_LOG.log(Level.ERROR, "Unexpected test results from test connection.");
            throw new SystemException("expected a single test result");
        } else {
            TestResult result = trs[0];
            String errorMessage = null;
            if(!result.isSuccessful()) {
                errorMessage = "Cannot connect to: " + info.getPrimaryLdapUrl() + ".";
            }

            // The secondary URL is checked only when it is set. If both fail, the message becomes
            // "Cannot connect to: A. Cannot connect to: B."
            if(StringUtils.isNotBlank(info.getSecondaryLdapUrl()) && !result.isSecondarySuccessful()) {
                errorMessage = (errorMessage == null ? "" : errorMessage + " ") + "Cannot connect to: " + info.getSecondaryLdapUrl() + ".";
            }

            if(errorMessage != null) {
                // The error-msg template gets the whole message as its single argument.
                System.err.format(MessageUtils.getString("error-msg"), new Object[]{errorMessage});
            }

            return result;
        }
    }
}
