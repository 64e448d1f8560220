package com.rsa.ims.authn.dal.sql;

import java.sql.Types;

/**
 * This column map is capable of handling GUID data types.
 */
public final class GuidColumnMap extends ColumnMap
{

    /**
     * C'tor.
     *
     * @param columnName The name of the column.
     * @param fieldName The name of the field.
     */
    GuidColumnMap(String columnName, String fieldName, DataMap dataMap)
    {
        // Guids are bound as VARCHAR since they are stored in string form.
        super(columnName, fieldName, Types.VARCHAR, dataMap);
    }

    /**
     * This column map is handling a guid.
     *
     * @return Always true.
     */
    public boolean isGuid()
    {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.ims.authn.dal.sql.ColumnMap#getValue(java.lang.Object)
     */
    public Object getValue(Object domainObject)
    {
        Object returnValue = super.getValue(domainObject);

        if (returnValue != null)
        {
            // Guids leave the map as strings so they bind directly as VARCHAR; null stays null.
            returnValue = returnValue.toString();
        }

        return returnValue;
    }
}
