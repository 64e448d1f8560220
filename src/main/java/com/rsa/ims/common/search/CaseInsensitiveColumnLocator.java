/*
 * Holds the configured case-insensitive columns and answers lookups against them. initialize
 * splits comma-separated "TABLE.COLUMN" entries into an uppercase column set and a
 * table-to-columns map, so setCiColumnNames must be called first or lookups throw. The instance
 * methods check a column against those structures. The static methods use the last constructed
 * instance, obtaining it through the Spring bean factory on first use.
 */
package com.rsa.ims.common.search;

import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.springframework.beans.factory.BeanFactoryUtils;

public class CaseInsensitiveColumnLocator {

    /**
     * The last constructed instance, set by the constructor and read by the static lookups.
     */
    private static CaseInsensitiveColumnLocator instance = null;
    private Collection<String> ciColumnNames = null;
    private final Set<String> ciColumnList = new TreeSet<String>();
    private final Map<String,Set<String>> ciTableToColumnList = new TreeMap<String,Set<String>>();

    public CaseInsensitiveColumnLocator() {
        instance = this;
    }

    public void setCiColumnNames(Collection<String> ciColumnNames) {
        this.ciColumnNames = ciColumnNames;
    }

    public void initialize() {
        if (ciColumnNames == null) throw new SystemException("The property ims.search.case.insensitive.table.columns has not been set");
        for (String commaSeparatedColumns : ciColumnNames) {
            for (String column : commaSeparatedColumns.split(",")) {
                // Entries are uppercased, then trimmed, so " user.Name " becomes "USER.NAME", and
                // the TreeSet drops duplicates.
                ciColumnList.add(column.toUpperCase().trim());
            }
        }

        for(String tableColumnName: ciColumnList){
            // "a.b.c" or "ab" split into other than two parts and throw. An empty entry, as in
            // "a.b,,c.d", also throws.
            String[] parts = tableColumnName.split("\\.");

            if(parts.length != 2) throw new SystemException("The column " + tableColumnName + " is not fully qualified");
            Set<String> columns = ciTableToColumnList.get(parts[0]);
            if(columns == null){
                columns = new TreeSet<String>();
                ciTableToColumnList.put(parts[0],columns);
            }
            columns.add(parts[1]);
        }
    }

    public boolean isCaseInsensitiveColumn(String tableColumnName) {
        if (ciColumnNames == null) throw new SystemException("The property ims.search.case.insensitive.table.columns has not been set");
        // Input is normalised the same way as the stored entries, so "user.name" matches
        // "USER.NAME".
        return ciColumnList.contains(tableColumnName.toUpperCase().trim());
    }

    public boolean isCaseInsensitiveColumn(String tableName, String columnName){
        if (ciColumnNames == null) throw new SystemException("The property ims.search.case.insensitive.table.columns has not been set");
        // A table with no configured columns has no map entry, so the check below returns false
        // for it.
        Set<String> columns = ciTableToColumnList.get(tableName.toUpperCase().trim());

        if( columns == null )
            return false;

        return columns.contains(columnName.toUpperCase().trim());
    }

    public static boolean isCaseInsensitive(String tableColumnName) {
        if (instance == null) {
            initInstance();
            // If the bean lookup failed, the column is reported as case-sensitive instead of an
            // exception being thrown.
            if (instance == null) return false;
        }
        return instance.isCaseInsensitiveColumn(tableColumnName);
    }

    public static boolean isCaseInsensitive(String tableName, String columnName){
        if (instance == null) {
            initInstance();
            if (instance == null) return false;
        }
        return instance.isCaseInsensitiveColumn(tableName,columnName);
    }

    // Looking up the bean creates it, and the constructor sets the instance.
    private static synchronized void initInstance() {
        try {
            // beanOfType throws if there is no matching bean or more than one. The exception is
            // swallowed, leaving instance null.
            BeanFactoryUtils.beanOfType(ComponentUtils.getProvider().getBeanFactory(), CaseInsensitiveColumnLocator.class);
        }
        catch (Exception e) {
            return;
        }
    }
}
