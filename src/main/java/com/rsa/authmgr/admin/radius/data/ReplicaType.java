/*
 * Names the three roles a RADIUS server can hold. RadiusServerListDTO converts text into these
 * names with valueOf.
 */
package com.rsa.authmgr.admin.radius.data;

public enum ReplicaType {
    PRIMARY,
    REPLICA,
    STANDALONE;
}
