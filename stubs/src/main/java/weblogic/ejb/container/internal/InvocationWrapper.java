/*
 * Stand-in for weblogic.ejb.container.internal.InvocationWrapper, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

/**
 * One invocation in progress: the bean instance that serves it.
 */
public class InvocationWrapper {

    private final Object bean;
    private final EJBContextHandler handler;

    public InvocationWrapper(Object bean, EJBContextHandler handler) {
        this.bean = bean;
        this.handler = handler;
    }

    public Object getBean() {
        return bean;
    }

    public EJBContextHandler getContextHandler() {
        return handler;
    }
}
