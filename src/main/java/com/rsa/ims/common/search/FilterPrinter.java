/*
 * Renders a Filter tree as readable prefix text, e.g. (AND (CORE:uid EQUAL bob) (EXTENDED:mail
 * LIKE a*)). The whole visit runs in the constructor and builds the text on a stack. Operator
 * nodes push a word, visitSimple pops it into a term, visitFilter parenthesises the top, and AND,
 * OR and NOT combine popped operands. Values are shown unescaped, with dates in GMT.
 */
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
import com.rsa.common.search.GreaterThanEqual;
import com.rsa.common.search.In;
import com.rsa.common.search.Less;
import com.rsa.common.search.LessThanEqual;
import com.rsa.common.search.Like;
import com.rsa.common.search.Not;
import com.rsa.common.search.Or;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * A FilterVisitor that prints a filter to a string
 */

public class FilterPrinter implements FilterVisitor {
	
	public FilterPrinter(Filter aFilter) {   
		// The zone must be set before accept, because the visit formats dates while the
		// constructor runs.
		generalizedTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));    
		aFilter.accept(this);
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer();
		// Popping empties the stack and nothing is cached, so only the first call returns the text
		// and later calls return an empty string.
		while (! stack.empty()) {
			s.append(stack.pop());
		}
		return s.toString();
	}
	
	public static String toString(Filter filter) {
		return new FilterPrinter(filter).toString();
	}	

	// FilterVisitor methods
	
	public Object visitFilter(Filter aFilter) {
		// Nothing is dropped here: every piece, empty or not, gets wrapped in parentheses.
		stack.push("(" + stack.pop() + ")");
		return aFilter;
	}
	
	public Object visitAnd(And aFilter) {
        pushOperator("AND");
        return aFilter;
	}
	
	public Object visitOr(Or aFilter) {
        pushOperator("OR");
        return aFilter;
	}
	
    public Object visitNot(Not aFilter) {
        // The operand keeps its parentheses, e.g. NOT (CORE:uid EQUAL bob).
        stack.push("NOT " + stack.pop());
        return aFilter;
    }
	
	public Object visitEqual(Equal aFilter) {
		stack.push(" EQUAL ");
		return aFilter;
	}
	
	public Object visitApprox(Approx aFilter) {
		stack.push(" APPROX ");
		return aFilter;
	}	
	
	public Object visitPresent(Present aFilter) {
		// There is no trailing space, because a null value prints as nothing, e.g. CORE:uid
		// PRESENT.
		stack.push(" PRESENT");
		return aFilter;
	}
	
	public Object visitLike(Like aFilter) {
		stack.push(" LIKE ");
		return aFilter;	
	}
	
    public Object visitGreater(Greater aFilter) {
        stack.push(" GREATER ");
        return aFilter; 
    }
    
    public Object visitGreaterThanEqual(GreaterThanEqual aFilter) {
        stack.push(" GREATER_EQUAL ");
        return aFilter; 
    }

    public Object visitLess(Less aFilter)  {
        stack.push(" LESS ");
        return aFilter; 
    }
    
    public Object visitLessThanEqual(LessThanEqual aFilter) {
        stack.push(" LESS_EQUAL ");
        return aFilter; 
    }

	public Object visitIn(In aFilter) {
		stack.push(" IN ");
		return aFilter;
	}	
	
	public Object visitSimple(Simple aFilter) {
		StringBuilder builder = new StringBuilder(64);
		// The prefix shows the core flag, which FilterPhysical sets from its set of core names.
		if (aFilter.core)
			builder.append("CORE:"); 
		else
			builder.append("EXTENDED:");
		builder.append(aFilter.attr)
		.append(stack.pop());
		// Collections print as (a,b): each value is followed by a comma, and the last comma is
		// then overwritten by ); an empty collection prints ().
		if (aFilter.value instanceof Collection<?>) {
			builder.append('(');
			if (((Collection<?>)aFilter.value).size() == 0)
				builder.append(')');
			else {
				for (Object v: (Collection<?>)aFilter.value)
					builder.append(convertValue(v)).append(',');
				builder.setCharAt(builder.length() - 1, ')');
			}
		} else {
			builder.append(convertValue(aFilter.value));
		}
		stack.push(builder.toString());
		return aFilter;
	}
	
	private String convertValue(Object aValue) {
		String aS = null;
		if (aValue instanceof Date) {
			// Dates print in GMT because the constructor set that zone on the formatter.
			aS = generalizedTimeFormat.format(aValue);
		} 
		else if (aValue instanceof Calendar) {
			aValue = ((Calendar)aValue).getTime();
			aS = generalizedTimeFormat.format(aValue);
		} 
		else if (aValue instanceof GUIDWrapper) {
			try {
				// An unknown GUID type becomes an IllegalArgumentException.
				aS = ((GUIDWrapper)aValue).unwrap().getId();
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new IllegalArgumentException("Failed to unwrap the GUID: " + e.getLocalizedMessage());
			}
		} else if(aValue instanceof Filter.Parameter) {
		    aS = ((Filter.Parameter)aValue).getRepresentation();
		} else if (aValue != null) {
			aS = String.valueOf(aValue);			
		} else {
			aS = "";
		}
		return aS;
	}
	
	public Object visitEmpty(Empty aFilter) {
        stack.push("EMPTY");
		return aFilter;
	}
	
	// private methods
	
	private void pushOperator(String anOperator) {
		// o1 is the operand visited last, so o2 is written first and the visit order is kept, e.g.
		// AND (x) (y).
		String o1 = String.valueOf(stack.pop());
		String o2 = String.valueOf(stack.pop());
		StringBuffer buffer = new StringBuffer(anOperator);
		buffer.append(" ").append(o2).append(" ").append(o1);
		stack.push(buffer.toString());
	}

		
    /**
     * Both fields are initialized before the constructor body runs, and the visit inside the
     * constructor relies on that.
     */
    private Stack<String> stack = new Stack<String>();    
    private SimpleDateFormat generalizedTimeFormat = new SimpleDateFormat ("yyyyMMddHHmmss");    
    
}
