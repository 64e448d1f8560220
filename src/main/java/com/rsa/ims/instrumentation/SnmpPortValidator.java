/*
 * Declares one availability check for a UDP port given by number.
 */
package com.rsa.ims.instrumentation;

public interface SnmpPortValidator {

    boolean isUdpPortAvailableForAllLocalHostAddresses(int port);

}
