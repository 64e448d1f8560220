package com.rsa.ims.authn.dal.sql;

import com.rsa.ims.authn.dal.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps the domain class to a database table.
 */
public final class DataMap<T extends DomainObject>
{
    /**
     * Initial capacity of the join map; the policy maps shown register two joins each.
     */
    private static final int JOIN_MAP_SIZE = 3;

    /**
     * Field and column names of the guid column that the constructor adds to every map first.
     */
    public static final String GUID_FIELD = "guid";
    public static final String ID = "ID";
    public static final String ROW_VERSION = "ROW_VERSION";
    public static final String OWNER_ID = "OWNER_ID";
    public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
    public static final String SYSTEM_DEFAULT = "SYSTEM_DEFAULT";

    private Class                domainClass;
    private String               tableName;
    /**
     * Kept in insertion order, which fixes the order of names in every generated column list.
     */
    private List<ColumnMap>      columnMaps;
    /**
     * Keyed by join table name, so there is at most one join per table.
     */
    private Map<String, JoinMap> joinMaps;

    public DataMap(Class classToMap, String tableToMap)
    {
        this.domainClass = classToMap;
        this.tableName = tableToMap;
        columnMaps = new ArrayList<ColumnMap>();
        joinMaps = new HashMap<String, JoinMap>(JOIN_MAP_SIZE);

        /* Add the guid column to the map */
        addGuidColumn(ID,GUID_FIELD);
    }

    /**
     * @return The class for this data map.
     */
    public Class getDomainClass()
    {
        return domainClass;
    }

    /**
     * @return The table for this data map.
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Construct the column list for SQL statements using this map.
     *
     * @return The column list (using base table column names).
     */
    public String columnList()
    {
        return constructColumns(columnMaps);
    }

    /**
     * Construct the string with all the column names.
     * @param columnMaps contains the list of all the column maps.
     * @return String contains all the columns.
     */
    private String constructColumns(List columnMaps)
    {
        // The leading space lets callers append the list directly after "SELECT" with no
        // separator.
        StringBuffer colNames = new StringBuffer(" ");
        // Example: columns ID and NOTES give " ID,NOTES".
        for ( Iterator i = columnMaps.iterator(); i.hasNext(); )
        {
            ColumnMap colMap = (ColumnMap)i.next();
            colNames.append(colMap.getColumnName());
            if (i.hasNext())
            {
                colNames.append(",");
            }
        }
        return colNames.toString();
    }

    /**
     * Construct the column list for SQL statements using this map.
     * The column names will be prefixed by table name.
     *
     * @return The column list (using base table column names).
     */
    public String getScopedColumnList()
    {
        // Prefixing with the table name keeps columns unambiguous in join queries, where both
        // tables may share names such as ID.
        StringBuffer colNames = new StringBuffer(" ");
        // Example: table IMS_AUTHN_POLICY with columns ID and NOTES gives "
        // IMS_AUTHN_POLICY.ID,IMS_AUTHN_POLICY.NOTES".
        for (Iterator i = columnMaps.iterator(); i.hasNext();)
        {
            ColumnMap colMap = (ColumnMap)i.next();
            String strColumn = colMap.getColumnName();
            // lets add the column name as tablename.column
            colNames.append(tableName + "." + strColumn);
            if (i.hasNext())
            {
                colNames.append(",");
            }
        }
        return colNames.toString();
    }

    /**
     * Construct the column list (in the format "COLUMN = ?") for SQL update statements using this map.
     *
     * @return The column list for updates (using base table column names and ? replacing value).
     */
    public String columnListForUpdate()
    {
        // Example: columns ID, NOTES and ROW_VERSION give " NOTES = ?, ROW_VERSION = ?"; the
        // placeholders follow column order with ID skipped.
        StringBuffer colNames = new StringBuffer(" ");
        for (Iterator i = columnMaps.iterator(); i.hasNext();)
        {
            ColumnMap colMap = (ColumnMap)i.next();

            // We don't update the guid column.
            if (colMap.getColumnName().equals(ID))
            {
                continue;
            }

            colNames.append(colMap.getColumnName()).append(" = ?");
            // The comma test looks at the raw iterator, so if ID were the last column the list
            // would end with ", "; ID is added first in the constructor.
            if (i.hasNext())
            {
                colNames.append(", ");
            }
        }
        return colNames.toString();
    }

