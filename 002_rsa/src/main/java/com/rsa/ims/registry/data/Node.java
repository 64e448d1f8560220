package com.rsa.ims.registry.data;

import com.rsa.common.GUID;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Represents a single node.
 * 
 */
public final class Node
{
  // An auto-generated guid is set in the 'guid' m_attribute below prior to persisting the node in the database
  private GUID guid;

  /**
   * Held as a string and exposed through getInstanceGuid and setInstanceGuid, not as a GUID.
   */
  private String instanceId;

  // Computer name (not host-name)
  private String name;

  // FQDN (with the domain name attached)
  private String hostName;

  // Node address:port that this ims instance is listening on
  private String listeningAddress;

  // All the IP addresses associated with this node
  private String[] addresses;

  // Persisted when the node is discovered/activated for the first time
  private Date activationTime;

  // Not persisted. For querying only
  private Date lastUpdatedOn;

  // Not persisted. Set to UNKNOWN by default
  private Status status = Status.UNKNOWN;


  /**
   * Constructor for optional properties
   */
  public Node()
  {}


  /**
   * DEPRECATED: use the constructor with fully-qualified host name and addresses.
   */
  @Deprecated
  public Node(String name,
              String listeningAddress)
  {
    // Leaves instanceId, hostName and addresses null, so equals and addressesEquals treat those
    // fields as absent.
    this.name = name;
    this.listeningAddress = listeningAddress;
  }


  public Node(String instanceId,
              String name,
              String hostName,
              String listeningAddress,
              String[] addresses)
  {
    this.instanceId = instanceId;
    this.name = name;
    this.hostName = hostName;
    this.listeningAddress = listeningAddress;
    // The array is stored as given; later changes by the caller show up in this node.
    this.addresses = addresses;
  }


  public String getName()
  {
    return name;
  }


  public void setName(String name)
  {
    this.name = name;
  }


  public String getHostName()
  {
    return hostName;
  }


  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }


  public String getListeningAddress()
  {
    return listeningAddress;
  }


  public void setListeningAddress(String listeningAddress)
  {
    this.listeningAddress = listeningAddress;
  }


  public String[] getAddresses()
  {
    return addresses;
  }


  public void setAddresses(String[] addresses)
  {
    this.addresses = addresses;
  }


  public String getInstanceGuid()
  {
    return instanceId;
  }


  public void setInstanceGuid(String instanceId)
  {
    this.instanceId = instanceId;
  }


  public GUID getGuid()
  {
    return guid;
  }


  public void setGuid(GUID guid)
  {
    this.guid = guid;
  }


  public Date getActivationTime()
  {
    return activationTime;
  }


  public void setActivationTime(Date activationTime)
  {
    this.activationTime = activationTime;
  }


  public Date getLastUpdatedOn()
  {
    return lastUpdatedOn;
  }


  public void setLastUpdatedOn(Date lastUpdatedOn)
  {
    this.lastUpdatedOn = lastUpdatedOn;
  }


  public Status getNodeStatus()
  {
    return this.status;
  }


  public void setNodeStatus(Status status)
  {
    this.status = status;
  }


  /**
   * Compares address sets regardless of order: both null match, one null or different lengths
   * never match. Each given address must occur somewhere in this node's addresses. Duplicates are
   * not counted, so {a, a} matches {a, b}.
   */
  public boolean addressesEquals(String[] otherAddresses)
  {
    if ((otherAddresses == null) && (this.addresses == null))
    {
      return true;
    }

    if (((otherAddresses == null) && (this.addresses != null)) || ((otherAddresses != null) && (this.addresses == null))
        || (otherAddresses != null && this.addresses != null && otherAddresses.length != this.addresses.length))
    {
      return false;
    }

    for (int i = 0; otherAddresses != null && this.addresses != null && i < otherAddresses.length; i++)
    {
      if (!ArrayUtils.contains(this.addresses, otherAddresses[i]))
      {
        return false;
      }
    }

    return true;
  }


  /**
   * Override the equals method to properly determine if two nodes are equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof Node))
    {
      return false;
    }

    Node node = (Node) o;

    String thisHostname = this.hostName;
    String thatHostname = node.hostName;
    // An index of 0 (leading dot) counts as neither bare nor qualified, so no trimming happens for
    // that side.
    int thisIdx = thisHostname != null ? thisHostname.indexOf('.') : -1;
    int thatIdx = thatHostname != null ? thatHostname.indexOf('.') : -1;
    // The host name may be fully qualified or a bare host name; when only one side is qualified,
    // compare the short names.
    if (thisIdx > 0 && thatIdx < 0)
    {
      thisHostname = thisHostname.substring(0, thisIdx);
    }
    if (thisIdx < 0 && thatIdx > 0)
    {
      thatHostname = thatHostname.substring(0, thatIdx);
    }

    if (StringUtils.equals(this.name,
                           node.name)
        && StringUtils.equals(this.listeningAddress,
                              node.listeningAddress)
        && StringUtils.equals(this.instanceId,
                              node.instanceId)
        && StringUtils.equals(thisHostname,
                              thatHostname))
    {
      return true;
    }

    return false;
  }


  /**
   * Compute a hashcode for an object based on the values that determine equality
   */
  @Override
  public int hashCode()
  {
    // Uses the short host name, since equals may compare short names. So two equal nodes like "a.b"
    // and "a" get the same hash code.
    return (29 * (name != null ? name.hashCode() : 1))
           + (listeningAddress != null ? listeningAddress.hashCode() : 0)
           + (instanceId != null ? instanceId.hashCode() : 0)
           + (hostName != null ? StringUtils.substringBefore(hostName, ".").hashCode() : 0);
  }
}
