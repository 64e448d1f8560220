package com.rsa.riat.tools.install;

import com.rsa.riat.tools.action.OrderedLoggingAction;
import com.rsa.riat.tools.arguments.InstallArguments;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.tools.common.action.Arguments;

/**
 * This defines some behavior required by the installation related commands.
 */
public abstract class AbstractInstallAction extends OrderedLoggingAction {
    
    protected InstallArguments arguments;

    @Override
    public void setArguments(Arguments arguments) {
        // Other Arguments types fail here with ClassCastException, so subclasses can rely on
        // InstallArguments.
        this.arguments = ((InstallArguments) arguments);
    }

    /**
     * Obtains a JDBCTemplateProvider for the given database connection credentials.
     *  
     * @param username Database login username
     * @param password Password for database login username
     * 
     * @return JDBCTemplateProvider that can be used to obtain a JdbcTemplate.
     */
     public JdbcTemplateProvider getTemplateProvider(final String username, final char[] password) {
         // Passes straight to the arguments, which choose the database type and connection
         // settings.
         return arguments.getTemplateProvider(username, password);
     }   
}
