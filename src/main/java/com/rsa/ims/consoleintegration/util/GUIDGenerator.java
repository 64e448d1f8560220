/*
 * Command-line entry point that creates one IMSGUID and prints its id to standard output.
 */
package com.rsa.ims.consoleintegration.util;

import com.rsa.ims.common.IMSGUID;

public final class GUIDGenerator {

    private GUIDGenerator() {
    }

    public static void main(String[] args) {
        IMSGUID guid = new IMSGUID();
        System.out.println(guid.getId());
    }

}
