package com.rsa.authmgr.admin.exportimport;

/**
 * Data of Export Identity Source Info DTO as it is passed between the commands and the services (no member is read here).
 */
public class ExportIdentitySourceInfoDTO {
}
