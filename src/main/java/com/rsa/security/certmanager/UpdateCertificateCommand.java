package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

/**
 * The <code>UpdateCertificateCommand</code> allows for modification
 * to the attributes of a certificate managed by Certificate Manager.
 * 
 */
public class UpdateCertificateCommand extends TargetableCommand {

   /**
    * Executes the command.
    *
    * @exception InsufficientPrivilegeException Raised if the user does not have the necessary privilege to call the
    * operation
    * @exception InvalidArgumentException Raised if any of the specified arguments
    * are incorrect
    * @exception com.rsa.command.exception.ConcurrentUpdateException Raised if the certificate has been modified
    * since the time its state was read by the caller.
    * @exception DataNotFoundException Raised if no certificate can be found
    * @exception CommandException Raised if an unspecified error occurs while executing this command.
    * @see com.rsa.command.Command#execute()
    */
   public void execute()
      throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
      super.execute();
   }

   /**
    * Executes the command.
    *
    * @param cmdTarget The target of the command.
         * @exception InsufficientPrivilegeException Raised if the user does not have the necessary privilege to call the
    * operation
    * @exception InvalidArgumentException Raised if any of the specified arguments
    * are incorrect
    * @exception DataNotFoundException Raised if no certificate can be found
    * @exception CommandException Raised if an unspecified error occurs while executing this command.
    * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
    */
   public void execute (CommandTarget cmdTarget)
      throws InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
      super.execute(cmdTarget);
   }

   /**
    * @see com.rsa.command.Command#reset()
    * This command does nothing.
    */
   public void reset() {
   }

   /**
    * The certificate DTO is converted to the domain form before the update; a null certificate is
    * passed to the converter unchecked.
    */
   protected void performExecute() throws CommandException, SystemException {
      CertificateManager certManager = (CertificateManager) ComponentUtils.getBean("CertManager");
      try {
         certManager.update(Converter.convert(certificate));
      }
      catch (ConcurrentUpdateException cue) {
         throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
      }
      catch (GUID.UnknownGUIDTypeException ugte) {
         throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
      }
      catch (com.rsa.common.InvalidArgumentException iae) {
         throw new InvalidArgumentException(iae);
      }
      catch (com.rsa.common.InsufficientPrivilegeException ipe) {
         throw new InsufficientPrivilegeException(ipe);
      }
      catch (DataNotFoundException dnfe) {
         throw new com.rsa.command.exception.DataNotFoundException(dnfe);
      }
      catch (DuplicateDataException dde) {
         throw new com.rsa.command.exception.DuplicateDataException(dde);
      }
      catch (com.rsa.common.InvalidCertificateException ice) {
         throw new InvalidCertificateException(ice);
      }
   }

   /**
    * The update returns nothing to the caller, so no result needs to be copied back after remote
    * execution.
    */
   protected boolean hasReturnResult()
   {
      return false;
   }
   
   /**
    * Gets the specified certificate to modify.
    * @return The specified certificate to modify.
    */
   public CertificateDTO getCertificate() {
      return certificate;
   }

   /**
    * Sets the specified certificate to modify.
    * @param certificate The specified certificate to modify.
    */
   public void setCertificate(CertificateDTO certificate) {
      this.certificate = certificate;
   }

   /** The specified certificate to modify. */
   private CertificateDTO certificate;
   private static final long serialVersionUID = -4586571915597109726L;
}
