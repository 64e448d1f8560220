/*
 * Turns a search Filter tree into an LDAP filter string by acting as its visitor. The whole
 * translation runs inside the constructor, so toString only reads the result. Visits arrive
 * children first, and every visit method shares one stack: an operator node pushes its token,
 * visitSimple pops it and pushes the finished term, visitFilter wraps the top in parentheses, and
 * And, Or and Not combine popped operands. Attribute names go through a case-insensitive field
 * map, and values go through mapValue and then escapeValue before reaching the string. Empty
 * pieces drop out of every combination, so an Empty subtree vanishes from the result.
 */
package com.rsa.ims.common.search;

import com.rsa.admin.data.IdentitySourceTypes;
import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
import com.rsa.common.SystemException;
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
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.common.ldap.FilterHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

public class FilterLDAP implements FilterVisitor {
	
	/**
	 * The empty string marks a term that contributes nothing; visitFilter, pushOperation and
	 * visitNot pass it through so the enclosing operator drops it.
	 */
	final public static String LDAP_EMPTY = "";
	//special attributes for the ldap search request for the principal's DN
	final public static String ATTR_NAME_DN = "dn";	
	final public static String ATTR_NAME_EXUID = "EXUID";
	/**
	 * Bit 0x02 of userAccountControl, which processEnableFlag tests with the bitwise AND matching
	 * rule.
	 */
	protected final static int UF_ACCOUNTDISABLE = 0x02;
	
	/**
	 * Holds partial filter text between visits; a complete visit leaves one entry, which toString
	 * drains.
	 */
	protected final Stack<String> stack = new Stack<String>();
	protected final SimpleDateFormat generalizedTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	
    /**
     * Null when built with the single-argument constructor; only dn terms read it.
     */
    protected final NameParser dNparser;
	private final Map<String,String> fieldToAttribute;
    
    protected final boolean isAD;
    protected final boolean isNativeEnabled;
    
    /**
     * The physical name EXUID maps to, or EXUID itself when it is unmapped; isExuidAttribute
     * matches either name.
     */
    private final String physicalExuid;

    /**
     * Caches the result of toString, because building it consumes the stack.
     */
    private String string = null;

	public FilterLDAP(Filter aFilter, NameParser aNameParser,
			Map<String, String> aFieldToAttribute) {
		
		dNparser = aNameParser;
		fieldToAttribute = FilterUtil
				.toLowerCaseKeys(aFieldToAttribute);
		// Must follow the fieldToAttribute assignment, because mapAttribute reads that map.
		physicalExuid = mapAttribute(ATTR_NAME_EXUID);
		
		isAD = false;
		isNativeEnabled = false;
		// The whole tree is translated here, so every field the visit reads must already be set;
		// isAD and isNativeEnabled stay false, so any ENABLE_FLAG term becomes objectclass=*.
		aFilter.accept(this);
	}
	
	/*
     * Takes whether the directory is in AD mode and whether the ENABLE_FLAG is native.
     * ENABLE_FLAG is translated into the search as follows:
     * AD mode: userAccountControl is tested with the bitwise AND matching rule against ACCOUNTDISABLE (2).
     *    TRUE:  !(userAccountControl:1.2.840.113556.1.4.803:=2)
     *    FALSE: userAccountControl:1.2.840.113556.1.4.803:=2
     * Other mode: 
     *    If native enable, compare the mapped attribute with "true"
     *    if not native enable, objectclass=* is used, which matches every entry
     */
    public FilterLDAP(Filter aFilter, NameParser aNameParser,
            Map<String, String> aFieldToAttribute, boolean isAD, boolean isNativeEnabled) {
        
        dNparser = aNameParser;
        fieldToAttribute = FilterUtil
                .toLowerCaseKeys(aFieldToAttribute);
        physicalExuid = mapAttribute(ATTR_NAME_EXUID);
        
        this.isAD = isAD;
        this.isNativeEnabled = isNativeEnabled;
        // Runs last for the same reason as in the three-argument constructor: the visit reads the
        // parser, the map, the EXUID name and both flags.
        aFilter.accept(this);
    }
	
    /**
     * Translates for an identity source of the given type; ENABLE_FLAG is not native.
     */
    public FilterLDAP(Filter aFilter, NameParser aNameParser,
            Map<String, String> aFieldToAttribute, int srcType) {
        this(aFilter, aNameParser, aFieldToAttribute, srcType, false, false);
    }

