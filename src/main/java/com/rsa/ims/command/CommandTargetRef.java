/*
 * Exposes an injected CommandTarget as a Spring FactoryBean, so a bean reference to this helper
 * resolves to that target object.
 */
package com.rsa.ims.command;

import com.rsa.command.CommandTarget;

import org.springframework.beans.factory.FactoryBean;

/**
 * Helper class to turn the registered CommandTarget object into a FactoryBean.
 */
public class CommandTargetRef
    implements FactoryBean
{
    private CommandTarget commandTarget;
    
    public void setCommandTarget(CommandTarget commandTarget)
    {
        this.commandTarget = commandTarget;
    }
    
    public Object getObject()
        throws Exception
    {
        // Returns whatever setCommandTarget stored, or null if it was never called.
        return commandTarget;
    }

    public Class<CommandTarget> getObjectType()
    {
        return CommandTarget.class;
    }

    public boolean isSingleton()
    {
        // Reported as a singleton, so Spring may cache the returned target.
        return true;
    }
}
