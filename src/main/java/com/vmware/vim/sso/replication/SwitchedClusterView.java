/*
 * A Cluster that passes getPeer, getPeerIds and notifyEvent on to a cluster joined through a
 * ClusterAdmin, and throws IllegalStateException while none is joined. enable joins and stores
 * both the admin and the returned cluster; disable disjoins and clears them. A read-write lock
 * lets the forwarding calls run together, while enable and disable hold the write lock, so no
 * forwarded call runs while the pair is being replaced or cleared.
 */
package com.vmware.vim.sso.replication;

import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.events.Event;
import com.rsa.riat.replication.listeners.EventListener;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Forwards the cluster calls to the cluster instance joined through a {@link ClusterAdmin} while
 * the view is enabled.
 *
 */
final class SwitchedClusterView implements Cluster
{
   private final ReadWriteLock _stateLock = new ReentrantReadWriteLock();

   private ClusterAdmin _clusterAdmin;
   private Cluster _cluster;


   /**
    * @see com.rsa.riat.replication.Cluster#getPeer(com.rsa.riat.replication.Id)
    */
   @Override
   public Replica getPeer(final Id peerId)
   {
      _stateLock.readLock().lock();
      try
      {
         checkEnabled();
         return _cluster.getPeer(peerId);
      }
      finally
      {
         _stateLock.readLock().unlock();
      }
   }


   /**
    * @see com.rsa.riat.replication.Cluster#getPeerIds()
    */
   @Override
   public List<Id> getPeerIds()
   {
      _stateLock.readLock().lock();
      try
      {
         checkEnabled();
         return _cluster.getPeerIds();
      }
      finally
      {
         _stateLock.readLock().unlock();
      }
   }


   /**
    * @see com.rsa.riat.replication.Cluster#notifyEvent(com.rsa.riat.replication.events.Event)
    */
   @Override
   public void notifyEvent(final Event event)
   {
      _stateLock.readLock().lock();
      try
      {
         checkEnabled();
         _cluster.notifyEvent(event);
      }
      finally
      {
         _stateLock.readLock().unlock();
      }
   }


   void enable(final ClusterAdmin admin,
               final Replica localReplica,
               final EventListener eventListener)
   {
      assert admin != null;

      _stateLock.writeLock().lock();
      try
      {
         // Join runs before any field is assigned, so if it throws, both fields keep their earlier
         // values.
         _cluster = admin.join(localReplica, eventListener);
         _clusterAdmin = admin;

         assert enabledInt();
      }
      finally
      {
         _stateLock.writeLock().unlock();
      }
   }


   void disable()
   {
      _stateLock.writeLock().lock();
      try
      {
         // Disjoin is called only when joined, so disable on a view that is already disabled just
         // clears two null fields.
         if (enabledInt())
         {
            assert _clusterAdmin != null;
            _clusterAdmin.disjoin();
         }

         _cluster = null;
         _clusterAdmin = null;

         assert !enabledInt();
      }
      finally
      {
         _stateLock.writeLock().unlock();
      }
   }


   boolean enabled()
   {
      _stateLock.readLock().lock();
      try
      {
         return enabledInt();
      }
      finally
      {
         _stateLock.readLock().unlock();
      }

   }


   private void checkEnabled()
   {
      // The forwarding methods call this with the read lock held, so the check and the following
      // use of _cluster see the same state.
      if (!enabledInt())
      {
         assert _clusterAdmin == null;
         throw new IllegalStateException("The cluster is not accessible yet!");
      }
   }


   private boolean enabledInt()
   {
      // the admin and the cluster are either both set or both unset
      assert !((_clusterAdmin == null) ^ (_cluster == null));
      return _cluster != null;
   }
}
