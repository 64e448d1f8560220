/*
 * Keeps the temporary remote peers, keyed by Id, that the replication layer can look up as members
 * of the attended cluster. addNode and removeNode register and unregister a peer while announcing
 * it online or offline through the event listener, all under the write lock. Other threads
 * therefore cannot look up peers while an announcement is in progress. The peer is put into the
 * map before the online event, so code the listener runs on the same thread can already find it;
 * ReentrantReadWriteLock lets the thread holding the write lock also take the read lock.
 */
package com.vmware.vim.sso.replication.attended.impl;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.events.ReplicaOfflineEvent;
import com.rsa.riat.replication.events.ReplicaOnlineEvent;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class ClusterImpl implements Cluster {

   private final EventListener _eventListener;
   private final ReadWriteLock _peersLock = new ReentrantReadWriteLock();

   /** The "foreign" attended replication peers */
   private Map<Id, Replica> _remotePeers = new HashMap<Id, Replica>();

   ClusterImpl(EventListener eventListener) {
      assert eventListener != null;
      _eventListener = eventListener;
   }

   @Override
   public Replica getPeer(Id id) {
      _peersLock.readLock().lock();
      try {
         return _remotePeers.get(id);
      } finally {
         _peersLock.readLock().unlock();
      }
   }

   @Override
   public List<Id> getPeerIds() {
      _peersLock.readLock().lock();
      try {
         // Returns a copy of the keys, so callers can iterate after the lock is released.
         return new ArrayList<Id>(_remotePeers.keySet());
      } finally {
         _peersLock.readLock().unlock();
      }
   }

   @Override
   public void notifyEvent(Event event) {
      // Events are ignored.
   }

   boolean addNode(Replica remotePeer) {
      assert remotePeer != null;
      boolean result = false;
      final Id id = remotePeer.getId();
      _peersLock.writeLock().lock();
      try {
         // A duplicate Id leaves the map unchanged, sends no event and returns false.
         if (!_remotePeers.containsKey(id)) {
            // Notify the RIAT Replication that the remote peer went online
            _remotePeers.put(id, remotePeer);
            try {
               _eventListener.onEvent(new ReplicaOnlineEvent(id));
               result = true;
            } catch (RuntimeException e) {
               // Rolls back the registration if the listener throws, so a failed announcement
               // leaves no peer behind, and the exception still reaches the caller.
               _remotePeers.remove(id);
               throw e;
            }
         }
      } finally {
         _peersLock.writeLock().unlock();
      }
      return result;
   }

   /**
    * Does nothing for an Id that is not registered, so no offline event goes out for an absent
    * peer.
    */
   void removeNode(Replica remotePeer) {
      assert remotePeer != null;
      _peersLock.writeLock().lock();
      try {
         final Id id = remotePeer.getId();
         if (_remotePeers.containsKey(id)) {
            try {
               // Notify the RIAT Replication that the remote peer went
               // offline
               _eventListener.onEvent(new ReplicaOfflineEvent(id));
            } finally {
               // Placed in finally so the peer is removed even when the offline notification
               // throws.
               _remotePeers.remove(id);
            }
         }
      } finally {
         _peersLock.writeLock().unlock();
      }
   }
}
