/*
 * Stand-in for weblogic.ejb.container.interfaces.WLEnterpriseBean, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.interfaces;

import javax.ejb.EJBContext;
import javax.transaction.Transaction;

/**
 * Container state of a bean instance, implemented by the generated bean classes.
 */
public interface WLEnterpriseBean {

    void __WL_setMethodState(int methodState);

    int __WL_getMethodState();

    void __WL_setEJBContext(EJBContext ctx);

    EJBContext __WL_getEJBContext();

    void __WL_setBeanManagedTransaction(Transaction tx);

    Transaction __WL_getBeanManagedTransaction();

    void __WL_setIsLocal(boolean local);

    boolean __WL_getIsLocal();

    void __WL_setBusy(boolean busy);

    boolean __WL_isBusy();

    void __WL_setNeedsRemove(boolean needsRemove);

    boolean __WL_needsRemove();

    void __WL_setLoadUser(Object loadUser);

    Object __WL_getLoadUser();

    void __WL_setCreatorOfTx(boolean creator);

    boolean __WL_isCreatorOfTx();
}
