/*
 * Reads, writes and uses the server's SMTP settings by running commands through the supplied
 * executor. Each public method builds one command, fills it from the caller's data, executes it
 * and converts any failure. Invalid-input failures become IllegalArgumentException and other
 * command failures become SystemException. SmtpConfig and SMTPConfigurationDTO are converted in
 * both directions, and the password is carried as a char array on one side and a String on the
 * other. Sending mail first runs a separate command to look up the home instance GUID.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.command.CommandException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.mail.SendMailCommand;
import com.rsa.registry.GetHomeInstanceCommand;
import com.rsa.smtp.GetSMTPConfigurationCommand;
import com.rsa.smtp.UpdateSMTPConfigurationCommand;
import com.rsa.smtp.data.SMTPConfigurationDTO;
import com.vmware.vim.sso.admin.MailContent;
import com.vmware.vim.sso.admin.SmtpConfig;
import com.vmware.vim.sso.admin.SmtpConfigurator;
import com.vmware.vim.sso.admin.exception.SmtpConfigNotSetException;
import com.vmware.vim.sso.admin.exception.SystemException;

public class SmtpConfiguratorImpl implements SmtpConfigurator {

    private final CommandExecutor _commandExecutor;

    SmtpConfiguratorImpl(CommandExecutor commandExecutor) {
        _commandExecutor = commandExecutor;
    }
    
    /*
     * ==========================================================================
     * SmtpConfigurator methods
     * ==========================================================================
     */

    @Override
    public SmtpConfig getSMTPConfiguration() 
        throws SystemException, SmtpConfigNotSetException {
        GetSMTPConfigurationCommand command = new GetSMTPConfigurationCommand();
        try {
            _commandExecutor.execute(command);
        } catch (CommandException e) {
        	// Any command failure, including one reporting bad input, is reported as a
        	// SystemException on the read path.
        	throw new SystemException("SMTP settings retrieval failed", e);
        }
        // The DTO is read from the command only after a successful execute, and toSSO rejects a
        // DTO that holds no usable host and port.
        return toSSO(command.getSmtpConfigDTO());
    }

    @Override
    public void updateSMTPConfiguration(SmtpConfig smtpConfig) 
        throws SystemException {
        UpdateSMTPConfigurationCommand command = new UpdateSMTPConfigurationCommand();
        command.setSmtpConfigDTO(toDTO(smtpConfig));
        try {
            _commandExecutor.execute(command);
        } catch (InvalidArgumentException e) {
            // InvalidArgumentException is caught ahead of the general CommandException so that
            // rejected input reaches the caller as IllegalArgumentException rather than a system
            // failure.
            throw new IllegalArgumentException("The supplied SMTP configuration is not valid", e);
        } catch (CommandException e) {
            throw new SystemException("SMTP settings update failed", e);
        }
    }
    
    @Override
    public void sendMail(MailContent mail) throws SystemException {
        SendMailCommand command = new SendMailCommand();
        // The GUID lookup is a separate command that runs before the mail command, so a failure
        // there surfaces as SystemException and no mail is attempted.
        command.setInstanceId(getInstanceGuid());
        command.setTo(mail.getTo());
        command.setSubject(mail.getSubject());
        command.setContent(mail.getContent());
        command.setFrom(mail.getFrom());
        
        try {
            _commandExecutor.execute(command);
        } catch (InvalidArgumentException e) {
            throw new IllegalArgumentException("The supplied SMTP configuration/Mail content are not valid", e);
        } catch (CommandException e) {    
            throw new SystemException("Send mail failed", e);
        } catch (com.rsa.common.SystemException e) {
            // A failure of type com.rsa.common.SystemException during sending is treated as a sign
            // of bad stored SMTP settings and is reported as an invalid argument, not as a system
            // failure.
            throw new IllegalArgumentException("SMTP settings are not valid", e);
        }
    }
    
    /**
     * Gets the GUID of this instance from the registry
     * @return instance GUID
     * @throws SystemException
     */
    String getInstanceGuid() throws SystemException {
        GetHomeInstanceCommand cmd = new GetHomeInstanceCommand();
        try {
            _commandExecutor.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException("Getting instance GUID failed", e);
        }
        return cmd.getGuid();
    }
    
    /*
     * ==========================================================================
     * SMTP DTO conversions
     * ==========================================================================
     */
    
    private SMTPConfigurationDTO toDTO(SmtpConfig smtpConfiguration) {
        // With assertions disabled, a null config fails at the first getter call with a
        // NullPointerException.
        assert smtpConfiguration != null;

        SMTPConfigurationDTO dto = new SMTPConfigurationDTO();

        dto.setHost(smtpConfiguration.getHost());
        dto.setPort(smtpConfiguration.getPort());
        dto.setAuthenticate(smtpConfiguration.isAuthenticate());
        dto.setUser(smtpConfiguration.getUser());
        // The char[] password becomes a String for the DTO, and a null password stays null.
        dto.setPassword(toString(smtpConfiguration.getPassword()));

        return dto;
    }

    private SmtpConfig toSSO(SMTPConfigurationDTO dto)
        throws SmtpConfigNotSetException {
        assert dto != null;

        // Configuration counts as absent unless a host is set and the port is positive; for
        // example, host "mail" with port 0 throws SmtpConfigNotSetException.
        if (!(dto.getHost() != null && dto.getPort() > 0)) {
            throw new SmtpConfigNotSetException("No SMTP configuration is present on the server");
        }
        
        // The DTO's String password is turned back into a char array, and a null password stays
        // null.
        char[] password = (dto.getPassword() != null ? dto.getPassword().toCharArray() : null);
        
        return new SmtpConfig(dto.getHost(),
                                         dto.getPort(),
                                         dto.isAuthenticate(),
                                         dto.getUser(),
                                         password);
    }

    /**
     * Null-tolerant char[]-to-String conversion used only for the password.
     */
    private static String toString(char[] ch) {
        return ch != null ? new String(ch) : null;
    }

}
