package com.rsa.ims.common.util.collections;

/**
 * Generic type converter interface.
 *
 * @param <T> The type before the conversion.
 * @param <S> The type after the conversion.
 */
public interface TypeConverter<T, S> {
	/**
	 * Called once per record, before the record is added to a chunk.
	 */
	public S convert(T object);
}
