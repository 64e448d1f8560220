/*
 * Streams replication data to a peer's DataListener as lists of transaction DTOs. A full update
 * registers an upload with the download monitor and waits until no download is active. It then
 * records the current last index and runs every full update processor with system privileges into
 * one chunking callback. Transactions persisted during that snapshot are replayed, and a
 * serialized state DTO closes the stream. An incremental update checks the start index against the
 * persisted range, then streams from it on the task executor. Failures on either path are reported
 * through the listener's onError.
 */
package com.rsa.riat.replication.internal.impl;

import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.exceptions.FullUpdateRequiredException;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.DownloadProgressMonitor;
import com.rsa.riat.replication.internal.FullUpdateProcessor;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.Persistence;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.StateManager;
import com.rsa.riat.replication.internal.utils.ObjectSerializationUtil;
import com.rsa.riat.replication.listeners.DataListener;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.task.TaskExecutor;

/**
 * The Replica implementation, used for requesting push of transactions.
 * 
 */
public class ReplicaImpl implements Replica {
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(ReplicaImpl.class);
	@SuppressWarnings("unused")
	private static final AuditLog SYS_LOG = AuditLogFactory
			.getLog(ReplicaImpl.class);

	private Id id;
	private Persistence persistence;
	private StateManager stateManager;
	private DownloadProgressMonitor downloadProgressMonitor;
	private TaskExecutor taskExecutor;
	private List<FullUpdateProcessor> fullUpdateProcessors;

	/** {@inheritDoc} */
	@Override
	public Id getId() {
		return id;
	}

	@Override
	public ReplicaStateDTO getState() {
		return stateManager.getState();
	}

	/** {@inheritDoc} */
	@Override
	public void requestFullUpdate(final DataListener listener) {
		// The finally block calls markFullUpdateUploadDone for this listener on every path,
		// including errors, so each upload registered here is also unregistered.
		downloadProgressMonitor.startFullUpdateUpload(listener);
		try {
			// Polls every 200 ms with no upper bound; an interrupt makes sleep throw
			// InterruptedException, which the generic catch reports to the listener.
			while (downloadProgressMonitor.isAnyDownloadActive()) {
				Thread.sleep(200);
			}
			// Taken before the processors run, so anything persisted while the snapshot is built
			// can be replayed afterwards from this index.
			final long last = persistence.getLastAvailableIndex();
			final FullUpdateCallbackImpl fullUpdateCallback = new FullUpdateCallbackImpl(
					listener);

			TRACE_LOG.log(Level.VERBOSE,
					"Starting full update processing using DataListener: "
							+ listener);
			// The full update processors run with system privileges
			SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
				public Object run() {
					// Processors run in list order and share one callback, so a chunk can hold
					// items from two processors; an exception thrown here ends the loop and
					// reaches onError.
					for (FullUpdateProcessor fullUpdateProcessor : fullUpdateProcessors) {
						fullUpdateProcessor.processAllItems(fullUpdateCallback);
					}
					return null;
				}
			});
			// Sends the leftover partial chunk with moreData true, because replayed transactions
			// or the state DTO still follow.
			fullUpdateCallback.completeUpdate();

			// Process transactions that occurred while we were downloading the
			// data
			if (persistence.getLastAvailableIndex() != last) {
				// Runs only when the last index moved during the snapshot; otherwise no replay
				// callback is created.
				final UpdateCallbackImpl callback = new UpdateCallbackImpl(
						listener);
				persistence.processTransactions(last, callback);
				// Passes true so only a non-empty remainder is sent; the state chunk below is what
				// ends the stream.
				callback.completeUpdate(true);
			}

