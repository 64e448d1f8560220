/*
 * Returns a client address read from the configured request header, only when the configured
 * network address contains the request's remote address; otherwise it returns null.
 */
package com.rsa.ims.sso.filter;

import com.rsa.common.InetNetworkAddress;

import javax.servlet.http.HttpServletRequest;

public class TrustedProxy {

    private InetNetworkAddress address;
    private String header;

    public TrustedProxy(String address, String header) {
        this.address = new InetNetworkAddress(address);
        this.header = header;
    }

    public String getClientAddress(HttpServletRequest request) {
        String remoteAddress = request.getRemoteAddr();

        if (address.contains(remoteAddress)) {
            // The servlet API returns null here when the header is absent.
            return request.getHeader(header);
        }
        return null;
    }
}
