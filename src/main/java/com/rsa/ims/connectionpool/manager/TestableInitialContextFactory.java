/*
 * InitialContextFactory that can also report whether a connection is possible.
 */
package com.rsa.ims.connectionpool.manager;

import javax.naming.spi.InitialContextFactory;

public interface TestableInitialContextFactory extends InitialContextFactory {
       boolean isConnectionPossible();
}
