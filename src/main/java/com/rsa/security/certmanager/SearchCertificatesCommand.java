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
 * The <code>SearchCertificatesCommand</code> allows for searching the set of certificates managed by the certificate
 * manager. The search yields a subset of the certificates which match the search criteria.
 * 
 */
public class SearchCertificatesCommand extends TargetableCommand {

   /**
    * Constructor for <code>SearchCertificatesCommand<code>.
    * @see #SearchCertificatesCommand(Filter)
    */
   public SearchCertificatesCommand() {
   }

   /**
    * Constructor for <code>SearchCertificatesCommand<code>.
    *
    * @param filter The search filter.
    * @see #SearchCertificatesCommand(Filter)
    */
   public SearchCertificatesCommand(Filter filter) {
      this.filter = filter;
   }

   /**
    * Executes the command.
    * <P>
    * NOTE: The certificate bytes of each of the search results will be null.
    * </P>
    * @exception InsufficientPrivilegeException Raised if the user does not have the necessary privilege to call the
    * operation
    * @exception InvalidCertificateException Raised if a problem is encountered while encoding the search results to
    * return
    * @exception CommandException Raised if an unspecified error occurs while executing this command.
    * @see com.rsa.command.Command#execute()
    */
   public void execute()
      throws InsufficientPrivilegeException, InvalidCertificateException, CommandException, SystemException {
      super.execute();
   }

   /**
    * Executes the command.
    * <P>
    * NOTE: The certificate bytes of each of the search results will be null.
    * </P>
    * @param cmdTarget The target of the command.
         * @exception InsufficientPrivilegeException Raised if the user does not have the necessary privilege to call the
    * operation
    * @exception InvalidCertificateException Raised if a problem is encountered while encoding the search results to
    * return
    * @exception CommandException Raised if an unspecified error occurs while executing this command.
    * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
    */
   public void execute (CommandTarget cmdTarget)
      throws InsufficientPrivilegeException, InvalidCertificateException, CommandException, SystemException {
      super.execute(cmdTarget);
   }

   /**
    * @see com.rsa.command.Command#reset()
    */
   public void reset() {
      // Restores the defaults, so a reset command is ready to run again with an empty filter
      // rather than a null one.
      searchResults = null;
      filter = Filter.empty();
   }


   /**
    * Looks up the certificate manager by bean name on every run, so each execution uses whatever
    * component is registered at that moment.
    */
   protected void performExecute() throws CommandException, SystemException {
      CertificateManager certManager = (CertificateManager) ComponentUtils.getBean("CertManager");
      try {
         // Search results come back with metadata and are converted to DTOs before the certificate
         // bytes are stripped; a CertificateException raised during the conversion is mapped
         // below.
         searchResults = Converter.convert(certManager.searchAndReturnMetadata(filter));
         // Runs after conversion so that every returned DTO carries null certificate bytes, as the
         // execute documentation promises.
         removeCertificateBytesFromResults();
      }
      catch (com.rsa.common.InsufficientPrivilegeException ipe) {
         throw new InsufficientPrivilegeException(ipe);
      }
      catch (CertificateException ce) {
         // A certificate encoding failure keeps only the message and is reported under the
         // CERT_ENCODING_FAILURE key; the original exception is not attached as a cause.
         throw new InvalidCertificateException(ce.getMessage(), "CERT_ENCODING_FAILURE");
      }

   }

   /**
    * Clears the bytes in place on each DTO, so searchResults must be non-null here; it always is
    * after a successful conversion.
    */
   private void removeCertificateBytesFromResults() {
      for (CertificateSearchResultDTO result : searchResults)
         result.setCertificateBytes(null);
   }

   protected byte getTxOption() {
      return 1;
   }

   @Override
   protected byte getCmdCategory()
   {
      return 66;
   }

   /** @see com.rsa.command.TargetableCommand#isReadyToCallExecute() */
   protected boolean isReadyToCallExecute() {
       // A null filter blocks execution, while the default empty filter is allowed.
       if (filter != null) {
           return true;
       } else {
           return false;
       }
   }

   /**
    * Gets the certificate search results.
    * <P>
    * NOTE: The certificate bytes of each entity will be null.
    * </P>
    * @return An array of all certificates matching the search criteria.
    */
   public CertificateSearchResultDTO[] getSearchResults() {
      return searchResults;
   }

   /**
    * Sets the certificate search results.
    * @param certificates The certificates matching the search criteria.
    */
   public void setSearchResults(CertificateSearchResultDTO[] certificates) {
      this.searchResults = certificates;
   }

   /**
    * Gets the filter used to search for certificates.
    * @return The filter used to search for certificates.
    */
   public Filter getFilter() {
      return filter;
   }

   /**
    * Sets the filter used to search for certificates.
    * @param filter The filter used to search for certificates.
    */
   public void setFilter(Filter filter) {
      this.filter = filter;
   }

   /** The filter used to search for certificates. */
   private Filter filter = Filter.empty();
   
   /** An array of all the certificate which match the search criteria. */
   private CertificateSearchResultDTO[] searchResults;
   private static final long serialVersionUID = 4365792374092708246L;
}
