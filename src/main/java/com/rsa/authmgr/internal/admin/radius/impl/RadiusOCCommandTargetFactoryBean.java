/*
 * A Spring FactoryBean that exposes the RadiusOC CommandTarget for the local node. It delegates to
 * RadiusOCCommandTargetFactory, passing Global.NODE_HOSTNAME as the target.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.command.CommandTarget;
import com.rsa.common.Global;

import org.springframework.beans.factory.FactoryBean;

/**
 * Factory to be used in Spring configuration to obtain CommandTarget object for RadiusOC
 * 
 * 
 */
public class RadiusOCCommandTargetFactoryBean implements FactoryBean<CommandTarget> {
    private RadiusOCCommandTargetFactory commandTargetFactory;

    public CommandTarget getObject() throws Exception {
        // isSingleton returns true, so Spring calls this once and shares the resulting target.
        return commandTargetFactory.getCommandTarget(Global.NODE_HOSTNAME);
    }

    public Class<?> getObjectType() {
        return CommandTarget.class;
    }

    public boolean isSingleton() {
        return true;
    }

    public RadiusOCCommandTargetFactory getCommandTargetFactory() {
        return commandTargetFactory;
    }

    public void setCommandTargetFactory(RadiusOCCommandTargetFactory commandTargetFactory) {
        this.commandTargetFactory = commandTargetFactory;
    }
}
