/*
 * Flushes the caches of seven administration components in one command that takes no input and
 * returns nothing. performExecute first looks up each component bean by name and casts it to its
 * administration type. It then calls flushCaches on each in a fixed order. If one flush fails part
 * way, the earlier caches are already flushed and the later ones are left as they were.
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
 * Forces a flush of the administration caches.
 * 
 *
 */
public class FlushAdminCachesCommand extends TargetableCommand {
    
    /**
     * Serializable id.
     */
    private static final long serialVersionUID = 2682375858133009304L;

    @Override
    protected byte getTxOption() {
        // Transaction option value reported to the TargetableCommand base class for this command.
        return 0;
    }
    
    @Override
    protected byte getCmdCategory() {
        // Command category value reported to the base class for this command.
        return 68;
    }
    
    @Override
    protected void performExecute() throws CommandException {
        
        // Every bean is fetched before any flush runs, so a failing lookup or cast leaves all
        // seven caches unflushed.
        AdminRoleAdministration ara = (AdminRoleAdministration) 
                ComponentUtils.getBean("AdminRoleAdministration");

        AuthenticatorAdministration apa = (AuthenticatorAdministration)
                ComponentUtils.getBean("AuthenticatorAdministration");
        
        AttributeDefinitionAdministration ada = (AttributeDefinitionAdministration)
                ComponentUtils.getBean("AttributeDefinitionAdministration");
        
        GroupAdministration ga = (GroupAdministration)
                ComponentUtils.getBean("GroupAdministration");
        
        PrincipalAdministration pa = (PrincipalAdministration)
                ComponentUtils.getBean("PrincipalAdministration");
        
        IdentitySourceAdministration isa = (IdentitySourceAdministration)
                ComponentUtils.getBean("IdentitySourceAdministration");
        
        SecurityDomainAdministration sda = (SecurityDomainAdministration)
                ComponentUtils.getBean("SecurityDomainAdministration");

        // Flush order is admin roles, authenticators, attribute definitions, groups, principals,
        // identity sources, then security domains.
        ara.flushCaches();
        apa.flushCaches();
        ada.flushCaches();
        ga.flushCaches();
        pa.flushCaches();
        isa.flushCaches();
        sda.flushCaches();
   }
    
    /**
     * Serves to reset all member variables back to a fresh command state.
     */
    public void reset() {
    }
    
    @Override
    public  void execute() throws CommandException {
        // Delegates unchanged to the base-class execute.
        super.execute();
    }
    
    
    @Override
    public void execute(CommandTarget aTarget)
            throws CommandException {
        super.execute(aTarget);
    }
    
    
    @Override
    protected boolean isReadyToCallExecute() {
        // With no fields to set, the command is always ready to run.
        return true;
    }
    
    @Override
    protected boolean hasReturnResult() {
        // Flushing yields no result for the caller.
        return false;
    }

}
