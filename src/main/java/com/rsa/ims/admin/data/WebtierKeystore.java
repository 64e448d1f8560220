package com.rsa.ims.admin.data;

/**
 * A keystore of a web tier deployment, handled by
 * {@link com.rsa.ims.admin.WebtierKeystoreAdministration}.
 */
public class WebtierKeystore {
}
