/*
 * Holds what an SSO administration client gets back as its starting point: one AboutInfo value and
 * eleven ManagedObjectReference handles, one for each admin service. Each field is public and also
 * has a getter and setter pair that only reads or assigns it, so direct field access and the
 * accessors share the same state. The class annotations give the wire type name and list the
 * property names in the same order as the fields and constructor parameters. toString turns each
 * field into a one-line entry and then appends the text from the DynamicDataImpl parent.
 */
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.managedObjectType;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * SSO Administration ServiceContent.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminServiceContent")
@data
@propertyOrder({"aboutInfo", "sessionManager", "configurationManagementService",
                "smtpManagementService", "principalDiscoveryService", "principalManagementService",
                "roleManagementService", "passwordPolicyService", "lockoutPolicyService",
                "domainManagementService", "deploymentInformationService", "replicationService" })
public class ServiceContent extends DynamicDataImpl {

    // Fixed serialization version. If serialized data was written with a different value, Java
    // deserialization fails with InvalidClassException, so change it only when old serialized
    // forms are meant to stop loading.
    private static final long serialVersionUID = 1L;

    // Unlike the fields below, this holds a data object rather than a reference handle. It may be
    // null, and toString prints that as null.
    public AboutInfo aboutInfo;
    // This and every later handle start as null after the no-arg constructor. Nothing in this
    // class checks for null, so callers must test a handle before using it.
    public ManagedObjectReference sessionManager;
    public ManagedObjectReference configurationManagementService;
    public ManagedObjectReference smtpManagementService;
    public ManagedObjectReference principalDiscoveryService;
    public ManagedObjectReference principalManagementService;
    public ManagedObjectReference roleManagementService;
    public ManagedObjectReference passwordPolicyService;
    public ManagedObjectReference lockoutPolicyService;
    public ManagedObjectReference domainManagementService;
    public ManagedObjectReference deploymentInformationService;
    // Last entry in the property order annotation. A new field belongs after it in the annotation,
    // in the constructor, in the accessors and in toString, so all four stay in step.
    public ManagedObjectReference replicationService;

    // Leaves all twelve fields null. Use it when the content is filled in afterwards through
    // setters or direct field assignment.
    public ServiceContent() {
    }

    // Parameter order matches the property order annotation. Eleven adjacent parameters share the
    // type ManagedObjectReference, so swapping two of them still compiles and silently stores
    // handles under the wrong names. Pass them in the listed order.
    public ServiceContent(AboutInfo aboutInfo,
                          ManagedObjectReference sessionManager,
                          ManagedObjectReference configurationManagementService,
                          ManagedObjectReference smtpManagementService,
                          ManagedObjectReference principalDiscoveryService,
                          ManagedObjectReference principalManagementService,
                          ManagedObjectReference roleManagementService,
                          ManagedObjectReference passwordPolicyService,
                          ManagedObjectReference lockoutPolicyService,
                          ManagedObjectReference domainManagementService,
                          ManagedObjectReference deploymentInformationService,
                          ManagedObjectReference replicationService) {
        // Each argument is stored as given, with no copy or null check, so the caller and this
        // object share the same AboutInfo and reference instances.
        this.aboutInfo = aboutInfo;
        this.sessionManager = sessionManager;
        this.configurationManagementService = configurationManagementService;
        this.smtpManagementService = smtpManagementService;
        this.principalDiscoveryService = principalDiscoveryService;
        this.principalManagementService = principalManagementService;
        this.roleManagementService = roleManagementService;
        this.passwordPolicyService = passwordPolicyService;
        this.lockoutPolicyService = lockoutPolicyService;
        this.domainManagementService = domainManagementService;
        this.deploymentInformationService = deploymentInformationService;
        this.replicationService = replicationService;
    }

    /**
     * Object containing information about the service product.
     */
    @versionClass(version1.class)
    public AboutInfo getAboutInfo() {
        // Returns the stored object itself, so changes made through it show up in this content and
        // in toString's hash-based entry.
        return this.aboutInfo;
    }

    /**
     * Object containing information about the service product.
     */
    @versionClass(version1.class)
    public void setAboutInfo(AboutInfo aboutInfo) {
        // Assigns without validation. Passing null clears the value, and toString will then print
        // null for it.
        this.aboutInfo = aboutInfo;
    }

    /**
     * SSO user session manager.
     */
    @managedObjectType("com.vmware.vim.binding.sso.SessionManager")
    @versionClass(version1.class)
    public ManagedObjectReference getSessionManager() {
        // Returns the handle as stored. The managedObjectType annotation names the expected target
        // type, but this getter does not check it.
        return this.sessionManager;
    }

