/*
 * Pairs a RADIUS client's GUID with the GUID of its associated agent, keeping each as the string
 * from getTypedGuid. The two-argument constructor converts whichever GUIDs are non-null and leaves
 * the field for a null one unset. The no-argument constructor and the setters let both strings be
 * filled in directly instead.
 */
package com.rsa.authmgr.admin.radius.data;

import com.rsa.common.GUID;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RadiusClientAgentGUIDsDTO implements Serializable
{
   private static final long serialVersionUID = -6461203365266479293L;

   public RadiusClientAgentGUIDsDTO()
   {
   }

   public RadiusClientAgentGUIDsDTO( GUID p_clientGuid, GUID p_agentGuid )
   {
      // A null argument is skipped rather than dereferenced, so either side of the pair can be
      // absent.
      if ( p_clientGuid != null )
         radiusClientGuid = p_clientGuid.getTypedGuid();

      if ( p_agentGuid != null )
         associatedAgentGuid = p_agentGuid.getTypedGuid();
   }

   /**
    * @return the associatedAgentGuid
    */
   public String getAssociatedAgentGuid()
   {
      return associatedAgentGuid;
   }

   /**
    * @param associatedAgentGuid
    *           the associatedAgentGuid to set
    */
   public void setAssociatedAgentGuid( String associatedAgentGuid )
   {
      this.associatedAgentGuid = associatedAgentGuid;
   }

   /**
    * @return the radiusClientGuid
    */
   public String getRadiusClientGuid()
   {
      return radiusClientGuid;
   }

   /**
    * @param radiusClientGuid
    *           the radiusClientGuid to set
    */
   public void setRadiusClientGuid( String radiusClientGuid )
   {
      this.radiusClientGuid = radiusClientGuid;
   }

   public String toString()
   {
      ToStringBuilder builder = new ToStringBuilder(this);

      builder.append("radiusClientGuid", radiusClientGuid);
      builder.append("associatedAgentGuid", associatedAgentGuid);

      return builder.toString();
   }

   private String radiusClientGuid;
   private String associatedAgentGuid;
}
