/*
 * Bean class that the container uses in place of CommandServerBean. It adds fields and plain
 * accessors for per-instance container state and wraps each overridden lifecycle callback. Every
 * wrapper saves the current method state, registers this bean with AllowedMethodsHelper and sets a
 * state code specific to that callback. It then runs the superclass method, and in a finally block
 * restores the saved state and unregisters the bean.
 */
package com.rsa.command;

import javax.ejb.EJBContext;
import javax.transaction.Transaction;

public final class CommandServer_qt4u4w_Impl extends CommandServerBean implements weblogic.ejb.container.interfaces.WLEnterpriseBean, CommandServer_qt4u4w_Intf {

// state accessors used by the EJB container
  public void __WL_setMethodState( int methodState) {this.__WL_method_state = methodState;}
  public int __WL_getMethodState() {return this.__WL_method_state;}
  public void __WL_setEJBContext( EJBContext ctx) {this.__WL_EJBContext = ctx;}
  public EJBContext __WL_getEJBContext() {return this.__WL_EJBContext;}
  public void __WL_setBeanManagedTransaction(Transaction btx){__WL_bmtx=btx;}
  public Transaction __WL_getBeanManagedTransaction(){return __WL_bmtx;}
  public void __WL_setIsLocal(boolean b){__WL_isLocal=b;}
  public boolean __WL_getIsLocal(){return __WL_isLocal;}
  public void __WL_setBusy(boolean b){__WL_busy=b;}
  public boolean __WL_isBusy() { return __WL_busy; }
  public void __WL_setNeedsRemove(boolean b) {__WL_needsRemove=b;}
  public boolean __WL_needsRemove() { return __WL_needsRemove; }
  public void __WL_setLoadUser(java.lang.Object obj) {this.__WL_loadUser=obj;}
  public java.lang.Object __WL_getLoadUser() {return __WL_loadUser;}
  public void __WL_setCreatorOfTx(boolean val) { __WL_creatorOfTx = val; }
  public boolean __WL_isCreatorOfTx() { return __WL_creatorOfTx; }

  /**
   * busy and isLocal start false explicitly; needsRemove and creatorOfTx also start false, as that
   * is the Java default for boolean fields.
   */
  private boolean __WL_busy = false;
  private boolean __WL_isLocal = false;
  private boolean __WL_needsRemove;

  private boolean __WL_creatorOfTx;

  private EJBContext __WL_EJBContext;
  private Transaction __WL_bmtx;
  /**
   * Holds the code of the lifecycle callback currently running; the wrappers below change it only
   * for the length of the superclass call.
   */
  private int __WL_method_state;
  private java.lang.Object __WL_loadUser;

  @Override
  public void ejbActivate() throws javax.ejb.EJBException {
    // Saved before the push so that the finally block can restore it even if the superclass call
    // throws; this also lets a nested callback hand the outer one's code back on exit.
    int previousMethodState = this.__WL_getMethodState();
    try {
      // popBean in the finally block runs on every exit from the try, including when the
      // superclass call throws.
      weblogic.ejb.container.internal.AllowedMethodsHelper.pushBean(this);
      // 32 is this callback's code; the other wrappers use 64, 16, 1 and 4 and otherwise repeat
      // these steps exactly.
      this.__WL_setMethodState( 32);
      super.ejbActivate();
    } finally {
      this.__WL_setMethodState(previousMethodState);
      weblogic.ejb.container.internal.AllowedMethodsHelper.popBean();
    }
  }
  @Override
  public void ejbPassivate() throws javax.ejb.EJBException {
    int previousMethodState = this.__WL_getMethodState();
    try {
      weblogic.ejb.container.internal.AllowedMethodsHelper.pushBean(this);
      this.__WL_setMethodState( 64);
      super.ejbPassivate();
    } finally {
      this.__WL_setMethodState(previousMethodState);
      weblogic.ejb.container.internal.AllowedMethodsHelper.popBean();
    }
  }
  @Override
  public void ejbRemove() {
    int previousMethodState = this.__WL_getMethodState();
    try {
      weblogic.ejb.container.internal.AllowedMethodsHelper.pushBean(this);
      this.__WL_setMethodState( 16);
      super.ejbRemove();
    } finally {
      this.__WL_setMethodState(previousMethodState);
      weblogic.ejb.container.internal.AllowedMethodsHelper.popBean();
    }
  }
  @Override
  public void setSessionContext(javax.ejb.SessionContext context) {
    int previousMethodState = this.__WL_getMethodState();
    try {
      weblogic.ejb.container.internal.AllowedMethodsHelper.pushBean(this);
      // Code reached from super.setSessionContext sees state code 1 until it returns.
      this.__WL_setMethodState( 1);
      super.setSessionContext(context);
    } finally {
      this.__WL_setMethodState(previousMethodState);
      weblogic.ejb.container.internal.AllowedMethodsHelper.popBean();
    }
  }
  @Override
  public void ejbCreate() throws javax.ejb.CreateException {
    int previousMethodState = this.__WL_getMethodState();
    try {
      weblogic.ejb.container.internal.AllowedMethodsHelper.pushBean(this);
      this.__WL_setMethodState( 4);
      super.ejbCreate();
    } finally {
      this.__WL_setMethodState(previousMethodState);
      weblogic.ejb.container.internal.AllowedMethodsHelper.popBean();
    }
  }
}