    /**
     * Retrieve the set of column maps for this object.
     *
     * @return The column maps
     */
    public Iterator getColumns()
    {
        // The iterator runs over the internal list, so calling its remove() changes this map.
        return columnMaps.iterator();
    }

    /**
     * @return The number of columnMaps for this object.
     */
    public int getNumberOfColumns()
    {
        return columnMaps.size();
    }

    /**
     * @return The name of the join tables.
     */
    public Set getJoinKeys()
    {
        // This is the join map's live key set; removing a key through it removes that join.
        return joinMaps.keySet();
    }

    /**
     * Get the join map for the specified table.
     * @param joinTableName The name of the join table.
     * @return The join map for the table.
     */
    public JoinMap getJoinMap(String joinTableName)
    {
        // Returns null when no join is registered under that name.
        return joinMaps.get(joinTableName);
    }

    /**
     * Add the specified join table to the map.
     *
     * @param joinTableName The name of the join table.
     * @param baseTableColumn The column in the base table to join with.
     * @param joinTableColumn The column in the join table to join with.
     */
    public void addJoin(String joinTableName,
                        String baseTableColumn,
                        String joinTableColumn,
                        String targetTableColumn,
                        String targetTableName,
                        Class domainClass,
                        Class collectionClass,
                        Map restrict,
                        boolean readOnly)
    {
        // A second join with the same table name replaces the first one.
        joinMaps.put(joinTableName, new JoinMap(baseTableColumn, joinTableColumn, targetTableColumn, targetTableName, collectionClass, this, restrict, readOnly));
    }

    /**
     * Add an already built join to the map, under the name of its join table.
     *
     * @param joinTableName The name of the join table.
     * @param joinMap The join.
     */
    public void addJoinMap(String joinTableName, JoinMap joinMap)
    {
        // Same rule as addJoin: an existing join for the same table name is overwritten.
        joinMaps.put(joinTableName, joinMap);
    }

    /**
     * Add a simple table column to the map.
     *
     * @param columnName The table column.
     * @param fieldName The field in the domain object.
     */
    public void addColumn(String columnName,
                          String fieldName,
                          int sqlType)
    {
        // Appended after the existing columns, so call order decides column position.
        columnMaps.add(new ColumnMap(columnName, fieldName, sqlType, this));
    }

    /**
     * Add a checked length column to the map.
     *
     * @param columnName The table column.
     * @param fieldName The field in the domain object.
     */
    public void addCheckedLengthVarcharColumn(String columnName,
                                              String fieldName,
                                              int   maxLength,
                                              String userFriendlyFieldName)
    {
        columnMaps.add(new CheckedLengthVarcharColumnMap(columnName, fieldName, this, maxLength, userFriendlyFieldName));
    }

    /**
     * Add a guid column to the map.
     *
     * @param columnName The table column.
     * @param fieldName The field in the domain object.
     */
    public void addGuidColumn(String columnName,
                              String fieldName)
    {
        // The constructor also uses this method for the ID column, which is why ID is always
        // first.
        columnMaps.add(new GuidColumnMap(columnName, fieldName, this));
    }

    /**
     * get where clause
     * @param joinTableName contains the table name for join
     * @return String contains the where clause
     */
    public String joinWhereClause(String joinTableName)
    {
        // The surrounding spaces let the clause be appended directly after the table list.
        StringBuffer whereClause = new StringBuffer(" WHERE ");
        // Throws NullPointerException if no join was registered for joinTableName.
        whereClause.append(joinMaps.get(joinTableName).whereClause(joinTableName, tableName));
        return whereClause.toString();
    }
}
