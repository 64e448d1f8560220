package com.rsa.authmgr.internal.smsplugin;

import java.util.List;

/**
 * SMS Plugin Manager: the operations that the authentication manager's callers use.
 */
public interface SMSPluginManager {
    /**
     * Returns plugin names as Strings and declares no checked exception.
     */
    List<String> listAllPlugins() ;}
