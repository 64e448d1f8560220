package com.rsa.ims.common.search;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
import com.rsa.common.search.And;
import com.rsa.common.search.Approx;
import com.rsa.common.search.Empty;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Filter;
import com.rsa.common.search.FilterVisitor;
import com.rsa.common.search.Greater;
import com.rsa.common.search.Less;
import com.rsa.common.search.Like;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.ldap.DN;
import com.rsa.ims.common.ldap.DNHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.naming.Name;
import javax.naming.NameParser;

/**
 * Translate a Filter into a LDAP-string
 * 
 * Visitor pattern
 * 
 */
public class FilterLDAP implements FilterVisitor
{   
    public static String LDAP_EMPTY = "";
    
    //Used to determine what enabled filter to use
    private boolean isAD = false;
    private boolean isNativeEnabled  = false;
    
	/**
	 * The helper stack used by the visitor
	 */
	private Stack<String> stack = new Stack<String>();
	/**
	 * The cache string, returned by toString()
	 */
	private String string;
	/**
	 * The formatter used to convert java.util.Date to 
	 * Generalized Time
	 */
	private SimpleDateFormat generalizedTimeFormat =
		new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * The NameParser used to decompose the DN-attribute
	 */
	private NameParser dNparser = null;
	/**
	 * Map attribute names, either used to logical-to-physical column mapping, 
	 * or logical attribute name to LDAP attribute mapping
	 */
	private Map fieldToAttribute = null;

	/**
	 * Translate the <code>Filter</code> into a String
	 * @param filter the filter to translate
	 * @param dNparser the parser used to decompose a DN into its parts
	 * @param fieldToAttribute the map containing the logical-to-physical column mappings
	 */
	public FilterLDAP(Filter filter, NameParser dNparser, Map fieldToAttribute)
	{
		string = null;
		this.dNparser = dNparser;
		this.fieldToAttribute = fieldToAttribute;
		filter.accept(this);
	}
	
	/**
   * Translate the <code>Filter</code> into a String
   * @param filter the filter to translate
   * @param dNparser the parser used to decompose a DN into its parts
   * @param fieldToAttribute the map containing the logical-to-physical column mappings
   * @param isAD Directory is Active Directory
   * @param isNativeEnabled the directory supports searching on the enabled flag
	 */
	public FilterLDAP(Filter filter, NameParser dNparser, Map fieldToAttribute, boolean isAD, boolean isNativeEnabled)
	{
		string = null;
		this.dNparser = dNparser;
		this.fieldToAttribute = fieldToAttribute;
		this.isAD = isAD;
		this.isNativeEnabled = isNativeEnabled;
		filter.accept(this);
	}
	
	/**
	 * Translate the <code>Filter</code> into a String, omit any attribute mapping
	 * @param filter the filter to translate
	 * @param dNparser the parser used to decompose a DN into its parts
	 */
	public FilterLDAP(Filter filter, NameParser dNparser)
	{
		this(filter, dNparser, new HashMap());
	}
	
	/**
	 * Translate the <code>Filter</code> into a String, omit any attribute or
	 * output name mapping
	 * @param filter the filter to translate
	 */
	public FilterLDAP(Filter filter)
	{
		this(filter, null, new HashMap());
	}

	/**
	 * The string representation of the <code>Filter</code>
	 */
	public String toString()
	{
		// Popping drains the stack, so the result is cached and later calls return the same
		// string.
		if (null == string)
		{
			StringBuffer buffer = new StringBuffer();
			while(!stack.empty())
			{
				buffer.append(stack.pop());
			}
			string = buffer.toString();
		}
		return string;
	}
		
	/**
	 * Translate the <code>Filter</code> into a String, omit any attribute or
	 * output name mapping
	 * @param filter the filter to translate
	 * @return the String representation of the <code>Filter</code>
	 */
	public static String toString(Filter filter)
	{
		return new FilterLDAP(filter).toString();
	}
	
	/**
	 * Finish adding the last Filter to the stack, by enclosing it with 
	 * parantheses unless it is empty
	 * 
	 * @param filter the filter to translate
	 */
	public Object visitFilter(Filter filter)
	{
		String expression = stack.pop().toString();
		
		StringBuffer buffer = new StringBuffer();
		// An empty sub-filter stays empty rather than becoming "()".
		if (!LDAP_EMPTY.equals(expression))
			buffer.append("(").append(expression).append(")");
		
		stack.push(buffer.toString());
		
		return filter;
	}
	
