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

/**
 * Translate a Filter into a SQL string and Arguments
 * 
 * Translate the logical names into the physical column names
 * Perform upper case on case insensitive columns
 * 
 */
public class FilterGeneralSQL extends FilterSQLAbstract
{
	public FilterGeneralSQL(Filter filter, HashMap fieldToColumn)
	{
		super(filter, "", fieldToColumn);
	}
	
	 /**
     * Translate a Simple object into a SQL string
     * 
     * @param simple the Simple object to translate
     * @return the translated string
     */
    public Object visitSimple(Simple simple)
    {     
    	StringBuffer result;
    	boolean escaped;
    	
    	result = new StringBuffer(512);
    	escaped = false;
    	
    	String physicalColumn = (String)fieldToColumn.get(simple.attr);
    	
    	if (null==physicalColumn)
    	{	
    	    // The column is physical, we must validate the field name
    		physicalColumn = simple.attr;
    	}
    	
    	// Runs on mapped and unmapped names alike, since the column name is put into the SQL text,
    	// not bound as an argument.
    	containInvalidCharacters(physicalColumn);
    	
    	// Upper-casing both the column and the bound value makes the comparison case-insensitive.
    	final boolean caseInsensitive = CaseInsensitiveColumnLocator.isCaseInsensitive(physicalColumn);
    	if (caseInsensitive)
    	{
    		result.append("UPPER(").append(physicalColumn).append(")");
    	}
    	else
    	{
    		result.append(physicalColumn);
    	}
    	
    	// Handles null values
    	if (simple.value instanceof java.util.Date) {
    		java.util.Date date = (java.util.Date)simple.value;
    		args.add(TimestampHelper.normalize(date));
    	} else if (simple.value instanceof Calendar) {
    		Calendar calendar = (Calendar)simple.value;
    		java.util.Date date = calendar.getTime();
    		args.add(TimestampHelper.normalize(date));
    	} else if ((simple.value instanceof String) 
				|| (simple.value instanceof Filter.Parameter)
				|| (simple.value instanceof GUIDWrapper)) {

    		String value;

    		if (simple.value instanceof String) {
    			value = (String)simple.value;
    		} else if (simple.value instanceof Filter.Parameter) {
    			value = ((Filter.Parameter)simple.value).getRepresentation();
			} else {
				try {
					value = ((GUIDWrapper)simple.value).unwrap().getId();
				} catch (GUID.UnknownGUIDTypeException e) {
					throw new IllegalArgumentException("Failed to unwrap the GUID: " + e.getLocalizedMessage());
				}
			}
    		
    		// Wildcards are swapped only after escaping, so a literal % or _ is escaped while *
    		// and ? become SQL wildcards.
    		if (simple.type instanceof Like) {
    			
    			// First, escape all characters that need escaping
    			String escapedString = escape(value);
    			
    			// Did the escaping in any way change the original expression?
    			escaped = !value.equals(escapedString);
    			
    			// Now, replace all * with % and ? with _
    			escapedString = escapedString.replace('*', '%');
    			escapedString = escapedString.replace('?', '_');
    			
    			if (caseInsensitive)
    			{
    				escapedString = escapedString.toUpperCase();
    			}
    			args.add(escapedString);
    		} else {
    			if (caseInsensitive)
    			{
    				value = value.toUpperCase();
    			}
    			args.add(value);
    		}
    	} else if (!(simple.type instanceof Present)) {
    		args.add(simple.value);
    	}
    	
    	result.append(" ");
    	result.append(stack.pop());
    	// Present has no value, so no placeholder is added, and no value was added to
    	// args above.
    	if (!(simple.type instanceof Present))
    		result.append(" ?");
    	
    	// If escaping done in visitor, add the escaping character at the end
    	if (escaped) {
    		result.append(" ESCAPE ?");
    		// The escape character is bound as a parameter and must match the one escape() uses.
    		args.add("/");
    	}
    	
    	stack.push(result.toString());
		return simple;    
    }  
}
