/*
 * Clears the caches of seven administration components in one command. performExecute fetches each
 * administration bean by name, then calls flushCaches on each in a fixed order, from admin roles
 * through security domains. The command takes no inputs, so it is always ready, reset has no state
 * to clear, and no result is returned. Both execute overloads simply forward to the inherited
 * path.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command object to support the flushing of cache contents.
 *
 */
public class FlushAdminCachesCommand extends TargetableCommand {

    private static final long serialVersionUID = 2682375858133009304L;

    /**
     * Constructor.
     */
    public FlushAdminCachesCommand() {
        super();
    }

    /**
     * overrides {@link TargetableCommand#getTxOption()}.
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 68;
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException {

        // Locate all the cached object managers
        AdminRoleAdministration roleAdmin =
            (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
        // All seven beans are fetched before any flush begins, so a lookup that throws stops the
        // command before any cache has been cleared.
        AuthenticatorAdministration authnAdmin =
            (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
        AttributeDefinitionAdministration attrAdmin =
            (AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration");
        GroupAdministration groupAdmin =
            (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        PrincipalAdministration prinAdmin =
            (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
        IdentitySourceAdministration idsrcAdmin =
            (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        SecurityDomainAdministration secdomAdmin =
            (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

        // The flushes run one after another; if one throws, the components after it in this
        // sequence are not flushed.
        roleAdmin.flushCaches();
        authnAdmin.flushCaches();
        attrAdmin.flushCaches();
        groupAdmin.flushCaches();
        prinAdmin.flushCaches();
        idsrcAdmin.flushCaches();
        secdomAdmin.flushCaches();
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
    }

    public void execute() throws CommandException {
        // Only CommandException is declared, matching performExecute, which itself declares
        // nothing narrower.
        super.execute();
    }
    
    public void execute(CommandTarget cmdTarget) throws CommandException {
        super.execute(cmdTarget);
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // No fields are required, so the command is ready as soon as it is constructed.
        return true;
    }

    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }
}
