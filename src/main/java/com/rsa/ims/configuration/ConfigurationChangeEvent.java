/*
 * Carries the scope and set of changed keys of a configuration update, and routes itself to
 * ConfigurationChangeListener implementations through getListenerClass. matches lets a listener
 * filter by section: the event data is cast to String and tested as a prefix of each changed key.
 */
package com.rsa.ims.configuration;

import com.rsa.ims.components.spring.IMSApplicationListener;
import com.rsa.ims.components.spring.IMSEvent;

import java.util.Set;

public class ConfigurationChangeEvent extends IMSEvent {
    private static final long serialVersionUID = 9072794045311751879L;
    private String scope;
    private Set<String> keys;

    public ConfigurationChangeEvent(Object source, String scope, Set<String> keys) {
        super(source);
        this.scope = scope;
        this.keys = keys;
    }

    public String getScope() {
        return scope;
    }

    public Set<String> getKeys() {
        return keys;
    }

    /**
     * Returns true at the first key that starts with section, for example keys {"ldap.host"} with
     * section "ldap" match. An empty key set yields false.
     */
    public boolean matchesSection(String section) {
        for (String key : keys) {
            if (key.startsWith(section)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean matches(Object eventData) {
        return matchesSection( (String) eventData);
    }

    @Override
    public Class<? extends IMSApplicationListener> getListenerClass() {
        return ConfigurationChangeListener.class;
    }

    @Override
    public String toString() {
        return "ConfigurationChangeEvent{" + "scope='" + scope + '\'' + ", keys=" + keys + '}';
    }
}
