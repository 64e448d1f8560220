/*
 * Adapts a ClusterAdmin to the replication library's ClusterNode contract: start joins through a
 * SwitchedClusterView, and stop leaves again. getCluster always returns that same proxy object, so
 * callers can keep it across restarts. Whether the node counts as started is read from the proxy's
 * enabled state, not from a separate field. A start that fails is rolled back by calling stop
 * before the exception is rethrown.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.listeners.EventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ClusterNode implements
		com.rsa.riat.replication.ClusterNode {

	private static final Log log = LogFactory.getLog(ClusterNode.class);
	private final ClusterAdmin _admin;
	private final Replica _localReplica;
	private final SwitchedClusterView _clusterProxy = new SwitchedClusterView();

	public ClusterNode(final ClusterAdmin admin, final Replica localReplica) {
		assert admin != null;
		assert localReplica != null;

		_admin = admin;
		_localReplica = localReplica;

		// Disabling the proxy here makes every new node begin in the stopped state.
		reset();

		assert stopped();
	}

	@Override
	public Cluster getCluster() {
		return _clusterProxy;
	}

	@Override
	public void start(final EventListener eventListener) {
		// Calling start twice without a stop in between fails here, before the listener is
		// checked.
		checkNotStarted();

		if (eventListener == null) {
			throw new IllegalArgumentException("A listener is required!");
		}

		try {
			_clusterProxy.enable(_admin, _localReplica, eventListener);
		} catch (RuntimeException ex) {
			stop();
			throw ex;
		}

		assert started();
	}

	@Override
	public void stop() {
		if (started()) {
			try {
				_clusterProxy.disable();
				log.info(String.format("[stop] Local replica with id='%s'.",
						_localReplica.getId()));
			} finally {
				// reset runs in finally, so if the first disable throws, the proxy still gets a
				// second disable attempt before the exception propagates.
				reset();
			}
		}

		assert stopped();
	}

	private void checkNotStarted() {
		if (started()) {
			throw new IllegalStateException("The node is already started!");
		}
	}

	private boolean started() {
		return _clusterProxy.enabled();
	}

	private boolean stopped() {
		return !started();
	}

	private void reset() {
		_clusterProxy.disable();
	}

}
