/*
 * Bundles an ExportInfoDTO with an array of ExportIdentitySourceInfoDTO entries in one
 * serializable object; both fields stay null until set.
 */
package com.rsa.authmgr.admin.exportimport;

import java.io.Serializable;

/**
 * Data used to transfer pre-import information from the server to the client.
 *
 */
public class PreImportInfoDTO implements Serializable {

    private static final long serialVersionUID = 3101386595096321786L;

    private ExportInfoDTO exportInfoDTO;

    /**
     * The getter and setter pass this array reference through without copying it.
     */
    private ExportIdentitySourceInfoDTO[] isList;

    public ExportInfoDTO getExportInfoDTO() {
        return exportInfoDTO;
    }

    public void setExportInfoDTO(final ExportInfoDTO exportInfoDTO) {
        this.exportInfoDTO = exportInfoDTO;
    }

    public ExportIdentitySourceInfoDTO[] getIsList() {
        return isList;
    }

    public void setIsList(final ExportIdentitySourceInfoDTO[] list) {
        this.isList = list;
    }

}
