/*
 * Wraps an array of RDNs in a read-only List view and forwards every List method to it. Reads such
 * as get, size and iteration behave like an ordinary list. add, remove, set, clear and the other
 * mutators throw UnsupportedOperationException from the unmodifiable wrapper. equals and hashCode
 * also delegate, so an RDNList equals any List holding equal RDNs in the same order.
 */
package com.rsa.ims.ldap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
    This class represents an unmodifiable sequence of Relative Distinguished
    Names
*/
public final class RDNList implements List<RDN> {
    /**
     * The unmodifiable delegate that every method below forwards to.
     */
    private final List<RDN> rDNs;
    
    
    RDNList(RDN[] rDNs) {
        this.rDNs = Collections.unmodifiableList(Arrays.asList(rDNs));
    }


    /**
     * Like every mutator here, this forwards to the unmodifiable list and throws
     * UnsupportedOperationException.
     */
    public void add(int index, RDN element) {
        this.rDNs.add(index, element);
    }


    public boolean add(RDN o) {
        return this.rDNs.add(o);
    }


    public boolean addAll(Collection<? extends RDN> c) {
        return this.rDNs.addAll(c);
    }


    public boolean addAll(int index, Collection<? extends RDN> c) {
        return this.rDNs.addAll(index, c);
    }


    public void clear() {
        this.rDNs.clear();
    }


    public boolean contains(Object o) {
        return this.rDNs.contains(o);
    }


    public boolean containsAll(Collection<?> c) {
        return this.rDNs.containsAll(c);
    }


    /**
     * Follows the List contract: true for any List, such as an ArrayList, with equal elements in
     * the same order.
     */
    public boolean equals(Object o) {
        return this.rDNs.equals(o);
    }


    public RDN get(int index) {
        return this.rDNs.get(index);
    }


    public int hashCode() {
        return this.rDNs.hashCode();
    }


    public int indexOf(Object o) {
        return this.rDNs.indexOf(o);
    }


    public boolean isEmpty() {
        return this.rDNs.isEmpty();
    }


    public Iterator<RDN> iterator() {
        return this.rDNs.iterator();
    }


    public int lastIndexOf(Object o) {
        return this.rDNs.lastIndexOf(o);
    }


    /**
     * The iterator's add, set and remove also throw UnsupportedOperationException.
     */
    public ListIterator<RDN> listIterator() {
        return this.rDNs.listIterator();
    }


    public ListIterator<RDN> listIterator(int index) {
        return this.rDNs.listIterator(index);
    }


    public RDN remove(int index) {
        return this.rDNs.remove(index);
    }


    public boolean remove(Object o) {
        return this.rDNs.remove(o);
    }


    public boolean removeAll(Collection<?> c) {
        return this.rDNs.removeAll(c);
    }


    public boolean retainAll(Collection<?> c) {
        return this.rDNs.retainAll(c);
    }


    public RDN set(int index, RDN element) {
        return this.rDNs.set(index, element);
    }


    public int size() {
        return this.rDNs.size();
    }


    /**
     * The returned view is unmodifiable too.
     */
    public List<RDN> subList(int fromIndex, int toIndex) {
        return this.rDNs.subList(fromIndex, toIndex);
    }


    public Object[] toArray() {
        return this.rDNs.toArray();
    }


    public <T> T[] toArray(T[] a) {
        return this.rDNs.toArray(a);
    }
    
}
