package com.rsa.common;

import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A typed GUID has the string form "type.id"; the type prefix selects a registered subclass, and
 * equality, hashing and ordering use only the id.
 */
public abstract class GUID implements Serializable, Comparable<GUID> {

	private static final long serialVersionUID = -5178295251507393477L;

	/**
	 * Maps each type prefix to its subclass's String constructor; registering a prefix again
	 * replaces the earlier entry.
	 */
	private static final Map<String, Constructor> GUID_IMPLS = new HashMap<String, Constructor>();

	protected String id = null;

	static {
		// Register the built-in GUID types.
		IMSGUID.register();

		// This runs when GUID is first initialized, so the built-in types are registered before
		// parse can look them up.
		DNGUID.register();
	}


	/**
	 * The class must have a public constructor taking a single String, or this throws
	 * SystemException.
	 */
	protected static synchronized void registerGuid( String type, Class guid) {
		try {
			Constructor cons = guid.getConstructor( new Class[] {String.class});
			GUID_IMPLS.put( type, cons);
		}
		catch( SecurityException sex) {
			throw new SystemException( "Failed to get access to constructor", sex);
		}
		catch( NoSuchMethodException nsmex) {
			throw new SystemException( "No constructor with String argument", nsmex);
		}
	}

	/**
	 * Like parse(), but rejects a null or empty typed GUID instead of returning null.
	 *
	 * @see #parse( String)
	 *
	 * @param tguid the typed GUID.
	 *
	 * @return the corresponding GUID.
	 *
	 * @throws UnknownGUIDTypeException if the typed guid is null, empty or invalid.
	 */
	public static GUID parse2( String tguid) throws UnknownGUIDTypeException {
		if ( tguid == null || tguid.length() == 0 || " ".equals( tguid)) {
			throw new UnknownGUIDTypeException( "Invalid typed GUID: " + tguid);
		}

		return GUID.parse( tguid);
	}

	/**
	 * Returns null for null, empty or a single space. Only the first '.' splits, so "A.b.c" gives
	 * type "A" and id "b.c".
	 */
	public static GUID parse( String str) throws UnknownGUIDTypeException {
		if( str == null || str.length() == 0 || " ".equals( str)) {
			return null;
		}
		else {
			int tind = str.indexOf( '.');

			if( tind == -1) {
				throw new UnknownGUIDTypeException( "Invalid typed GUID: " + str);
			}

			String tstr = str.substring( 0, tind);

			Constructor cons = GUID_IMPLS.get( tstr);

			GUID g = null;

			if( cons != null) {
				try {
					// Any failure in the subclass constructor is wrapped as an invalid typed GUID.
					g = (GUID)cons.newInstance( new Object[] { str.substring( tind + 1)});
				}
				catch( Throwable t) {
					throw new UnknownGUIDTypeException( "Invalid typed GUID: " + str, t);
				}
			}
			else {
				throw new UnknownGUIDTypeException( "Unknown typed GUID: " + str);
			}

			return g;
		}
	}

	public static GUID[] toGuidArray( String[] strings) throws UnknownGUIDTypeException {
		if( strings == null) {
			return null;
		}

		// Blank input elements become null entries, because parse returns null for them.
		GUID[] guids = new GUID[strings.length];

		for( int i = 0; i < strings.length; i++) {
			guids[i] = GUID.parse( (String)strings[i]);
		}

		return guids;
	}

	public static String[] toStringArray( GUID[] guids) {
		if( guids == null) {
			return null;
		}

		String[] strings = new String[guids.length];

		for( int i = 0; i < guids.length; i++) {
			// A null element throws NullPointerException.
			strings[i] = guids[i].getTypedGuid();
		}

		return strings;
	}

	/**
	 * Generate a set of GUID from the string representation. The iteration ordering of
	 * the set is guaranteed to match that of the input array.
	 *
	 * @param strings an array of string representing GUID.
	 *
	 * @return a Set of GUID retaining order of the input string array.
	 *
	 * @throws UnknownGUIDTypeException if an element is not a valid typed GUID.
	 */
	public static Set toGuidSet( String[] strings) throws UnknownGUIDTypeException {
		if( strings == null) {
			return null;
		}

		// Duplicate strings collapse to one entry, and a blank element adds a single null.
		Set set = new LinkedHashSet( strings.length);

		for( int i = 0; i < strings.length; i++) {
			set.add( GUID.parse( (String)strings[i]));
		}

		return set;
	}

	public static String[] toStringArray( Set set) {
		if( set == null) {
			return null;
		}

		List list = new ArrayList();

		Iterator it = set.iterator();

		while( it.hasNext()) {
			GUID g = (GUID)it.next();

			list.add( g.getTypedGuid());
		}

		return (String[])list.toArray( new String[list.size()]);
	}

	public final String getTypedGuid() {
		StringBuffer sb = new StringBuffer( 64);
		sb.append( getType()).append( '.').append( id);
		return sb.toString();
	}

	public static final String getTypedGuid( GUID g) {
		return (g == null) ? null : g.getTypedGuid();
	}

	public abstract String getType();

	public final String getId() {
		return id;
	}

	public static final String getId( GUID g) {
		return (g == null) ? null : g.getId();
	}

	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals( Object obj) {
		if (this == obj) return true;
		// Two GUIDs with the same id are equal even when their types differ.
		if ( !(obj instanceof GUID) ) return false;
		final GUID other = (GUID) obj;
		if (id != null ? !id.equals( other.id) : other.id != null) return false;
		return true;
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo( GUID that) {
		if ( that == null) {
			return 1;
		}
		// This compares against the other GUID's toString, which is its id; a null id on this side
		// throws.
		return this.id.compareTo( that.toString());
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return this.id;
	}

	public static class UnknownGUIDTypeException extends Exception {

		private static final long serialVersionUID = 1964564010061994336L;

		public UnknownGUIDTypeException() {
			super();
		}

		public UnknownGUIDTypeException( String message) {
			super( message);
		}

		public UnknownGUIDTypeException( String message, Throwable cause) {
			super( message, cause);
		}
	}

	protected GUID() {
	}
}
