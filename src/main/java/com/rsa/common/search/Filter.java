package com.rsa.common.search;

import com.rsa.common.GUID;
import com.rsa.common.GUIDWrapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;

/**
 * LDAP string filter.
 * 
 */
public final class Filter implements Visitor {
    /**
     * Serialization ID.
     */
    private static final long serialVersionUID = 3769649499749291194L;

    /**
     * Comp of the filter.
     */
    private Comp comp;

    /**
     * Creates a new Filter instance. This default construct enables Serialization, required when storing
     * a Filter instance on a session.
     */
    public Filter() {
    }

    /**
     * Creates a new Filter instance.
     * @param aComp a filter component
     */
    private Filter(final Comp aComp) {
        super();
        this.comp = aComp;
    }

    /**
     * Fetches the filter component.
     * @return returns the filter component
     */
    public Comp getComp() {
        return this.comp;
    }

    /**
     * Sets the filter component.
     * @param comp the component to be set to the filter 
     */
    public void setComp(final Comp comp) {
        this.comp = comp;
    }
    
    /**
     * This method checks for the filter component for empty condition
     * @return true, if the filter component is Empty. Otherwise false
     */
    public boolean checkEmpty()
    {
        return (comp instanceof Empty);
    }

    /* (non-Javadoc)
     * @see com.rsa.common.search.Visitor#accept(com.rsa.common.search.FilterVisitor)
     */
    public Object accept(final FilterVisitor visit) {
        // The component is visited first and its result is discarded. Only visitFilter's result is
        // returned. Throws NullPointerException if no component is set, for example after the
        // no-argument constructor.
        comp.accept(visit);

        return visit.visitFilter(this);
    }

