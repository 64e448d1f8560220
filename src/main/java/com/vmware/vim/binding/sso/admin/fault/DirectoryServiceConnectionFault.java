package com.vmware.vim.binding.sso.admin.fault;

import com.vmware.vim.binding.sso.fault.ServiceFault;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import java.net.URI;

/**
 * The directory service cannot be reached.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminFaultDirectoryServiceConnectionFault")
@propertyOrder({"uri"})
public class DirectoryServiceConnectionFault extends ServiceFault {
   // Unlike the data classes, the property is a private field, reachable only through getUri and
   // setUri.
   private static final long serialVersionUID = 1L;
   /**
    * Address of the directory service.
    */
   @versionClass(version1.class)
   private URI uri;

   public DirectoryServiceConnectionFault() {
   }

   // The URI is stored as given, and null is accepted.
   public DirectoryServiceConnectionFault(URI uri) {
      this.uri = uri;
   }

   @versionClass(version1.class)
   public URI getUri() {
      return this.uri;
   }

   @versionClass(version1.class)
   public void setUri(URI uri) {
      this.uri = uri;
   }

   @Override
   public String toString() {
      final StringBuilder objString = new StringBuilder(100);
      objString.append("com.vmware.vim.binding.sso.admin.fault.DirectoryServiceConnectionFault");
      objString.append(":\n");
      // A null uri prints as "null". Otherwise the URI's string form is written.
      objString.append("uri = ").append(this.uri).append(",\n");
      objString.append("inherited from ");
      objString.append(super.toString());
      return objString.toString();
   }
}