			// Index -2 marks the final chunk of a full update
			byte[] data = ObjectSerializationUtil.serialize(getState());
			ReplicatedTransactionDTO dto = new ReplicatedTransactionDTO(
					-2L, data, id,
					System.currentTimeMillis());
			List<ReplicatedTransactionDTO> list = new LinkedList<ReplicatedTransactionDTO>();
			list.add(dto);
			// The single state DTO is sent with moreData false, telling the peer that the full
			// update is finished.
			listener.onData(list, false);
			TRACE_LOG.log(Level.VERBOSE,
					"Completed full update processing using DataListener: "
							+ listener);
		} catch (final Exception e) {
			// The nested try keeps a failure inside onError from escaping; the finally block still
			// runs.
			try {
				listener.onError(e);
			} catch (final Exception e1) {
				// Logging only
				TRACE_LOG.log(Level.ERROR,
						"Unable to notify peer of upload failure", e1);
			}
		} finally {
			downloadProgressMonitor.markFullUpdateUploadDone(listener);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void requestUpdate(final long startIndex, final DataListener listener) {
		try {
			final long first = persistence.getFirstAvailableIndex();
			final long last = persistence.getLastAvailableIndex();

			// Example: with first 10 and last 50, start indexes 9 and 51 are rejected, and 10
			// through 50 are scheduled.
			if (startIndex < first || startIndex > last) {
				listener.onError(new FullUpdateRequiredException(
						"Requested update index " + startIndex
								+ " is not between " + first + " and " + last));
				// Nothing is scheduled, so the listener gets only this error and no data.
				return;
			}

			final UpdateTask task = new UpdateTask(startIndex, listener);
			// Processing is asynchronous; this method returns at once, and errors during the
			// upload are reported by UpdateTask.run instead of the catch below.
			taskExecutor.execute(task);
			if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
				TRACE_LOG.log(Level.VERBOSE, "Scheduled update processing: "
						+ task);
			}
		} catch (final Exception e) {
			try {
				// Covers failures from the index lookups and from the executor refusing the task.
				listener.onError(e);
			} catch (final Exception e1) {
				// Logging only
				TRACE_LOG.log(Level.ERROR,
						"Unable to notify peer of upload failure", e1);
			}
		}
	}

	/**************************************************************************/

	@Required
	public void setId(Id id) {
		this.id = id;
	}

	@Required
	public void setFullUpdateProcessors(
			List<FullUpdateProcessor> fullUpdateProcessors) {
		this.fullUpdateProcessors = fullUpdateProcessors;
	}

	@Required
	public void setPersistence(Persistence persistence) {
		this.persistence = persistence;
	}

	@Required
	public void setStateManager(StateManager stateManager) {
		this.stateManager = stateManager;
	}

	/**
	 * Sets the task executor for asynchronous processing of replication
	 * requests.
	 *
	 * @param reference
	 *            the task executor.
	 */
	@Required
	public void setTaskExecutor(final TaskExecutor reference) {
		this.taskExecutor = reference;
	}

	/**
	 * Sets the monitor tracking active downloads and full update uploads.
	 *
	 * @param reference
	 *            the download progress monitor.
	 */
	@Required
	public void setDownloadProgressMonitor(
			final DownloadProgressMonitor reference) {
		this.downloadProgressMonitor = reference;
	}

	/**************************************************************************/

	/** Internal update processing callback */
	class UpdateCallbackImpl implements IMSCallback<ReplicatedTransactionDTO> {

		private final DataListener listener;
		/**
		 * A byte threshold read from the listener once, at construction, and compared with the
		 * summed lengths of getData().
		 */
		private final int preferredChunkSize;
		private List<ReplicatedTransactionDTO> chunk;
		private int chunkSize;

		public UpdateCallbackImpl(final DataListener listener) {
			this.listener = listener;
			this.preferredChunkSize = listener.getPreferredChunkSize();
			chunk = new LinkedList<ReplicatedTransactionDTO>();
			chunkSize = 0;
		}

		/** {@inheritDoc} */
		@Override
		public void perform(final ReplicatedTransactionDTO data) {
			chunk.add(data);
			chunkSize += data.getData().length;
			// Because the check comes after adding, a chunk can pass the preferred size by up to
			// one item: preferred 100 with items of 60 and 50 bytes sends one chunk of 110.
			if (chunkSize >= preferredChunkSize) {
				listener.onData(chunk, true);
				// A new list replaces the one just sent, so the list handed to the listener is not
				// changed afterwards.
				chunk = new LinkedList<ReplicatedTransactionDTO>();
				chunkSize = 0;
			}
		}

		/**
		 * Notifies the peer when complete
		 * 
		 * @param moreData
		 *            true if the peer should expect at least one more chunk
		 */
		public void completeUpdate(final boolean moreData) {
			// The last chunk is sent even if empty so the peer sees the end of
			// the update; otherwise only non-empty chunks are sent
			if (!moreData || chunk.size() > 0) {
				// With moreData false an empty list is still sent, so the peer always receives an
				// end marker.
				listener.onData(chunk, moreData);
			}
		}
	}

	/** Internal full update processing callback */
	class FullUpdateCallbackImpl implements FullUpdateProcessorCallback {

		private int chunkSize;
		private List<ReplicatedTransactionDTO> chunk;
		private final DataListener listener;
		private final int preferredChunkSize;

		public FullUpdateCallbackImpl(final DataListener listener) {
			this.listener = listener;
			this.preferredChunkSize = listener.getPreferredChunkSize();
			this.chunkSize = 0;
			this.chunk = new LinkedList<ReplicatedTransactionDTO>();
		}

		/** {@inheritDoc} */
		@Override
		public void process(final ReplicatedAction... action) {
			try {
				// Copies the varargs into a LinkedList, so each DTO carries a serialized list of
				// actions.
				final LinkedList<ReplicatedAction> actions = new LinkedList<ReplicatedAction>();
				for (ReplicatedAction actionItem : action) {
					actions.add(actionItem);
				}

				// Index -1 marks an intermediate full update item
				final byte[] data = ObjectSerializationUtil
						.serialize(actions);
				final ReplicatedTransactionDTO dto = new ReplicatedTransactionDTO(
						-1L, data,
						id, System.currentTimeMillis());
				chunk.add(dto);
				// Uses the same threshold rule as UpdateCallbackImpl, counting the serialized
				// bytes.
				chunkSize += data.length;
				if (chunkSize >= preferredChunkSize) {
					listener.onData(chunk, true);
					chunk = new LinkedList<ReplicatedTransactionDTO>();
					chunkSize = 0;
				}
			} catch (final IOException e) {
				// Wrapped in an unchecked exception because process declares no checked
				// exceptions.
				throw new ReplicationSystemException(e);
			}
		}

		/**
		 * Notifies the peer when complete
		 */
		public void completeUpdate() {
			// Send any remaining items
			if (chunk.size() > 0) {
				// Sent with moreData true because this callback never ends the stream;
				// requestFullUpdate sends the closing chunk.
				listener.onData(chunk, true);
			}
		}
	}

	/**************************************************************************/

	class UpdateTask implements Runnable {

		private final long startIndex;

		private final DataListener listener;

		public UpdateTask(final long startIndex, final DataListener listener) {
			this.startIndex = startIndex;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				final UpdateCallbackImpl callback = new UpdateCallbackImpl(
						listener);
				persistence.processTransactions(startIndex,
						callback);
				// False makes this the final chunk, sent even if empty.
				callback.completeUpdate(false);
			} catch (final Exception e) {
				TRACE_LOG.log(Level.ERROR,
						"Failed to complete replication data upload successfully",
						e);
				try {
					listener.onError(e);
				} catch (final Exception e1) {
					TRACE_LOG.log(Level.ERROR,
							"Unable to notify peer of upload failure", e1);
				}
			}
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			// Used in the verbose trace when the task is scheduled.
			return "UpdateTask[startIndex=" + startIndex + ", listener="
					+ listener;
		}
	}

}
