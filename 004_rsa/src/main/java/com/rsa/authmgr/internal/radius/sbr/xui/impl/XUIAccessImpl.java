package com.rsa.authmgr.internal.radius.sbr.xui.impl;

/**
 * XUI Access Impl.
 */
public class XUIAccessImpl {
}
