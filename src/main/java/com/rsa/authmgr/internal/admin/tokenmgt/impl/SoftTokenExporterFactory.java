package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;

/**
 * Soft Token Exporter Factory: the operations that the authentication manager's callers use.
 */
public interface SoftTokenExporterFactory {
    /**
     * Builds a SoftTokenExporter for the given argument.
     */
    SoftTokenExporter createExporter(String arg0);
}
