/*
 * Translates each Simple leaf of a Filter tree into a SQL predicate fragment and binds its values
 * in order in the shared args list. visitSimple expects the comparison operator to be on top of
 * the stack already, pops it, and pushes the finished fragment back for the And, Or and Not visits
 * to combine. Core attributes become a column, mapped through fieldToColumn or taken as is, and
 * qualified with the core table. Other attributes, when an extended table is set, become an EXISTS
 * subquery on that table joined through extendedTableId.
 */
package com.rsa.ims.common.search;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Like;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;
import com.rsa.ims.common.TimestampHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * FilterSQL is an implementation of FilterVisitor to translate
 * Filter objects to PreparedStatement objects. The translation
 * occurs by recursively walking the Filter tree.
 *
 */
public class FilterSQL extends FilterSQLAbstract {
    private final String extendedTable;
    /**
     * Stays PRINCIPAL_ID unless a constructor receives a non-null id.
     */
    private String extendedTableId = "PRINCIPAL_ID";

    /**
     * Constructor
     * @param filter
     * @param coreTable
     * @param extendedTable
     * @param fieldToColumn
     * @param extendedTableId
     */
    public FilterSQL(Filter filter, String coreTable, String extendedTable, Map fieldToColumn, String extendedTableId) {
        super(filter, coreTable, fieldToColumn);
        if (extendedTableId != null) {
            this.extendedTableId = extendedTableId;
        }
        this.extendedTable = extendedTable;
    }

    public FilterSQL(Filter filter, String coreTable, String extendedTable, String extendedTableId) {
        this(filter, coreTable, extendedTable, new HashMap(), extendedTableId);
    }

    public FilterSQL(Filter filter, String coreTable, Map fieldToColumn) {
        // An empty extendedTable turns off every extended-table branch in visitSimple, since each
        // one checks its length.
        this(filter, coreTable, "", fieldToColumn, null);
    }

    public FilterSQL(Filter filter) {
        // An empty coreTable means columns without a dot are left unqualified.
        this(filter, "", new HashMap());
    }


    @Override
    public Object visitSimple(Simple simple) {
        StringBuffer retVal = new StringBuffer(512);
        // Set only for Like values whose escaping changed the string, so that an ESCAPE clause is
        // added.
        boolean escape = false;
        boolean upper = false;
        if (simple.core) {
            String column = (String)fieldToColumn.get(simple.attr);
            if (null == column) {
                // Default to the simple attr
                column = simple.attr;
            }
            containInvalidCharacters(column);
            // A dot after the first character means the column is already table-qualified, so no
            // core-table prefix is added.
            boolean hasTable = column.indexOf(46) > 0;
            if (!hasTable && coreTable.length() > 0) {
                upper = CaseInsensitiveColumnLocator.isCaseInsensitive(coreTable, column);
            } else {
                upper = CaseInsensitiveColumnLocator.isCaseInsensitive(column);
            }
            if (upper) {
                retVal.append("UPPER(");
            }
            if (!hasTable && coreTable.length() > 0) {
                // The converter can swap the table, for example LOGIN_DATE on IMS_PRINCIPAL_DATA
                // is qualified as IMS_PRINCIPAL_LOGIN_DATE.
                retVal.append(OobTableColumnConverter.getOobMappedTableName(column, coreTable)).append('.');
            }
            retVal.append(column);
            if (upper) {
                retVal.append(")");
            }
        } else {
            //core = 0
            if (extendedTable.length() > 0) {
                // match the attribute row in the extended table that belongs to the core table row
                retVal.append("EXISTS (SELECT * FROM ").append(extendedTable).append(" E ").
                       append("WHERE E.PHYSICAL_NAME=? AND E.").append(extendedTableId).append("=").append(coreTable).append('.').append("ID AND ");
                // The attribute name must be added before the value so that the arguments line up
                // with the placeholder order: PHYSICAL_NAME first, value second.
                args.add(simple.attr);
            }
        }
        // For extended attributes the value column is chosen by the Java type of the value; a
        // value of any other type is bound as it is, and Present adds no argument.
        if (simple.value == null && simple.type instanceof Present) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.PHYSICAL_NAME");
            }
        } else
        if (simple.value instanceof Date) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.DATE_VALUE");
            }
            // Dates and Calendars are both bound as a normalized Date, so the two types compare
            // the same way.
            args.add(TimestampHelper.normalize((Date)simple.value));
        } else
        if (simple.value instanceof Calendar) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.DATE_VALUE");
            }
            Date date = ((Calendar)simple.value).getTime();
            args.add(TimestampHelper.normalize(date));
        } else
        if (simple.value instanceof Boolean) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.BOOL_VALUE");
            }
            args.add(simple.value);
        } else
        if (simple.value instanceof Integer || simple.value instanceof Short || simple.value instanceof Long) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.INT_VALUE");
            }
            args.add(simple.value);
        } else
        if (simple.value instanceof Float || simple.value instanceof Double) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.FLOAT_VALUE");
            }
            args.add(simple.value);
        } else
        if (simple.value instanceof String || simple.value instanceof Filter.Parameter || simple.value instanceof GUIDWrapper) {
            if (!simple.core && extendedTable.length() > 0) {
                retVal.append("E.STRING_VALUE");
            }
            
            String newString;
            if (simple.value instanceof String) {
                newString = (String)simple.value;
            }
            else if (simple.value instanceof Filter.Parameter) {
            	newString = ((Filter.Parameter)simple.value).getRepresentation();
			}
            else {
                try {
                    newString = ((GUIDWrapper)simple.value).unwrap().getId();
                }
                catch(GUID.UnknownGUIDTypeException unknownGUIDTypeException) {
                    // A GUID that cannot be unwrapped fails the whole translation rather than
                    // binding a partial value.
                    throw new IllegalArgumentException("Failed to unwrap the GUID: " + unknownGUIDTypeException.getLocalizedMessage());
                }
            }
            if (simple.type instanceof Like) {
                // For example, a_b* escapes to a/_b*, which differs from the input and so sets
                // escape; the filter wildcards then map * to % and ? to _, giving a/_b%.
                String escaped = escape(newString);
                escape = !newString.equals(escaped);
                newString = escaped.replace('*', '%').replace('?', '_');
                // When the column is wrapped in UPPER, the bound value is upper-cased too, so the
                // comparison ignores case.
                args.add(upper ? newString.toUpperCase() : newString);
            } else {
                args.add(upper ? newString.toUpperCase() : newString);
            }
        } else if (!(simple.type instanceof Present)) {
            args.add(simple.value);
        }
        // Pops the operator pushed by visitEqual, visitLike and the others, giving for example
        // UPPER(T.NAME) = ?.
        retVal.append(" ").append((String)stack.pop());
        if (!(simple.type instanceof Present)) {
            //Present does not require a value
            retVal.append(" ?");
        }
        if (escape) {
            //if there is anything to escape, escape away
            retVal.append(" ESCAPE ?");
            // The escape character is bound last, matching the final placeholder in the fragment.
            args.add(ESCAPE_STRING);
        }
        if (!simple.core && extendedTable.length() > 0) {
            // Closes the EXISTS subquery opened above.
            retVal.append(")");
        }

        // The fragment goes back on the stack for the enclosing node to pop, or for toSQL when the
        // leaf is the root.
        stack.push(retVal.toString());
        return simple;
    }

}
