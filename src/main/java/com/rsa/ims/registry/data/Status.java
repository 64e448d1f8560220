/*
 * Three-state status; Instance replication status and Node status both start as UNKNOWN.
 */
package com.rsa.ims.registry.data;

public enum Status {
    UNKNOWN, UP, DOWN;
}
