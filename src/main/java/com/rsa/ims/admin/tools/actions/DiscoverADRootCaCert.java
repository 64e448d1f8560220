/*
 * Finds the base DN for root CA certificate discovery by testing a non-SSL LDAP connection with
 * the user and password from the arguments. The arguments and the trace log come from the
 * inherited discovery action.
 */
package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.idsrc.action.AbstractCertDiscoveryAction;
import com.rsa.admin.util.LdapUtils;
import com.rsa.command.CommandException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.TestResultDTO;

public class DiscoverADRootCaCert extends AbstractCertDiscoveryAction {

    @Override
    public String resolveBaseDn(String nonSslUrl) throws CommandException, SystemException {

        ConnectionInfoDTO info = new ConnectionInfoDTO();
        info.setPrimaryLdapUrl(nonSslUrl);
        info.setUsername(arguments.getLdapUser());
        info.setPassword(arguments.getLdapPassword());
        TRACE_LOG.log(Level.VERBOSE, "ConnectionInfo: " + info.toString());

        TestResultDTO tcdto = LdapUtils.isConnectionPossible(info, true);
        String baseDn = tcdto.getBaseDn();
        int type = tcdto.getType();

        // Only a test result of type 0 is accepted; any other type stops discovery with
        // IllegalArgumentException before a base DN is returned.
        if (0 != type) {
            throw new IllegalArgumentException("Cannot automatically add root ca cert for OpenLDAP.");
        }

        return baseDn;
    }

}
