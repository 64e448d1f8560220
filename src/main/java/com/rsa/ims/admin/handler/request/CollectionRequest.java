package com.rsa.ims.admin.handler.request;

import com.rsa.ims.admin.handler.ActionRequest;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Generic representation of a request containing a collection of objects.
 * Specializations of this class are used for passing request parameters to Action handlers.
 *
 * @param <T> the generic type
 */
public class CollectionRequest<T> implements ActionRequest {
	
	/**
	 * Backed by a LinkedList, so entries keep insertion order and duplicates are kept; size()
	 * counts each copy.
	 */
	private Collection<T> results = new LinkedList<T>();

	public Collection<T> getCollection() {
		// Callers get a read-only view of the live list, so later add or remove calls show through
		// it.
		return Collections.unmodifiableCollection(results);
	}

	public void add(T result) {
		results.add(result);
	}

	public void addAll(Collection<T> r) {
		results.addAll(r);
	}

	public void remove(T result) {
		// Removes only the first equal element; a duplicate added twice stays once.
		results.remove(result);
	}
	
	public void removeAll(Collection<T> r) {
		results.removeAll(r);
	}

	public int size() {
		return results.size();
	}	
}
