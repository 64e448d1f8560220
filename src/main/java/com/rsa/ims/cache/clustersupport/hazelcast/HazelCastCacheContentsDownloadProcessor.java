package com.rsa.ims.cache.clustersupport.hazelcast;

import com.hazelcast.core.DistributedTask;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.opensymphony.oscache.base.CacheEntry;
import com.rsa.ims.cache.clustersupport.CacheContentsDownloadProcessor;
import com.rsa.ims.cache.clustersupport.CacheContentsDownloadTask;
import com.rsa.ims.cache.clustersupport.RejectedCacheDownloadRequest;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Required;

/**
 * Downloads a cache's contents from one other HazelCast cluster member, asking each remote member
 * in turn and stopping at the first one that answers.
 */
public class HazelCastCacheContentsDownloadProcessor implements CacheContentsDownloadProcessor {
  private final TraceLog traceLog = TraceLog.getTraceLogger(getClass());
  private HazelCastConfigFactoryBean configFactoryBean;

  /**
   * This method synchronously makes a request to other nodes in this HazelCast cluster
   * asking them for a copy of the entries in their named cache instances. As soon as any
   * node responds, that set of entries is returned. If no member node offers to send
   * its entries, or if an error occurs, then an empty Collection is returned.
   */
  @SuppressWarnings("unchecked")
  public Collection<CacheEntry> downloadCacheContents(String pCacheName) {
    // Get the HazelCastInstance wrapped by the associated HazelCast configuration proxy object.
    HazelcastInstance hazelcastInstance = configFactoryBean.getHazelcastInstance();
    if (hazelcastInstance != null) {
      // If non-null, get the ExecutorService.
      ExecutorService executorService = hazelcastInstance.getExecutorService();
      // Iterate over the member nodes and offer them a chance to send their local instance
      // of this cache's content.
      for (Member member : hazelcastInstance.getCluster().getMembers()) {
        // Don't request cache contents from this node!
        if (!member.localMember()) {
          // Create a cache content download request DistributedTask...
          CacheContentsDownloadTask callable = new CacheContentsDownloadTask(pCacheName);
          // The task is pinned to this one member, so each attempt runs on exactly that node
          // rather than wherever the executor chooses.
          Future<Collection<CacheEntry>> task = (Future<Collection<CacheEntry>>) executorService.submit(new DistributedTask(callable, member));
          try {
            // Wait for 30 seconds. If no response in that time, give up!
            return task.get(30, TimeUnit.SECONDS);
          } catch (InterruptedException ie) {
            // An interrupt stops the whole loop and no further members are asked; the method then
            // falls through to the empty list.
            traceLog.log(Level.ERROR, "Interrupted during request for cache "+pCacheName+" contents download.");
            break;
          } catch (ExecutionException ee) {
            // The remote failure arrives wrapped, so the cause is checked to tell a deliberate
            // refusal from a real error.
            Throwable throwable = ee.getCause();
            if (throwable instanceof RejectedCacheDownloadRequest) {
              // Declined request to send cache contents from that member node. Move on
              // to next node.
              traceLog.log(Level.INFO, "Node "+member+" declined request for cache "+pCacheName+" contents download.");
            } else {
              // Any other failure is logged and the loop still moves on to the next member.
              traceLog.log(Level.ERROR, "Unexpected failure from node "+member+" during request for cache "+pCacheName+" contents download.", ee);
            }
          } catch (TimeoutException te) {
            // A member that takes longer than 30 seconds is skipped, so the worst case waits 30
            // seconds for each remote member in turn.
            traceLog.log(Level.ERROR, "Timeout waiting for node "+member+" to respond to cache "+pCacheName+" contents download.");
          }
        }
      }
    }
    // Reached when there is no instance, no remote member, or every member declined, failed or
    // timed out.
    return Collections.emptyList();
  }

  @Required
  public void setConfigFactoryBean(HazelCastConfigFactoryBean pRef) {
    this.configFactoryBean = pRef;
  }
}
