package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.LookupIdentitySourceCommand;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.tools.arguments.DeleteArguments;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.certmanager.CertificateSearchResultDTO;
import com.rsa.security.certmanager.DeleteCertificateCommand;
import com.rsa.security.certmanager.SearchCertificatesCommand;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Action to delete certificates from the server
 *
 */
public class DeleteCertificate extends OrderedAction {

    private final static TraceLog TRACE_LOG = TraceLog.getTraceLogger(DeleteCertificate.class);

    /**
     * The arguments for the command
     */
    protected DeleteArguments arguments;

    /**
     * Deletes the certificate named after the domain of the given identity source,
     * if exactly one such certificate exists. This method is meant to be called
     * from a client which has allowed the user to set the arguments for this action.
     *
     */
    @Override
    public void execute() throws CLUExitException {

        try {
            LookupIdentitySourceCommand luc = new LookupIdentitySourceCommand();
            luc.setGuid(arguments.getGuid());
            luc.execute();
            IdentitySourceDTO isDTO = luc.getIdentitySource();
            SearchCertificatesCommand scc = new SearchCertificatesCommand();
            // This is an exact match on the domain name, not the "LDAP CA" numbered names made by
            // AutoAddRootCaCert.
            Filter filter = com.rsa.common.search.Filter.equal("NAME", isDTO.getDomainName());
            scc.setFilter(filter);
            scc.execute();
            CertificateSearchResultDTO[] ssrdto = scc.getSearchResults();

            // Nothing is deleted when there are zero or several matches, so an ambiguous name is
            // left alone without error.
            if (ssrdto.length == 1) {
                TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("delete-cert"), ssrdto[0].getName()));
                DeleteCertificateCommand dcc = new DeleteCertificateCommand();
                dcc.setGuid(ssrdto[0].getGuid());
                dcc.execute();
            }

        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error deleting certificate associated with identity source", e);
            throw new CLUExitException(e.getLocalizedMessage(), e, CLUExitCodes.DELETE_IDENTITY_SOURCE_CERTIFICATE_ERROR);
        }
    }

    @Override
    public void setArguments(Arguments args) {
        this.arguments = (DeleteArguments) args;
    }

}
