/*
 * Invalidates certificate caches after replicated certificate add, update and delete calls are
 * replayed on the certificate manager data access class. The main cache is keyed by certificate
 * GUID, and the key store and purpose caches are keyed by the certificate's purpose string. The
 * search cache is cleared in full for each of the three methods. Any other method name is ignored
 * without logging.
 */
package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.common.GUID;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.certmanager.dal.sql.CertificateManagerAccessSql;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import org.springframework.beans.factory.annotation.Required;

public class CertificatesCacheFlushHandler implements ReplicationCacheFlushHandler {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(CertificatesCacheFlushHandler.class);

    private IMSCacheManager cache;

    private IMSCacheManager searchCache;

    private IMSCacheManager certificatePurposeCache;

    private IMSCacheManager keyStoreCache;

    @Required
    public void setCacheManager(IMSCacheManager cache) {
        this.cache = cache;
    }

    @Required
    public void setCertificatePurposeCacheManager(IMSCacheManager certificatePurposeCache) {
        this.certificatePurposeCache = certificatePurposeCache;
    }

    @Required
    public void setSearchCacheManager(IMSCacheManager searchCache) {
        this.searchCache = searchCache;
    }

    @Required
    public void setKeyStoreCacheManager(IMSCacheManager keyStoreCache) {
        this.keyStoreCache = keyStoreCache;
    }

    @Override
    public void flushCache(FlushAction replicatedAction) {
        String methodName = replicatedAction.getMethod().getName();

        // Add leaves the main cache untouched and evicts only search results and the purpose-keyed
        // entries of the stored certificate passed as the first argument.
        if (methodName.equals("add")) {
            StoredCertificate certificate = (StoredCertificate) replicatedAction.getParameters()[0];
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing certificate caches after replication of certificate add");
            }

            searchCache.flushAll();

            // The certificate's purpose must be non-null, because its toString form is the key for
            // both the key store and purpose caches.
            keyStoreCache.flushEntry(certificate.getPurpose().toString());
            certificatePurposeCache.flushEntry(certificate.getPurpose().toString());

        } else if (methodName.equals("update")) {
            StoredCertificate certificate = (StoredCertificate) replicatedAction.getParameters()[0];

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing certificate caches after replication of certificate update");
            }

            cache.flushEntry(certificate.getGuid().toString());
            searchCache.flushAll();

            keyStoreCache.flushEntry(certificate.getPurpose().toString());
            certificatePurposeCache.flushEntry(certificate.getPurpose().toString());

        } else if (methodName.equals("delete")) {
            // Delete receives only the certificate GUID, not the certificate, so the purpose is
            // unknown and the key store and purpose caches are cleared entirely.
            GUID certGUID = (GUID) replicatedAction.getParameters()[0];

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing certificate caches after replication of certificate delete");
            }

            cache.flushEntry(certGUID.toString());

            searchCache.flushAll();

            keyStoreCache.flushAll();
            certificatePurposeCache.flushAll();
        }
    }

    /**
     * Identifies CertificateManagerAccessSql as the data access class this handler covers.
     */
    @Override
    public Class<?> getClassHandled() {
        return CertificateManagerAccessSql.class;
    }

}
