package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.SmtpConfigNotSetException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Configures the SMTP server and sends mails through it.
 */
public interface SmtpConfigurator {

   /**
    * Throws SmtpConfigNotSetException when no SMTP configuration has been set.
    */
   SmtpConfig getSMTPConfiguration() throws SystemException, SmtpConfigNotSetException;

   void updateSMTPConfiguration(SmtpConfig smtpConfig) throws SystemException;

   /**
    * Sends through the configured SMTP server.
    */
   void sendMail(MailContent mail) throws SystemException;
}