    /**
     * SSO user session manager.
     */
    @managedObjectType("com.vmware.vim.binding.sso.SessionManager")
    @versionClass(version1.class)
    public void setSessionManager(ManagedObjectReference sessionManager) {
        // Accepts any reference, including one to a different object type or null. The annotated
        // type is not enforced by this assignment.
        this.sessionManager = sessionManager;
    }

    /**
     * SSO Configuration management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.ConfigurationManagementService")
    @versionClass(version1.class)
    public ManagedObjectReference getConfigurationManagementService() {
        // Like the other service getters, this only reads the field. It does not contact the
        // server or resolve the handle.
        return this.configurationManagementService;
    }

    /**
     * SSO Configuration management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.ConfigurationManagementService")
    @versionClass(version1.class)
    public void setConfigurationManagementService(ManagedObjectReference configurationManagementService) {
        // Writing the public field directly has the same effect as this setter, because neither
        // path does more than assign.
        this.configurationManagementService = configurationManagementService;
    }

    /**
     * SSO SMTP management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.SmtpManagementService")
    @versionClass(version1.class)
    public ManagedObjectReference getSmtpManagementService() {
        return this.smtpManagementService;
    }

    /**
     * SSO SMTP management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.SmtpManagementService")
    @versionClass(version1.class)
    public void setSmtpManagementService(ManagedObjectReference smtpManagementService) {
        this.smtpManagementService = smtpManagementService;
    }

    /**
     * SSO Principal discovery service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService")
    @versionClass(version1.class)
    public ManagedObjectReference getPrincipalDiscoveryService() {
        return this.principalDiscoveryService;
    }

    /**
     * SSO Principal discovery service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalDiscoveryService")
    @versionClass(version1.class)
    public void setPrincipalDiscoveryService(ManagedObjectReference principalDiscoveryService) {
        this.principalDiscoveryService = principalDiscoveryService;
    }

    /**
     * SSO principal management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalManagementService")
    @versionClass(version1.class)
    public ManagedObjectReference getPrincipalManagementService() {
        return this.principalManagementService;
    }

    /**
     * SSO principal management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.PrincipalManagementService")
    @versionClass(version1.class)
    public void setPrincipalManagementService(ManagedObjectReference principalManagementService) {
        this.principalManagementService = principalManagementService;
    }

    /**
     * SSO Role management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.RoleManagementService")
    @versionClass(version1.class)
    public ManagedObjectReference getRoleManagementService() {
        return this.roleManagementService;
    }

    /**
     * SSO Role management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.RoleManagementService")
    @versionClass(version1.class)
    public void setRoleManagementService(ManagedObjectReference roleManagementService) {
        this.roleManagementService = roleManagementService;
    }

    /**
     * SSO Password policy service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.PasswordPolicyService")
    @versionClass(version1.class)
    public ManagedObjectReference getPasswordPolicyService() {
        return this.passwordPolicyService;
    }

    /**
     * SSO Password policy service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.PasswordPolicyService")
    @versionClass(version1.class)
    public void setPasswordPolicyService(ManagedObjectReference passwordPolicyService) {
        this.passwordPolicyService = passwordPolicyService;
    }

    /**
     * SSO lockout policy service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.LockoutPolicyService")
    @versionClass(version1.class)
    public ManagedObjectReference getLockoutPolicyService() {
        return this.lockoutPolicyService;
    }

    /**
     * SSO lockout policy service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.LockoutPolicyService")
    @versionClass(version1.class)
    public void setLockoutPolicyService(ManagedObjectReference lockoutPolicyService) {
        this.lockoutPolicyService = lockoutPolicyService;
    }

    /**
     * SSO domain management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.DomainManagementService")
    @versionClass(version1.class)
    public ManagedObjectReference getDomainManagementService() {
        return this.domainManagementService;
    }

    /**
     * SSO domain management service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.DomainManagementService")
    @versionClass(version1.class)
    public void setDomainManagementService(ManagedObjectReference domainManagementService) {
        this.domainManagementService = domainManagementService;
    }

    /**
     * Information related to SSO deployment.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.DeploymentInformationService")
    @versionClass(version1.class)
    public ManagedObjectReference getDeploymentInformationService() {
        return this.deploymentInformationService;
    }

    /**
     * Information related to SSO deployment.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.DeploymentInformationService")
    @versionClass(version1.class)
    public void setDeploymentInformationService(ManagedObjectReference deploymentInformationService) {
        this.deploymentInformationService = deploymentInformationService;
    }

    /**
     * SSO replication service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.ReplicationService")
    @versionClass(version1.class)
    public ManagedObjectReference getReplicationService() {
        // Returns the last handle in property order.
        return this.replicationService;
    }

    /**
     * SSO replication service.
     */
    @managedObjectType("com.vmware.vim.binding.sso.admin.ReplicationService")
    @versionClass(version1.class)
    public void setReplicationService(ManagedObjectReference replicationService) {
        // After this assignment, toString reports the new reference's class and hash in the final
        // entry before the inherited text.
        this.replicationService = replicationService;
    }

