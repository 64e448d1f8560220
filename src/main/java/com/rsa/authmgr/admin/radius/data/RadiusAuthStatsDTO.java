package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * OBJECT:  Transfer Object
 * PRODUCT: Authentication Manager
 * DESCRIPTION:  Class for storing RADIUS authentication server statistics.
 */
public class RadiusAuthStatsDTO implements Serializable
{

    private static final long serialVersionUID = 3668799295209206355L;

    /**
    * Gets the acceptsAverage
    *
    * @return long acceptsAverage count
    */
   public long getAcceptsAverage()
   {
      return acceptsAverage;
   }

   /**
    * Sets the acceptsAverage
    *
    * @param acceptsAverage long
    */
   public void setAcceptsAverage( long acceptsAverage )
   {
      this.acceptsAverage = acceptsAverage;
   }

   /**
    * Gets the acceptsCurrent
    *
    * @return long acceptsCurrent count
    */
   public long getAcceptsCurrent()
   {
      return acceptsCurrent;
   }

   /**
    * Sets the acceptsCurrent
    *
    * @param acceptsCurrent long
    */
   public void setAcceptsCurrent( long acceptsCurrent )
   {
      this.acceptsCurrent = acceptsCurrent;
   }

   /**
    * Gets the acceptsPeak
    *
    * @return long acceptsPeak count
    */
   public long getAcceptsPeak()
   {
      return acceptsPeak;
   }

   /**
    * Sets the acceptsPeak
    *
    * @param acceptsPeak long
    */
   public void setAcceptsPeak( long acceptsPeak )
   {
      this.acceptsPeak = acceptsPeak;
   }

   /**
    * Gets the badProxyRequests
    *
    * @return long badProxyRequests count
    */
   public long getBadProxyRequests()
   {
      return badProxyRequests;
   }

   /**
    * Sets the badProxyRequests
    *
    * @param badProxyRequests long
    */
   public void setBadProxyRequests( long badProxyRequests )
   {
      this.badProxyRequests = badProxyRequests;
   }

   /**
    * Gets the challengesSent
    *
    * @return long challengesSent count
    */
   public long getChallengesSent()
   {
      return challengesSent;
   }

   /**
    * Sets the challengesSent
    *
    * @param challengesSent long
    */
   public void setChallengesSent( long challengesSent )
   {
      this.challengesSent = challengesSent;
   }

   /**
    * Gets the checkListFailureRequests
    *
    * @return long checkListFailureRequests count
    */
   public long getCheckListFailureRequests()
   {
      return checkListFailureRequests;
   }

   /**
    * Sets the checkListFailureRequests
    *
    * @param checkListFailureRequests long
    */
   public void setCheckListFailureRequests( long checkListFailureRequests )
   {
      this.checkListFailureRequests = checkListFailureRequests;
   }

   /**
    * Gets the insufficientResourcesRequests
    *
    * @return long insufficientResourcesRequests count
    */
   public long getInsufficientResourcesRequests()
   {
      return insufficientResourcesRequests;
   }

   /**
    * Sets the insufficientResourcesRequests
    *
    * @param insufficientResourcesRequests long
    */
   public void setInsufficientResourcesRequests( long insufficientResourcesRequests )
   {
      this.insufficientResourcesRequests = insufficientResourcesRequests;
   }

   /**
    * Gets the proxyFailuresReceived
    *
    * @return long proxyFailuresReceived count
    */
   public long getProxyFailuresReceived()
   {
      return proxyFailuresReceived;
   }

   /**
    * Sets the proxyFailuresReceived
    *
    * @param proxyFailuresReceived long
    */
   public void setProxyFailuresReceived( long proxyFailuresReceived )
   {
      this.proxyFailuresReceived = proxyFailuresReceived;
   }

   /**
    * Gets the retriesSent
    *
    * @return long retriesSent count
    */
   public long getRetriesSent()
   {
      return retriesSent;
   }

   /**
    * Sets the retriesSent
    *
    * @param retriesSent long
    */
   public void setRetriesSent( long retriesSent )
   {
      this.retriesSent = retriesSent;
   }

   /**
    * Gets the retryPacketsSent
    *
    * @return long retryPacketsSent count
    */
   public long getRetryPacketsSent()
   {
      return retryPacketsSent;
   }

   /**
    * Sets the retryPacketsSent
    *
    * @param retryPacketsSent long
    */
   public void setRetryPacketsSent( long retryPacketsSent )
   {
      this.retryPacketsSent = retryPacketsSent;
   }

   /**
    * Gets the silentlyDiscardedRequests
    *
    * @return long silentlyDiscardedRequests count
    */
   public long getSilentlyDiscardedRequests()
   {
      return silentlyDiscardedRequests;
   }

