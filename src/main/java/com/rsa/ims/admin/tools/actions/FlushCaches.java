/*
 * Flushes a fixed list of server caches in one command: configuration, identity source, security
 * domain, attribute definition, certificate and key store caches. Other steps can then read fresh
 * identity source data instead of stale in-memory copies.
 */
package com.rsa.ims.admin.tools.actions;

import com.rsa.cache.FlushCachesCommand;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

/**
 * Flush Caches command to ensure that in-memory data
 * related to identity sources is refreshed.
 *
 */
public class FlushCaches extends OrderedAction {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FlushCaches.class);

    @Override
    public void execute() throws CLUExitException {

        final String[] caches = {
                "ConfigCache",
                "IdentitySourceCache",
                "SecurityDomainCache",
                "AttributeDefinitionCache",
                "CertificateCache",
                "CertificateSearchCache",
                "CertificatePurposeCache",
                "KeyStoreCache",
        };

        final FlushCachesCommand fcc = new FlushCachesCommand(caches);

        try {
            // A failure is logged and rethrown as a CLUExitException with FLUSH_CACHES_ERROR,
            // which ends the loop over ordered actions in ManageIdentitySourcesCmd.execute.
            fcc.execute();
            TRACE_LOG.log(Level.INFO, "Flushed the relevant caches");

        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error flushing identity source related caches", e);
            throw new CLUExitException(e.getLocalizedMessage(), e, CLUExitCodes.FLUSH_CACHES_ERROR);
        }

    }

    /**
     * Arguments are ignored because the cache names are fixed, so this step fits any action's bean
     * list.
     */
    @Override
    public void setArguments(Arguments notUsed) {
        // no-op
    }

}
