package com.vmware.vim.sso.patches;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class DisableRefreshKrbConfOnLinux {
   private final static Log log = LogFactory.getLog(
         DisableRefreshKrbConfOnLinux.class);

   public DisableRefreshKrbConfOnLinux() {
      log.info("<init>");
   }

   /**
    * Each advice matches one signature exactly, so an overload with other parameters is not
    * intercepted.
    */
   @Around("execution(void com.rsa.riat.kerberos.RefreshKerberosConf.refreshKerberosConfFile(java.lang.String))")
   public Object onRefreshKerberosConfFileName(ProceedingJoinPoint pt) throws Throwable {
      // On Linux the original method never runs; null stands in for the void result.
      return isLinux() ? null : pt.proceed();
   }

   @Around("execution(void com.rsa.riat.kerberos.RefreshKerberosConf.refreshKerberosConfFile())")
   public Object onRefreshKerberosConfFile(ProceedingJoinPoint pt) throws Throwable {
      return isLinux() ? null : pt.proceed();
   }

   @Around("execution(void com.rsa.ims.ldapslotmgt.kerberos.IRefreshKrb5Conf.refreshKrb5ForNewIdentitySource(java.lang.String, com.rsa.ims.ldapslotmgt.ConnectionInfo[]))")
   public Object onRefreshKrb5ForNewIdentitySource(ProceedingJoinPoint pt) throws Throwable {
      return isLinux() ? null : pt.proceed();
   }

   @Around("execution(void com.rsa.ims.ldapslotmgt.kerberos.IRefreshKrb5Conf.revertKrb5ForNewIdentitySource())")
   public Object onRevertKrb5ForNewIdentitySource(ProceedingJoinPoint pt) throws Throwable {
      return isLinux() ? null : pt.proceed();
   }

   private static boolean isLinux() {
      // Exact match, ignoring case; any other OS name, or no os.name property, lets the call
      // proceed.
      return "linux".equalsIgnoreCase(System.getProperty("os.name")); 
   }
}
