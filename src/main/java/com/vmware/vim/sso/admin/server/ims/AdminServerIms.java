/*
 * Groups accessors for the admin server's subsystems, so callers obtain each of them from one
 * object. The subsystems are authentication, domains, principals, lockout and password policies,
 * server and SMTP configuration, deployment information and replication. AdminServerImsFactory
 * supplies ServiceProviderImpl as the implementation.
 */
package com.vmware.vim.sso.admin.server.ims;

import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.SmtpConfigurator;

public interface AdminServerIms {

    /**
     * The returned Authenticator checks a user and password and throws InvalidCredentialsException
     * on failure.
     */
    public Authenticator getAuthenticator();

    public DomainManagement getDomainManagement();

    public LockoutPolicyConfigurator getLockoutPolicyConfigurator();

    public PasswordPolicyConfigurator getPasswordPolicyConfigurator();

    public PrincipalManagement getPrincipalManagement();

    public ServerConfigurator getServerConfigurator();

    public SmtpConfigurator getSmtpConfigurator();

    public DeploymentInformation getDeploymentInformation();

    public Replication getReplication();
}
