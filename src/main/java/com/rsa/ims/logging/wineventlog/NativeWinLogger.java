/*
 * Loads the native "wineventlog" library once when the class loads; both methods are implemented
 * there.
 */
package com.rsa.ims.logging.wineventlog;

public class NativeWinLogger {

    static {
        System.loadLibrary("wineventlog");
    }

    public native void reportEvent(String[] args, String sourceName, int eventID, int category, int eventType);
    public native void initializeWinEventLogging();

}
