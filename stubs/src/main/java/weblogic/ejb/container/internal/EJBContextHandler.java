/*
 * Stand-in for weblogic.ejb.container.internal.EJBContextHandler, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

/**
 * The method and arguments of one EJB invocation.
 */
public class EJBContextHandler {

    private final MethodDescriptor methodDescriptor;
    private final Object[] arguments;

    public EJBContextHandler(MethodDescriptor methodDescriptor, Object[] arguments) {
        this.methodDescriptor = methodDescriptor;
        this.arguments = arguments;
    }

    public MethodDescriptor getMethodDescriptor() {
        return methodDescriptor;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
