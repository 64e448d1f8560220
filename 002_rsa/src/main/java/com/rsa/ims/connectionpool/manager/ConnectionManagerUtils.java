package com.rsa.ims.connectionpool.manager;

import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Utility functions for walking chains of delegating data sources and context factories.
 */
public class ConnectionManagerUtils {
    /**
     * Search for a specified class.
     * @param targetInterface The class to find.
     * @param dataSource Datastore.
     * @return The instance of the class.
     */
    public static DataSource findTargetDataSource(Class<?> targetInterface, DataSource dataSource) {
        DataSource targetSource = dataSource;
        // Walks the delegation chain from outermost to innermost and stops at the first link that
        // is an instance of the target type, which may be the given source itself.
        while (targetSource != null && !targetInterface.isInstance(targetSource)) {
            // Only Spring delegating sources can be unwrapped; any other type ends the walk and
            // the method returns null.
            targetSource = targetSource instanceof DelegatingDataSource
                    ? ((DelegatingDataSource) targetSource).getTargetDataSource()
                    : null;
        }

        return targetSource;
    }

    /**
     * Search for a specified class.
     * @param targetInterface The class to find.
     * @param contextFactory The factory.
     * @return The instance of the class.
     */
    public static InitialContextFactory findTargetContextFactory(Class<?> targetInterface,
            InitialContextFactory contextFactory) {
        InitialContextFactory targetFactory = contextFactory;
        // Same walk as for data sources: the first factory in the chain assignable to the target
        // type wins, and null is returned when none matches.
        while (targetFactory != null && !targetInterface.isInstance(targetFactory)) {
            // Only DelegatingInitialContextFactory links are followed, so a chain hidden behind
            // any other wrapper type cannot be searched.
            targetFactory = targetFactory instanceof DelegatingInitialContextFactory
                    ? ((DelegatingInitialContextFactory) targetFactory).getTargetFactory()
                    : null;
        }

        return targetFactory;
    }
}
