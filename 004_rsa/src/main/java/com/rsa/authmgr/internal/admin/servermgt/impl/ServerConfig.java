package com.rsa.authmgr.internal.admin.servermgt.impl;

/**
 * Server Config.
 */
public class ServerConfig {
}
