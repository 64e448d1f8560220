package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Adding the group would make a group contain itself.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultGroupCyclicDependencyFault")
@propertyOrder({"groupBeingAdded", "existingGroup"})
public class GroupCyclicDependencyFault extends ServiceFault {
   private static final long serialVersionUID = 1L;
   /**
    * The group being added.
    */
   @versionClass(version1.class)
   private String groupBeingAdded;
   /**
    * The group it is added to.
    */
   @versionClass(version1.class)
   private String existingGroup;

   public GroupCyclicDependencyFault() {
   }

   // Both parameters are Strings, in propertyOrder order. Swapped arguments still compile and give
   // a fault that names the groups the wrong way round.
   public GroupCyclicDependencyFault(String groupBeingAdded, String existingGroup) {
      this.groupBeingAdded = groupBeingAdded;
      this.existingGroup = existingGroup;
   }

   @versionClass(version1.class)
   public String getGroupBeingAdded() {
      return this.groupBeingAdded;
   }

   @versionClass(version1.class)
   public void setGroupBeingAdded(String groupBeingAdded) {
      this.groupBeingAdded = groupBeingAdded;
   }

   @versionClass(version1.class)
   public String getExistingGroup() {
      return this.existingGroup;
   }

   @versionClass(version1.class)
   public void setExistingGroup(String existingGroup) {
      this.existingGroup = existingGroup;
   }

   @Override
   public String toString() {
      // 140 is a starting capacity. The class name takes 65 characters of it.
      final StringBuilder objString = new StringBuilder(140);
      objString.append("com.vmware.vim.binding.sso.admin.fault.GroupCyclicDependencyFault");
      objString.append(":\n");
      // Each property line ends with ",\n", the last one included, before the inherited text. Null
      // values print as "null".
      objString.append("groupBeingAdded = ").append(this.groupBeingAdded).append(",\n");
      objString.append("existingGroup = ").append(this.existingGroup).append(",\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
