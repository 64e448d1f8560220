/*
 * Stand-in for weblogic.rmi.utils.Utilities, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.utils;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RMI helpers.
 */
public final class Utilities {

    private Utilities() {
    }

    /**
     * @return the methods of the given interfaces that are remote (declared by an
     *         interface extending {@link Remote}), one per signature, sorted by
     *         name and then parameter types
     */
    public static Method[] getRemoteRMIMethods(Class<?>[] interfaces) {
        Map<String, Method> bySignature = new LinkedHashMap<String, Method>();
        for (Class<?> itf : interfaces) {
            for (Method m : itf.getMethods()) {
                if (Remote.class.isAssignableFrom(m.getDeclaringClass())) {
                    String sig = m.getName() + Arrays.toString(m.getParameterTypes());
                    if (!bySignature.containsKey(sig)) {
                        bySignature.put(sig, m);
                    }
                }
            }
        }
        List<Method> list = new ArrayList<Method>(bySignature.values());
        list.sort(new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                int c = a.getName().compareTo(b.getName());
                return c != 0 ? c : Arrays.toString(a.getParameterTypes())
                        .compareTo(Arrays.toString(b.getParameterTypes()));
            }
        });
        return list.toArray(new Method[list.size()]);
    }
}
