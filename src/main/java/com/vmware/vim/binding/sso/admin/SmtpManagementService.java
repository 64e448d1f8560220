package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.faults;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.name;
import com.vmware.vim.binding.vmodl.privilege;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * Allows to configure SMTP.
 */
@managed
@versionClass(version1.class)
@wsdlName("SsoAdminSmtpManagementService")
public interface SmtpManagementService extends ManagedObject {

    /**
     * Get the SMTP server configuration details.
     */
    @versionClass(version1.class)
    @wsdlName("GetSmtpConfiguration")
    @privilege("Sso.AdminServer.Administer")
    @faults({"SsoAdminFaultSmtpConfigNotSetFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
    void getSmtpConfiguration(
        Future<SmtpConfig> __completion);

    /**
     * Update the SMTP server configuration details.
     *
     * @param config New SMTP configuration.
     */
    @versionClass(version1.class)
    @wsdlName("UpdateSmtpConfiguration")
    @privilege("Sso.AdminServer.Administer")
    @faults({"SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
    void updateSmtpConfiguration(
        @name("config")
        @versionClass(version1.class)
        SmtpConfig config,
        Future<Void> __completion);

    /**
     * Send the mail.
     *
     * @param content Content of the email to be sent.
     */
    @versionClass(version1.class)
    @wsdlName("SendMail")
    @privilege("Sso.AdminServer.Administer")
    @faults({"SsoAdminFaultSmtpConfigNotSetFault", "SsoFaultNotAuthenticated", "SsoFaultNoPermission", "SsoFaultInvalidCredentials"})
    void sendMail(
        @name("content")
        @versionClass(version1.class)
        MailContent content,
        Future<Void> __completion);

}
