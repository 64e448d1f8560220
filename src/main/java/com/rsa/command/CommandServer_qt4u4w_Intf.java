/*
 * Single type through which the container reaches the bean. It combines the lifecycle callbacks
 * and session-context accessors with the Spring BeanFactoryLocator setters and two
 * command-execution methods, on top of WLEnterpriseBean.
 */
package com.rsa.command;

import com.rsa.common.SystemException;

public interface CommandServer_qt4u4w_Intf extends weblogic.ejb.container.interfaces.WLEnterpriseBean {
  public void ejbActivate() throws javax.ejb.EJBException;
  public void ejbPassivate() throws javax.ejb.EJBException;
  public void ejbRemove();
  public void ejbCreate() throws javax.ejb.CreateException;
  public javax.ejb.SessionContext getSessionContext();
  public void setSessionContext(javax.ejb.SessionContext context);

  public void setBeanFactoryLocator(org.springframework.beans.factory.access.BeanFactoryLocator factoryLocator);
  public void setBeanFactoryLocatorKey(java.lang.String factoryKey);
  /**
   * Both execution methods take a String and a TargetableCommand and return a TargetableCommand.
   */
  public TargetableCommand executeFrameworkManagedTx(java.lang.String serializedTxCommand, TargetableCommand command) throws CommandException, SystemException;
  public TargetableCommand executeCommandManagedTx(java.lang.String serializedTxCommand, TargetableCommand command) throws CommandException, SystemException;
}
