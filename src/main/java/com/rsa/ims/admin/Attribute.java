package com.rsa.ims.admin;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A name paired with one or more values. The array is held as given, not copied, so the caller and
 * this object share it.
 */
final public class Attribute implements Serializable {
    private String name        = null;
    private Object[] values     = null;


    public Attribute()
    {
    }

    public Attribute( String aName )
    {
        this.name = aName;
    }

    public Attribute( String aName, Object[] aValues )
    {
        this.name = aName;
        this.values = aValues;
    }
    
    /**
     * Overload resolution picks the array constructor for any Object[] argument, including a
     * String[]. Only a non-array value lands here as a single element.
     */
    public Attribute( String aName, Object aValue )
    {
        this.name = aName;
        // A single-value constructor stores its value as a one-element array, even when that value
        // is null.
        this.values = new Object[] { aValue };
    }

    /**
     * @return the string
     */
    public String toString()
    {
        return new StringBuilder( "Attribute{" )
                .append( "name='" ).append( name ).append( '\'' )
                .append( ", values=" ).append( arrayToString( values ) )
                .append( '}' )
                .toString();
    }
    
    /**
     * Returns an sorted, unique set of string representations for the specified array's values.
     * 
     * @param array Array to retrieve from
     * @return Joined string of values
     */
    private static String arrayToString( final Object[] array )
    {
        // Values are shown sorted and de-duplicated. For example, values {"b", "a", "b"} print as
        // " a b", each with a leading space.
        final SortedSet<String> set = new TreeSet<String>();
        
        // A null array adds nothing, so toString then shows "values=}".
        for ( int i = 0; array != null && i < array.length; ++i )
        {
        	// A null element prints as the text "null" and sorts with the other strings.
        	set.add( array[i] != null ? array[i].toString() : "null" );
        }
        
        final StringBuilder buf = new StringBuilder();
        
        for ( final String s : set )
        {
        	buf.append( " " ).append( s );
        }
        
        return buf.toString();
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param aName the name to set
     */
    public void setName( String aName )
    {
        this.name = aName;
    }

    /**
     * @return the values
     */
    public Object[] getValues()
    {
        // Returns the held array itself, so writes to it change this attribute.
        return values;
    }

    /**
     * @param aValues the values to set
     */
    public void setValues( Object[] aValues )
    {
        this.values = aValues;
    }

    /**
     * @return the first value, or null if there are no values
     */
    public Object getValue()
    {
        // Only a null array gives null. An empty array throws ArrayIndexOutOfBoundsException here.
        return values != null ? values[0] : null;
    }

    /**
     * @param aValue  the value to set
     */
    public void setValue( Object aValue )
    {
        // Replaces the whole array with a new one-element array. Any other values are dropped and
        // the caller's earlier array is no longer referenced.
        this.values = new Object[] { aValue };
    }
}
