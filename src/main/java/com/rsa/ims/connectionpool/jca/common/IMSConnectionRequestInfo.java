/*
 * Connection request details that expose the user name and password a connection is requested
 * with.
 */
package com.rsa.ims.connectionpool.jca.common;

import javax.resource.spi.ConnectionRequestInfo;

public interface IMSConnectionRequestInfo extends ConnectionRequestInfo {
    String getUser();

    String getPassword();
}
