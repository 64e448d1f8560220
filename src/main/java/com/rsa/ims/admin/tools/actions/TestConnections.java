/*
 * Checks that the LDAP URLs given for a new identity source can be reached and fills in unset
 * creation arguments from what the server reports. execute builds a ConnectionInfoDTO from the
 * CreateArguments and stores it back on them. Only when the directory type is -1 and GSSAPI is off
 * does it call verifyConnections with autodiscovery, copying the returned base DN and type into
 * the arguments. verifyConnections throws if the primary URL fails, or if a non-empty secondary
 * URL fails, and execute wraps that failure in a CLUExitException. Type 5 skips the whole step.
 */
package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.idsrc.action.CreateArguments;
import com.rsa.admin.util.LdapUtils;
import com.rsa.command.CommandException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.TestResultDTO;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;
import com.rsa.tools.common.action.exception.ExitException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TestConnections extends OrderedAction
{
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(TestConnections.class);
    /**
     * The logger name is "trace.install." followed by the Class toString, which includes the
     * "class " prefix.
     */
    private static final Logger INSTALL_LOG = Logger.getLogger("trace.install." + TestConnections.class);

    protected CreateArguments arguments;

    @Override
    public void execute() throws CLUExitException
    {
        // Returning here leaves the arguments without any connection info.
        if (arguments.getDirectoryType() == 5)
        {
            return;
        }

        final ConnectionInfoDTO info = new ConnectionInfoDTO();
        info.setPrimaryLdapUrl(arguments.getUrl());
        info.setSecondaryLdapUrl(arguments.getFailoverUrl());
        info.setUsername(arguments.getLdapUser());
        info.setPassword(arguments.getLdapPassword());
        info.setGssApiSupported(arguments.isGssAPISupported());
        // GSSAPI forces type 0 before the check below, so no connection test runs for GSSAPI
        // sources.
        if (arguments.isGssAPISupported())
        {
            arguments.setDirectoryType(0);
        }

        // Stored on the arguments in every case that passes the type-5 return, whether or not the
        // test below runs.
        arguments.setConnectionInfo(info);

        if (arguments.getDirectoryType() == -1 && !arguments.isGssAPISupported())
        {
            try
            {
                final TestResultDTO trdto = verifyConnections(info, true);
                // Only empty DNs are replaced, so values the user supplied are kept; both
                // principal and group DNs take the same discovered base DN.
                if (StringUtils.isEmpty(arguments.getPrincipalDn()))
                {
                    arguments.setPrincipalDn(trdto.getBaseDn());
                }
                if (StringUtils.isEmpty(arguments.getGroupDn()))
                {
                    arguments.setGroupDn(trdto.getBaseDn());
                }
                // The detected type replaces -1, so this branch does not run again on these
                // arguments.
                arguments.setDirectoryType(trdto.getType());
                TRACE_LOG.log(Level.VERBOSE, "ConnectionInfo: " + info.toString());
                INSTALL_LOG.log(Level.INFO, "ConnectionInfo: " + info.toString());
            }
            catch (Exception e)
            {
                TRACE_LOG.log(Level.ERROR, "Error testing connections to identity source", e);
                INSTALL_LOG.log(Level.ERROR, "Error testing connections to identity source", e);
                // Any failure, including the one thrown by verifyConnections, is rewrapped here
                // with the original kept as the cause.
                throw new CLUExitException(e.getLocalizedMessage(), e,
                        CLUExitCodes.TEST_LDAP_CONNECTION_INFO_ERROR);
            }

        }
    }

    @Override
    public void setArguments(Arguments args)
    {
        arguments = (CreateArguments) args;
    }

    private TestResultDTO verifyConnections(ConnectionInfoDTO info, boolean autodiscover) throws CommandException,
            SystemException
    {
        TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-testing-connections"), autodiscover));
        INSTALL_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-testing-connections"), autodiscover));
        final TestResultDTO tcdto = LdapUtils.isConnectionPossible(info, autodiscover);
        String errorMessage = null;
        if (!tcdto.isSuccessful())
        {
            errorMessage = "Cannot connect to: " + info.getPrimaryLdapUrl() + ".";
        }
        // The secondary URL is checked only when one was given; a failed secondary alone is enough
        // to throw.
        if (StringUtils.isNotEmpty(info.getSecondaryLdapUrl()) && !tcdto.isSecondarySuccessful())
        {
            // Messages are joined with a space, e.g. both URLs failing gives "Cannot connect to:
            // A. Cannot connect to: B."
            errorMessage = (errorMessage == null ? "" : errorMessage + " ")
                    + "Cannot connect to: " + info.getSecondaryLdapUrl() + ".";
        }
        if (errorMessage != null)
        {
            INSTALL_LOG.log(Level.ERROR, errorMessage);
            throw new ExitException(errorMessage, null, CLUExitCodes.TEST_LDAP_CONNECTION_INFO_ERROR);
        }
        return tcdto;
    }
}
