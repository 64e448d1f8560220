/*
 * Asks the target data-listener adapter for its preferred chunk size for one dispatch id. It
 * returns a DataListenerResponse routed by the response queue name and request id, and a
 * DataListenerResponseHandler on the calling side turns that response into the value the caller is
 * waiting for.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;

public final class GetPreferredChunkSizeRequest implements DataListenerRequest {

	private static final long serialVersionUID = -6386228653665302855L;

	private final String _respQueueName;
	private final long _reqId;
	private final String _dispatchId;

	public GetPreferredChunkSizeRequest(final String respQueueName, final long reqId, final String dispatchId) {
		assert respQueueName != null;
		assert dispatchId != null;

		_respQueueName = respQueueName;
		_reqId = reqId;
		_dispatchId = dispatchId;
	}

	@Override
	public DataListenerResponse execute(final DataListenerAdapterInterface target) {
		assert target != null;

		// The chunk size is read on the executing side, at the time the request runs, for the
		// dispatch id carried here.
		return new DataListenerResponse(_respQueueName, _reqId, target.getPreferredChunkSize(_dispatchId));
	}

	@Override
	public String toString() {
		return String.format("Get preffered chunk size request, id=%d, response Queue %s, dispatchId=%s", 
				_reqId, _respQueueName, _dispatchId);
	}

}
