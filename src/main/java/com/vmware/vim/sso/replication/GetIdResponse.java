/*
 * Reply to GetIdRequest that holds the replica Id together with the queue name and request id that
 * route it back to the caller. handledBy is a visitor dispatch that passes the Id to
 * onGetIdResponse.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;

final class GetIdResponse implements ReplicaAdapterResponse {

	private static final long serialVersionUID = 896710980127555066L;

	private final String _queueName;
	private final long _reqId;
	private final Id _id;

	GetIdResponse(final String queueName, final long reqId, final Id id) {
		assert queueName != null;
		assert id != null;

		_queueName = queueName;
		_reqId = reqId;
		_id = id;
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
	public void handledBy(final ReplicaAdapterResponseVisitor handler) {
		assert handler != null;

		// Only the Id is passed on; the queue name and request id serve for routing and matching
		// before a handler is chosen.
		handler.onGetIdResponse(_id);
	}

	@Override
	public String toString() {
		return String.format("Get Id Response, reqId=%d, response Queue %s, id=%s", _reqId, _queueName, _id);
	}


}
