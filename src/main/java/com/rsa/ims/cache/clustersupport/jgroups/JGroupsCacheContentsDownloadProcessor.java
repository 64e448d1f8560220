package com.rsa.ims.cache.clustersupport.jgroups;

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

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.springframework.beans.factory.annotation.Required;

/**
 * Jgroups implementation of cache contents download processor.
 * Handles synchronous requests to other nodes in the cluster for a copy of their instance of the named cache.
 */
public class JGroupsCacheContentsDownloadProcessor implements CacheContentsDownloadProcessor {
  private final TraceLog traceLog = TraceLog.getTraceLogger(getClass());
  private JGroupsConfigFactoryBean configFactoryBean;

  /**
   * This method synchronously makes a request to other nodes in this JGroups cluster
   * asking them for a copy of the entries in their named cache instances. As soon as any
   * node responds, that set of entries is returned. If no member node offers to send
   * its entries, or if an error occurs, then an empty Collection is returned.
   */
  @Override
  public Collection<CacheEntry> downloadCacheContents(String pCacheName) {
    // A null channel means the bean is not initialised or has been destroyed; the empty list is
    // returned then.
    JChannel channel = this.configFactoryBean.getJChannel();
    if (channel != null) {
      ExecutorService executorService = this.configFactoryBean.getExecutorService();
      Address localMember = channel.getAddress();
      // Iterate over the member nodes and offer them a chance to send their local instance
      // of this cache's content.
      for (Address member : channel.getView().getMembers()) {
        // Don't request cache contents from this node!
        if (!member.equals(localMember)) {
          // Create a CacheContentsDownloadTask for the member nodes cache contents download...
          CacheContentsDownloadTask task = new CacheContentsDownloadTask(pCacheName);
          // The task is submitted to the JGroups execution service without naming this member, so
          // the member in the log messages is only the one counted for this attempt.
          Future<Collection<CacheEntry>> future = executorService.submit(task);
          try {
            // Wait for 30 seconds. If no response in that time, give up!
            return future.get(30, TimeUnit.SECONDS);
          } catch (InterruptedException ie) {
            traceLog.log(Level.ERROR, "Interrupted during request for cache "+pCacheName+" contents download.");
            // An interrupt ends all further attempts and the method returns the empty list.
            break;
          } catch (ExecutionException ee) {
            Throwable throwable = ee.getCause();
            // A refusal is logged at INFO and the next member is tried; any other cause is logged
            // as an error.
            if (throwable instanceof RejectedCacheDownloadRequest) {
              // Declined request to send cache contents from that member node. Move on
              // to next node.
              traceLog.log(Level.INFO, "Node "+member+" declined request for cache "+pCacheName+" contents download.");
            } else {
              traceLog.log(Level.ERROR, "Unexpected failure from node "+member+" during request for cache "+pCacheName+" contents download.", ee);
            }
          } catch (TimeoutException te) {
            // Each attempt waits at most 30 seconds, so N remote members can block the caller for
            // up to N times 30 seconds.
            traceLog.log(Level.ERROR, "Timeout waiting for node "+member+" to respond to cache "+pCacheName+" contents download.");
          }
        }
      }
    }
    // Returned when nothing was received: no channel, no other member, or every attempt failed.
    return Collections.emptyList();
  }

  @Required
  public void setConfigFactoryBean(JGroupsConfigFactoryBean pRef) {
    this.configFactoryBean = pRef;
  }
}