    /**
     * Translates for an identity source of the given type; AD mode is taken for Active Directory.
     * The lockout flag takes no part in the LDAP filter: callers take it out of the filter
     * beforehand (see {@link FilterIsLockout}).
     */
    public FilterLDAP(Filter aFilter, NameParser aNameParser,
            Map<String, String> aFieldToAttribute, int srcType, boolean isNativeEnabled, boolean isNativeLockout) {
        // Only TYPE_AD switches AD mode on; every other source type gets the non-AD ENABLE_FLAG
        // handling.
        this(aFilter, aNameParser, aFieldToAttribute, srcType == IdentitySourceTypes.TYPE_AD, isNativeEnabled);
    }

	public FilterLDAP(Filter aFilter, NameParser aNameParser) {
		this(aFilter, aNameParser, FilterUtil.EMPTY_MAP);
	}
			
	public FilterLDAP(Filter aFilter) {
		// With no NameParser, a filter on dn cannot be converted, since escapeValue parses dn
		// values with dNparser.
		this(aFilter, null, FilterUtil.EMPTY_MAP);
	}
	
	// FilterVisitor methods
	
	public String toString() {
		// Draining the stack is destructive, so the text is built once and cached, and later calls
		// return the same string.
		if (string == null) {
			StringBuilder sb = new StringBuilder();
			// Pops come off the top first, so if several pieces remain the latest one leads; a
			// complete visit leaves just one.
			while (! stack.empty()) {
				sb.append(stack.pop());
			}
			string = sb.toString();
		}
		return string;
	}
	
	public static String toString(Filter filter) {
		return new FilterLDAP(filter).toString();
	}
	
	public Object visitFilter(Filter filter) {
		String inner = stack.pop().toString();
		
		// Wraps a finished term, e.g. mail=a becomes (mail=a), but leaves an empty term empty so
		// the enclosing operator can drop it.
		if (!LDAP_EMPTY.equals(inner))
			stack.push(new StringBuilder(String.valueOf('(')).append(inner).append(')').toString());
		else
			stack.push(LDAP_EMPTY);
		
		return filter;
	}
	
    protected final void pushOperation(String operation) {
        // The first pop is the operand visited last, and rhs is written before lhs so terms keep
        // their visit order, e.g. (a=1) then (b=2) under & give &(a=1)(b=2).
        String lhs = stack.pop().toString();
        String rhs = stack.pop().toString();
        // An empty side drops out: two empty sides stay empty, and one empty side leaves the other
        // operand alone, without the operator.
        if (LDAP_EMPTY.equals(lhs))
        if (LDAP_EMPTY.equals(rhs))
        stack.push(LDAP_EMPTY);
        else
        stack.push(rhs);
        else
        if (LDAP_EMPTY.equals(rhs))
        stack.push(lhs);
        else
        stack.push((new StringBuilder(String.valueOf(operation))).append(rhs).append(lhs).toString());
    }
	
    public Object visitAnd(And filter)
    {
        pushOperation("&");
        return filter;
    }
	
    public Object visitOr(Or filter)
    {
        pushOperation("|");
        return filter;
    }
	
    public Object visitNot(Not aFilter) {
        String operand = stack.pop().toString();
        // Negates a non-empty operand, e.g. (a=1) becomes !(a=1); an empty operand stays empty
        // instead of becoming a bare !.
        if(!"".equals(operand))
            stack.push((new StringBuilder(String.valueOf('!'))).append(operand).toString());
        else
            stack.push("");
        return aFilter;
    }	
	
	public Object visitEqual(Equal aFilter) {
		stack.push("=");
		return aFilter;
	}
	
	public Object visitApprox(Approx aFilter) {
		stack.push("~=");
		return aFilter;
	}	
	
	public Object visitPresent(Present aFilter) {
		// The star is part of the pushed token, so visitSimple completes the term as name, then
		// =*, then the escaped value.
		stack.push("=*");
		return aFilter;
	}
	
	public Object visitLike(Like aFilter) {
		// Like uses plain equality; any wildcards come from the value, where mapValue collapses
		// runs of * to one.
		stack.push("=");
		return aFilter;
	}
	
	public Object visitGreater(Greater aFilter) {
		// Greater is written as the negation of less-or-equal. Two entries are pushed, and
		// visitSimple pops the ! first and the <= second.
		stack.push("<=");
        stack.push("!");//there are two element push to the stack.
		return aFilter;
	}
	
	public Object visitGreaterThanEqual(GreaterThanEqual aFilter) {
		stack.push(">=");
		return aFilter;
	}
	
	public Object visitLess(Less aFilter) {
		// Same scheme as visitGreater: a < b becomes !(a>=b).
		stack.push(">=");
        stack.push("!");
		return aFilter;
	}
	
