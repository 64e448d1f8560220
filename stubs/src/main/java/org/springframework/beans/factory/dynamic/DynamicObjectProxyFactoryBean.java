/*
 * Stand-in for org.springframework.beans.factory.dynamic.DynamicObjectProxyFactoryBean,
 * from the Spring sandbox, which Maven Central does not serve.
 */
package org.springframework.beans.factory.dynamic;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.ProxyFactoryBean;

/**
 * A proxy factory whose proxies also implement {@link DynamicObject}: those
 * calls go to the target source, which must itself be a DynamicObject (such
 * as an {@link AbstractRefreshableTargetSource}).
 */
public class DynamicObjectProxyFactoryBean extends ProxyFactoryBean {

    private static final long serialVersionUID = 1L;

    public DynamicObjectProxyFactoryBean() {
        addInterface(DynamicObject.class);
        addAdvice(new MethodInterceptor() {
            @Override
            public Object invoke(MethodInvocation invocation) throws Throwable {
                if (invocation.getMethod().getDeclaringClass() != DynamicObject.class) {
                    return invocation.proceed();
                }
                TargetSource ts = getTargetSource();
                if (!(ts instanceof DynamicObject)) {
                    throw new IllegalStateException("target source " + ts + " is not a DynamicObject");
                }
                try {
                    return invocation.getMethod().invoke(ts, invocation.getArguments());
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        });
    }

    /**
     * Sets the proxied interfaces; {@link DynamicObject} stays among them.
     */
    @Override
    public void setInterfaces(Class[] interfaces) {
        Class[] all = Arrays.copyOf(interfaces, interfaces.length + 1);
        all[interfaces.length] = DynamicObject.class;
        super.setInterfaces(all);
    }
}
