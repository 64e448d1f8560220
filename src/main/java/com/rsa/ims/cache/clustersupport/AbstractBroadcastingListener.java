package com.rsa.ims.cache.clustersupport;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.Config;
import com.opensymphony.oscache.base.InitializationException;
import com.opensymphony.oscache.base.LifecycleAware;
import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheEvent;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CachePatternEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;
import com.rsa.ims.cache.impl.CacheEventListenerAdapter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * Cache event listener that broadcasts cache flush events to the other cluster nodes
 * as ClusterNotifications.
 */
public abstract class AbstractBroadcastingListener extends CacheEventListenerAdapter implements
    LifecycleAware {

  private static final TraceLog TRACE = TraceLog
      .getTraceLogger(AbstractBroadcastingListener.class);

  protected static final String CLUSTER_ORIGIN = "CLUSTER";
  
  /** The OSCache-managed cache. */
  private Cache cache = null;
  
  /** The cache's ID as set in the configuration. */
  private String cacheId = null;
  
  @Override
  public void cacheEntryFlushed(CacheEntryEvent event) {
    // Events from the cluster are skipped so a flush applied on behalf of another node is not
    // broadcast back again.
    if (shouldProcess(event)) {
      if (TRACE.isEnabled(Level.INFO)) {
        TRACE.log(Level.INFO ,"cacheEntryFlushed called (" + event + ")");
      }
      // The receiving side identifies the cache by cacheId, which stays null until initialize has
      // run.
      try {
        // 1: entry flush
        sendNotification(new ClusterNotification(1, cacheId,
            event.getKey()), null);
      } catch (Throwable t) {
        // never propagate back to the flushing thread
        if (TRACE.isEnabled(Level.INFO)) {
          TRACE.log(Level.INFO ,"cacheEntryFlushed ignoring exception", t);
        }
      }
    }
  }

  @Override
  public void cacheGroupFlushed(CacheGroupEvent event) {
    if (shouldProcess(event)) {
      if (TRACE.isEnabled(Level.INFO)) {
        TRACE.log(Level.INFO, "cacheGroupFlushed called (" + event + ")");
      }
      try {
        // 2: group flush
        sendNotification(new ClusterNotification(2, cacheId,
            event.getGroup()), null);
      } catch (Throwable t) {
        // never propagate back to the flushing thread
        if (TRACE.isEnabled(Level.INFO)) {
          TRACE.log(Level.INFO ,"cacheGroupFlushed ignoring exception", t);
        }
      }
    }
  }

  @Override
  public void cacheFlushed(CachewideEvent event) {
    if (shouldProcess(event)) {
      if (TRACE.isEnabled(Level.INFO)) {
        TRACE.log(Level.INFO, "cacheFlushed called (" + event + ")");
      }
      // A cache-wide flush carries the event date rather than a key or group.
      try {
        // 4: cache-wide flush
        sendNotification(new ClusterNotification(4, cacheId,
            event.getDate()), null);
      } catch (Throwable t) {
        // never propagate back to the flushing thread
        if (TRACE.isEnabled(Level.INFO)) {
          TRACE.log(Level.INFO, "cacheFlushed ignoring exception", t);
        }
      }
    }
  }

   /** Flush PatternEvents are not supported by the IMSCache. */
  @Override
  public void cachePatternFlushed(CachePatternEvent event) {
    // Unlike the other flush callbacks, this one throws back to the flushing caller.
    throw new IllegalStateException("Flush pattern not supported with IMS Cache");
  }

  public void initialize(Cache cache, Config config) throws InitializationException {
    this.cache = cache;
    // The instance id comes from the "cache.instanceid" property of this cache's configuration.
    this.cacheId = config.getProperty("cache.instanceid");
  }

  /** Returns the OSCache-managed cache. */
  public Cache getCache() {
    return cache;
  }

  /** Returns the ID for this cache as set in the configuration. */
  public String getCacheId() {
    return cacheId;
  }

  /**
   * Whether the received cache event should be processed. Ignore if the event is nested,
   * came from a cluster node or from transaction synchronization.
   */
  protected boolean shouldProcess(CacheEvent event) {
    String origin = event.getOrigin();
    // NESTED, CLUSTER and TXSYNC origins are all excluded. A null origin is processed.
    return !"NESTED".equals(origin) && !CLUSTER_ORIGIN.equals(origin) && !"TXSYNC".equals(origin);
  }

  /**
   * Sends a ClusterNotification. The implementation depends on the specific strategy.
   * 
   * @param message the message to be sent
   * @param instance localized replyTo for request message, for broadcast the sender is the originator 
   */
  protected abstract void sendNotification(ClusterNotification message, Object instance);
  
}
