package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * OBJECT:  Transfer Object
 * PRODUCT: Authentication Manager
 * DESCRIPTION:  Class for storing RADIUS accounting server statistics.
 */
public class RadiusAcctStatsDTO implements Serializable
{

    private static final long serialVersionUID = -8639946438644104554L;

    /**
    * Gets the droppedPackets
    *
    * @return long droppedPackets count
    */
   public long getDroppedPackets()
   {
      return droppedPackets;
   }

   /**
    * Sets the droppedPackets
    *
    * @param droppedPackets long
    */
   public void setDroppedPackets( long droppedPackets )
   {
      this.droppedPackets = droppedPackets;
   }

   /**
    * Gets the insufficientResources
    *
    * @return long insufficientResources count
    */
   public long getInsufficientResources()
   {
      return insufficientResources;
   }

   /**
    * Sets the insufficientResources
    *
    * @param insufficientResources long
    */
   public void setInsufficientResources( long insufficientResources )
   {
      this.insufficientResources = insufficientResources;
   }

   /**
    * Gets the interimRequests
    *
    * @return long interimRequests count
    */
   public long getInterimRequests()
   {
      return interimRequests;
   }

   /**
    * Sets the interimRequests
    *
    * @param interimRequests long
    */
   public void setInterimRequests( long interimRequests )
   {
      this.interimRequests = interimRequests;
   }

   /**
    * Gets the invalidClients
    *
    * @return long invalidClients count
    */
   public long getInvalidClients()
   {
      return invalidClients;
   }

   /**
    * Sets the invalidClients
    *
    * @param invalidClients long
    */
   public void setInvalidClients( long invalidClients )
   {
      this.invalidClients = invalidClients;
   }

   /**
    * Gets the invalidRequests
    *
    * @return long invalidRequests count
    */
   public long getInvalidRequests()
   {
      return invalidRequests;
   }

   /**
    * Sets the invalidRequests
    *
    * @param invalidRequests long
    */
   public void setInvalidRequests( long invalidRequests )
   {
      this.invalidRequests = invalidRequests;
   }

   /**
    * Gets the invalidSharedSecretRequests
    *
    * @return long invalidSharedSecretRequests count
    */
   public long getInvalidSharedSecretRequests()
   {
      return invalidSharedSecretRequests;
   }

   /**
    * Sets the invalidSharedSecretRequests
    *
    * @param invalidSharedSecretRequests long
    */
   public void setInvalidSharedSecretRequests( long invalidSharedSecretRequests )
   {
      this.invalidSharedSecretRequests = invalidSharedSecretRequests;
   }

   /**
    * Gets the proxyFailures
    *
    * @return long proxyFailures count
    */
   public long getProxyFailures()
   {
      return proxyFailures;
   }

   /**
    * Sets the proxyFailures
    *
    * @param proxyFailures long
    */
   public void setProxyFailures( long proxyFailures )
   {
      this.proxyFailures = proxyFailures;
   }

   /**
    * Gets the retries
    *
    * @return long retries count
    */
   public long getRetries()
   {
      return retries;
   }

   /**
    * Sets the retries
    *
    * @param retries long
    */
   public void setRetries( long retries )
   {
      this.retries = retries;
   }

   /**
    * Gets the retryPackets
    *
    * @return long retryPackets count
    */
   public long getRetryPackets()
   {
      return retryPackets;
   }

   /**
    * Sets the retryPackets
    *
    * @param retryPackets long
    */
   public void setRetryPackets( long retryPackets )
   {
      this.retryPackets = retryPackets;
   }

   /**
    * Gets the startsAverage
    *
    * @return long startsAverage count
    */
   public long getStartsAverage()
   {
      return startsAverage;
   }

   /**
    * Sets the startsAverage
    *
    * @param startsAverage long
    */
   public void setStartsAverage( long startsAverage )
   {
      this.startsAverage = startsAverage;
   }

   /**
    * Gets the startsCurrent
    *
    * @return long startsCurrent count
    */
   public long getStartsCurrent()
   {
      return startsCurrent;
   }

   /**
    * Sets the startsCurrent
    *
    * @param startsCurrent long
    */
   public void setStartsCurrent( long startsCurrent )
   {
      this.startsCurrent = startsCurrent;
   }

   /**
    * Gets the startsPeak
    *
    * @return long startsPeak count
    */
   public long getStartsPeak()
   {
      return startsPeak;
   }

   /**
    * Sets the startsPeak
    *
    * @param startsPeak long
    */
   public void setStartsPeak( long startsPeak )
   {
      this.startsPeak = startsPeak;
   }

