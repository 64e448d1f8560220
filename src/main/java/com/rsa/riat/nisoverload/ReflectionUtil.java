package com.rsa.riat.nisoverload;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches private members of the JNDI NIS and RPC worker objects, which give no public way to
 * stop them.
 */
final class ReflectionUtil {

	private ReflectionUtil() {
	}

	/**
	 * Calls a method without arguments, declared by the object's class or one of its
	 * superclasses, whatever its access.
	 *
	 * @return what the method returns
	 */
	static Object invokeMethod(Object target, String methodName) {
		// The walk starts at the runtime class, so a method declared lower in the hierarchy hides
		// one of the same name above it.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				// Only the overload without parameters is found.
				Method method = c.getDeclaredMethod(methodName);
				method.setAccessible(true);
				return method.invoke(target);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Cannot call " + methodName + " on " + target.getClass(), e);
			} catch (InvocationTargetException e) {
				// The method's own exception becomes the cause, not the reflection wrapper.
				throw new IllegalStateException(methodName + " failed on " + target.getClass(), e.getCause());
			}
		}
		throw new IllegalArgumentException("No method " + methodName + "() in " + target.getClass());
	}

	/**
	 * Reads a field, declared by the object's class or one of its superclasses, whatever its
	 * access.
	 *
	 * @return the field's value
	 */
	static Object getInternalState(Object target, String fieldName) {
		// The first class declaring the name wins, so a subclass field hides a superclass field of
		// the same name.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Cannot read " + fieldName + " of " + target.getClass(), e);
			}
		}
		throw new IllegalArgumentException("No field " + fieldName + " in " + target.getClass());
	}
}
