package com.rsa.admin.data;

import java.io.Serializable;

/**
 * A DTO object encapsulating a virtual host.
 */
public final class VirtualHostDTO implements Serializable
{
   /**
    * Fixed serialization id for the virtual host.
    */
   private static final long serialVersionUID = -5591626593463555651L;

   private String hostName = null;
   /**
    * Port defaults to 0 until set; the setter accepts any int.
    */
   private int port = 0;
   /**
    * Null until set; the array is stored and returned by reference.
    */
   private String[] loadBalancers = null;
   /**
    * Defaults to a maximum of 2 load balancers; nothing here checks the array length against it.
    */
   private int maxLoadBalancers = 2;
   private java.util.Date lastUpdateDate = null;
   
   /**
    * @return The fully qualified name of the virtual host.
    */
   public String getHostName()
   {
      return hostName;
   }
   
   /**
    * @param fqdn The fully qualified name of the virtual host.
    */
   public void setHostName(final String fqdn)
   {
      this.hostName = fqdn;
   }
   
   /**
    * Sets the port of the virtual host.
    * @param port the port to set.
    */
   public void setPort(final int port)
   {
      this.port = port;
   }

   /**
    * @return The port of the virtual host.
    */
   public int getPort()
   {
      return port;
   }   
   /**
    * @return The maximum number of load balancers 
    * to be deployed behind the virtual host.
    */
   public int getMaxLoadBalancers()
   {
      return maxLoadBalancers;
   }
   
   /**
    * Sets the maximum number of load balancers
    * to be deployed behind the virtual host.
    * @param maxLoadBalancers The maximum number of load balancers.
    */
   public void setMaxLoadBalancers(final int maxLoadBalancers)
   {
      this.maxLoadBalancers = maxLoadBalancers;
   }
   
   /**
    * @return An array of load balancers.
    */
   public String[] getLoadBalancers()
   {
      return loadBalancers;
   }
   
   /**
    * Sets the load balancers of the virtual host.
    * @param loadBalancers The load balancers to set.
    */
   public void setLoadBalancers(final String[] loadBalancers)
   {
      this.loadBalancers = loadBalancers;
   }
   
   /**
    * @return The date the Virtual Host was most recently modified.
    */
   public java.util.Date getLastUpdateDate()
   {
      return lastUpdateDate;
   }

   /**
    * Sets the date that the Virtual Host was most recently modified.
    * @param lastUpdateDate
    */
   public void setLastUpdateDate(final java.util.Date lastUpdateDate)
   {
      this.lastUpdateDate = lastUpdateDate;
   }   
}
