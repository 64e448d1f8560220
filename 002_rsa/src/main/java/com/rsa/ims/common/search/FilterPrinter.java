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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * A translation of the Filter object into a readable string, used to
 * make sense out of the filter structure.
 * 
 */
public class FilterPrinter implements FilterVisitor
{
	/**
	 * The helper stack used by the visitor
	 */
	private Stack<String> stack = new Stack<String>();
	/**
	 * The formatter used to convert java.util.Date to 
	 * Generalized Time
	 */
	private SimpleDateFormat generalizedTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Translate the <code>Filter</code> into a String
	 * @param filter the filter to translate
	 */
	public FilterPrinter(Filter filter) {
		// Dates print in GMT, so the text does not depend on the server's time zone.
		generalizedTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		filter.accept(this);		
	}
	
	/**
	 * The string representation of the <code>Filter</code>
	 */
	public String toString() 
	{
		StringBuffer buffer = new StringBuffer();
		while(!stack.empty())
		{
			// Drains the stack, so a second call returns an empty string.
			buffer.append(stack.pop());
		}
		return buffer.toString();
	}
	/**
	 * @param filter the filter to convert into string
	 * @return a string representation of the filter
	 */
	public static String toString(Filter filter) 
	{
		return new FilterPrinter(filter).toString();
	}

	/**
	 * Enclose the last structure within parenthesis
	 */
	public Object visitFilter(Filter filter)
	{
		stack.push("(" + stack.pop() + ")");
		return filter;		
	}
	
	/**
	 * AND two sub-structures together
	 */
	public Object visitAnd(And and)
	{
		pushOperator("AND");
		return and;		
	}

	/**
	 * OR two sub-structures together
	 */
	public Object visitOr(Or or) 
	{
		pushOperator("OR");
		return or;
	}

	/**
	 * Negate the sub-structure on the stack
	 */
	public Object visitNot(Not not) 
	{
		stack.push("NOT " + stack.pop());
		return not;
	}    
	
	/**
	 * Push an equality-operator onto the stack
	 */
	public Object visitEqual(Equal equal)    
	{
		stack.push(" EQUAL ");
		return equal;
	}
	    
	/**
	 * Push an approximate-operator onto the stack
	 */
	public Object visitApprox(Approx approx) 
	{
		stack.push(" APPROX ");
		return approx;
	}

	/**
	 * Push a presence-operator onto the stack
	 */
	public Object visitPresent(Present present) 
	{
		stack.push(" PRESENT");
		return present;
	}

	/**
	 * Push a wildcard-operator onto the stack
	 */
	public Object visitLike(Like like) 
	{
		stack.push(" LIKE ");
		return like;
	}

	/**
	 * Push a greater-operator onto the stack
	 */
	public Object visitGreater(Greater greater) 
	{
		stack.push(" GREATER ");
		return greater;
	}

	/**
	 * Push a less-operator onto the stack
	 */
	public Object visitLess(Less less) 
	{
		stack.push(" LESS ");
		return less;
	}
	
	/**
	 * Replace Simple object by the formatted string representation of the simple
	 * object.
	 */
	public Object visitSimple(Simple simple)
	{
		String quoted = "";		
		
		if (simple.value instanceof java.util.Date) {
			quoted = generalizedTimeFormat.format(simple.value);
		} else if (simple.value instanceof Calendar) {
			Calendar calendar = (Calendar)simple.value;
			java.util.Date date = calendar.getTime();
			quoted = generalizedTimeFormat.format(date);
		} else if (simple.value instanceof GUIDWrapper) {
			try {
				quoted = ((GUIDWrapper) simple.value).unwrap().getId();
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new IllegalArgumentException("Failed to unwrap the GUID: " + e.getLocalizedMessage());
			}
		} else if (simple.value instanceof Filter.Parameter) {
			quoted = ((Filter.Parameter)simple.value).getRepresentation();
		} else if (null != simple.value) {
			quoted = String.valueOf(simple.value);
		}
		String coreIndicator = simple.core ? "CORE:":"EXTENDED:" ;
		// Pops the operator pushed for this node; Present gives the " PRESENT" form.
		stack.push(coreIndicator + simple.attr + stack.pop() + quoted);
		return simple;
	}

	/**
	 * Push a special symbol onto the stack
	 */
	public Object visitEmpty(Empty empty) {
		stack.push("EMPTY");
		return empty;
	}

	/**
	 * Helper method to pop the two top level elements from the stack and
	 * push them back as a single element. The second last element will be
	 * used as the left part, the last will be used as the right part and the
	 * operator string will be first.
	 * 
	 * @param operator the operator to use to concatenate the strings
	 */
	private void pushOperator(String operator){

		// The right operand is on top, so it pops first; the result is prefix form, e.g. "AND (a)
		// (b)".
		Object right = stack.pop();
		Object left = stack.pop();
		StringBuffer buffer = new StringBuffer(operator);
		buffer.append(" ").append(left).append(" ").append(right);
		stack.push(buffer.toString());		
	}		
}
