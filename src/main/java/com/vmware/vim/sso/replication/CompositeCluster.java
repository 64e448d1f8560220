/*
 * Presents several sub-clusters as one Cluster by consulting them in list order. getPeer returns
 * the first non-null answer, getPeerIds joins the ids of every sub-cluster, and notifyEvent passes
 * the event to each sub-cluster in turn.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.events.Event;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class CompositeCluster implements Cluster {

	private static final Log log = LogFactory.getLog(CompositeCluster.class);
	private final List<Cluster> _subclusters;

	CompositeCluster(final List<Cluster> subclusters) {
		assert subclusters != null;
		// The list is stored as given, without a copy, so changes the owner makes to it later are
		// seen here.
		_subclusters = subclusters;
	}

	@Override
	public Replica getPeer(final Id peerId) {
		Replica result = null;
		for (final Cluster cluster : _subclusters) {
			assert cluster != null;
			result = cluster.getPeer(peerId);
			if (result != null) {
				break;
			}
		}

		return result;
	}

	@Override
	public List<Id> getPeerIds() {
		final List<Id> result = new ArrayList<Id>();
		for (final Cluster cluster : _subclusters) {
			assert cluster != null;
			// Ids are appended without removing duplicates, so a peer known to two sub-clusters is
			// listed twice.
			result.addAll(cluster.getPeerIds());
		}

		return result;
	}

	@Override
	public void notifyEvent(final Event event) {
		for (final Cluster cluster : _subclusters) {
			assert cluster != null;
			try {
				cluster.notifyEvent(event);
			} catch (final RuntimeException e) {
				final String errMsg = String.format(
						"The event %s has not been delivered to the %s", event,
						cluster);
				log.debug(errMsg, e);
				log.warn(errMsg);
			}
		}
	}

}
