package com.rsa.ims.admin.search;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Like;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.CaseInsensitiveColumnLocator;
import com.rsa.ims.common.search.FilterSQLAbstract;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Builds SQL for admin role searches, joining the scope tables when the filter references them.
 */
public class FilterAdminRole extends FilterSQLAbstract
{
    // following two fields are used to handle pseudo columns which don't have matching entries in the base tables
    // e.g. the column "IS_SCOPE" does not have matching entries in IMS_ADMIN_ROLE table but in the intermediate
    // table IMS_ADMIN_ROLE_IS. The presence of such pseudo columns in the filter will trigger further SQL, especially
    // more FROM clauses.
    private boolean hasIsScopeClause = false;
    private boolean hasSdScopeClause = false;

    public FilterAdminRole( Filter filter, String table, Map columnMap )
    {
        super( filter, table, columnMap );
    }

    /*
    *   Builds the statement from the filter, taking the pseudo-columns into account,
    *   and binds the filter arguments followed by the given extra arguments.
    */
    @Override
    public PreparedStatement toPreparedStatement( Connection connection, String selectClause, String fromClause, List<String> orderByList ) throws SQLException
    {
        // Recorded before toSQL, presumably for database-specific handling in the base class.
        databaseProductName = connection.getMetaData().getDatabaseProductName();

        // toSQL clears and rebuilds args, so the order-by values must be added after it and not
        // before.
        String sql = toSQL( null, selectClause, fromClause ).toString();
        PreparedStatement stmt = connection.prepareStatement( sql );

        // Extra arguments are added after the filter's own arguments
        if ( null != orderByList )
        {
            args.addAll( orderByList );
        }
        // Binding must come after every argument is collected, the order-by values included, so
        // the placeholders and values line up.
        setArguments( stmt );

        return stmt;
    }

    // Pseudo columns from the intermediate tables need their tables
    // appended to the base selectClause and joined in the WHERE clause;
    // the flags set while visiting the filter tell which ones are needed.
    @Override
    protected StringBuilder toSQL( FilterSQLAbstract parentFilter, String selectClause, String fromClause)
    {
        // Resets per-call state before visiting. The scope flags are never reset, so reusing an
        // instance keeps earlier joins.
        stack.clear();
        args.clear();
        // Visiting fills the stack, the arguments and the scope flags. Everything appended below
        // depends on them, so this must run first.
        filter.accept( this );
        StringBuilder retval = new StringBuilder( 512 );
        retval.append( selectClause );

        // The scope tables are appended after a comma, so selectClause must end in a table list.
        // The join conditions below refer to IMS_ADMIN_ROLE, which that list has to contain.
        if ( hasIsScopeClause )
            retval.append( ", IMS_ADMIN_ROLE_IS" );

        if ( hasSdScopeClause )
            retval.append( ", IMS_ADMIN_ROLE_SD" );

        retval.append( " WHERE " );
        // append filter string to select clause

        String s = stack.pop().toString();

        // An empty filter string still needs a WHERE predicate, so "1=1" is used.
        if ( "".equals( s ) )
        {
            // Without a filter, match all rows of the table.
            retval.append( "1=1" );
        }
        else
        {
            retval.append( s );
        }
        // add "join" clause if necessary
        if ( hasIsScopeClause )
            retval.append( " AND (IMS_ADMIN_ROLE_IS.ADMIN_ROLE_ID=IMS_ADMIN_ROLE.ID)" );

        if ( hasSdScopeClause )
            retval.append( " AND (IMS_ADMIN_ROLE_SD.ADMIN_ROLE_ID=IMS_ADMIN_ROLE.ID)" );

        // fromClause is appended after the WHERE conditions, so it must hold trailing SQL.
        retval.append( " " ).append( fromClause );

        return retval;
    }

