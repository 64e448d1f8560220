/*
 * Keeps the set of remote peers in step with Hazelcast membership events and serves that set as a
 * Cluster. memberAdded and memberRemoved update two maps under a write lock: one from address to
 * Id and one from Id to Replica. They also register or unregister the peer's data-listener
 * dispatcher, and they raise a ReplicaOnlineEvent or ReplicaOfflineEvent to the local hub while
 * the lock is still held. getPeer and getPeerIds read under the read lock. notifyEvent leaves the
 * topology alone and only passes events to the remote hub.
 */
package com.vmware.vim.sso.replication;

import com.hazelcast.core.Member;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.adapters.DataListenerAdapterInterface;
import com.rsa.riat.replication.adapters.DataListenerDispatcherSelector;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.events.ReplicaOfflineEvent;
import com.rsa.riat.replication.events.ReplicaOnlineEvent;
import com.rsa.riat.replication.listeners.EventListener;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ClusterView implements Cluster, MembershipListener {

	private static final Log log = LogFactory.getLog(ClusterView.class);

	private final ReplicaFactory _replicaFactory;
	private final DataListenerAdapterFactory _dlAdapterStubFactory;
	private final DataListenerDispatcherSelector _dataListenerAdapterStubs;
	private final EventListener _remoteListenersHub;
	private final EventListener _localListenersHub;

	/**
	 * Guards both maps as one unit, so they stay in step: add and remove change both inside one
	 * write-locked section, and every address in _members has its Id in _replicas.
	 */
	private final ReadWriteLock _topologyLock = new ReentrantReadWriteLock();
	/**
	 * Keyed by socket address because membership events identify members by address; the Id is
	 * known only after the replica factory has built the Replica.
	 */
	private final Map<InetSocketAddress, Id> _members = new HashMap<InetSocketAddress, Id>();
	private final Map<Id, Replica> _replicas = new HashMap<Id, Replica>();

	public ClusterView(final ReplicaFactory replicaFactory,
			final DataListenerAdapterFactory dlAdapterStubFactory,
			final DataListenerDispatcherSelector dataListenerAdapterStubs,
			final EventListener remoteListenersHub,
			final EventListener localListenersHub) {
		assert replicaFactory != null;
		assert dlAdapterStubFactory != null;
		assert dataListenerAdapterStubs != null;
		assert remoteListenersHub != null;
		assert localListenersHub != null;

		_replicaFactory = replicaFactory;
		_dlAdapterStubFactory = dlAdapterStubFactory;
		_dataListenerAdapterStubs = dataListenerAdapterStubs;
		_remoteListenersHub = remoteListenersHub;
		_localListenersHub = localListenersHub;
	}

	@Override
	public Replica getPeer(final Id peerId) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("[getPeer] id=%s", peerId));
		}

		_topologyLock.readLock().lock();
		try {
			// An unknown id gives null, as HashMap.get does.
			return _replicas.get(peerId);
		} finally {
			_topologyLock.readLock().unlock();
		}
	}

	@Override
	public List<Id> getPeerIds() {
		log.debug("[getPeerIds]");

		_topologyLock.readLock().lock();
		try {
			// Copies the keys so the caller gets a snapshot that stays valid after the lock is
			// released, whatever membership changes follow.
			return new ArrayList<Id>(_replicas.keySet());
		} finally {
			_topologyLock.readLock().unlock();
		}
	}

	@Override
	public void notifyEvent(final Event event) {
		assert event != null;

		if (log.isDebugEnabled()) {
			log.debug(String.format("[notifyEvent] event=%s", event));
		}

		_remoteListenersHub.onEvent(event);
	}

	/**
	 * MembershipListener interface method.
	 */
	@Override
	public void memberAdded(final MembershipEvent event) {
		assert event != null;

		addNewPeer(event.getMember());
	}

	/**
	 * MembershipListener interface method.
	 */
	@Override
	public void memberRemoved(final MembershipEvent event) {
		assert event != null;

		removeOldPeer(event.getMember());
	}

	private void addNewPeer(final Member member) {
		assert member != null;

		// Only remote peers are recorded, so the local replica never appears in getPeer or
		// getPeerIds.
		if (member.localMember()) {
			log.debug("The potential new member is the local one. Skip it.");
			return;
		}

		final InetSocketAddress address = member.getInetSocketAddress();

		if (log.isDebugEnabled()) {
			log.debug(String.format(
					"A potential new member has been detected at %s.", address));
		}

		_topologyLock.writeLock().lock();
		try {
			// A repeated join event for an address already known is ignored: no second replica or
			// dispatcher is created, and no duplicate online event is raised.
			if (!_members.containsKey(address)) {
				final Id id = doAddNewPeer(address);
				// The event is raised while the write lock is held, so other threads that query
				// this view wait until the notification is done. The notifying thread can still
				// read, because a ReentrantReadWriteLock lets the holder of the write lock take
				// the read lock.
				_localListenersHub.onEvent(new ReplicaOnlineEvent(id));
			} else {
				log.debug("The member is already known. Skip it.");
			}
		} finally {
			_topologyLock.writeLock().unlock();
		}
	}

	private void removeOldPeer(final Member member) {
		assert member != null;

		final InetSocketAddress address = member.getInetSocketAddress();

		if (log.isDebugEnabled()) {
			log.debug(String.format("Removing the member installed on %s.",
					address));
		}

		_topologyLock.writeLock().lock();
		try {
			// A leave event for an address that is not known only logs, so stray or repeated leave
			// events raise no offline event.
			if (_members.containsKey(address)) {
				final Id id = doRemoveOldPeer(address);
				_localListenersHub.onEvent(new ReplicaOfflineEvent(id));
			} else {
				log.debug("The member is unknown.");
			}
		} finally {
			_topologyLock.writeLock().unlock();
		}
	}

	/**
	 * Builds the Replica first to learn its Id, registers the dispatcher under that Id, and only
	 * then records the peer in both maps. If the factory throws, the maps stay unchanged and no
	 * online event is raised, because the exception leaves addNewPeer before the event line.
	 */
	private Id doAddNewPeer(final InetSocketAddress address) {
		assert address != null;
		final Replica newPeer = _replicaFactory.newReplica(address);
		assert newPeer != null;
		final Id id = newPeer.getId();
		assert id != null;
		final DataListenerAdapterInterface newDataListenerAdapter = _dlAdapterStubFactory
				.newDataListenerAdapter(address);
		assert newDataListenerAdapter != null;
		_dataListenerAdapterStubs.registerDispatcher(id,
				newDataListenerAdapter);
		_members.put(address, id);
		_replicas.put(id, newPeer);

		log.info(String.format(
				"Added a new replica with id: %s and address: %s", id, address));

		return id;
	}

	/**
	 * The caller's containsKey check under the same write lock is what makes the Id looked up here
	 * non-null; the replica and its dispatcher are then dropped by that Id.
	 */
	private Id doRemoveOldPeer(final InetSocketAddress address) {
		assert address != null;

		final Id id = _members.remove(address);
		assert id != null;
		final Replica oldReplica = _replicas.remove(id);
		assert oldReplica != null;
		_dataListenerAdapterStubs.unregisterDispatcher(id);

		log.info(String.format(
				"Removed the replica with id: %s and address: %s", id, address));

		return id;
	}

}
