package com.rsa.ims.connectionpool.manager;

import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

public class ConnectionManagerUtils {
    /**
     * Retrieve the target data source of the given type, for the given aggregate data source.
     * Crawls down the delegate chain to find defined target data source type, returns null if not found
     *
     * @param requiredTargetType type of target data source to match on
     * @param dataSource         aggregate data source
     * @return defined target data source if found, otherwise null
     */
    public static <T> T findTargetDataSource(Class<T> requiredTargetType, DataSource dataSource) {
        // Walks a DelegatingDataSource chain, for example proxy -> pool -> driver, until it
        // reaches an instance of the requested type.
        DataSource targetDataSource = dataSource;

        // Ends when the type matches, or when a link that is not a DelegatingDataSource yields
        // null; a null starting source returns null at once.
        while ((targetDataSource != null) && !(requiredTargetType.isInstance(targetDataSource))) {
            // Non-delegating sources end the search, because there is nothing further to unwrap.
            targetDataSource = (targetDataSource instanceof DelegatingDataSource)
                    ? ((DelegatingDataSource) targetDataSource).getTargetDataSource() : null;
        }

        // Unchecked cast, backed by the isInstance test above, or null.
        return (T) targetDataSource;
    }

    /**
     * Retrieve the target initial context factory of the given type, for the given aggregate initial context factory.
     * Crawls down the delegate chain to find defined target initial context factory type, returns null if not found
     *
     * @param requiredTargetType type of target initial context factory to match on
     * @param contextFactory     aggregate initial context factory
     * @return defined target initial context factory if found, otherwise null
     */
    public static <T> T findTargetContextFactory(Class<T> requiredTargetType, InitialContextFactory contextFactory) {
        // Same walk as findTargetDataSource, applied to DelegatingInitialContextFactory chains.
        InitialContextFactory targetContextFactory = contextFactory;

        while ((targetContextFactory != null) && !(requiredTargetType.isInstance(targetContextFactory))) {
            // A null getTargetFactory link also ends the loop with null.
            targetContextFactory = (targetContextFactory instanceof DelegatingInitialContextFactory)
                    ? ((DelegatingInitialContextFactory) targetContextFactory).getTargetFactory() : null;
        }

        return (T) targetContextFactory;
    }
}
