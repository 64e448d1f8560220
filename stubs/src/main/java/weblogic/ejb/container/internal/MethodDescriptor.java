/*
 * Stand-in for weblogic.ejb.container.internal.MethodDescriptor, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

/**
 * Describes one business or container method of an EJB.
 */
public class MethodDescriptor {

    private final String methodSignature;

    public MethodDescriptor(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    public String getMethodSignature() {
        return methodSignature;
    }
}
