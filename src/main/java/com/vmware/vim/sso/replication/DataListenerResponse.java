/*
 * A serializable reply that carries a preferred chunk size back to the waiting caller and is
 * routed by its response queue name and request id. handledBy passes the size to a
 * DataListenerResponseHandler, which completes the handler's future.
 */
package com.vmware.vim.sso.replication;

public final class DataListenerResponse implements Response<DataListenerResponseHandler> {

	private static final long serialVersionUID = 1892109181110779191L;

	private final String _queueName;
	private final long _reqId;
	/**
	 * The value GetPreferredChunkSizeRequest read from the target adapter when it was executed.
	 */
	private final int _preferredChunkSize;

	public DataListenerResponse(final String queueName, final long reqId, final int preferredChunkSize) {
		assert queueName != null;

		_queueName = queueName;
		_reqId = reqId;
		_preferredChunkSize = preferredChunkSize;
	}

	@Override
	public String toString() {
		return String.format("Data Listener Response, response queue %s, reqId=%d, prefferedChunkSize=%d",
				_queueName, _reqId, _preferredChunkSize);
	}

	@Override
	public String queueName() {
		return _queueName;
	}

	@Override
	public long getRequestId() {
		return _reqId;
	}

	@Override
	public void handledBy(final DataListenerResponseHandler handler) {
		assert handler != null;

		handler.onGetPrefferedChunkSize(_preferredChunkSize);
	}

}
