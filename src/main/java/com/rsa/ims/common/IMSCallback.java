package com.rsa.ims.common;

/**
 * General call back interface.
 *
 * This interface allows anonymous callback object implementations but
 * forces all such implementations to package up any input variables into
 * final objects and references.  The only data that is passed into
 * an anonymous callback is via the template data that invokes it.
 *
 * @param <V>
 */
public interface IMSCallback<V> {
    /**
     * Invoked with the template's data as its only input.
     */
    void perform(V arg);
}
