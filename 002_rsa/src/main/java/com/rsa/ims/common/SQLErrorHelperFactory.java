package com.rsa.ims.common;

import java.sql.Connection;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Class that constructs the SQLErrorHelper based on the data source available.
 */
public class SQLErrorHelperFactory extends JdbcDaoSupport implements FactoryBean {

    /**
     * Constructs a new SQLErrorHelperFactory.
     */
    public SQLErrorHelperFactory() {

    }

    /**
     * Returns the SQL error helper constructed from the database metadata in {@link #initDao()}. (implements
     * {@link FactoryBean#getObject()}).
     * 
     * @return the SQL error helper
     */
    public Object getObject() throws Exception {

        // This is null until initDao has run, which Spring does after properties are set.
        return errorHelper;
    }

    /**
     * Returns the SQLErrorHelper as the object type. (implements {@link FactoryBean#getObjectType()}).
     * 
     * @return SQLErrorHelper
     */
    public Class getObjectType() {

        return SQLErrorHelper.class;
    }

    /**
     * Returns {@code true} since only one instance of error helper needs to exist. (implements
     * {@link FactoryBean#isSingleton()}).
     * 
     * @return true
     */
    public boolean isSingleton() {

        return true;
    }

    @Override
    protected void initDao() throws Exception {

        // The connection is used only to read the product name and is always released, even if
        // helper construction throws.
        Connection conn = this.getConnection();
        try {
            errorHelper = new SQLErrorHelper(conn);
        } finally {
            this.releaseConnection(conn);
        }
    }

    private SQLErrorHelper errorHelper;
}
