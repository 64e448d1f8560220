/*
 * Builds a JdbcTemplateProvider for the given database settings by creating a
 * ConnectionManager4CLI, testing its connection, and wrapping the tested manager in
 * JDBCTemplateProviderImpl, which then owns it.
 */
package com.rsa.riat.tools.internal;

import com.rsa.riat.tools.DatabaseType;
import com.rsa.tools.common.ConnectionManager4CLI;

public class JDBCTemplateProviderFactory
{
    /**
     * The port is handed on as its decimal string, so 1521 becomes "1521".
     */
    public JdbcTemplateProvider getInstance(final DatabaseType dbType, final String databaseHost, final int databasePort, 
                                            final String databaseInstance, final String domainName, final String username, 
                                            final char[] password, final String msServerInstanceName) {
    	
    	// Test the db connection BEFORE handing out the provider; the connection manager is released on failure.
    	
        final ConnectionManager4CLI cm = new ConnectionManager4CLI(dbType.toString(), databaseHost, Integer.toString(databasePort), databaseInstance, domainName, 
                                                                   username, new String(password), null, true, msServerInstanceName);
        
        try {
        	cm.testDatabaseConnection();
            return new JDBCTemplateProviderImpl(cm);
        } catch (RuntimeException e) {
        	cm.destroy();
        	// The original exception is rethrown after destroy, so the caller sees the real cause
        	// and never receives a provider.
        	throw e;
        }
    }
}
