/*
 * Deletes one file, identified by its GUID, through the manager's fileService as a
 * PrivilegedExceptionAction for running under a privileged context. It returns null, and any
 * exception from the delete propagates to whoever runs the action.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl;

import com.rsa.common.GUID;

import java.security.PrivilegedExceptionAction;

class ExportImportManagerImplClosure2 implements PrivilegedExceptionAction<Object>
{
    final ExportImportManagerImpl manager;
    private final GUID fileGuid;

    ExportImportManagerImplClosure2(final ExportImportManagerImpl manager, final GUID fileGuid) {
        this.manager = manager;
        this.fileGuid = fileGuid;
    }
    
    @Override
    public Object run() throws Exception {
            this.manager.fileService.deleteFile(this.fileGuid);
            return null;
        }
}
