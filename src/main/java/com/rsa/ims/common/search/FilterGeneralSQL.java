/*
 * Turns a filter tree into an SQL where clause through the visitor logic in FilterSQLAbstract,
 * using an empty core table name. Each Simple term becomes an SQL fragment that is pushed onto the
 * inherited stack.
 */
package com.rsa.ims.common.search;

import com.rsa.common.search.Filter;
import com.rsa.common.search.In;
import com.rsa.common.search.Simple;

import java.util.Map;

/**
 * Generate SQL where clauses from the search infrastructure Filter parse tree.
 * <p/>
 * Attribute names are mapped onto the table/column names.
 */
public class FilterGeneralSQL extends FilterSQLAbstract {

    public FilterGeneralSQL(Filter filter) {
        super(filter, "", FilterUtil.EMPTY_MAP);
    }

    public FilterGeneralSQL(Filter filter, Map<String, String> attribute2Column) {
        super(filter, "", attribute2Column);
    }

    protected FilterGeneralSQL(Filter filter, String coreTable, Map<String, String> attribute2Column) {
        super(filter, coreTable, attribute2Column);
    }

    public Object visitSimple(Simple simple) {
        StringBuilder tmpstr = new StringBuilder(32);

        // mapName writes the table/column name into tmpstr. Its return value is passed to
        // processSimple as the case-insensitivity flag.
        boolean isCaseInsensitive = mapName(simple.attr, tmpstr);
        String tableColumnName = tmpstr.toString();

        StringBuilder result = new StringBuilder(512);
        // In terms go to processInSet with the raw value, and no case flag is passed.
        if (simple.type instanceof In) {
            processInSet(tableColumnName, simple.value, result);
        }
        else {
            processSimple(simple, tableColumnName, false, isCaseInsensitive, result);

        }
        stack.push(result.toString());
        return simple;
    }

}
