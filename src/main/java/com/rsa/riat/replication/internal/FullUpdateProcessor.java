/*
 * Walks all items for a full update, in Spring Ordered order.
 */
package com.rsa.riat.replication.internal;

import org.springframework.core.Ordered;

public interface FullUpdateProcessor extends Ordered {
    void processAllItems(final FullUpdateProcessorCallback callback);
}
