/*
 * Wraps a bean property descriptor and forwards every operation to it except getType, which always
 * reports Object. AbstractPropertyHidingSerializerFactory uses it for properties of abstract,
 * interface, Throwable or SerializeAsAnyType-annotated types, so that they are serialized as
 * anyType.
 */
package com.rsa.webservice.encoding;

import java.lang.reflect.InvocationTargetException;

import org.apache.axis.utils.BeanPropertyDescriptor;

public class AnyTypeBeanPropertyDescriptor extends BeanPropertyDescriptor {
	private BeanPropertyDescriptor delegate;
	
	public AnyTypeBeanPropertyDescriptor(BeanPropertyDescriptor bpd) {
		delegate = bpd;
	}
	
	@Override
	public Object get(Object obj, int i) throws InvocationTargetException, IllegalAccessException {
		return delegate.get(obj, i);
	}

	@Override
	public Object get(Object obj) throws InvocationTargetException, IllegalAccessException {
		return delegate.get(obj);
	}

	@Override
	public Class getActualType() {
		return delegate.getActualType();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public Class getType() {
		// The declared type is hidden, but getActualType still reports the delegate's real type.
		return Object.class;
	}

	@Override
	public boolean isArray() {
		return delegate.isArray();
	}

	@Override
	public boolean isIndexed() {
		return delegate.isIndexed();
	}

	@Override
	public boolean isIndexedOrArray() {
		return delegate.isIndexedOrArray();
	}

	@Override
	public boolean isReadable() {
		return delegate.isReadable();
	}

	@Override
	public boolean isWriteable() {
		return delegate.isWriteable();
	}

	@Override
	public void set(Object obj, int i, Object newValue) throws InvocationTargetException, IllegalAccessException {
		delegate.set(obj, i, newValue);
	}

	@Override
	public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException {
		delegate.set(obj, newValue);
	}
	
	@Override
	public int hashCode() {
		// Hashing and equality are forwarded, so a wrapper hashes like the descriptor it wraps.
		return delegate.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
	
	@Override
	public String toString( ) {
		return delegate.toString();
	}
}
