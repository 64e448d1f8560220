package com.rsa.authmgr.admin.configmgt;

/**
 * EJB Remote Target.
 */
public abstract class EJBRemoteTarget {
}
