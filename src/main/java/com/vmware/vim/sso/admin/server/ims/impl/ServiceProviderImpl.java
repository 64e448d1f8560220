/*
 * Builds the administrative service objects on top of one shared command executor and set of
 * server constants. Each getter constructs new objects on every call and keeps nothing, so callers
 * never share instances through this class. Certificate management is created with a different
 * purpose for each consumer: STS trust certificates for the server configurator and LDAP trusted
 * certificates for domain management. Replication is given a deployment-information object made by
 * this class's own getter.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.security.certmanager.CertificatePurpose;
import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.SmtpConfigurator;
import com.vmware.vim.sso.admin.server.ims.AdminServerIms;
import com.vmware.vim.sso.admin.server.ims.Authenticator;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.DomainLookupImpl;
import com.vmware.vim.sso.admin.server.ims.impl.lookup.IdentitySourceDtoLookupImpl;

public class ServiceProviderImpl implements AdminServerIms {

    private final ServerConstants _serverConst;
    private final CommandExecutor _exec;

    /**
     * @param exec Command executor
     */
    public ServiceProviderImpl(CommandExecutor exec,
            ServerConstants serverConstants) {
        // This check runs only when assertions are enabled, and serverConstants is not checked at
        // all.
        assert exec != null;

        _serverConst = serverConstants;
        _exec = exec;
    }

    @Override
    public ServerConfigurator getServerConfigurator() {
        // A new certificate manager bound to the STS trust purpose is created for each
        // configurator, so no certificate state carries over between calls.
        return new ServerConfiguratorImpl(_serverConst, _exec,
                new CertificateManagementImpl(CertificatePurpose.STS_TRUST_CERT, _exec));
    }

    @Override
    public SmtpConfigurator getSmtpConfigurator() {
        return new SmtpConfiguratorImpl(_exec);
    }

    @Override
    public PrincipalManagement getPrincipalManagement() {
        return new PrincipalManagementImpl(_serverConst, _exec);
    }

    @Override
    public PasswordPolicyConfigurator getPasswordPolicyConfigurator() {
        return new PasswordPolicyConfiguratorImpl(_serverConst, _exec);
    }

    @Override
    public LockoutPolicyConfigurator getLockoutPolicyConfigurator() {
        return new LockoutPolicyConfiguratorImpl(_serverConst, _exec);
    }

    @Override
    public DomainManagement getDomainManagement() {
        // Domain management gets its own certificate manager scoped to LDAP trusted certificates,
        // separate from the STS one used by the server configurator.
        return new DomainManagementImpl(_serverConst, _exec, new CertificateManagementImpl(CertificatePurpose.LDAP_TRUSTED_CERT,
                _exec));
    }

    @Override
    public Authenticator getAuthenticator() {
        // The authenticator resolves domains through a lookup chain built here: DomainLookupImpl
        // wrapping IdentitySourceDtoLookupImpl, both driven by the same executor, with no caching
        // layer in between.
        return new AuthenticatorImpl(_exec, new DomainLookupImpl(new IdentitySourceDtoLookupImpl(_exec)));
    }

    @Override
    public DeploymentInformation getDeploymentInformation() {
        return new DeploymentInformationImpl(_exec, _serverConst);
    }

    @Override
    public Replication getReplication() {
        // Calls this class's own getter, so replication receives a fresh DeploymentInformationImpl
        // built from the same executor and constants.
        return new ReplicationImpl(_exec, this.getDeploymentInformation());
    }

}
