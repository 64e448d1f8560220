package com.rsa.authmgr.internal.radius.local.operations;

import com.rsa.authmgr.radius.local.operations.dto.FileDTO;
import java.util.List;

/**
 * Remote File Administration: the operations that the authentication manager's callers use.
 */
public interface RemoteFileAdministration {
    /**
     * Content moves as whole byte arrays, so the entire file is held in memory on each side.
     */
    byte[] getRemoteFileContent(FileDTO arg0) throws com.rsa.common.InvalidConfigurationException;
    /**
     * Unlike reading, saving can also fail with DataNotFoundException.
     */
    void saveRemoteFileContent(FileDTO arg0, byte[] arg1) throws com.rsa.common.InvalidConfigurationException, com.rsa.common.DataNotFoundException;
    List<FileDTO> getRemoteFileList(String arg0, String arg1) throws com.rsa.common.InvalidConfigurationException;}
