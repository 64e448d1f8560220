/*
 * Asks the target replica adapter for its state and returns a GetStateResponse. The response is
 * tagged with this request's response queue name and request id, so it reaches the caller waiting
 * on that id.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.adapters.ReplicaAdapterInterface;

public final class GetStateRequest implements ReplicaAdapterRequest {

    private static final long serialVersionUID = 6005682794129126895L;

    private final String _respQueueName;
    private final long _reqId;

    public GetStateRequest(final String respQueueName, final long reqId) {
        assert respQueueName != null;

        _respQueueName = respQueueName;
        _reqId = reqId;
    }

    @Override
    public ReplicaAdapterResponse execute(final ReplicaAdapterInterface target) {
        assert target != null;

        return new GetStateResponse(_respQueueName, _reqId, target.getState());
    }

    @Override
    public String toString() {
        return String.format("Get State Request, Id=%d, response Queue %s", _reqId, _respQueueName);
    }

}
