/*
 * Replaces the LDAP trusted CA certificates stored for a domain with the certificates given in the
 * create arguments. It first searches for certificates whose names start with the domain followed
 * by " LDAP CA ", deletes each match, and then adds each supplied certificate under a numbered
 * name in that same pattern. setArguments must be called before execute, because execute reads the
 * CreateArguments stored there.
 */
package com.rsa.ims.admin.tools.actions;

import com.rsa.admin.idsrc.action.CreateArguments;
import com.rsa.command.CommandException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.certmanager.AddCertificateCommand;
import com.rsa.security.certmanager.CertificateDTO;
import com.rsa.security.certmanager.CertificatePurpose;
import com.rsa.security.certmanager.CertificateSearchResultDTO;
import com.rsa.security.certmanager.DeleteCertificateCommand;
import com.rsa.security.certmanager.SearchCertificatesCommand;
import com.rsa.tools.common.MessageUtils;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * Action to automatically add CA certificates for the root domain.
 *
 */
public class AutoAddRootCaCert extends OrderedAction {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AutoAddRootCaCert.class);

    /**
     * The arguments to use for the action
     */
    protected CreateArguments arguments;

    /**
     * Replaces the LDAP CA certificates stored for the domain
     * with the given certificates. If no certificate
     * is given, nothing happens on this step and no exit exception occurs
     *
     * @throws CLUExitException if an error occurs while adding any certificate
     */
    @Override
    public void execute() throws CLUExitException {

        // When no certificate was supplied, the step returns before any search, so certificates
        // already stored for the domain are kept.
        if (arguments.getX509Cert() == null) {
            return;
        }

        try {

            final SearchCertificatesCommand sc = new SearchCertificatesCommand();
            // The prefix matches the names written further down, so certificates added by an
            // earlier run for this domain are found and removed before the new ones go in.
            sc.setFilter(Filter.startsWith("NAME",
                    arguments.getDomain() + " LDAP CA "));
            sc.execute();

            for (final CertificateSearchResultDTO cert : sc.getSearchResults()) {
                final DeleteCertificateCommand dc = new DeleteCertificateCommand();
                dc.setGuid(cert.getGuid());
                dc.execute();
            }

            final Certificate[] x509Cert = arguments.getX509Cert();
            final AddCertificateCommand ac = new AddCertificateCommand();
            // One DTO and one command are reused for every certificate; each pass overwrites the
            // name and bytes before calling execute.
            final CertificateDTO cert = new CertificateDTO();
            cert.setPurpose(CertificatePurpose.LDAP_TRUSTED_CERT);

            for (int i = 0; i < x509Cert.length; i++) {

                // Names count from 1; with three certificates they become "<domain> LDAP CA 1",
                // "<domain> LDAP CA 2" and "<domain> LDAP CA 3".
                cert.setName(arguments.getDomain() + " LDAP CA " + (i + 1));
                cert.setCertificateBytes(x509Cert[i].getEncoded());

                if (TRACE_LOG.isEnabled(Level.INFO)) {
                    TRACE_LOG.log(Level.INFO, String.format(MessageUtils.getString("create-adding-cert"), arguments.getDomain()));
                }

                ac.setCertificate(cert);
                ac.execute();
            }

        } catch (CertificateEncodingException e) {
            // This exception is not a CLUExitException, so in ManageIdentitySourcesCmd.main it is
            // caught as IllegalArgumentException and the process exits with
            // INVALID_ARGUMENT_ERROR.
            throw new IllegalArgumentException("The certificate provided could not be used", e);

        } catch (CommandException e) {
            throw new CLUExitException("Unable to add root CA certificate", e, CLUExitCodes.ADD_CA_ROOT_CERTIFICATE_ERROR);
        }

    }

    @Override
    public void setArguments(Arguments args) {
        this.arguments = (CreateArguments) args;
    }

}
