/*
 * Stand-in for weblogic.ejb.container.internal.AllowedMethodsHelper, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.ejb.container.internal;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of beans whose methods run on the current thread.
 */
public final class AllowedMethodsHelper {

    private static final ThreadLocal<Deque<Object>> BEANS = new ThreadLocal<Deque<Object>>() {
        @Override
        protected Deque<Object> initialValue() {
            return new ArrayDeque<Object>();
        }
    };

    private AllowedMethodsHelper() {
    }

    public static void pushBean(Object bean) {
        BEANS.get().push(bean);
    }

    public static void popBean() {
        BEANS.get().poll();
    }

    /** @return the bean whose method runs on this thread, or null */
    public static Object getCurrentBean() {
        return BEANS.get().peek();
    }
}
