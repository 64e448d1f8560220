/*
 * Asks the target replica adapter for its Id and wraps the answer in a GetIdResponse. The response
 * carries this request's response queue name and request id, so it can be routed back to the
 * caller waiting on that id.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

public final class GetIdRequest implements ReplicaAdapterRequest {

	private static final long serialVersionUID = -7879117840242524332L;

	private final String _respQueueName;
	private final long _reqId;

	public GetIdRequest(final String respQueueName, final long reqId) {
		assert respQueueName != null;

		_respQueueName = respQueueName;
		_reqId = reqId;
	}

	@Override
	public ReplicaAdapterResponse execute(final ReplicaAdapterInterface target) {
		assert target != null;

		// The Id is read on the side that executes the request, at the time it runs.
		return new GetIdResponse(_respQueueName, _reqId, target.getId());
	}

	@Override
	public String toString() {
		return String.format("Get Id Request, Id=%d, response Queue %s", _reqId, _respQueueName);
	}

}
