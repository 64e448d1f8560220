package com.rsa.authmgr.internal.admin.exportimport.security;

/**
 * Collection of static constants used in exporting and importing encrypted packages.
 *
 */
public interface ExportImportEncryptionConstants {
     public static final int AES_Key_Size = 256;

    public static final String AES_ID = "AES";

    public static final String AES_MODE = "GCM";

    public static final String AES_PADDING = "NoPadding";

    // Full transformation ID, i.e. "AES/GCM/NoPadding"
    public static final String AES_ALG_ID = AES_ID+"/"+AES_MODE+"/"+AES_PADDING;
    public static final String PROVIDER_ID = "JsafeJCE";
}