    // Builds a multi-line description. Each line gives a field name and, for object fields, a
    // short identity made of class name and hash rather than the object's contents. The parent's
    // description comes last.
    @Override
    public String toString() {
        // 60 * 8 = 480 characters is only the starting capacity. StringBuilder grows when the text
        // is longer, so this number affects allocation, not the output.
        StringBuilder objString = new StringBuilder(60 * 8);
        // The header is a string literal, so a subclass instance still prints this class name in
        // the first line.
        objString.append("com.vmware.vim.binding.sso.admin.ServiceContent:\n");
        objString.append("aboutInfo").append(" = ");
        // A null field prints the word null. Otherwise the entry is the runtime class name, an @
        // sign and the hashCode in hex. For example, a hashCode of 255 gives @ff, and a hashCode
        // of -1 gives @ffffffff, because toHexString treats the int as unsigned.
        if (this.aboutInfo == null) {
            objString.append("null");
        } else {
            // getClass reports the runtime class, which may be a subclass of the declared field
            // type.
            objString.append(this.aboutInfo.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.aboutInfo.hashCode()));
        }
        // Every entry except the last ends with a comma and a newline.
        objString.append(",\n");
        objString.append("sessionManager").append(" = ");
        // The same null-or-identity block repeats for each handle, in the same order as the
        // property order annotation. Two entries look equal only when both class name and hashCode
        // match.
        if (this.sessionManager == null) {
            objString.append("null");
        } else {
            objString.append(this.sessionManager.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.sessionManager.hashCode()));
        }
        objString.append(",\n");
        objString.append("configurationManagementService").append(" = ");
        if (this.configurationManagementService == null) {
            objString.append("null");
        } else {
            objString.append(this.configurationManagementService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.configurationManagementService.hashCode()));
        }
        objString.append(",\n");
        objString.append("smtpManagementService").append(" = ");
        // Same pattern as above. The entry shows which reference object is held, not its contents.
        if (this.smtpManagementService == null) {
            objString.append("null");
        } else {
            objString.append(this.smtpManagementService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.smtpManagementService.hashCode()));
        }
        objString.append(",\n");
        objString.append("principalDiscoveryService").append(" = ");
        if (this.principalDiscoveryService == null) {
            objString.append("null");
        } else {
            objString.append(this.principalDiscoveryService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.principalDiscoveryService.hashCode()));
        }
        objString.append(",\n");
        objString.append("principalManagementService").append(" = ");
        if (this.principalManagementService == null) {
            objString.append("null");
        } else {
            objString.append(this.principalManagementService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.principalManagementService.hashCode()));
        }
        objString.append(",\n");
        objString.append("roleManagementService").append(" = ");
        if (this.roleManagementService == null) {
            objString.append("null");
        } else {
            objString.append(this.roleManagementService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.roleManagementService.hashCode()));
        }
        objString.append(",\n");
        objString.append("passwordPolicyService").append(" = ");
        // Same null-or-identity block. Reordering these blocks changes the printed order but
        // nothing else.
        if (this.passwordPolicyService == null) {
            objString.append("null");
        } else {
            objString.append(this.passwordPolicyService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.passwordPolicyService.hashCode()));
        }
        objString.append(",\n");
        objString.append("lockoutPolicyService").append(" = ");
        if (this.lockoutPolicyService == null) {
            objString.append("null");
        } else {
            objString.append(this.lockoutPolicyService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.lockoutPolicyService.hashCode()));
        }
        objString.append(",\n");
        objString.append("domainManagementService").append(" = ");
        if (this.domainManagementService == null) {
            objString.append("null");
        } else {
            objString.append(this.domainManagementService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.domainManagementService.hashCode()));
        }
        objString.append(",\n");
        objString.append("deploymentInformationService").append(" = ");
        if (this.deploymentInformationService == null) {
            objString.append("null");
        } else {
            objString.append(this.deploymentInformationService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.deploymentInformationService.hashCode()));
        }
        objString.append(",\n");
        objString.append("replicationService").append(" = ");
        // Final field block. Unlike the earlier ones, it is not followed by a comma separator.
        if (this.replicationService == null) {
            objString.append("null");
        } else {
            objString.append(this.replicationService.getClass().getName());
            objString.append("@").append(Integer.toHexString(this.replicationService.hashCode()));
        }
        // Instead of a trailing comma, a newline and the parent's toString output follow, so the
        // text ends with whatever DynamicDataImpl prints.
        objString.append("\ninherited from ").append(super.toString());

        // Builds a new String on each call, and nothing is cached between calls.
        return objString.toString();
    }
}
