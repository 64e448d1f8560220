/*
 * Stand-in for weblogic.rmi.internal.Skeleton, part of the WebLogic application server API,
 * which Maven Central does not serve. A plain stand-in: the program's
 * WebLogic-specific classes compile, and no WebLogic server runs.
 */
package weblogic.rmi.internal;

import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;

/**
 * Base of the generated server skeletons.
 */
public abstract class Skeleton {

    /**
     * Carries the request's context over to the response, before the result is written.
     */
    protected void associateResponseData(InboundRequest request, OutboundResponse response) {
        response.setContext(request.getContext());
    }
}
