package com.rsa.ims.common.jdbc;

import org.springframework.beans.factory.FactoryBean;

/**
 * FactoryBean to construct a JDBC datasource URL based on the databse type, host, port and database SID.
 * 
 */
public class DatasourceUrlBean implements FactoryBean<String>
{
    private String datasourceURL = null;

    /**
     * Constructor
     * 
     * @param dbType
     * @param dbHost
     * @param dbPort
     * @param dbSid
     */
    public DatasourceUrlBean(String dbType, String dbHost, String dbPort, String dbSid)
    {
        // An unknown type or a driver that can't be loaded throws SystemException here, so the
        // bean fails when it is built rather than when the URL is first used.
        DatabaseType type = DatasourceUtils.getDatabaseType(dbType);
        DatasourceUtils.loadJDBCDriver(type);
        this.datasourceURL = DatasourceUtils.constructURL(type, dbHost, dbPort, dbSid);
    }

    @Override
    public String getObject() throws Exception {
        return this.datasourceURL;
    }

    @Override
    public Class<?> getObjectType() {
        return String.class;
    }

    @Override
    public boolean isSingleton() {
        // The URL is computed once in the constructor, and every getObject call returns that same
        // string.
        return true;
    }

}
