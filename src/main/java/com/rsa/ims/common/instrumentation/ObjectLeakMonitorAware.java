/*
 * Lets a component be handed an ObjectLeakMonitor through one setter.
 */
package com.rsa.ims.common.instrumentation;

public interface ObjectLeakMonitorAware {

	void setMonitor(ObjectLeakMonitor monitor);
}
