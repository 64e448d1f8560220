package com.rsa.ims.common.util.collections;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Template class for processing the bulk of records in chunks, by creating the chunks of records. The callback
 * instances are used for notifying the chunks to be processed.
 */
public class ChunkedProcessingTemplate<T, S> {

	/** Maximum size of the chunk records which can be processed in single call. */
	private final int chunkSize;

	/**
	 * Constructor with chunk size.
	 *
	 * @param chunkSize The maximum size of records to be passed for processing in single call.
	 */
	public ChunkedProcessingTemplate(final int chunkSize) {
		this.chunkSize = chunkSize;
	}

	/**
	 * Processes the given set of records by creating the group of records as chunks and iterates the chunks by loading
	 * the subset of records in each chunk.
	 *
	 * @param set The set to process.
	 * @param callback The call back class to process each chunk.
	 */
	public void process(final Collection<T> set, final ChunkProcessingCallback<T> callback) {
		// Identity converter so the untyped overloads reuse the same ChunkProcessor with S equal
		// to T.
		final TypeConverter<T, T> nullConverter = new TypeConverter<T, T>() {
			@Override
			public T convert(final T object) {
				return object;
			}
		};
		// The total size is passed so the last partial chunk is flushed when the final element
		// arrives; an empty collection never calls the callback.
		final ChunkProcessor<T, T> processor = new ChunkProcessor<T, T>(this.chunkSize, set.size(), callback,
				nullConverter);
		for (final T data : set)
			processor.process(data);
	}

	/**
	 * Processes the given array of records by creating the group of records as chunks and iterates the chunks by
	 * loading the subset of records in each chunk.
	 *
	 * @param array The array to process.
	 * @param callback The call back class to process each chunk.
	 */
	public void process(final T[] array, final ChunkProcessingCallback<T> callback) {
		final TypeConverter<T, T> nullConverter = new TypeConverter<T, T>() {
			@Override
			public T convert(final T object) {
				return object;
			}
		};
		final ChunkProcessor<T, T> processor = new ChunkProcessor<T, T>(this.chunkSize, array.length, callback,
				nullConverter);
		for (final T data : array)
			processor.process(data);
	}

	/**
	 * Processes the given set of <code>T type</code> records by converting the records to <code>S type</code> and
	 * creates the group of <code>S type</code> records records as chunks and iterates the chunks by loading the subset
	 * of records in each chunk.
	 *
	 * @param set The set to process. Should not be <code>null</code>.
	 * @param callback The call back class to process each chunk. Should not be <code>null</code>.
	 * @param converter The type converter class to convert the type of records. Should not be <code>null</code>.
	 */
	public void process(final Collection<T> set, final ChunkProcessingCallback<S> callback,
			final TypeConverter<T, S> converter) {
		// A null set, callback or converter fails here or on the first element with
		// NullPointerException.
		final ChunkProcessor<T, S> processor = new ChunkProcessor<T, S>(this.chunkSize, set.size(), callback, converter);
		for (final T data : set)
			processor.process(data);
	}

	/**
	 * Processes the given array of <code>T type</code> records by converting the records to <code>S type</code> and
	 * creates the group of <code>S type</code> records records as chunks and iterates the chunks by loading the subset
	 * of records in each chunk.
	 *
	 * @param array The array to process. Should not be <code>null</code>.
	 * @param callback The call back class to process each chunk. Should not be <code>null</code>.
	 * @param converter The type converter class to convert the type of records. Should not be <code>null</code>.
	 */
	public void process(final T[] array, final ChunkProcessingCallback<S> callback, final TypeConverter<T, S> converter) {
		final ChunkProcessor<T, S> processor = new ChunkProcessor<T, S>(this.chunkSize, array.length, callback, converter);
		for (final T data : array)
			processor.process(data);
	}

	/**
	 * Helper class for processing the given seta of records in chunks.
	 */
	private static class ChunkProcessor<T, S> {

		/**
		 * The same list instance is handed to every callback call and cleared right after it
		 * returns, so callbacks must copy the contents if they keep them.
		 */
		private final Collection<S> chunk; // temp storage of record chunk
		private final ChunkProcessingCallback<S> callback; // the call back class
		private final TypeConverter<T, S> converter; // the converter class used to convert types of records

		private final int chunkSize; // chunk records size
		private final int max;
		private int count = 0; // No. of records processed so far

		/**
		 * Constructor.
		 *
		 * @param chunkSize The chunk size to use for processing each chunk.
		 * @param max The total no. of records to be processed.
		 * @param callback The call back class to notify the chunk.
		 * @param converter Converter to convert the records to expected types.
		 */
		ChunkProcessor(final int chunkSize, final int max, final ChunkProcessingCallback<S> callback,
				final TypeConverter<T, S> converter) {
			this.chunk = new ArrayList<S>(chunkSize);
			this.chunkSize = chunkSize;
			this.max = max;
			this.callback = callback;
			this.converter = converter;
			this.count = 0;
		}

		/**
		 * Converts the record to expected type and stores the same in the record list. If record list size reaches it's
		 * chunk size threshold or if all the total records to be processed are completed it invokes the call back
		 * function and clears the the record list.
		 *
		 * @param data The data to be converted to expected type and to be added to the chunk.
		 */
		void process(final T data) {
			this.chunk.add(this.converter.convert(data));
			// Flushes when the chunk is full or the last record arrives. Example: chunkSize 3, max
			// 7 gives callbacks of 3, 3 and 1 records. The count is incremented first so the
			// comparison sees the record just added.
			if ((++this.count == this.max) || (this.chunk.size() == this.chunkSize)) {
				this.callback.processChunk(this.chunk);
				this.chunk.clear();
			}
		}
	}
}
