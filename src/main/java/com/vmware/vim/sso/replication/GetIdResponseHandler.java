/*
 * Visitor that accepts only Id replies: onGetIdResponse puts the Id into the future that a stub
 * waits on through futureValue. A state reply that reaches this handler trips the assertion when
 * assertions are enabled and is ignored otherwise.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.data.ReplicaStateDTO;
import com.vmware.vim.sso.replication.misc.FutureValue;
import com.vmware.vim.sso.replication.misc.FutureValueImpl;

public final class GetIdResponseHandler implements
		ReplicaAdapterResponseVisitor {

	private final FutureValueImpl<Id> _respValue = new FutureValueImpl<Id>();

	@Override
	public void onGetIdResponse(final Id id) {
		_respValue.put(id);
	}

	@Override
	public void onGetStateResponse(final ReplicaStateDTO state) {
		assert false : "Because this class is intended to not handle 'getState' responses";
	}

	public FutureValue<Id> futureValue() {
		return _respValue;
	}

}
