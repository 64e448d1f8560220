package com.rsa.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.beans.factory.InitializingBean;

/**
 * Implementation of a {@link ConnectionInfoProvider} that reads values
 * from an injected server access information object.
 */
public class EncryptedConnectionInfoProvider implements
        ConnectionInfoProvider, InitializingBean {

    // set from a Spring bean configuration, but the provider is
    // accessed only by introspection for implementation
    // independence
    private Method getStringValue = null;

    private Object provider = null;

    /* (non-Javadoc)
     * @see com.rsa.command.ConnectionInfoProvider#getStringValue(java.lang.String)
     */
    @Override
    public String getStringValue(String name)
            throws MissingConnectionInfoException {
        try {
            // Only valid after afterPropertiesSet has run; before that getStringValue is null.
            // Whatever the provider returns is cast to String.
            return (String) getStringValue.invoke(provider, name);
        } catch (IllegalArgumentException e) {
            throw new MissingConnectionInfoException(e);
        } catch (IllegalAccessException e) {
            throw new MissingConnectionInfoException(e);
        } catch (InvocationTargetException e) {
            // Wrap the provider's own exception rather than the reflection wrapper, keeping the
            // wrapper only when it has no cause.
            Throwable cause = e.getCause();
            if (cause == null) {
                cause = e;
            }
            throw new MissingConnectionInfoException(cause);
        }
    }


    public void afterPropertiesSet() throws Exception {
        // Fails bean initialisation at startup instead of at the first lookup.
        if (provider == null) {
            throw new IllegalArgumentException("serverAccessInfo property not set for bean "
                    + getClass().getName());
        }
        // getDeclaredMethod only finds a getStringValue(String) declared on the provider's own
        // class, not an inherited one.
        getStringValue = provider.getClass().getDeclaredMethod("getStringValue",
                new Class<?>[] { String.class });
    }

    /**
     * Inject the ServerAccessInfo.
     * @param serverAccessInfo an object declaring a getStringValue(String) method
     */
    public void setServerAccessInfo(Object serverAccessInfo) {
        provider = serverAccessInfo;
    }

}
