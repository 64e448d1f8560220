/*
 * Persists TokenRuntime rows through the generic Hibernate base class. add stores a new row
 * through the base save and clears the session when a duplicate is reported. update stamps the
 * last-update time before delegating to the base update.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenRuntime;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenRuntimeAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;

import java.util.Date;

public final class TokenRuntimeAccessSQL extends DataObjectAccessSql<TokenRuntime>
    implements TokenRuntimeAccess
{

    public TokenRuntimeAccessSQL()
    {
        super(TokenRuntime.class);
    }
    
    @Override
    public GUID add(TokenRuntime entity)
        throws InvalidArgumentException, DuplicateDataException
    {
        try
        {
            // Calls the base class's save rather than its add, and returns the GUID that save
            // produces.
            return super.save(entity);
        }
        catch (DuplicateDataException e)
        {
            getHibernateTemplate().clear();
            throw e;
        }
    }

    @Override
    public void update(TokenRuntime entity)
        throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InvalidArgumentException
    {
        // when updating, set the update date time
        entity.setLastUpdateDateTime(new Date());
        // Because the timestamp is set first, it becomes part of the persisted state; if the base
        // update then throws, the entity object still keeps the new time.
        super.update(entity);
    }

}
