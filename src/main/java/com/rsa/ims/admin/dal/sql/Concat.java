/*
 * Static helpers that append a comma-separated list to a StringBuilder. Each item is turned into
 * text by a caller-supplied StringConverter, and each helper adds a prefix, a mapped table
 * qualifier or a suffix to every item.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.ims.common.search.OobTableColumnConverter;

public final class Concat {

	/**
	 * Callers supply this to turn each array element into the text that gets appended. A null
	 * result skips that element, except for the first one.
	 */
	public interface StringConverter {
		String toString(Object value);
	}

	public interface StringComparison{
		boolean check(String str1, String str2);
	}

	private Concat()
	{
		// cannot be instantiated
	}

	/**
	 * For prefix "T." and items a and b, this appends "T.a,T.b", or ",T.a,T.b" when
	 * startWithSeparator is set. Any exception is swallowed, so output may stop partway. For
	 * example, an empty array fails on oa[0] and leaves buf unchanged.
	 */
	public static void withCommaAndPrefix(StringBuilder buf, String prefix, StringConverter sc, Object[] oa, boolean startWithSeparator)
	{
		try
		{
			// The first element is appended even when the converter returns null, in which case
			// StringBuilder writes "null".
			String str = sc.toString(oa[0]);
		    int i;

		    if (startWithSeparator)
		    	buf.append(",");

		    if (null != prefix)
		        buf.append(prefix);

		    buf.append(str);

		    for (i = 1; i < oa.length; i++)
		    {
		       str = sc.toString(oa[i]);
		       if (null != str)
		       {
		          buf.append(",");
		          if (null != prefix)
		            buf.append(prefix);
		          buf.append(str);
		       }
		    }
		}
		catch (Exception e)
		{
		}
	}

    public static void withCommaAndOobPrefix(StringBuilder buf, String prefix, StringConverter sc, Object[] oa, boolean startWithSeparator)
    {
        try
        {
            String str = sc.toString(oa[0]);
            int i;

            if (startWithSeparator)
                buf.append(",");

            if (null != prefix)
            {
               // The table name is the text before the last dot in the prefix, so "T." gives "T".
               // The prefix itself is not appended, only the mapped name plus a dot. A prefix
               // without a dot throws here, and the exception is swallowed.
               String oldTableName = prefix.substring(0,prefix.lastIndexOf("."));
               // The column text is upper-cased only for the lookup. The original text is still
               // what gets appended.
               String oobTableName = OobTableColumnConverter.getOobMappedTableName(str.toUpperCase(), oldTableName);
               buf.append(oobTableName).append(".");
            }

            buf.append(str);

            for (i = 1; i < oa.length; i++)
            {
               str = sc.toString(oa[i]);
               if (null != str)
               {
                  buf.append(",");
                  if (null != prefix)
                  {
                     String oldTableName = prefix.substring(0,prefix.lastIndexOf("."));
                     String oobTableName = OobTableColumnConverter.getOobMappedTableName(str.toUpperCase(), oldTableName);
                     buf.append(oobTableName).append(".");
                  }
                  buf.append(str);
               }
            }
        }
        catch (Exception e)
        {
        }
    }

	public static void withCommaAndSuffix(StringBuilder buf, String suffix, StringConverter sc, Object[] oa, boolean startWithSeparator)
	{
		try
		{
			String str = sc.toString(oa[0]);
		    int i;

		    if (startWithSeparator)
		    	buf.append(",");

		    // The suffix follows each item, so suffix " X" with items a and b gives "a X,b X".
		    buf.append(str);

		    if (null != suffix)
		        buf.append(suffix);

		    for (i = 1; i < oa.length; i++)
		    {
		       str = sc.toString(oa[i]);
		       if (null != str)
		       {
		          buf.append(",");
		          buf.append(str);
		          if (null != suffix)
		            buf.append(suffix);
		       }
		    }
		}
		catch (Exception e)
		{
		}
	}

}
