package com.rsa.ims.common.util.collections;

import java.util.Collection;

/**
 * Callback class to process the chunks of sets.
 *
 * @param <T> The type of the chunks.
 */
public interface ChunkProcessingCallback<T> {

	/**
	 * Processes the chunk of records received.
	 *
	 * @param chunk The chunk to process.
	 */
	public void processChunk(Collection<T> chunk);
}