    /*
   *     Translates a simple filter term to SQL
   */
    @Override
    public Object visitSimple( Simple simple )
    {
        StringBuffer str = new StringBuffer( 512 );
        boolean escapeNeeded = false;
        String resolvedAttribute = fieldToColumn.get( simple.attr );

        boolean attrContainsTableName = false;
        if ( null != resolvedAttribute )
        {
            // A dot after the first character means the column is already table-qualified, so
            // coreTable is not prefixed.
            if ( resolvedAttribute.indexOf( '.' ) > 0 )
            {
                attrContainsTableName = true;
            }
        }
        else
        {
            // An attribute missing from the column map is used as the column name itself.
            resolvedAttribute = simple.attr;
        }

        // Checks the column name, since it goes into the SQL text directly instead of as a bound
        // argument.
        containInvalidCharacters(resolvedAttribute);
        // A qualified name carries its own table; an unqualified one is checked against coreTable.
        boolean needsUpper = attrContainsTableName
           ? CaseInsensitiveColumnLocator.isCaseInsensitive(resolvedAttribute)
           : CaseInsensitiveColumnLocator.isCaseInsensitive(coreTable, resolvedAttribute);

        // Case-insensitive columns compare in upper case on both sides, so the bound value is
        // upper-cased as well.
        if (needsUpper)
        {
            str.append("UPPER(");
        }

        if (attrContainsTableName)
        {
            str.append(resolvedAttribute);
        }
        else
        {
            str.append(coreTable).append('.').append(resolvedAttribute);
        }

        if (needsUpper)
        {
            str.append(")");
        }

        // Pops the operator that the visit of the simple's type pushed.
        str.append( " " ).append( stack.pop() );
        // Every operator except Present gets exactly one placeholder for the value bound below.
        if ( ! ( simple.type instanceof Present ) )
        {
            str.append( " ?" );
        }

        // These checks use the raw filter attribute, not the resolved column.
        if ( simple.attr.equals( "DOMAIN_SCOPE" ) )
            hasSdScopeClause = true;
        else if ( simple.attr.equals( "IS_SCOPE" ) )
            hasIsScopeClause = true;

        // Simple.value can also be a Filter.Parameter or a GUIDWrapper
        if ( ( simple.value instanceof Date ) )
        {
            // Dates are normalized before binding
            args.add( TimestampHelper.normalize( (Date) simple.value ) );
        }
        else if ( ( simple.value instanceof Calendar ) )
        {
            // A Calendar is reduced to its Date, then normalized the same way as a plain Date.
            Date date = ((Calendar) simple.value).getTime();
            args.add( TimestampHelper.normalize( date ) );
        }
        else if ( ( simple.value instanceof String )
           || ( simple.value instanceof Filter.Parameter )
           || ( simple.value instanceof GUIDWrapper ) )
        {
            String val;
            if ( simple.value instanceof String )
            {
                val = (String) simple.value;
            }
            else if ( simple.value instanceof Filter.Parameter )
            {
                val = ( (Filter.Parameter) simple.value ).getRepresentation();
            }
            else
            {
                try
                {
                    val = ( (GUIDWrapper) simple.value ).unwrap().getId();
                }
                catch ( GUID.UnknownGUIDTypeException e )
                {
                    // re-wrap in an unchecked exception and rethrow
                    throw new IllegalArgumentException( "Failed to unwrap the GUID: " + e.getLocalizedMessage() );
                }
            }

            // Only Like values are escaped and have their wildcards mapped; other operators bind
            // the text as given.
            if ( simple.type instanceof Like )
            {
                // A changed value shows that escape characters were added, which calls for an
                // ESCAPE clause.
                String escape = escape( val );
                escapeNeeded = ! val.equals( escape );
                // Map the filter wildcards '*' and '?' to SQL's '%' and '_'
                String newval = escape.replace( '*', '%' ).replace( '?', '_' );

                // The wildcard mapping turns ab*c? into ab%c_, and upper-casing then gives AB%C_,
                // since the SQL wildcards have no case.
                if ( needsUpper )
                {
                    newval = newval.toUpperCase();
                }

                args.add( newval );

            }
            else if ( needsUpper )
            {
                args.add( val.toUpperCase() );
            }
            else
            {
                args.add( val );
            }
        }
        else if ( simple.type instanceof Present )
        {
            // Present takes no argument
        }
        else
        {
            // Other value types are bound as they are.
            args.add( simple.value );
        }

        // Only a Like term can set escapeNeeded, so this placeholder always follows the value's
        // placeholder.
        if ( escapeNeeded )
        {
            str.append( " ESCAPE ?" );
            // The escape character is bound after the value, matching the order of placeholders in
            // the SQL.
            args.add( "/" );
        }

        // The finished term goes back on the stack, where toSQL pops the final string after the
        // visit.
        stack.push( str.toString() );
        return simple;
    }
}
