/*
 * Discards each line handed to it.
 */
package com.rsa.ims.common.process;

public class IgnoreOutput
    implements ProcessOutput {
    public void handleOutput(String output) {
    }

}