	public Object visitLessThanEqual(LessThanEqual aFilter) {
		stack.push("<=");
		return aFilter;
	}	
	
	public Object visitIn(In aFilter) {
		// processInSet pops and discards this token and writes its own = signs.
		stack.push("=");
		return aFilter;
	}

	public Object visitEmpty(Empty aFilter) {
		stack.push(LDAP_EMPTY);
		return aFilter;
	}

    public Object visitSimple(Simple simple)
    {
        // The attribute is mapped before the ENABLE_FLAG test, which still checks the logical name
        // in simple.attr.
        String name = mapAttribute(simple.attr);
        String value = mapValue(simple.value);
        // The operator's string form, once trimmed, selects the > and < branch below.
        String type = mapValue(simple.type);
        if("ENABLE_FLAG".equalsIgnoreCase(simple.attr))
            return processEnableFlag(simple, name, value);
        if(simple.type instanceof In)
        {
            // The raw value is passed, because processInSet needs the collection itself, not its
            // string form.
            processInSet(simple, name, simple.value);
        } else
        if(type.trim().equals(">") || type.trim().equals("<"))
        {
            // the operator pushed a negation marker on top of the comparison
            value = escapeValue(simple, name, value);
            // The first pop yields ! and the second the inverted operator, e.g. age > 5 gives
            // !(age<=5) before visitFilter adds the outer parentheses.
            stack.push((new StringBuilder(String.valueOf(String.valueOf(stack.pop())))).append("(").append(name).append(stack.pop()).append(value).append(")").toString());
        } else
        {
            value = escapeValue(simple, name, value);
            // Other operators give name, operator and value with no parentheses, e.g. mail=a;
            // visitFilter adds them.
            stack.push((new StringBuilder(String.valueOf(name))).append(stack.pop()).append(value).toString());
        }
        return simple;
    }
	    
    private void processInSet(Simple simple, String attr, Object value)
    {
        // Discards the = token that visitIn pushed.
        stack.pop();
        // The value must be a Collection; anything else fails this cast.
        Collection<?> set = (Collection<?>)value;
        if(set.size() == 0)
        {
            // An empty set becomes the fixed term 1=0.
            stack.push("1=0");
        } else
        if(set.size() == 1)
        {
            String representation = escapeValue(simple, attr, set.iterator().next());
            // A single member needs no OR, e.g. the set {bob} on uid gives uid=bob.
            stack.push((new StringBuilder(String.valueOf(attr))).append('=').append(representation).toString());
        } else
        {
            StringBuilder sb = new StringBuilder(512);
            sb.append('|');
            String representation;
            // Each member is escaped and then appended as (attr=value) by the loop update, so {a,
            // b} on mail gives |(mail=a)(mail=b).
            for(Iterator<?> iterator = set.iterator(); iterator.hasNext(); sb.append('(').append(attr).append('=').append(representation).append(')'))
                representation = escapeValue(simple, attr, iterator.next());

            stack.push(sb.toString());
        }
    }

    private String escapeValue(Simple simple, String attr, Object aValue)
    {
        // Maps a set member to text first and then applies the String overload, so dates and GUIDs
        // inside a set are handled like single values.
        String mapped = mapValue(aValue);
        return escapeValue(simple, attr, mapped);
    }

    /*
     * Translates the ENABLE_FLAG attribute into an LDAP filter term.
     */
    protected final Object processEnableFlag(Simple simple, String name, String value) {
        // The requested value is discarded here; only the name and the value are replaced, and the
        // operator token is still popped by the final push.
        if(!isNativeEnabled) {
            name = "objectclass";
            value = "*";
        }else if(isAD) {
            name = "userAccountControl:1.2.840.113556.1.4.803:";
            // mapValue turns a Boolean into TRUE or FALSE, hence the case-insensitive comparison.
            if(value.equalsIgnoreCase("true"))
            {
                value = Integer.toString(UF_ACCOUNTDISABLE);
                // Returns at once, so the final push below does not pop the stack a second time.
                stack.push((new StringBuilder("!(")).append(name).append(stack.pop()).append(value).append(')').toString());
                return simple;
            }
            value = Integer.toString(UF_ACCOUNTDISABLE);
       } else if(!value.equalsIgnoreCase("false")) {
            stack.push((new StringBuilder("!(")).append(name).append(stack.pop()).append("true)").toString());
            return simple;
        } else {
            value = Boolean.toString(true);
        }
        // The non-native path and the AD FALSE path end here and consume the operator token once,
        // e.g. AD with FALSE gives userAccountControl:1.2.840.113556.1.4.803:=2.
        stack.push((new StringBuilder(String.valueOf(name))).append(stack.pop()).append(value).toString());
        return simple;
    }