    @Override
    public String toString() {
        // A null component prints as "(null)".
        return "(" + this.comp + ")";
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Consistent with equals: both depend only on comp.
        result = prime * result + (this.comp == null ? 0 : this.comp.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Filter)) {
            return false;
        }
        final Filter other = (Filter) obj;
        if (this.comp == null) {
            if (other.comp != null) {
                return false;
            }
        } else if (!this.comp.equals(other.comp)) {
            return false;
        }
        return true;
    }
    
    /**
     * Compares filters while ignoring attribute term values.
     * This resides outside of equals due to the multi-phase use of search filters.
     * @param obj  the object to compare this filter to
     * @param compareOrder  Determines whether to compare order of 'and' and 'or' filters.
     * @return  Whether obj is equivalent to this filter
     */
    public boolean equivalentIgnoreValue(final Object obj, final boolean compareOrder) {
        if (!(obj instanceof Filter)) {
            return false;
        }
        final Filter other = (Filter) obj;

        // A filter with no component is never equivalent, even to another such filter, unlike
        // equals, which treats two null components as equal.
        if (this.comp == null || other.comp == null) {
            return false;
        }

        // Always true for a non-null Comp, since Comp extends Equivalent.
        if (this.comp instanceof Equivalent && other.comp instanceof Equivalent) {
            return this.comp.equalIgnoreValue(other.comp, compareOrder);
        }
        
        return false;
    }

    /**
     * Gets the "and" of two filters.
     * @param a Filter
     * @param b Filter
     * @return the result of "a and b"
     */
    public static Filter and(final Filter a, final Filter b) {
        return new Filter(new And(a, b));
    }

    /**
     * Gets the "and" of three filters.
     * @param a Filter
     * @param b Filter
     * @param c Filter
     * @return the result of "a and b and c"
     */
    public static Filter and(final Filter a, final Filter b, final Filter c) {
        // Nests left to right, so (a and b) and c. The tree shape, not just the operand set,
        // matters to order-sensitive comparisons.
        return and(and(a, b), c);
    }

    /**
     * Gets the "and" of four filters.
     * @param a Filter
     * @param b Filter
     * @param c Filter
     * @param d Filter
     * @return the result of "a and b and c and d"
     */
    public static Filter and(final Filter a, final Filter b, final Filter c, final Filter d) {
        return and(and(a, b, c), d);
    }

    /**
     * Gets the "or" of two filters.
     * @param a Filter
     * @param b Filter
     * @return the result of "a or b"
     */
    public static Filter or(final Filter a, final Filter b) {
        return new Filter(new Or(a, b));
    }

    /**
     * Gets the "or" of three filters.
     * @param a Filter
     * @param b Filter
     * @param c Filter
     * @return the result of "a or b or c"
     */
    public static Filter or(final Filter a, final Filter b, final Filter c) {
        // Nests left to right, so (a or b) or c.
        return or(or(a, b), c);
    }

    /**
     * Gets the "or" of four filters.
     * @param a Filter
     * @param b Filter
     * @param c Filter
     * @param d Filter
     * @return the result of "a or b or c or d"
     */
    public static Filter or(final Filter a, final Filter b, final Filter c, final Filter d) {
        return or(or(a, b, c), d);
    }

    /**
     * Gets the "not" of the passed-in filter.
     * @param a Filter
     * @return the result of "not a"
     */
    public static Filter not(final Filter a) {
        return new Filter(new Not(a));
    }

    /**
     * Gets a filter for the string equality of an attribute value against a string.
     * @param attrid String
     * @param value String
     * @return the result of "attrid == value"
     */
    public static Filter equal(final String attrid, final String value) {
        return simple(new Equal(), attrid, value);
    }

    /**
     * Gets a filter for the string equality of an attribute value against a date.
     * @param attrid String
     * @param date Date
     * @return the result of "attrid == date"
     */
    public static Filter equal(final String attrid, final Date date) {
        return simple(new Equal(), attrid, date);
    }

    /**
     * Gets a filter for the string equality of an attribute value against a interface object.
     * @param attrid String
     * @param value Parameter
     * @return the result of "attrid == value"
     */
    public static Filter equal(final String attrid, final Parameter value) {
        return simple(new Equal(), attrid, value);
    }

    /**
     * Gets a filter for the short equality of an attribute value against a short.
     * @param attrid String
     * @param value short
     * @return the result of "attrid == value"
     */
    public static Filter equal(final String attrid, final short value) {
        // Values are boxed so Simple stores every value as an Object. Both short and int overloads
        // exist, so a literal without a cast picks the int form.
        return simple(new Equal(), attrid, new Short(value));
    }

    /**
     * Gets a filter for the integer equality of an attribute value against a integer.
     * @param attrid String
     * @param value int
     * @return the result of "attrid == value"
     */
    public static Filter equal(final String attrid, final int value) {
        return simple(new Equal(), attrid, new Integer(value));
    }

    /**
     * Gets a filter for the long equality of an attribute value against a long.
     * @param attrid String
     * @param value long
     * @return the result of "attrid == value"
     */
    public static Filter equal(final String attrid, final long value) {
        return simple(new Equal(), attrid, new Long(value));
    }
    
    /**
     * Gets a filter for the boolean equality of an attribute value against a boolean.
     * @param attrid String
     * @param value boolean
     * @return the result of "attrid == value"
     */
    public static Filter equal(final String attrid, final boolean value) {
        // Uses the shared Boolean constants, so the value is never a new Boolean instance.
        return simple(new Equal(), attrid, (value ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Gets a filter where an attribute is equal to the string values of the given
     * GUID.
     * @param attrid attribute key
     * @param guid guid
     * @return filter for "attrid == guid"
     */
    public static Filter equal(final String attrid, final GUID guid) {
        // The GUID is wrapped so the value stays distinct from a plain string.
        return simple(new Equal(), attrid, new GUIDWrapper(guid));
    }

    /**
     * Gets a filter for the string inequality of an attribute value
     * against a string.
     * @param attrid String
     * @param value String
     * @return the result of "attrid > value"
     */
    public static Filter greater(final String attrid, final String value) {
        return simple(new Greater(), attrid, value);
    }

    /**
     * Gets a filter for the string inequality of an attribute value
     * against a date.
     * @param attrid String
     * @param date Date
     * @return the result of "attrid > date"
     */
    public static Filter greater(final String attrid, final Date date) {
        return simple(new Greater(), attrid, date);
    }

    /**
     * Gets a filter for the short inequality of an attribute value against a short.
     * @param attrid String
     * @param value short
     * @return the result of "attrid > value"
     */
    public static Filter greater(final String attrid, final short value) {
        return simple(new Greater(), attrid, new Short(value));
    }

    /**
     * Gets a filter for the integer inequality of an attribute value against a integer.
     * @param attrid String
     * @param value int
     * @return the result of "attrid > value"
     */
    public static Filter greater(final String attrid, final int value) {
        return simple(new Greater(), attrid, new Integer(value));
    }

    /**
     * Gets a filter for the long inequality of an attribute value against a long.
     * @param attrid String
     * @param value long
     * @return the result of "attrid > value"
     */
    public static Filter greater(final String attrid, final long value) {
        return simple(new Greater(), attrid, new Long(value));
    }

    /**
     * Gets a filter for the string inequality of an attribute value against a string.
     * @param attrid String
     * @param value String
     * @return the result of "attrid >= value"
     */
     public static Filter greaterThanEqual(final String attrid, final String value) {
        return simple(new GreaterThanEqual(), attrid, value);
    }

    /**
     * Gets a filter for the string inequality of an attribute value against a string.
     * @param attrid String
     * @param value String
     * @return the result of "attrid < value"
     */
     public static Filter less(final String attrid, final String value) {
        return simple(new Less(), attrid, value);
    }

    /**
     * Gets a filter for the string inequality of an attribute value against a string.
     * @param attrid String
     * @param value String
     * @return the result of "attrid <= value"
     */
     public static Filter lessThanEqual(final String attrid, final String value) {
        return simple(new LessThanEqual(), attrid, value);
    }


    /**
     * Gets a filter for the string inequality of an attribute value against a date.
     * @param attrid String
     * @param date Date
     * @return the result of "attrid < date"
     */
    public static Filter less(final String attrid, final Date date) {
        return simple(new Less(), attrid, date);
    }

    /**
     * Gets a filter for the short inequality of an attribute value against a short.
     * @param attrid String
     * @param value short
     * @return the result of "attrid < value"
     */
    public static Filter less(final String attrid, final short value) {
        return simple(new Less(), attrid, new Short(value));
    }

    /**
     * Gets a filter for the integer inequality of an attribute value against a integer.
     * @param attrid String
     * @param value int
     * @return the result of "attrid < value"
     */
    public static Filter less(final String attrid, final int value) {
        return simple(new Less(), attrid, new Integer(value));
    }

    /**
     * Gets a filter for the long inequality of an attribute value against a long.
     * @param attrid String
     * @param value long
     * @return the result of "attrid < value"
     */
    public static Filter less(final String attrid, final long value) {
        return simple(new Less(), attrid, new Long(value));
    }

    /**
     * Gets a filter for if the attribute is present.
     * @param attrid String
     * @return the result of "attrid present"
     */
    public static Filter present(final String attrid) {
        return simple(new Present(), attrid);
    }

    /**
     * Gets a filter for a string attribute is contained in a collection of
     * string values.
     * @param attrid String
     * @param set Collection the collection of string values that should contain the attribute value
     * @return the result of "attrid in set"
     */
    public static Filter in(final String attrid, final Collection<?> set) {
        // The copy keeps the caller's iteration order, drops duplicates and is not affected by
        // later changes to the caller's collection. A null collection throws NullPointerException.
        return simple(new In(), attrid, new LinkedHashSet(set));
    }

    /**
     * Public NOT type API
     *
     * gets a filter for a string attribute is contained in a collection of
     * string values.
     * @param attrid String
     * @param set Collection the collection of string values that should contain the attribute value
     * @param converter StringConverter the helper class to convert the string values in a string
     * @return the result of "attrid in set"
     */
    public static <T> Filter in(final String attrid, final Collection<T> set,
        final StringConverter<T> converter) {
        // Converted strings that come out equal collapse into one entry. For example, two items
        // both converting to "a" leave a single "a".
        final Collection<String> strings = new LinkedHashSet<String>(set.size());
        for (final T item : set) {
            strings.add(converter.convert(item));
        }
        return simple(new In(), attrid, strings);
    }

    /**
     * Private NOT type API
     *
     * Gets a filter where an attribute is one of the string values of the given
     * Set of TypedGUID's.
     * @param attrid attribute key
     * @param guidSet Set of String values of TypedGUID
     * @return filter for "attrid in set"
     */
    public static Filter inTypedGuidSet(final String attrid, final Collection<String> guidSet) {
        // Duplicate GUID strings collapse, as long as GUIDWrapper's equality treats equal strings
        // as equal.
        final Collection<GUIDWrapper> set = new LinkedHashSet<GUIDWrapper>(guidSet.size());
        for (final String guid : guidSet) {
            set.add(new GUIDWrapper(guid));
        }
        return simple(new In(), attrid, set);
    }

    /**
     * Private NOT type API
     *
     * Gets a filter where an attribute is one of the string values of the given
     * Set of TypedGUID's.
     * @param attrid attribute key
     * @param guidArray String[] values of TypedGUID
     * @return filter for "attrid in set"
     */
    public static Filter inTypedGuidArray(final String attrid, final String[] guidArray) {
        final Collection<GUIDWrapper> set = new LinkedHashSet<GUIDWrapper>(guidArray.length);
        for (final String guid : guidArray) {
            set.add(new GUIDWrapper(guid));
        }
        return simple(new In(), attrid, set);
    }

    /**
     * Public NOT type API
     *
     * Gets a filter where an attribute is one of the string values of the given
     * Set of GUID's.
     * @param attrid attribute key
     * @param guidSet Set of string values of GUID
     * @return filter for "attrid in set"
     */
    public static Filter inGuidSet(final String attrid, final Collection<GUID> guidSet) {
        final Collection<String> set = new LinkedHashSet<String>(guidSet.size());
        for (final GUID guid : guidSet) {
            // Stores the plain id string, unlike equal(attrid, GUID), which wraps the value in
            // GUIDWrapper.
            set.add(guid.getId());
        }
        return simple(new In(), attrid, set);
    }

    /**
     * Public NOT type API
     *
     * Gets a filter where an attribute is one of the string values of the given
     * Set of GUID's.
     * @param attrid attribute key
     * @param guidArray GUID[] values of GUID
     * @return filter for "attrid in set"
     */
    public static Filter inGuidArray(final String attrid, final GUID[] guidArray) {
        final Collection<String> set = new LinkedHashSet<String>(guidArray.length);
        for (final GUID guid : guidArray) {
            set.add(guid.getId());
        }
        return simple(new In(), attrid, set);
    }

    /**
     * Public NOT type API
     *
     * Gets a filter to find a pattern in a string attribute similar to SQL's LIKE and 
     * the LDAP's substring filter.
     * 
     * @param attrid String
     * @param value String contains the "*" character, which is used for pattern matching.
     * @return the result of "attrid = value"
     */
    public static Filter like(final String attrid, final String value) {
        return simple(new Like(), attrid, value);
    }

    /**
     * Public NOT type API
     *
     * Gets a filter for the given string attribute to start with the specified
     * string value.
     *
     * convience method based on the like filter
     * @param attrid String
     * @param value  String 
     * @return the result of "attrid like value"
     */
    public static Filter startsWith(final String attrid, final String value) {
        // The value is not escaped, so a "*" inside it also acts as a wildcard. For example, "a*b"
        // becomes "a*b*". A null value becomes "null*".
        return simple(new Like(), attrid, value+"*");
    }

    /**
     * Public NOT type API
     *
     * Gets a filter for the given string attribute to end with the specified
     * string value.
     *
     * convience method based on the like filter
     * @param attrid String
     * @param value  String 
     * @return the result of "attrid like value"
     */
    public static Filter endsWith(final String attrid, final String value) {
        // For example, "abc" becomes "*abc".
        return simple(new Like(), attrid, "*" + value);
    }

    /**
     * Public NOT type API
     *
     * Gets a filter for the given string attribute to contain the specified
     * string value.
     *
     * convience method based on the like filter
     * @param attrid String
     * @param value  String 
     * @return the result of "attrid like value"
     */
    public static Filter contains(final String attrid, final String value) {
        // For example, "abc" becomes "*abc*".
        return simple(new Like(), attrid, "*"+value+"*");
    }
    
    /**
     * Creates the EMPTY filter.
     * @return EMPTY filter
     */
    public static Filter empty() {
        // checkEmpty() returns true only for filters built here or given an Empty component.
        return new Filter(new Empty());
    }

    /**
     * Creates a filter for a simple type.
     * @param type Type
     * @param attributeType String
     * @param attributeValue Object
     * @return a filter for "attributeType [Type] attributeValue"
     */
    private static Filter simple(final Type type, final String attributeType, final Object attributeValue) {
        return new Filter(new Simple(type, attributeType, attributeValue));
    }

    /**
     * Creates a filter for a simple type.
     * @param type Type
     * @param attributeType String
     * @return a filter for "attributeType [Type]"
     */
    private static Filter simple(final Type type, final String attributeType) {
        // Present filters carry a null value and only check the attribute.
        return new Filter(new Simple(type, attributeType, null));
    }
    
    /**
     * This interface will be used for object parameters to filter values.
     */
    public interface Parameter extends Serializable {
        /**
         * Data type to be supplied as filter parameter values.
         * 
         * @return String The representation of the parameter
         */
        String getRepresentation();
    }
    
    /**
     * A utility interface to convert different types of objects in a set into one 
     * type of strings in a array or set. 
     *
     * Gets String value of an object.
     *
     */
    public interface StringConverter<T> {
        /**
         * Returns String value of the given object.
         * 
         * @param val The corresponding object.
         * @return String The String value of the given object.
         */
        String convert(T val);
    }

}
