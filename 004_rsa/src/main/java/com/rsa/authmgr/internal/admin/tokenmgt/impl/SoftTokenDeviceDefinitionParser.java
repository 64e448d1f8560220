package com.rsa.authmgr.internal.admin.tokenmgt.impl;

/**
 * Soft Token Device Definition Parser.
 */
public class SoftTokenDeviceDefinitionParser {
}
