/*
 * Stand-in for weblogic.security.SSL.TrustManager, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.security.SSL;

import java.security.cert.X509Certificate;

/**
 * Decides whether a server's certificate chain is trusted.
 */
public interface TrustManager {

    /**
     * @param chain the server's chain, the server's certificate first
     * @param validateError the error found by the standard checks, 0 when none
     * @return whether to trust the chain
     */
    boolean certificateCallback(X509Certificate[] chain, int validateError);
}