	    private String escapeValue(Simple aFilter, String aName, String aValue) {
		    
	        // This test uses the logical attribute and the next one uses its mapped name, so a dn
	        // filter is accepted only when it is mapped to another attribute.
	        if(ATTR_NAME_DN.equalsIgnoreCase(aFilter.attr))
	        {
	            if(ATTR_NAME_DN.equalsIgnoreCase(aName))
	                throw new SystemException("Cannot search LDAP by DN.  You must provide a mapping to a DN-equivalent attribute.");
	            try
	            {
	                // The value is escaped for DN syntax and parsed, and its string form is then
	                // escaped for the filter; a parse failure becomes a SystemException that
	                // carries the raw value.
	                Name name = dNparser.parse(DNHelper.escapeDN(aValue));
	                return FilterHelper.escapeAttributeValue(name.toString());
	            }
	            catch(NamingException namingexception)
	            {
	                throw new SystemException((new StringBuilder("Provided value does not represent a valid DN: ")).append(aValue).toString(), namingexception);
	            }
	        } else
            if(isExuidAttribute(aName))
            {
                // EXUID values, under either the logical or the physical name, skip full escaping
                // and have only their delimiters encoded.
                return escapeFilterDelimiters(aValue);
            } else
	        {
	            return FilterHelper.escapeAttributeValue(aValue);
	        }
		}
        
        /*
         * Encodes the characters that delimit filter terms while keeping
         * backslash-hex sequences of octet-string values as given.
         */
        private static String escapeFilterDelimiters(String aValue) {
            StringBuilder sb = new StringBuilder(aValue.length());
            // Only (, ) and NUL are encoded, e.g. a(b) becomes a\28b\29; backslashes and * pass
            // through unchanged.
            for (char c : aValue.toCharArray()) {
                switch (c) {
                    case '(': sb.append("\\28"); break;
                    case ')': sb.append("\\29"); break;
                    case '\0': sb.append("\\00"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        private boolean isExuidAttribute(String attrName) {
            // physicalExuid equals EXUID when no mapping exists, so both tests then check the same
            // name.
            if(ATTR_NAME_EXUID.equalsIgnoreCase(attrName) || attrName.equalsIgnoreCase(physicalExuid)) {
                return true;
            }
            return false;
        }

		// protected methods
	   
	protected final String mapAttribute(String aName) {
		// The lookup lowercases the name to match keys built by FilterUtil.toLowerCaseKeys;
		// unmapped names pass through as given, and a null name throws NullPointerException.
		String s = fieldToAttribute.get(aName.toLowerCase());
		if (s != null)
			return s;
		else
			return aName;
	}
	
	protected final String mapValue(Object aValue) {
		String s = null;
		if (aValue instanceof Date) {
			// Dates are normalized by TimestampHelper and then formatted as yyyyMMddHHmmss in the
			// formatter's default time zone.
			aValue = TimestampHelper.normalize((Date) aValue);
			s = generalizedTimeFormat.format(aValue);
		} 
        else if(aValue instanceof Calendar)
        {
            // A Calendar is reduced to its Date and then treated the same way.
            Date date = ((Calendar)aValue).getTime();
            date = TimestampHelper.normalize(date);
            s = generalizedTimeFormat.format(date);
        } 
		else if (aValue instanceof String) {
			// Runs of * collapse to one, e.g. a**b*** becomes a*b*.
			s = ((String) aValue).replaceAll("[*]+", "*");
		} else if (aValue instanceof Boolean) {
			s = String.valueOf(aValue).toUpperCase();
		} else if (aValue instanceof GUIDWrapper) {
			try {
				// GUID ids and parameter representations also turn ? into *, e.g. a?b becomes a*b;
				// an unknown GUID type becomes an IllegalArgumentException.
				s = ((GUIDWrapper) aValue).unwrap().getId().replaceAll("[*?]+", "*");
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new IllegalArgumentException("Failed to unwrap the GUID: " + e.getLocalizedMessage());
			}
		} else if (aValue instanceof Filter.Parameter) {
			s = ((Filter.Parameter) aValue).getRepresentation().replaceAll("[*?]+",
					"*");
		} else if (aValue != null) {
			s = String.valueOf(aValue);
		} else {
			// null maps to the empty string, so the term ends right after its operator.
			s = LDAP_EMPTY;
		}
		return s;
	}	

}
