/*
 * Binds a local replica to an attended cluster and uses that binding to export or import a full
 * data set. join stores the local replica and creates a ClusterImpl, and disjoin clears both. A
 * read-write lock keeps that pair consistent, and export and import copy the pair under the read
 * lock and then work without holding it. Export asks the local replica for a full update and
 * blocks on a DataExporter until the chunks arrive. Import wraps the data as a temporary peer and
 * registers it in the cluster, which announces it online. It then blocks until the peer's full
 * update has been served, and finally unregisters the peer.
 */
package com.vmware.vim.sso.replication.attended.impl;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.da.Authorization;
import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicatedTransactionDTO;
import com.rsa.riat.replication.listeners.EventListener;
import com.vmware.vim.sso.replication.ClusterAdmin;
import com.vmware.vim.sso.replication.attended.FullDataAssistant;
import com.vmware.vim.sso.replication.misc.AccessControl;
import com.vmware.vim.sso.replication.misc.ExecutionException;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Effectively data replication related utilities that have to be exported from
 * the Authn-server
 */
final class ClusterAdminImpl implements ClusterAdmin, FullDataAssistant {

   private static final long FOREVER = Long.MAX_VALUE;

   /**
    * Guards _localReplica and _cluster together; join and disjoin take the write lock, while
    * exportData and importData take the read lock.
    */
   private final ReadWriteLock _joinLock = new ReentrantReadWriteLock();
   private final Authorization _authz;

   /** The local node, under attended synchronization */
   private Replica _localReplica;

   /** The "foreign" attended replication peers */
   private ClusterImpl _cluster;

   public ClusterAdminImpl(Authorization authz) {
      assert authz != null;
      _authz = authz;
   }

   // ClusterAdmin begin

   @Override
   public void disjoin() {
      _joinLock.writeLock().lock();
      try {
         _cluster = null;
         _localReplica = null;
      } finally {
         _joinLock.writeLock().unlock();
      }
   }

   @Override
   public Cluster join(Replica localReplica, EventListener eventListener) {
      assert localReplica != null;
      assert eventListener != null;

      _joinLock.writeLock().lock();
      try {
         // Throws IllegalStateException if already joined, so disjoin must run before a second
         // join.
         checkNotJoined();
         _localReplica = localReplica;
         _cluster = new ClusterImpl(eventListener);
         return _cluster;
      } finally {
         _joinLock.writeLock().unlock();
      }
   }

   // ClusterAdmin end

   // FullDataAssistant begin

   @Override
   public List<ReplicatedTransactionDTO> exportData()
         throws InsufficientPrivilegeException {
      // The role check runs before the joined-state check and before any locking.
      AccessControl.checkAdminRole(_authz, "export full server state");
      Replica localReplica = null;
      // The replica is copied under the read lock, and the lock is released before the
      // long-running export so that a concurrent disjoin is not blocked; the export then continues
      // on the copied replica.
      _joinLock.readLock().lock();
      try {
         checkJoined();
         localReplica = _localReplica;
      } finally {
         _joinLock.readLock().unlock();
      }
      // The exporter is both the DataListener that receives the chunks and the future this call
      // blocks on.
      final DataExporter exporter = new DataExporter();
      localReplica.requestFullUpdate(exporter);
      try {
         // An ExecutionException from take is unwrapped by convertAsRuntimeEx.
         return exporter.take(FOREVER);
      } catch (ExecutionException e) {
         throw convertAsRuntimeEx(e);
      }
   }

   @Override
   public void importData(List<ReplicatedTransactionDTO> data)
         throws UnsupportedOperationException, InsufficientPrivilegeException {
      AccessControl.checkAdminRole(_authz, "import full server state");
      // Checked after the role check, so a caller failing that check gets the privilege failure
      // even with empty data.
      if (data == null || data.isEmpty()) {
         throw new IllegalArgumentException("Data chunks are mandatory!");
      }
      Replica localReplica = null;
      ClusterImpl cluster = null;
      _joinLock.readLock().lock();
      try {
         checkJoined();
         localReplica = _localReplica;
         cluster = _cluster;
         assert cluster != null;
      } finally {
         _joinLock.readLock().unlock();
      }
      // The importer takes its Id from the chunks' replica Id, so the temporary peer appears under
      // the data's origin node Id.
      final DataImporter remotePeer = new DataImporter(data);
      // Importing data whose replica Id matches the local replica's Id is refused.
      if (remotePeer.getId().equals(localReplica.getId())) {
         throw new UnsupportedOperationException(
               "Import over same node is not supported!");
      }
      // addNode returns false when a peer with this Id is already registered, meaning another
      // import from the same origin is running. On success, it has already announced the peer
      // online.
      if (cluster.addNode(remotePeer)) {
         try {
            remotePeer.take(FOREVER);
         } catch (ExecutionException e) {
            throw convertAsRuntimeEx(e);
         } finally {
            // Unregisters the peer and announces it offline, whether take returned or threw.
            cluster.removeNode(remotePeer);
         }
      } else {
         throw new UnsupportedOperationException(
               "Simultaneous imports from same origin are not supported!");
      }
   }

   // FullDataAssistant End

   @Override
   public String toString() {
      return "slot, reserved for exporting/importing replication data";
   }

   private void checkJoined() {
      if (_localReplica == null) {
         throw new IllegalStateException(
               "The local node has not been joined to the attended replication cluster.");
      }
   }

   private void checkNotJoined() {
      if (_localReplica != null) {
         throw new IllegalStateException(
               "The local node has already been joined to the attended replication cluster.");
      }
   }

   /**
    * Rethrows the cause so that catch clauses can sort it: a runtime cause is returned unchanged,
    * and any other Throwable is wrapped. A null cause makes the throw raise NullPointerException,
    * which is then returned as the result.
    */
   private RuntimeException convertAsRuntimeEx(ExecutionException e) {
      RuntimeException result = null;
      try {
         throw e.getCause();
      } catch (RuntimeException runtimeEx) {
         result = runtimeEx;
      } catch (Throwable ex) {
         result = new RuntimeException(
               "Unexpected exception occured in the RIAT Replication!", ex);
      }
      return result;
   }
}
