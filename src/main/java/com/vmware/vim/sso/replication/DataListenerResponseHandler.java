/*
 * Turns a chunk-size reply into a value that a blocked caller can take: the response calls
 * onGetPrefferedChunkSize, and that puts the size into the future returned by futureValue.
 */
package com.vmware.vim.sso.replication;

import com.vmware.vim.sso.replication.misc.FutureValue;
import com.vmware.vim.sso.replication.misc.FutureValueImpl;

public final class DataListenerResponseHandler {

	private final FutureValueImpl<Integer> _respValue = new FutureValueImpl<Integer>();

	void onGetPrefferedChunkSize(final int preferredChunkSize) {
		_respValue.put(preferredChunkSize);
	}

	public FutureValue<Integer> futureValue() {
		return _respValue;
	}

}
