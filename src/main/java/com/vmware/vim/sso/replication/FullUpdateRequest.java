/*
 * A request with no reply: it asks the target replica adapter for a full update on behalf of the
 * origin replica and passes the data-listener dispatch id. execute returns null because this
 * request carries no response queue name or request id to answer to.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

public final class FullUpdateRequest implements ReplicaAdapterRequest {

	private static final long serialVersionUID = -6026198416404577663L;

	private final Id _origin;
	private final String _dataListenerDispatchId;

	public FullUpdateRequest(final Id origin, final String dataListenerDispatchId) {
		assert origin != null;
		assert dataListenerDispatchId != null;

		_origin = origin;
		_dataListenerDispatchId = dataListenerDispatchId;
	}

	@Override
	public ReplicaAdapterResponse execute(final ReplicaAdapterInterface target) {
		assert target != null;

		target.requestFullUpdate(_origin, _dataListenerDispatchId);
		return null;
	}

	@Override
	public String toString() {
		return String
				.format("Full Update Request, requester %s, listenerId %s",
						_origin, _dataListenerDispatchId);
	}

}
