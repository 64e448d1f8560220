/*
 * Builds the node list for an instance from the nodes stored for the home instance, swapping in a
 * freshly built node for the local server. Both setters must run before getInstanceNodes, because
 * the stored nodes are fetched with homeInstanceId, while the local node is keyed by the instance
 * argument. Building the local node resolves its host name and addresses and, as a side effect,
 * overwrites the node fields in Global on every call.
 */
package com.rsa.ims.registry.impl;

import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.InstanceDiscoverer;
import com.rsa.ims.registry.dal.InstanceAccess;
import com.rsa.ims.registry.data.Node;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Default instance discovery agent: returns the list of nodes from database for the home
 * instance, with the current node in place of any stored node of the same name.
 */
public class DefaultInstanceDiscoverer implements InstanceDiscoverer
{
   private InstanceAccess instanceAccess;
   private GUID homeInstanceId;
   
   public List<Node> getInstanceNodes(GUID instance) throws Exception
   {
      // The returned list must support removal and add, since it is edited in place and returned.
      List<Node> nodes = instanceAccess.getNodes( homeInstanceId );

      Node node = getCurrentNode( instance );
      
      // check if node is already there (compare names) and remove it
      for ( Iterator<Node> it = nodes.iterator(); it.hasNext(); ) {
          if ( it.next().getName().equals( node.getName() )) {
              // Only the first node with the same name is removed; the fresh node is appended, so
              // it always ends up last.
              it.remove(); break;
          }
      }
      // insert node
      nodes.add( node );
      
      return nodes;
   }

   private Node getCurrentNode(GUID instance) throws SocketException
   {
      // The system property overrides the local host lookup; if that lookup fails, hostName stays
      // null.
      String hostName = System.getProperty( "ims.host.name" );            
      if ( hostName == null ) {
         try {
			hostName = java.net.InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}   
      }

      String address = System.getProperty( "ims.host.ip" );
      if ( address == null )
      {
         try {
			address = java.net.InetAddress.getByName( hostName ).getHostAddress();
		} catch (UnknownHostException e) {
			// Failing to resolve an address is rethrown as SystemException, unlike the host name
			// failure, which is ignored.
			throw new SystemException( "Unexpected failure looking for address of: " + hostName, e );
		}
      }
      
      // For example, host name "alpha" gives the node name "alpha_server", which is what the
      // replacement loop compares.
      String serverName = hostName + "_server";
      Node node = new Node(instance.getId(), serverName, hostName, address, getAddressesExcluding(address));
      
      Date now = new java.util.Date();
      node.setActivationTime( now );
      node.setLastUpdatedOn( now );

      Global.NODE_ID = serverName;
      Global.NODE_HOSTNAME = hostName;
      Global.NODE_IP = address;
      
      // Always true for nodes built here, whatever the stored nodes say.
      Global.IS_ADMIN_NODE = true;
      
      return node;
   }
   
   private String[] getAddressesExcluding( String excluding ) throws SocketException
   {
      // LinkedHashSet drops an address reported by several interfaces and keeps enumeration order.
      Set<String> set = new LinkedHashSet<String>(); 
      
      Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
      while ( nis.hasMoreElements() ) {
    	  NetworkInterface ni = nis.nextElement();
    	  Enumeration<InetAddress> ads = ni.getInetAddresses();
    	  while( ads.hasMoreElements() ) {
    		  InetAddress ia = ads.nextElement();
    		  if (!ia.isLoopbackAddress()) 
    			  set.add( ia.getHostAddress());
    	  }
      }
      // remove the "Global.NODE_IP"
      set.remove( excluding );
      
      // Non-loopback addresses other than the primary one, possibly an empty array.
      return set.toArray( new String[set.size()] );
   }
   
	/**
	 * @param instanceAccess The instanceAccess to set.
	 */
	public void setInstanceAccess(InstanceAccess instanceAccess)
	{
		this.instanceAccess = instanceAccess;
	}
	/**
	 * @param homeInstanceId The homeInstanceId to set.
	 */
	public void setHomeInstanceId(GUID homeInstanceId)
	{
		this.homeInstanceId = homeInstanceId;
	}
   
}
