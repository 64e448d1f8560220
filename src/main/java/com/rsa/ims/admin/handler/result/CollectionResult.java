package com.rsa.ims.admin.handler.result;

import com.rsa.ims.admin.handler.ActionResult;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Generic representation of a result containing a collection of objects.
 * Specializations of this class are used for returning values from Action handlers.
 *
 * @param <T> the generic type
 */
public class CollectionResult<T> implements ActionResult {

	/**
	 * Backed by a LinkedList, so results keep the order they were added and duplicates are kept.
	 */
	private Collection<T> results = new LinkedList<T>();

	public CollectionResult() {
	}

	public CollectionResult(Collection<T> initial) {
		// Copies the entries of initial; a null collection throws here.
		addAll(initial);
	}

	public Collection<T> getCollection() {
		// Read-only view of the live list; results added afterwards show through it.
		return Collections.unmodifiableCollection(results);
	}

	public void add(T result) {
		results.add(result);
	}

	public void addAll(Collection<T> r) {
		results.addAll(r);
	}

	public void remove(T result) {
		results.remove(result);
	}

	public void removeAll(Collection<T> r) {
		results.removeAll(r);
	}

	public int size() {
		return results.size();
	}
}
