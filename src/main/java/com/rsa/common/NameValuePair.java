package com.rsa.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * This is a simple container class that implements a key => value pair.
 * </p>
 * 
 */
public final class NameValuePair implements Serializable {

    private static final long serialVersionUID = 4941958823644925362L;

    private Object name;

    private Object value;

    public NameValuePair() {
    }

    public NameValuePair(Object key, Object correspondingValue) {
        this.name = key;
        this.value = correspondingValue;
    }

    /**
     * Creates a new {@code NameValuePair} array, populated with the values
     * from the entries of the given {@code Map}. If the given {@code Map}
     * is {@code null}, {@code null} is returned.
     * <p>
     * 
     * @param map the map whose entries will be utilized to populate the new
     * {@code NameValuePair} array. May be {@code null}.
     * @return a new {@code NameValuePair} array, populated with the entries
     * from the given {@code Map}, or {@code null} if the given map was
     * {@code null}.
     * @see #toMap(NameValuePair[])
     * @see #toMap(NameValuePair[],Class,Class)
     * @see #toArray(NameValuePair[])
     */
    public static NameValuePair[] fromMap(Map<?, ?> map) {
        return fromMapInternal(map);
    }

    /**
     * The type parameters let the entry set be iterated with a typed iterator, since the wildcard
     * map in fromMap cannot be iterated that way directly. Order follows the map's own iteration
     * order.
     */
    private static <N, V> NameValuePair[] fromMapInternal(Map<N, V> map) {
        if (map == null) {
            return null;
        }

        // The array is sized from map.size() before iterating, so the map must not change during
        // the copy. An empty map gives an empty array.
        NameValuePair[] pairs = new NameValuePair[map.size()];

        Iterator<Map.Entry<N, V>> iter = map.entrySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            Map.Entry<N, V> e = iter.next();
            pairs[i++] = new NameValuePair(e.getKey(), e.getValue());
        }

        return pairs;
    }

    /**
     * Creates a new {@code Map} and populates it with the name/value
     * entries of the given array. The given array is assumed to contain
     * (name/value) pairs, which respectively represent typed {@code Object}
     * pairs.
     * <p>
     * 
     * @param pairs The name value pairs to be converted into a {@code Map}.
     * May be {@code null} or empty.
     * @return a new {@code Map} object containing the name value pairs of
     * the given array, or {@code null} if the given array was {@code null}.
     * If the given array was empty, and empty map will be returned.
     * @see #toMap(NameValuePair[],Class,Class)
     * @see #fromMap(Map)
     * @see #toArray(NameValuePair[])
     */
    public static Map<Object, Object> toMap(NameValuePair[] pairs) {
        return toMap(pairs, Object.class, Object.class);
    }

    /**
     * <p>
     * A new {@code Map} is constructed, and it is populated with the
     * name/value entries of the given array.
     * </p>
     * <p>
     * 
     * @param pairs the given array of {@code NameValuePair}s to use to
     * populate the resulting map. May by {@code null} or empty.
     * @param nameType the type that each of the name values
     * should be cast to in the resulting map. May not be {@code null}.
     * @param valueType the type that each of the values should
     * be cast to in the resulting map. May not be {@code null}.
     * @return a new {@code Map} object containing the name value pairs of
     * the given array, or {@code null} if the given array was {@code null}.
     * If the given array was empty, and empty map will be returned.
     * @throws ClassCastException if any of the names or values in the given
     * array of name/value pairs do not match the given types.
     * @see #toMap(NameValuePair[])
     * @see #fromMap(Map)
     * @see #toArray(NameValuePair[])
     */
    public static <N, V> Map<N, V> toMap(NameValuePair[] pairs, Class<N> nameType, Class<V> valueType) {
        if (pairs == null) {
            return null;
        }

        // Duplicate names collapse to one entry, and the last pair in array order wins. A null
        // name or value is kept, since HashMap accepts null keys and values.
        Map<N, V> map = new HashMap<N, V>(pairs.length);

        for (int i = 0; i < pairs.length; i++) {
            // A null element in the array causes a NullPointerException here. Class.cast lets null
            // names and values through without checking their type.
            NameValuePair pair = pairs[i];
            N name = nameType.cast(pair.name);
            V value = valueType.cast(pair.value);
            map.put(name, value);
        }

        return map;
    }

    /**
     * Creates a new array of {@code Object} instances, based on the values
     * from the {@code NameValuePair} values in the given array. If the
     * given array is {@code null}, then the returned array will be empty.
     * The returned array will contain entries that represent the name/value
     * pairs of the objects in the given array.
     * <p>
     * 
     * @param pairs The source array of {@code NameValuePair} instances, to
     * use as the basis for a new array of {@code Object} instances. May be
     * {@code null}.
     * @return a new array of {@code Object} instances containing the name
     * and value values of each of the {@code NameValuePair} instances in
     * the given array.
     * @see #toMap(NameValuePair[])
     * @see #toMap(NameValuePair[],Class,Class)
     * @see #fromMap(Map)
     */
    public static Object[] toArray(NameValuePair[] pairs) {
        // Unlike fromMap and toMap, a null array gives an empty result rather than null.
        if (pairs == null) {
            return new Object[] {};
        }

        // The output is flat, with names at even indexes and values at odd indexes. For example,
        // two pairs give [name0, value0, name1, value1]. A pair count above Integer.MAX_VALUE / 2
        // makes this length overflow.
        Object[] objs = new Object[pairs.length * 2];

        for (int i = 0; i < pairs.length; i++) {
            objs[i * 2] = pairs[i].getName();
            objs[i * 2 + 1] = pairs[i].getValue();
        }

        return objs;
    }

    public Object getName() {
        return name;
    }

    public void setName(Object key) {
        this.name = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object correspondingValue) {
        this.value = correspondingValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NameValuePair)) return false;

        NameValuePair nameValuePair = (NameValuePair) o;

        // Two null names count as equal, and so do two null values.
        if (name != null ? !name.equals(nameValuePair.name) : nameValuePair.name != null) return false;
        if (value != null ? !value.equals(nameValuePair.value) : nameValuePair.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        // The result agrees with equals. For example, name hash 3 and value hash 5 give 29 * 3 + 5
        // = 92. Swapping name and value usually gives a different hash.
        result = 29 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Nulls print as "null", so a pair with a null name and value 7 prints as "null=7".
        return getName() + "=" + getValue();
    }

}
