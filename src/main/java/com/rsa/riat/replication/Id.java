package com.rsa.riat.replication;

import java.io.Serializable;

/**
 * Implementation-specific replication ID, which is used to identify a Replica.
 *
 * Note: any custom implementation must implement <code>hashCode()</code> and
 * <code>equals(Object)</code>, since IDs are used as map keys.
 */
public interface Id extends Serializable {
}
