package com.rsa.common;

import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A GUID is a typed Globally Unique IDentifier.
 * <p>
 * Implementations register themselves by type, so that {@link #parse(String)}
 * and {@link #parse2(String)} can convert a typed GUID string into an
 * instance of the right subclass.
 */
public abstract class GUID implements Serializable, Comparable<GUID>
{

    private static final long serialVersionUID = -5178295251507393477L;

    /**
     * Maps a type prefix to the implementation's (String, boolean) constructor. Writes are
     * synchronized, but the reads in parse are not.
     */
    private static final Map<String, Constructor> GUID_IMPLS = new HashMap();  // static data

    protected String id = null;

    /**
     * The built-in types are registered when the class loads, so parse can resolve them without
     * any explicit setup.
     */
    static
    {
        // register the well-known implementations
        IMSGUID.register();
        DNGUID.register();
    }

    protected GUID()
    {
        // don't allow construction of the base class
    }

    /**
     * The class must declare a public (String, boolean) constructor. Registering the same type
     * again replaces the earlier entry.
     */
    protected static synchronized void registerGuid(String type, Class clazz)
    {
        try
        {
            Constructor con = clazz.getConstructor(new Class[] { String.class, boolean.class });
            GUID_IMPLS.put(type, con);
        }
        catch (SecurityException e)
        {
            throw new SystemException("Failed to get access to constructor", e);
        }
        catch (NoSuchMethodException e)
        {
            throw new SystemException("No constructor with String argument", e);
        }

    }

    /** Parse a typed GUID and return the typed object instance.
     *
     *
     * @param typedGuid the typed GUID to be parsed
     * @return the instance of the GUID for the typedGuid
     * @throws UnknownGUIDTypeException in case the typed GUID is not known or not valid
     */
    public static GUID parse2(String typedGuid) throws UnknownGUIDTypeException
    {
        // Unlike parse, this rejects null, empty and single-space input with an exception instead
        // of returning null.
        if (typedGuid == null || typedGuid.length() == 0 || " ".equals(typedGuid))
            throw new UnknownGUIDTypeException("Invalid typed GUID: " + typedGuid);

        return parse(typedGuid);
    }

    /** Parse a typed GUID and return the typed object instance.
     *
     *
     * @param typedGuid the typed GUID to be parsed
     * @return the instance of the GUID for the typedGuid, or <code>null</code> for a null, empty or blank input
     * @throws UnknownGUIDTypeException in case the typed GUID is not known or not valid
     */
    public static GUID parse(String typedGuid) throws UnknownGUIDTypeException
    {
        // Only a single space counts as blank here; "  " carries on and fails on the missing '.'.
        if (typedGuid == null || typedGuid.length() == 0 || " ".equals(typedGuid)) { return null; }
        // The type ends at the first '.', so the id may itself contain dots. For example, "T.a.b"
        // gives type "T" and id "a.b".
        int idx = typedGuid.indexOf('.');
        if (idx == -1)
            throw new UnknownGUIDTypeException("Invalid typed GUID: " + typedGuid);
        Constructor con = GUID_IMPLS.get(typedGuid.substring(0, idx));
        if (con == null)
            throw new UnknownGUIDTypeException("Unknown typed GUID: " + typedGuid);
        try
        {
            // Reflection failures and exceptions thrown by the constructor are all reported as an
            // invalid GUID.
            return (GUID) con.newInstance(new Object[] { typedGuid.substring(idx + 1), Boolean.TRUE });
        }
        catch (Throwable t)
        {
            throw new UnknownGUIDTypeException("Invalid typed GUID: " + typedGuid, t);
        }
    }

    /** Convert an array of typed GUIDs to an array of GUID typed objects
     *
     * @param typedGuids and array of typed GUIDs to convert
     * @return an array of GUID typed objects
     * @throws UnknownGUIDTypeException in case any of the typed GUIDs is not known or not valid
     */
    public static GUID[] toGuidArray(String[] typedGuids) throws UnknownGUIDTypeException
    {
        if (typedGuids == null) { return null; }
        GUID[] res = new GUID[typedGuids.length];
        for (int i = 0; i < typedGuids.length; i++)
            res[i] = parse(typedGuids[i]);
        return res;
    }

    /** returns the stringified represenation of an array of guids
     *
     * @param guids an array of GUID type objects
     * @return returns the stringified (typed) guids of the array passed in
     */
    public static String[] toStringArray(GUID[] guids)
    {
        if (guids == null) { return null; }
        String[] res = new String[guids.length];
        for (int i = 0; i < guids.length; i++)
            res[i] = guids[i].getTypedGuid();
        return res;
    }

    /** Convert an array of typed GUIDs to a Set containing instances of GUID objects.
     *
     * @param typedGuids and array of typed GUIDs to convert
     * @return a Set of GUID objects
     * @throws UnknownGUIDTypeException in case any of the typed GUIDs is not known or not valid
     */
    public static Set toGuidSet(String[] typedGuids) throws UnknownGUIDTypeException
    {
        if (typedGuids == null) { return null; }
        // Insertion order is kept and duplicates collapse, so the set can be smaller than the
        // input array.
        Set res = new LinkedHashSet(typedGuids.length);

        for (int i = 0; i < typedGuids.length; i++)
            res.add(parse(typedGuids[i]));

        return res;
    }

    /** Convert an a set of GUIDs to an array of typed GUIDs.
     *
     * @param guids a set of GUIDs to convert
     * @return array of typed GUIDs
     */
    public static String[] toStringArray(Set guids)
    {
        if (guids == null) { return null; }

        ArrayList arr = new ArrayList();
        for (Iterator i = guids.iterator(); i.hasNext();)
            arr.add(((GUID) i.next()).getTypedGuid());

        String[] res = new String[arr.size()];
        res = (String[]) arr.toArray(res);
        return res;
    }

    /**
     * Gets the type of this GUID. The type identifies the type of the instance of the GUID.
     * 
     * @return the type of this GUID.
     */
    public abstract String getType();

    /**
     * Gets the unique string form of this GUID.  This should be unique within the GUIDs of its specific type.
     * @return the unique string form of this GUID.
     */
    public final String getId()
    {
        return id;
    }

    /**
     * Gets the unique string form of the given GUID.
     * <p>
     * This is a convenience method that does a null-check.
     * 
     * @param guid a GUID, or <code>null</code>
     * @return the identifier of the given GUID, or <code>null</code> if the GUID is <code>null</code>.
     * @see #getId()
     */
    public static final String getId(GUID guid)
    {
        if (guid == null) { return null; }
        return guid.getId();
    }

    /**
     * Gets the unique typed form of this GUID.
     *
     * @return the unique typed form of this GUID.
     */
    public String getTypedGuid()
    {
        StringBuffer sb = new StringBuffer(64);
        sb.append(getType()).append('.').append(id);
        return sb.toString();
    }

    /**
     * Gets the typed form of the given GUID.
     *
     * @param guid
     *            a GUID, or <code>null</code>
     * @return the typed guid of the given GUID, or <code>null</code> if the GUID is <code>null</code>.
     */
    public static final String getTypedGuid(GUID guid)
    {
        if (guid == null) { return null; }
        return guid.getTypedGuid();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object object)
    {
        if (this == object) return true;
        // Equality uses only the id, not the type, so GUIDs of different types with the same id
        // are equal.
        if (!(object instanceof GUID)) return false;

        final GUID guid = (GUID) object;
        if (id != null ? !id.equals(guid.id) : guid.id != null) return false;

        return true;
    }

    /**
     * Compares by GUID identifier. {@inheritDoc}
     */
    public int compareTo(GUID g)
    {
        if (g == null) { return 1; }// sort nulls first
        // Compares the id with g.toString(), which returns g's id. A null id on this side throws
        // NullPointerException. A null argument sorts after this GUID, not first.
        return id.compareTo(g.toString());
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        return (id != null ? id.hashCode() : 0);
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return id;
    }

    public static class UnknownGUIDTypeException extends Exception
    {
        private static final long serialVersionUID = 1964564010061994336L;

        public UnknownGUIDTypeException()
        {
        }

        public UnknownGUIDTypeException(String msg)
        {
            super(msg);
        }

        public UnknownGUIDTypeException(String msg, Throwable cause)
        {
            super(msg, cause);
        }
    }
}
