/*
 * Plain mutable holder for one LDAP pool slot. It keeps the JNDI initial context factory, the JCA
 * managed connection factory and connection manager that go with it, and a flag telling whether
 * the pool currently uses the slot. Nothing here is synchronized or validated, so callers keep the
 * three references and the flag consistent.
 */
package com.rsa.ims.connectionpool.manager.impl;

import javax.naming.spi.InitialContextFactory;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Data structure used to hold LDAP connection pool slot data.
 * 
 */
public class LdapSlotInfo {
   private InitialContextFactory initialContextFactory;
   private ManagedConnectionFactory managedConnectionFactory;
   private ConnectionManager javaSpiConnectionManager;
   private boolean isInUseByConnectionPool;
   
   /**
    * Leaves all three references null and the flag false, to be filled in through the setters.
    */
   public LdapSlotInfo() {
   }
   
   public LdapSlotInfo(InitialContextFactory initialContextFactory,
                       ManagedConnectionFactory managedConnectionFactory,
                       ConnectionManager javaSpiConnectionManager) {
      this.initialContextFactory = initialContextFactory;
      this.managedConnectionFactory = managedConnectionFactory;
      this.javaSpiConnectionManager = javaSpiConnectionManager;
      this.isInUseByConnectionPool = false; // Always initialized to false when created
   }
   
   public InitialContextFactory getInitialContextFactory() {
      return initialContextFactory;
   }
   
   public void setInitialContextFactory(InitialContextFactory initialContextFactory) {
      this.initialContextFactory = initialContextFactory;
   }
   
   public ManagedConnectionFactory getManagedConnectionFactory() {
      return managedConnectionFactory;
   }
   
   public void setManagedConnectionFactory(ManagedConnectionFactory managedConnectionFactory) {
      this.managedConnectionFactory = managedConnectionFactory;
   }
   
   public ConnectionManager getJavaSpiConnectionManager() {
      return javaSpiConnectionManager;
   }
   
   public void setJavaSpiConnectionManager(ConnectionManager javaSpiConnectionManager) {
      this.javaSpiConnectionManager = javaSpiConnectionManager;
   }
   
   public boolean isInUseByConnectionPool() {
      return isInUseByConnectionPool;
   }
   
   /**
    * Sets the flag independently; nothing here ties it to the factory references.
    */
   public void setInUseByConnectionPool(boolean isInUseByConnectionPool) {
      this.isInUseByConnectionPool = isInUseByConnectionPool;
   }
}
