package com.rsa.ims.common;

/**
 * A {@link MapThreadLocal} with a name that tells what it holds.
 * 
 * @param <T> the type of thread local being stored for each thread
 */
public class NamedMapThreadLocal<T> extends MapThreadLocal<T> {

	private final String name;

	/**
	 * @param name the name of this thread local
	 */
	public NamedMapThreadLocal(String name) {
		// toString returns this name unchanged, null included.
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
