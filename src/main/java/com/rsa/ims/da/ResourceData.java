/*
 * Carries the context of one authorization check: admin resource name, security domain, identity
 * source, assigned principal and resource values. The values come from one of five constructors or
 * from setters, and every field stays mutable after construction. equals and hashCode use only
 * four fields and leave resourceValues out, so two instances that differ only in their values are
 * equal and hash the same. toString always prints the resource name and adds each other field only
 * when it is non-null.
 */
package com.rsa.ims.da;

import com.rsa.common.GUID;
import com.rsa.ims.common.Values;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Describes the resource being accessed in an authorization check.
 */
public final class ResourceData 
{
   /**
    * None of these fields is validated; any of them may be null, and every consumer must allow for
    * that.
    */
   private GUID identitySource;
   private String adminResource;
   private Values resourceValues;
   private GUID assignedPrincipal;
   private GUID securityDomain;
   
   /**
    * Creates an empty resource data object.
    */
   public ResourceData()
   {
      // Setting the fields to null explicitly gives the same result as the defaults; the
      // constructors differ only in which fields they fill.
      adminResource = null;
      assignedPrincipal = null;
      identitySource = null;
      resourceValues = null;
      securityDomain = null;
   }
   
   /**
    * Creates a parameters object with a resource name.
    */
   public ResourceData(String adminResource)
   {
      this.adminResource = adminResource;
      assignedPrincipal = null;
      identitySource = null;
      resourceValues = null;
      securityDomain = null;
   }
  
   /**
    * Creates a parameters object with a resource name and security domain.
    */
   public ResourceData(String adminResource, GUID securityDomain)
   {
      this.adminResource = adminResource;
      this.securityDomain = securityDomain;
      assignedPrincipal = null;
      identitySource = null;
      resourceValues = null;
   }
  
   /**
    * Creates a parameters object with a resource name, security domain, identity
    * source and assigned principal.
    */
   public ResourceData(String adminResource, GUID securityDomain, GUID identitySource, GUID assignedPrincipal)
   {
      // The identity source and assigned principal are stored as given, and resourceValues is left
      // null until setResourceValues is called.
      this.adminResource = adminResource;
      this.securityDomain = securityDomain;
      this.identitySource = identitySource;
      this.assignedPrincipal = assignedPrincipal;
      resourceValues = null;
   }
  
   /**
    * Creates a parameters object with a resource name, security domain, identity
    * source, assigned principal and resource values.
    */
   public ResourceData(String adminResource, GUID securityDomain, GUID identitySource, GUID assignedPrincipal, Values resourceValues)
   {
      this.adminResource = adminResource;
      this.securityDomain = securityDomain;
      this.identitySource = identitySource;
      this.assignedPrincipal = assignedPrincipal;
      this.resourceValues = resourceValues;
   }
  
   public GUID getAssignedPrincipal()
   {
      return this.assignedPrincipal;
   }
   
   public void setAssignedPrincipal(GUID assignedPrincipal)
   {
      this.assignedPrincipal = assignedPrincipal;
   }
   
   public String getAdminResource()
   {
      return this.adminResource;
   }

   public GUID getSecurityDomain()
   {
      return this.securityDomain;
   }

   public void setAdminResource(String name)
   {
      this.adminResource = name;
   }

   public void setSecurityDomain(GUID domain)
   {
      this.securityDomain = domain;
   }

   public GUID getIdentitySource()
   {
      return this.identitySource;
   }

   public void setIdentitySource(GUID identitySource)
   {
      this.identitySource = identitySource;
   }

   public Values getResourceValues()
   {
      return this.resourceValues;
   }

   public void setResourceValues(Values resourceValues)
   {
      this.resourceValues = resourceValues;
   }

   @Override
   public int hashCode()
   {
      // This is the usual 31-multiplier scheme, with 0 for a null field; when all four fields are
      // null it gives 1, then 31, 961, 29791 and finally 923521.
      final int prime = 31;
      int result = 1;
      // resourceValues is left out here to match equals, so equal objects always get equal hash
      // codes.
      result = prime * result + ((adminResource == null) ? 0 : adminResource.hashCode());
      result = prime * result + ((assignedPrincipal == null) ? 0 : assignedPrincipal.hashCode());
      result = prime * result + ((identitySource == null) ? 0 : identitySource.hashCode());
      result = prime * result + ((securityDomain == null) ? 0 : securityDomain.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // The class is final, so this test accepts only ResourceData instances.
      if (!(obj instanceof ResourceData))
         return false;
      ResourceData other = (ResourceData) obj;
      // Each field is compared null-safely: two nulls match, but null against non-null does not,
      // and non-null values are compared with equals in this order: resource, principal, identity
      // source, domain.
      if (adminResource == null) {
         if (other.adminResource != null)
            return false;
      } else if (!adminResource.equals(other.adminResource))
         return false;
      if (assignedPrincipal == null) {
         if (other.assignedPrincipal != null)
            return false;
      } else if (!assignedPrincipal.equals(other.assignedPrincipal))
         return false;
      if (identitySource == null) {
         if (other.identitySource != null)
            return false;
      } else if (!identitySource.equals(other.identitySource))
         return false;
      if (securityDomain == null) {
         if (other.securityDomain != null)
            return false;
      } else if (!securityDomain.equals(other.securityDomain))
         return false;
      return true;
   }

   /**
    * Punt to the APIs for logging creation.
    */
   @Override
   public String toString()
   {
      // SHORT_PREFIX_STYLE prints the short class name followed by bracketed name=value pairs, in
      // the order they are appended below.
      ToStringBuilder sb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
      // The resource name is appended even when null, so it always appears, with ToStringBuilder's
      // null marker when unset.
      sb.append("Admin Resource", adminResource);
      if (assignedPrincipal != null)
         sb.append("Assigned Principal GUID", assignedPrincipal);
      if (identitySource != null)
         sb.append("Identity Source", identitySource);
      if (securityDomain != null)
         sb.append("Security Domain", securityDomain);
      // resourceValues is printed for logging even though equality ignores it.
      if (resourceValues != null)
         sb.append("Resource Values", resourceValues);
      return sb.toString();
   }
}
