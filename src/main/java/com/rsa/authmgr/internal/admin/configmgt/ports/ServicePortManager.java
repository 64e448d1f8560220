package com.rsa.authmgr.internal.admin.configmgt.ports;

/**
 * Service Port Manager: the operations that the authentication manager's callers use.
 */
public interface ServicePortManager {
    void enablePort(String arg0, int arg1);

    void enableRestServicePort(String arg0, int arg1, boolean arg2);

    void applyRestSettings(int arg0, boolean arg1);
}