   /**
    * Sets the silentlyDiscardedRequests
    *
    * @param silentlyDiscardedRequests long
    */
   public void setSilentlyDiscardedRequests( long silentlyDiscardedRequests )
   {
      this.silentlyDiscardedRequests = silentlyDiscardedRequests;
   }

   /**
    * Gets the totalAccepts
    *
    * @return long totalAccepts count
    */
   public long getTotalAccepts()
   {
      return totalAccepts;
   }

   /**
    * Sets the totalAccepts
    *
    * @param totalAccepts long
    */
   public void setTotalAccepts( long totalAccepts )
   {
      this.totalAccepts = totalAccepts;
   }

   /**
    * Gets the totalRejects
    *
    * @return long totalRejects count
    */
   public long getTotalRejects()
   {
      return totalRejects;
   }

   /**
    * Sets the totalRejects
    *
    * @param totalRejects long
    */
   public void setTotalRejects( long totalRejects )
   {
      this.totalRejects = totalRejects;
   }

   /**
    * Gets the totalRequestsReceived
    *
    * @return long totalRequestsReceived count
    */
   public long getTotalRequestsReceived()
   {
      return totalRequestsReceived;
   }

   /**
    * Sets the totalRequestsReceived
    *
    * @param totalRequestsReceived long
    */
   public void setTotalRequestsReceived( long totalRequestsReceived )
   {
      this.totalRequestsReceived = totalRequestsReceived;
   }

   /**
    * Gets the unknownUserOrBadPasswordRequests
    *
    * @return long unknownUserOrBadPasswordRequests count
    */
   public long getUnknownUserOrBadPasswordRequests()
   {
      return unknownUserOrBadPasswordRequests;
   }

   /**
    * Sets the unknownUserOrBadPasswordRequests
    *
    * @param unknownUserOrBadPasswordRequests long
    */
   public void setUnknownUserOrBadPasswordRequests( long unknownUserOrBadPasswordRequests )
   {
      this.unknownUserOrBadPasswordRequests = unknownUserOrBadPasswordRequests;
   }

   /**
    * Returns a String representation of this instance.
    *
    * @return String representation of this instance.
    */
   public String toString()
   {
      ToStringBuilder builder = new ToStringBuilder(this);

      builder.append("acceptsAverage",acceptsAverage);
      builder.append("acceptsCurrent",acceptsCurrent);
      builder.append("acceptsPeak",acceptsPeak);
      builder.append("badProxyRequests",badProxyRequests);
      builder.append("challengesSent",challengesSent);
      builder.append("checkListFailureRequests",checkListFailureRequests);
      builder.append("insufficientResourcesRequests",insufficientResourcesRequests);
      builder.append("proxyFailuresReceived",proxyFailuresReceived);
      builder.append("retriesSent",retriesSent);
      builder.append("retryPacketsSent",retryPacketsSent);
      builder.append("silentlyDiscardedRequests",silentlyDiscardedRequests);
      builder.append("totalAccepts",totalAccepts);
      builder.append("totalRejects",totalRejects);
      builder.append("totalRequestsReceived",totalRequestsReceived);
      builder.append("unknownUserOrBadPasswordRequests",unknownUserOrBadPasswordRequests);

      return builder.toString();
   }

   /**
    * Primitive longs default to 0, so an unset counter is indistinguishable from a real zero
    * count.
    */
   private long acceptsAverage;
   private long acceptsCurrent;
   private long acceptsPeak;
   private long badProxyRequests;
   private long challengesSent;
   private long checkListFailureRequests;
   private long insufficientResourcesRequests;
   private long proxyFailuresReceived;
   private long retriesSent;
   private long retryPacketsSent;
   private long silentlyDiscardedRequests;
   private long totalAccepts;
   private long totalRejects;
   private long totalRequestsReceived;
   private long unknownUserOrBadPasswordRequests;
   /**
    * These counters were declared after the original group and have accessors but no toString
    * entries.
    */
   private long rejectsAverage;
   private long rejectsCurrent;
   private long rejectsPeak;
   private long invalidRequests;

   public long getRejectsAverage()
   {
      return rejectsAverage;
   }

   public void setRejectsAverage( long rejectsAverage )
   {
      this.rejectsAverage = rejectsAverage;
   }

   public long getRejectsCurrent()
   {
      return rejectsCurrent;
   }

   public void setRejectsCurrent( long rejectsCurrent )
   {
      this.rejectsCurrent = rejectsCurrent;
   }

   public long getRejectsPeak()
   {
      return rejectsPeak;
   }

   public void setRejectsPeak( long rejectsPeak )
   {
      this.rejectsPeak = rejectsPeak;
   }

   public long getInvalidRequests()
   {
      return invalidRequests;
   }

   public void setInvalidRequests( long invalidRequests )
   {
      this.invalidRequests = invalidRequests;
   }
}
