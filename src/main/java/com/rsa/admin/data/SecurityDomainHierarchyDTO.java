package com.rsa.admin.data;

import com.rsa.common.dto.IdentifiableDTO;

import java.io.Serializable;

/**
 * DTO representation of SecurityDomain Hierarchy.
 * Represents tree of Security Domains with parent child relationship.
 * UI can build the hierarchical tree using this dto.
 */
public final class SecurityDomainHierarchyDTO implements Serializable, IdentifiableDTO
{
   /**
    * Fixed serialization id for the hierarchy tree node.
    */
   private static final long serialVersionUID = 8916498332795840581L;

   private String guid = null;
   private String name = null;
   /**
    * Holds the parent as a plain string, not a node reference, so the tree links only downward
    * through children.
    */
   private String parent = null;
   /**
    * Child nodes form the tree; null means no children were set, which callers should handle as
    * well as an empty array.
    */
   private SecurityDomainHierarchyDTO[] children  = null;
   private boolean topLevel = false;
   /**
    * Defaults to false, so a node is hidden unless marked visible.
    */
   private boolean visible = false;
   private String displayText = null;

   /**
    * @return  The GUID of the Security Domain.
    */
   @Override
   public String getGuid()
   {
      return guid;
   }

   /**
    * @param aKey  The GUID of the Security Domain.
    */
   @Override
   public void setGuid(final String aKey)
   {
      this.guid = aKey;
   }

   /**
    * @return Name of the Security Domain.
    */
   public String getName()
   {
      return name;
   }

   /**
    * @param aName Name of the Security Domain to set.
    */
   public void setName(final String aName)
   {
      this.name = aName;
   }

   /**
    * @return Parent of the Security Domain.
    */
   public String getParent()
   {
      return parent;
   }

   /**
    * @param aParent Parent of this Security Domain.
    */
   public void setParent(final String aParent)
   {
      this.parent = aParent;
   }



   /**
    * @return true if this Security Domain object is top level Security Domain object.
    */
   public boolean isTopLevel()
   {
      return topLevel;
   }

   /**
    * @param aTopLevel Set isTopLevel property of the Security Domain object. Indicate if this Security Domain object is top level Security Domain object.
    */
   public void setTopLevel(final boolean aTopLevel)
   {
      this.topLevel = aTopLevel;
   }


   /**
    * @return Children of the Security Domain object
    */
   public SecurityDomainHierarchyDTO[] getChildren()
   {
      return children;
   }

   /**
    * @param aChildren Children of the Security Domain object.
    */
   public void setChildren(final SecurityDomainHierarchyDTO[] aChildren)
   {
      this.children = aChildren;
   }

   /**
    * @return true if this Security Domain object is visible to administrator.
    */
   public boolean isVisible()
   {
      return visible;
   }

   /**
    * @param aVisible Set isVisible property of the Security Domain object. Indicate if this Security Domain object is visible to administrator.
    */
   public void setVisible(final boolean aVisible)
   {
      this.visible = aVisible;
   }


   /**
    * @return UI display text that admin can specify for the Security Domain.
    */
   public String getDisplayText()
   {
      return displayText;
   }

   /**
    * @param aDisplayText UI display text that admin can specify for the Security Domain.
    */
   public void setDisplayText(final String aDisplayText)
   {
      this.displayText = aDisplayText;
   }

}
