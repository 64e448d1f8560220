package com.rsa.authmgr.internal.admin.tokenmgt.dal.sql;

import com.rsa.ims.configuration.ConfigurationService;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

/** This action looks up a configuration entry from the configuration service as a privileged action.
 */
class TokenAccessSQLClosure
        implements PrivilegedExceptionAction<Map<String,Object>>
{

    /* Owner of this inner class. */
    final TokenAccessSQL owner;
    
    private final ConfigurationService configService;

    private final String instanceScope;
    private final String key;

    TokenAccessSQLClosure(TokenAccessSQL owner,
            ConfigurationService serv, String scope, String k)
    {
        this.owner = owner;
        this.configService = serv;
        this.instanceScope = scope;
        this.key = k;
 
    }


    @Override
    public Map<String, Object> run()
            throws Exception
    {
        return configService.getConfiguration(instanceScope, key);
    }

}
