package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

import java.security.cert.CertificateException;

/**
 * Executes a search on the certificate store.
 *
 */
public class SearchCertificatesCommand extends TargetableCommand {

    private static final long serialVersionUID = 4365792374092708246L;




    /**
     * The search criteria.
     */
    private Filter filter = Filter.empty();

    /**
     * Search results.
     */
    private CertificateSearchResultDTO[] searchResults;




    /**
     * Constructor. Creates a new instance.
     */
    public SearchCertificatesCommand() {}



    /**
     * Constructor. Creates a new instance.
     *
     * @param filter  the search criteria
     */
    public SearchCertificatesCommand(Filter filter) {
        this.filter = filter;
    }



    /**
     * Calls search routine
     *
     */
    @Override
    public void execute()
            throws InsufficientPrivilegeException,
            InvalidCertificateException,
            CommandException,
            SystemException {
        super.execute();
    }



    /**
     * Calls search routine
     *
     */
    public void execute(CommandTarget t)
            throws InsufficientPrivilegeException,
            InvalidCertificateException,
            CommandException,
            SystemException {
        super.execute(t);
    }



    /**
     * Calls search routine
     *
     */
    protected void performExecute() throws CommandException, SystemException {
        CertificateManager mgr = (CertificateManager) ComponentUtils.getBean("CertManager");

        try {
            // The search results come back with their certificate bytes and are stripped below
            // before being returned.
            searchResults = Converter.convert(mgr.searchAndReturnMetadata(filter));
            // Runs only after conversion succeeds, so a failed search never leaves a partly
            // stripped array.
            removeCertificateBytesFromResults();
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (CertificateException e) {
            throw new InvalidCertificateException(
                    e.getMessage(),
                    "CERT_ENCODING_FAILURE",
                    new Object[0]);
        }
    }



    /**
     * Remove cert bytes from results to reduce load on the wire.
     *
     */
    private void removeCertificateBytesFromResults() {
        for (CertificateSearchResultDTO results : searchResults) {
            // Search callers must use the lookup command to get the bytes of a certificate.
            results.setCertificateBytes(null);
        }
    }



    /**
     * Resets this command back to a default initialized state.
     *
     */
    public void reset() {
        searchResults = null;
        filter = Filter.empty();
    }



    /**
     * Indicate that it is time to return the results of the query.
     *
     * @return true if expect the exec*() sequence to end up returning results
     *         from the query; false otherwise
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // A null filter set through the constructor or setter keeps the command from executing.
        return filter != null;
    }




    /**
     * Returns the command category.
     */
    @Override
    protected byte getCmdCategory() {
        // Same category value as the lookup command.
        return 66;
    }




    /**
     * Search results.
     *
     * @return  Search results.
     */
    public CertificateSearchResultDTO[] getSearchResults() {
        return searchResults;
    }



    /**
     * Search results.
     *
     * @param searchResults  Search results.
     */
    public void setSearchResults(CertificateSearchResultDTO[] searchResults) {
        this.searchResults = searchResults;
    }



    /**
     * The search criteria.
     *
     * @return  The search criteria.
     */
    public Filter getFilter() {
        return filter;
    }



    /**
     * Sets the search criteria.
     *
     * @param filter  The search criteria.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }


} // class SearchCertificatesCommand
