/*
 * Binds every AceAgentAPI operation to a native method in the aceagentjni library, which the
 * constructor loads, so creating an instance is what makes the native calls usable.
 */
package com.rsa.ims.authn.impl.aceagent;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * The Java - native--Ace Agent JNI. 
 */
public class AceAgentJNI implements AceAgentAPI {
	
	private static final TraceLog DEBUG_LOG = TraceLog.getTraceLogger(AceAgentAPI.class);
	
	public AceAgentJNI() {
		try {
			// Any Throwable, such as UnsatisfiedLinkError when the library cannot be found on
			// java.library.path, is logged at WARN and rethrown wrapped in SystemException, so
			// construction fails rather than yielding an instance without native code.
			System.loadLibrary("aceagentjni");
		} catch (Throwable e) {
			if (DEBUG_LOG.isEnabled(Level.WARN)) {
				DEBUG_LOG.log(Level.WARN, "unable to load native ace agent library", e);
			}
			throw new SystemException(e);
		}
	}
	
	public native boolean AceInitialize();

	public native boolean AceInitializeEx(String configPath, long flags);

	public native void AceCleanup();

	public native boolean AceShutdown();

	public native int SD_Init(IntHolder sdiHandle);

	public native int SD_Lock(int sdiHandle, String userName);

	public native int SD_Check(int sdiHandle, String userName, String pin);

	public native int SD_Next(int sdiHandle, String nextCode);

	public native int SD_Pin(int sdiHandle, String pin);

	public native int SD_Close(int sdiHandle);

	public native int AceGetPinParams(int sdiHandle, PinParams pinParams);

	public native int AceGetTime(int sdiHandle, LongHolder seconds);

	public native int AceSetTimeout(int sdiHandle, long seconds);
}
