/*
 * Exposes a ServerConfigurator and a DomainManagement object through JMX. The constructor
 * registers each one as a StandardMBean on the platform MBean server, in that order, under a name
 * built from its interface. A duplicate or a registration failure is only logged, so the second
 * registration still runs. A compliance error becomes an IllegalStateException and stops the
 * constructor.
 */
package com.vmware.vim.sso.admin.util;

import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class GlobalApiProvider {
   private static final Log _log = LogFactory.getLog(GlobalApiProvider.class);

   public GlobalApiProvider(ServerConfigurator serverConfig, DomainManagement domainMgmt) {
      MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      registerMBean(mBeanServer, serverConfig, ServerConfigurator.class);
      registerMBean(mBeanServer, domainMgmt, DomainManagement.class);
   }

   private <T> void registerMBean(MBeanServer mBeanServer, T object, Class<T> iface) {
      // iface must be an interface because StandardMBean builds the management interface from it.
      // A second registration under the same name is logged and skipped, and the first MBean stays
      // in place.
      assert iface.isInterface();
      ObjectName mBeanName = getStandardName(iface);
      try {
         StandardMBean mBean = new StandardMBean(object, iface);
         mBeanServer.registerMBean(mBean, mBeanName);
      } catch (InstanceAlreadyExistsException e) {
         _log.warn("Ignoring followup attempt to register " + mBeanName);
      } catch (MBeanRegistrationException e) {
         _log.warn("Failed to register the " + iface.getSimpleName() + " due to an issue in the platform MBean server");
      } catch (NotCompliantMBeanException e) {
         throw new IllegalStateException(e);
      }
   }

   private <T> ObjectName getStandardName(Class<T> iface) {
      try {
         // For ServerConfigurator this gives com.vmware.vim.sso.admin:type=ServerConfigurator, and
         // a malformed result is treated as a program error.
         ObjectName mBeanName = new ObjectName(String.format("%s:type=%s", iface.getPackage().getName(), iface
                  .getSimpleName()));
         return mBeanName;
      } catch (MalformedObjectNameException e) {
         throw new IllegalStateException(e);
      }
   }
}