	/**
	 * Process AND- and OR- filters
	 * 
	 * This is a helper-method to translate AND- and OR- filters identical
	 *  
	 * @param operation the ldap-annotation to be used to join the sub-statements
	 * together
	 */
	private void pushOperation(String operation)
	{
		// The right operand is on top, so it pops first. An empty side is dropped, e.g. AND of
		// "(a=1)" and "" gives "(a=1)".
		String operand2 = stack.pop().toString();
		String operand1 = stack.pop().toString();
		
		StringBuffer buffer = new StringBuffer();
		if (LDAP_EMPTY.equals(operand1) &&
			LDAP_EMPTY.equals(operand2))
			buffer.append(LDAP_EMPTY);
		else if (LDAP_EMPTY.equals(operand1))
			buffer.append(operand2);
		else if (LDAP_EMPTY.equals(operand2))
			buffer.append(operand1);
		else
			buffer.append(operation).append(operand1).append(operand2);
		
		stack.push(buffer.toString());
	}
	
	/**
	 * Translate the AND-filter into a LDAP AND-string
	 * 
	 * @param and the statement to translate
	 */	
	public Object visitAnd(And and)
	{
		pushOperation("&");
		return and;
	}
	
	/**
	 * Translate the OR-filter into a LDAP OR-string
	 * 
	 * @param or the statement to translate
	 */	
	public Object visitOr(Or or)
	{
		pushOperation("|");
		return or;
	}

	/**
	 * Translate the NOT-filter into a LDAP NOT-string
	 * 
	 * @param not the statement to translate
	 */	
	public Object visitNot(Not not)
	{
		String expression = stack.pop().toString();
		
		StringBuffer buffer = new StringBuffer();
		if (!LDAP_EMPTY.equals(expression))
			buffer.append("!").append(expression);
		
		stack.push(buffer.toString());
		
		return not;
	}
	
	/**
	 * Translate the EQUAL-filter into a LDAP EQUAL-string
	 * 
	 * @param equal the statement to translate
	 */	
	public Object visitEqual(Equal equal)
	{		
		stack.push("=");
		return equal;
	}

	/**
	 * Translate the APPROX-filter into a LDAP APPROX-string
	 * 
	 * @param approx the statement to translate
	 */	
	public Object visitApprox(Approx approx)
	{		
		stack.push("~=");
		return approx;
	}
	
	/**
	 * Translate the PRESENT-filter into a LDAP PRESENT-string
	 * 
	 * @param present the statement to translate
	 */	
	public Object visitPresent(Present present)
	{		
		stack.push("=*");
		return present;
	}
	
	/**
	 * Translate the LIKE-filter into a LDAP LIKE-string
	 * 
	 * @param like the statement to translate
	 */	
	public Object visitLike(Like like)
	{		
		stack.push("=");
		return like;
	}
	
	/**
	 * Translate the GREATER-filter into a LDAP GREATER-string
	 * 
	 * @param greater the statement to translate
	 */	
	public Object visitGreater(Greater greater)
	{		
		stack.push(">=");
		return greater;
	}
	
	/**
	 * Translate the LESS-filter into a LDAP LESS-string
	 * 
	 * @param less the statement to translate
	 */	
	public Object visitLess(Less less)
	{		
		stack.push("<=");
		return less;
	}

