package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.idsrc.action.CreateArguments;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Action to add an identity source
 *
 */
public class AddIdentitySource extends OrderedAction {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AddIdentitySource.class);

    /**
     * The arguments pertaining to the add identity source option
     */
    protected CreateArguments arguments;

    /**
     * Executes the add identity sources action which adds the given identity source
     * and related objects. In addition, logs and outputs the action's outcome
     *
     * @throws CLUExitException if an error occurs while trying to add an identity source
     */
    @Override
    public void execute() throws CLUExitException {

        try {
            // LDAP connection details are not set for directory type 5
            if (arguments.getDirectoryType() != 5) {
                ConnectionInfoDTO info = new ConnectionInfoDTO();
                info.setPrimaryLdapUrl(arguments.getUrl());
                info.setSecondaryLdapUrl(arguments.getFailoverUrl());
                info.setUsername(arguments.getLdapUser());
                info.setPassword(arguments.getLdapPassword());
                info.setGssApiSupported(arguments.isGssAPISupported());

                // The certificate is only set when one was given, so a null does not overwrite the
                // DTO default.
                if (arguments.getX509Cert() != null) {
                    info.setLdapCertificate(arguments.getX509Cert());
                }

                arguments.setConnectionInfo(info);
            }

            // The domain is passed both as the name and as the domain argument.
            final String guid = IdentitySourceUtils.addIdentitySource(
                    arguments.getDirectoryType(),
                    arguments.getDomain(),
                    arguments.getConnectionInfo(),
                    arguments.getPrincipalDn(),
                    arguments.getGroupDn(),
                    arguments.getDomain(),
                    arguments.getAlias(),
                    true,
                    null
            );

            System.out.format(MessageUtils.getString("is-added"), guid);

        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error adding identity source", e);
            // Every failure, including runtime exceptions, maps to ADD_IDENTITY_SOURCE_ERROR.
            throw new CLUExitException(e.getLocalizedMessage(), e, CLUExitCodes.ADD_IDENTITY_SOURCE_ERROR);
        }
    }

    @Override
    public void setArguments(Arguments args) {
        this.arguments = (CreateArguments) args;
    }
}
