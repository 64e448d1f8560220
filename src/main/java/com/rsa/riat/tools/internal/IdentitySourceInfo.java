/*
 * Carries the settings of one identity source: domain, alias, primary and backup servers each with
 * a GC flag, base DN, a clear flag and a list of CA certificates. Every scalar field is fixed in
 * the constructor and read through getters. Only the certificate list changes afterwards, through
 * addCertificate.
 */
package com.rsa.riat.tools.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for identity source information.
 */
public class IdentitySourceInfo {
    private final String domain;
    private final String alias;
    private final String primary;
    private final boolean primaryIsGC;
    private final String backup;
    private final boolean backupIsGC;
    private final String baseDN;
    /**
     * Starts empty. getCaCerts returns this same list, so changes made through it show up here
     * too.
     */
    private final List<byte[]> caCerts;
    private final boolean clear;

    /**
     * The boolean parameters come in the order clear, primaryIsGC, backupIsGC, which differs from
     * the field order, so positional calls must follow this signature.
     */
    public IdentitySourceInfo(final String domain, final String alias, final String primary, final String backup, final String baseDN,
            final boolean clear, final boolean primaryIsGC, final boolean backupIsGC) {
        this.domain = domain;
        this.alias = alias;
        this.primary = primary;
        this.primaryIsGC = primaryIsGC;
        this.backup = backup;
        this.backupIsGC = backupIsGC;
        this.baseDN = baseDN;
        this.clear = clear;

        caCerts = new ArrayList<byte[]>();
    }

    /**
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return the primary
     */
    public String getPrimary() {
        return primary;
    }

    public boolean getPrimaryIsGC() {
        return primaryIsGC;
    }

    /**
     * @return the backup
     */
    public String getBackup() {
        return backup;
    }

    public boolean getBackupIsGC() {
        return backupIsGC;
    }

    /**
     * @return the baseDN
     */
    public String getBaseDN() {
        return baseDN;
    }

    public List<byte[]> getCaCerts() {
        return caCerts;
    }

    /**
     * Indicates whether the domain is configured for clear
     * text.
     */
    public boolean isClear() {
        return clear;
    }

    /**
     * Adds a CA certificate.
     */
    public void addCertificate(final byte[] caCert) {
        // Certificates are kept in insertion order, and duplicates are not filtered out.
        caCerts.add(caCert);
    }

}
