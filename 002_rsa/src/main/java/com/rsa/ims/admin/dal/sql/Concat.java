package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.common.search.OobTableColumnConverter;

/**
 * Utility for concating runs of strings.
 * 
 */
public final class Concat
{
    /**
     * Handles conversion of object to string.
     */
    public interface StringConverter
    {
        /**
         * Convert the object to a string.
         * 
         * @param obj The object.
         * @return a string description of the object.
         */
        String toString(final Object obj);
    }

    /**
     * Checks for certain properties of an input string.
     */
    public interface StringComparison
    {
        /**
         * Returns whether value satisfies the property tested against checkFor.
         */
        boolean check(final String value, final String checkFor);
    }

    /**
     * Suppress default constructor for noninstantiability.
     */
    private Concat()
    {
    }

    /**
     * Concat together an array of strings.  The first item will not be prefixed with a comma and
     * may optionally also not be given a prefix if the prefix is left as null.
     * 
     * @param sb The StringBuilder to insert into.
     * @param prefix The prefix string.  May be null for no prefix.
     * @param stringConverter Converts the data items into strings.
     * @param items The data items.
     * @param fIntroduceComma Indicates whether to insert a comma in front of the first data item.
     */
    public static void withCommaAndPrefix(
        final StringBuilder sb,
        final String prefix,
        final StringConverter stringConverter,
        final Object[] items,
        final boolean fIntroduceComma)
    {
        try
        {
            // items[0] is always written, even if it converts to null, which appends "null"; later
            // null conversions are skipped with their comma.
            String coloumn = stringConverter.toString(items[0]);
            if(fIntroduceComma)
                sb.append(",");
            if(null != prefix)
                sb.append(prefix);
            sb.append(coloumn);
    
            for(int i = 1; i < items.length; i++)
            {
                coloumn = stringConverter.toString(items[i]);
                if(null != coloumn)
                {
                    sb.append(",");
                    if(null != prefix)
                        sb.append(prefix);
                    sb.append(coloumn);
                }
            }
        }
        catch(Exception ex)
        {
        }
    }
    
    /**
     * Concat together an array of strings.  The first item will not be prefixed with a comma and
     * may optionally also not be given a prefix if the prefix is left as null.
     * 
     * @param sb The StringBuilder to insert into.
     * @param prefix The prefix string.  May be null for no prefix.
     * @param stringConverter Converts the data items into strings.
     * @param items The data items.
     * @param fIntroduceComma Indicates whether to insert a comma in front of the first data item.
     */
    public static void withCommaAndOobPrefix(
        final StringBuilder sb,
        final String prefix,
        final StringConverter stringConverter,
        final Object[] items,
        final boolean fIntroduceComma)
    {
        try
        {
            String coloumn = stringConverter.toString(items[0]);
            if(fIntroduceComma)
                sb.append(",");
            if(null != prefix)
            {
            	// The table part is everything before the last dot, e.g. "T1.C" gives "T1"; a
            	// prefix with no dot throws and aborts the rest silently.
            	String tableNameIMS = prefix.substring(0, prefix.lastIndexOf("."));
            	// The supplied prefix itself is never appended; it is replaced by the mapped table
            	// name for this column plus a dot.
            	sb.append(OobTableColumnConverter.getOobMappedTableName(coloumn.toUpperCase(),tableNameIMS)).append( "." );
            	
            }
            sb.append(coloumn);
    
            for(int i = 1; i < items.length; i++)
            {
                coloumn = stringConverter.toString(items[i]);
                if(null != coloumn)
                {
                    sb.append(",");
                    if(null != prefix)
                    {
                    	String tableNameIMS = prefix.substring(0, prefix.lastIndexOf("."));
                    	sb.append(OobTableColumnConverter.getOobMappedTableName(coloumn.toUpperCase(),tableNameIMS)).append( "." );
                    }
                    sb.append(coloumn);
                }
            }
        }
        catch(Exception ex)
        {
        }
    }    
    
    /**
     * Concat together an array of strings.  The first item will not be prefixed with a comma and
     * may optionally also not be given a prefix if the prefix is left as null.
     * 
     * @param sb The StringBuilder to insert into.
     * @param suffix The suffix string.  May be null for no suffix.  Will be concatenated immediately following
     *        the data item.
     * @param stringConverter Converts the data items into strings.
     * @param items The data items.
     * @param fIntroduceComma Indicates whether to insert a comma in front of the first data item.
     */
    public static void withCommaAndSuffix(
        final StringBuilder sb,
        final String suffix,
        final StringConverter stringConverter,
        final Object[] items,
        final boolean fIntroduceComma)
    {
        try
        {
            String coloumn = stringConverter.toString(items[0]);
            if(fIntroduceComma)
                sb.append(",");
            // Unlike the prefix variants, the suffix goes after each item.
            sb.append(coloumn);
            if(null != suffix)
                sb.append(suffix);
    
            for(int i = 1; i < items.length; i++)
            {
                coloumn = stringConverter.toString(items[i]);
                if(null != coloumn)
                {
                    sb.append(",");
                    sb.append(coloumn);
                    if(null != suffix)
                        sb.append(suffix);
                }
            }
        }
        catch(Exception ex)
        {
        }
    }    
}
