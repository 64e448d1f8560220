/*
 * Tests one attribute condition from a search filter against a user or group helper object. The
 * constructor normalises the Simple it is given in place, lower-casing the attribute name and
 * unwrapping a GUIDWrapper value, and compiles any Like pattern once. matches then reads the
 * target's attribute through AttributeValueExtractor, getting null when no getter is mapped, and
 * dispatches on the condition type to one comparison.
 */
package com.rsa.ims.admin.dal.localis.search.ops;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Equal;
import com.rsa.common.search.Greater;
import com.rsa.common.search.In;
import com.rsa.common.search.Less;
import com.rsa.common.search.Like;
import com.rsa.common.search.Present;
import com.rsa.common.search.Simple;

import java.util.Collection;
import java.util.regex.Pattern;

public class SimpleOperator<T> implements FilterOperator<T> {
	private final Simple simple;
	private final Pattern likePattern;	
	
	public SimpleOperator( Simple simple ) {
		this.simple = simple;
		// This mutates the caller's Simple so the name matches the lower-cased keys
		// AttributeValueExtractor stores; anything else holding the same Simple sees the change.
		this.simple.attr = this.simple.attr.toLowerCase();
		if( (simple.value != null) && (simple.type instanceof Like)) {
			// Only '*' is translated to a wildcard; other characters match literally, and the
			// value must be a String.
			String regex = Pattern.quote((String)simple.value).replace("*", "\\E.*\\Q");
			// For the value a*b the quoted regex becomes \Qa\E.*\Qb\E. matches requires the whole
			// string, ignoring case, so AXYB matches but xab does not.
			likePattern = Pattern.compile( regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
		}else {
			likePattern = null;
		}
		
		if(simple.value instanceof GUIDWrapper )
		{
			try
			{
				// The wrapper is replaced with the unwrapped GUID so equal can compare GUIDs
				// directly; an unknown GUID type aborts construction.
				simple.value = ((GUIDWrapper)simple.value).unwrap();
			}
			catch (GUID.UnknownGUIDTypeException e)
			{
				throw new UnexpectedDataStoreException( e );
			}

		}	
	}

	@Override
	public boolean matches(T target) {
		Object value = AttributeValueExtractor.getValue(simple.attr, target);
		if( simple.type instanceof Equal ) {
			return equal( value );
		}else if( simple.type instanceof Like ) {
			return like( value );
		}else if( simple.type instanceof Greater ) {
			return greater( value );
		}else if( simple.type instanceof Less ) {
			return less( value );
		}else if( simple.type instanceof In ) {
			return in( value );
		}else if( simple.type instanceof Present ) {
			return present( value );
		}else {
			throw new UnsupportedOperationException( "Operator " + simple.type + " not supported by this filter visitor" );
		}
	}
	
	private boolean present( Object value ) {
		return value != null;
	}
	
	@SuppressWarnings("unchecked")
	private boolean in( Object value ) {
		Collection<Object> set = (Collection<Object>)simple.value;
		// The condition value must be a Collection; an unmapped attribute is looked up as null.
		return set.contains( value );
	}
	
	@SuppressWarnings("unchecked")
	private boolean less( Object value ) {
		if( (simple.value instanceof Comparable) && (value instanceof Comparable) ) {
			// The operands are reversed: the condition value is the receiver, so true means the
			// attribute is smaller. With value 10 and attribute 5, 10.compareTo(5) is positive and
			// Less matches; a null or non-comparable value never matches.
			return ((Comparable)simple.value).compareTo( value ) > 0;
		}else {
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean greater( Object value ) {
		if( (simple.value instanceof Comparable) && (value instanceof Comparable) ) {
			// This is reversed the same way as less: value 10 against attribute 15 gives a
			// negative compareTo, so Greater matches.
			return ((Comparable)simple.value).compareTo( value ) < 0;
		}else {
			return false;
		}
	}
	
	private boolean like( Object value ) {
		if(simple.value == null) {
			return value == null;
		}else if( value != null) {
			return likePattern.matcher( value.toString() ).matches();
		}else {
			return false;
		}
	}
	
	private boolean equal( Object value ) {
		if( simple.value == null ) {
			return value == null;
		}else if(simple.value instanceof String) {
			// Strings compare case-insensitively against the attribute's toString, so the value
			// ABC matches an attribute abc.
			return value != null && ((String)simple.value).equalsIgnoreCase(value.toString());
		}else if(simple.value instanceof GUID){
			if (value instanceof GUID)
			{
				return simple.value.equals(value);
			}
			else
			{
				// A GUID compares by equals with another GUID; otherwise its string form is
				// compared case-insensitively with the attribute's toString.
				return value != null && simple.value.toString().equalsIgnoreCase(value.toString());
			}
		}else {
			return simple.value.equals( value );
		}
	}
}
