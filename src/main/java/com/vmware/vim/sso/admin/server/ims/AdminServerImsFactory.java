/*
 * Creates the AdminServerIms implementation, ServiceProviderImpl, from a command executor and the
 * server constants.
 */
package com.vmware.vim.sso.admin.server.ims;

import com.vmware.vim.sso.admin.server.ims.impl.CommandExecutor;
import com.vmware.vim.sso.admin.server.ims.impl.ServerConstants;
import com.vmware.vim.sso.admin.server.ims.impl.ServiceProviderImpl;

/**
 * Factory implementation responsible for creating AdminServerIms objects.
 */
public class AdminServerImsFactory {

    public static AdminServerIms createAdminServerIms(CommandExecutor exec, ServerConstants serverConstants) {
        return new ServiceProviderImpl(exec, serverConstants);
    }

    /**
     * Private so that the class is used only through its static method.
     */
    private AdminServerImsFactory() {
    }
}
