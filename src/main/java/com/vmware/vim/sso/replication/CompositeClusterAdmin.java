/*
 * Joins the local replica to every configured cluster and merges the results into one
 * CompositeCluster. Each sub-join gets its own SubclusterEventsListener tagged with its admin's
 * index, and all of them feed one SubclusterEventsFilter that wraps the caller's listener. Both
 * join and disjoin visit the admins in array order and carry on past individual failures.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class CompositeClusterAdmin implements ClusterAdmin {

	private static final Log log = LogFactory
			.getLog(CompositeClusterAdmin.class);
	private final ClusterAdmin[] _admins;

	public CompositeClusterAdmin(final ClusterAdmin[] admins) {
		assert admins != null;
		// At least one admin is required; the array is stored as given.
		assert admins.length > 0;

		_admins = admins;
	}

	@Override
	public Cluster join(final Replica localReplica,
			final EventListener eventListener) {

		final SubclusterEventsFilter eventsFilter = new SubclusterEventsFilter(
				eventListener, _admins.length);

		final List<Cluster> subclusters = new ArrayList<Cluster>(
				_admins.length);
		for (int i = 0; i < _admins.length; i++) {
			final ClusterAdmin admin = _admins[i];
			try {
				final Cluster cluster = admin.join(localReplica,
						new SubclusterEventsListener(eventsFilter, i));
				subclusters.add(cluster);

				logJoinStatus("This node joined the ", admin);

			} catch (final RuntimeException e) {
				log.debug("Error joining " + admin, e);
				logJoinStatus("This node has not managed to join the ", admin);
			}
		}

		return new CompositeCluster(subclusters);
	}

	@Override
	public void disjoin() {
		for (final ClusterAdmin admin : _admins) {
			try {
				// Every admin is asked to disjoin, including ones whose join failed, because no
				// record of failed joins is kept.
				admin.disjoin();
				logJoinStatus("This node disjoined the ", admin);
			} catch (final RuntimeException e) {
				log.debug("Error disjoining " + admin, e);
				logJoinStatus("This node has not managed to disjoin the ", admin);
			}
		}
	}

	private void logJoinStatus(final String msg, final ClusterAdmin admin) {
		log.info(msg + admin);
	}

}
