package com.rsa.ims.authn.dal.sql;

import java.lang.reflect.Field;
import java.sql.Date;

/**
 * Maps a table column to a field of the domain object.
 */
class ColumnMap
{
    private String columnName;
    private String fieldName;
    private DataMap dataMap = null;
    private Field field;
    private int sqlType;

    public ColumnMap (String columnName, String fieldName, int sqlType, DataMap dataMap)
    {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.dataMap = dataMap;
        this.sqlType = sqlType;
        // The field is resolved once here, so a field name missing from the domain class fails
        // when the map is built rather than on first row.
        field = MapperUtils.mapField(dataMap.getDomainClass(), this.fieldName);
    }

    /**
     * @return The column name
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * 
     * @return the sqlType.
     */
    public int getSqlType()
    {
        return sqlType;
    }

    /**
     * @return Whether the column is a guid column?
     */
    public boolean isGuid()
    {
        return false;
    }

    /**
     * This function will set the value in domain object field
     */
    public void setField(Object dmObj, Object value)
    {
        // Conversion runs before the reflective set, so a long field can take a null or
        // java.sql.Date column value.
        Object convertedValue = convertIfNecessary(value);
        try {
            field.set(dmObj, convertedValue);
        } catch (Exception ex) {
            throw new RuntimeException ("Error setting field: "+fieldName, ex);
        }
    }

    /**
     * This function will get the value in domain object field
     */
    public Object getValue(Object dmObj)
    {
        try {
            return field.get(dmObj);
        } catch (Exception ex) {
            throw new RuntimeException ("Error getting value", ex);
        }
    }

    /**
     * Perform any type conversions that might be required.
     * 
     * @param value
     *            The incoming value.
     * @return The value converted to a Long for long fields, otherwise the value as is.
     */
    private Object convertIfNecessary(Object value)
    {
        Object converted = value;

        // Only primitive long fields are converted; a Long wrapper field gets the raw value.
        if (long.class.isAssignableFrom(field.getType()))
        {
            return convertLong(value);
        }

        return converted;
    }

    /**
     * Convert a date to a long, or return the long associated with the value. If value is null, return 0;
     * 
     * @param value
     *            The value to convert.
     * @return The long representation of value.
     */
    private Object convertLong(Object value)
    {
        Object converted = null;

        if (value == null)
        {
            // A null column becomes 0 because a primitive long field cannot hold null.
            converted = new Long(0);
        }
        else if (Date.class.isAssignableFrom(value.getClass()))
        {
            // A java.sql.Date is stored as epoch milliseconds, e.g. 1970-01-01T00:00:01Z gives
            // 1000.
            converted = new Long(((Date)value).getTime());
        }
        else
        {
            // Any other type fails here with a ClassCastException, outside the try in setField.
            converted = (Long)value;
        }

        return converted;
    }

    /**
     * 
     * @return returns datamap
     */
    protected DataMap getDataMap()
    {
        return dataMap;
    }
}