   /**
    * Gets the stopsAverage
    *
    * @return long stopsAverage count
    */
   public long getStopsAverage()
   {
      return stopsAverage;
   }

   /**
    * Sets the stopsAverage
    *
    * @param stopsAverage long
    */
   public void setStopsAverage( long stopsAverage )
   {
      this.stopsAverage = stopsAverage;
   }

   /**
    * Gets the stopsCurrent
    *
    * @return long stopsCurrent count
    */
   public long getStopsCurrent()
   {
      return stopsCurrent;
   }

   /**
    * Sets the stopsCurrent
    *
    * @param stopsCurrent long
    */
   public void setStopsCurrent( long stopsCurrent )
   {
      this.stopsCurrent = stopsCurrent;
   }

   /**
    * Gets the stopsPeak
    *
    * @return long stopsPeak count
    */
   public long getStopsPeak()
   {
      return stopsPeak;
   }

   /**
    * Sets the stopsPeak
    *
    * @param stopsPeak long
    */
   public void setStopsPeak( long stopsPeak )
   {
      this.stopsPeak = stopsPeak;
   }

   /**
    * Gets the transactionOffs
    *
    * @return long transactionOffs count
    */
   public long getTransactionOffs()
   {
      return transactionOffs;
   }

   /**
    * Sets the transactionOffs
    *
    * @param transactionOffs long
    */
   public void setTransactionOffs( long transactionOffs )
   {
      this.transactionOffs = transactionOffs;
   }

   /**
    * Gets the transactionOns
    *
    * @return long transactionOns count
    */
   public long getTransactionOns()
   {
      return transactionOns;
   }

   /**
    * Sets the transactionOns
    *
    * @param transactionOns long
    */
   public void setTransactionOns( long transactionOns )
   {
      this.transactionOns = transactionOns;
   }

   /**
    * Gets the transactionStarts
    *
    * @return long transactionStarts count
    */
   public long getTransactionStarts()
   {
      return transactionStarts;
   }

   /**
    * Sets the transactionStarts
    *
    * @param transactionStarts long
    */
   public void setTransactionStarts( long transactionStarts )
   {
      this.transactionStarts = transactionStarts;
   }

   /**
    * Gets the transactionStops
    *
    * @return long transactionStops count
    */
   public long getTransactionStops()
   {
      return transactionStops;
   }

   /**
    * Sets the transactionStops
    *
    * @param transactionStops long
    */
   public void setTransactionStops( long transactionStops )
   {
      this.transactionStops = transactionStops;
   }

   /**
    * Returns a String representation of this instance.
    *
    * @return String representation of this instance.
    */
   public String toString()
   {
      ToStringBuilder builder = new ToStringBuilder(this);

      builder.append("droppedPackets",droppedPackets);
      builder.append("insufficientResources",insufficientResources);
      builder.append("interimRequests",interimRequests);
      builder.append("invalidClients",invalidClients);
      builder.append("invalidRequests",invalidRequests);
      builder.append("invalidSharedSecretRequests",invalidSharedSecretRequests);
      builder.append("proxyFailures",proxyFailures);
      builder.append("retries",retries);
      builder.append("retryPackets",retryPackets);
      builder.append("startsAverage",startsAverage);
      builder.append("startsCurrent",startsCurrent);
      builder.append("startsPeak",startsPeak);
      builder.append("stopsAverage",stopsAverage);
      builder.append("stopsCurrent",stopsCurrent);
      builder.append("stopsPeak",stopsPeak);
      builder.append("transactionOffs",transactionOffs);
      builder.append("transactionOns",transactionOns);
      builder.append("transactionStarts",transactionStarts);
      builder.append("transactionStops",transactionStops);

      return builder.toString();
   }

   /**
    * All counters are primitive longs, so an unset counter reads as 0 rather than null and cannot
    * be told apart from a real zero.
    */
   private long droppedPackets;
   private long insufficientResources;
   private long interimRequests;
   private long invalidClients;
   private long invalidRequests;
   private long invalidSharedSecretRequests;
   private long proxyFailures;
   private long retries;
   private long retryPackets;
   /**
    * The average, current and peak values are stored independently; this class never checks that
    * current or average stays at or below peak.
    */
   private long startsAverage;
   private long startsCurrent;
   private long startsPeak;
   private long stopsAverage;
   private long stopsCurrent;
   private long stopsPeak;
   private long transactionOffs;
   private long transactionOns;
   private long transactionStarts;
   private long transactionStops;

}
