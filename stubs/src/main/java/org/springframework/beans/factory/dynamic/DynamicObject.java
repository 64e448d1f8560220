/*
 * Stand-in for org.springframework.beans.factory.dynamic.DynamicObject, from the
 * Spring sandbox, which Maven Central does not serve.
 */
package org.springframework.beans.factory.dynamic;

/**
 * An object whose target can be fetched again.
 */
public interface DynamicObject {

    /** Fetches the target again. */
    void refresh();

    /** @return how often the target was fetched */
    int getRefreshCount();

    /** @return when the target was last fetched, in milliseconds, 0 if never */
    long getLastRefreshMillis();
}
