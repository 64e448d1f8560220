/*
 * Declares registering and deregistering objects, a monitoring switch, and two reports keyed by
 * string: location sets and stack-trace lists.
 */
package com.rsa.ims.common.instrumentation;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ObjectLeakMonitor {

	void registerObject(Object connection);

	void deregisterObject(Object connection);

	void setLeakMonitoring(boolean leakMonitoring);

	Map<String, Set<String>> getLeaks();

	Map<String, List<StackTraceElement[]>> getFullDump();
}