	/**
	 * Translate the SIMPLE-filter into a LDAP-string
	 * 
	 * @param simple the statement to translate
	 */	
	public Object visitSimple(Simple simple)
	{		
		String attribute = mapAttribute(simple.attr);
		String value = mapValue(simple.value);
		boolean dnEscaped = false;

		// Special filter to open the DN and return the corresponding values
		// All other DN-attribute values are handled through the usual mapping
		if ("DN".equalsIgnoreCase(attribute))
		{
			try
			{
				// Currently we can only support one value at a time
				Name normalDN = dNparser.parse(value);
				// Extract the top-attribute
				String[] normalDNAVA = normalDN.get(normalDN.size()-1).split("=");
				// Always use the top-mapping, overrides possible mapping of the attribute
				attribute = normalDNAVA[0];
				// The retrieved value will be escaped, so we have to unescape the DN here
				value = DNHelper.unescapeDNAttributeValue(normalDNAVA[1]);
				// We have to escape DN-special characters here!
				value = DNHelper.escapeDNAttributeValue(value, DN.ESCAPED_CHAR_STRING);
				dnEscaped = true;
			}
			// Ignore the error and keep whatever attribute and value were determined so far
			catch(Exception e) {}
		}
		//Without native enabled support the flag is not searched,
		//all we search on is objectclass=*
		else if ("ENABLE_FLAG".equalsIgnoreCase(simple.attr) && !isNativeEnabled)
		{
			attribute = "objectclass";
			value = "*";
		}
		//Active directory uses the bit value 2 to designate
		//a disabled account.
		else if ("ENABLE_FLAG".equalsIgnoreCase(simple.attr) && isAD)
		{
			// Bitwise-AND matching rule on userAccountControl; bit 2 set means the account is
			// disabled.
			attribute = "userAccountControl:1.2.840.113556.1.4.803:";
			int uacValue = 2;
			if(value.equalsIgnoreCase("true"))
			{
				String disableString = Integer.toString(uacValue);
				// Enabled means the disabled bit is not set, so the filter is negated.
				stack.push("!(" + attribute + stack.pop() + disableString + ")");
				return simple;
			}
			else
			{
				value = Integer.toString(uacValue);
			}
		}
        //Other directories: the mapped attribute is true for a disabled account
        else if("ENABLE_FLAG".equalsIgnoreCase(simple.attr) && !isAD)
        {
        	// Any value other than "false" asks for enabled accounts, expressed as not
        	// disabled=TRUE.
        	if(!value.equalsIgnoreCase("false"))
            {
        		String disableString = Boolean.toString(true);
        		stack.push("!(" + attribute + stack.pop() + disableString + ")");
        		return simple;
            }
            else
            {
               value = Boolean.toString(true);
            }
        }
        else if ("ENABLE_FLAG".equalsIgnoreCase(simple.attr))
		{
			attribute = "objectclass";
			value = "*";
		}
		
		// DN values were already escaped with DN rules; escaping again would double the
		// backslashes.
		if (!dnEscaped)
		{
			value = escapeFilterValue(value);
		}
		else
		{
			// Backslashes stay as DN escapes, but filter delimiters still need hex escaping.
			value = value.replace("(", "\\28").replace(")", "\\29").replace("\0", "\\00");
		}
		stack.push(attribute + stack.pop() + value);
		return simple;
	}
	
	/**
	 * Escape the characters that have a special meaning in an LDAP filter
	 * value (RFC 4515), keeping '*' as the wildcard.
	 * @param value the value to escape
	 * @return the escaped value
	 */
	private static String escapeFilterValue(String value)
	{
		// '*' is not escaped, so it still works as the LDAP wildcard.
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\5c"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Maps attribute name if mapping exists. Otherwise returns input attribute name, unchanged.
	 * @param input input attribute name. This name is case insensitive.
	 * @return mapped name
	 */
	private String mapAttribute(String input)
	{
		String returnAttr;
		// Lookup keys are lower-case, so map keys must be stored in lower case.
		returnAttr = (String)fieldToAttribute.get(input.toLowerCase());
		if (null != returnAttr)
			return returnAttr;
		else
			return input;
	}

	/**
	 * Translate the object representation into a properly quoted
	 * sub-string 
	 * @param	value the value to represent into the filter
	 * @return	the value which is expected as sub-string in the
	 *			simple filter 
	 */
	private String mapValue(Object value)
	{
		String quoted = "";
		if (value instanceof java.util.Date) {
			java.util.Date date = (java.util.Date)value;
			quoted = generalizedTimeFormat.format(TimestampHelper.normalize(date));
		} else if (value instanceof Calendar) {
			Calendar calendar = (Calendar)value;
			java.util.Date date = calendar.getTime();
			quoted = generalizedTimeFormat.format(TimestampHelper.normalize(date));
		} else if (value instanceof String) {
			// Runs of * and ? collapse into one *, e.g. "a??*b" gives "a*b"; LDAP has no
			// single-character wildcard.
			quoted = ((String)value).replaceAll("[*?]+", "*");
		} else if (value instanceof Boolean) {
			// Booleans print upper-case, TRUE or FALSE, matching the LDAP boolean syntax.
			quoted = String.valueOf(value).toUpperCase();
		} else if (value instanceof GUIDWrapper) {
			try {
				quoted = ((GUIDWrapper) value).unwrap().getId().replaceAll("[*?]+", "*");
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new IllegalArgumentException("Failed to unwrap the GUID: " + e.getLocalizedMessage());
			}
		} else if (value instanceof Filter.Parameter) {
			quoted = ((Filter.Parameter)value).getRepresentation().replaceAll("[*?]+", "*");
		} else if (null != value) {
			quoted = String.valueOf(value);
		}
		return quoted;
	}

	/**
	 * Special meaning of empty sub-filter. This may be used when the sub-filter
	 * has no matching attributes, non recognized attribute names were used or
	 * function parameters used in the filter expression
	 * 
	 * @param	empty the reference to the empty object
	 * @return	the empty object
	 */
	public Object visitEmpty(Empty empty)
	{
		stack.push(LDAP_EMPTY);
		return empty;
	}
}
