package com.rsa.ims.common.instrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.FactoryBean;

/**
 * Factory for a monitor which tracks registered objects together with the call stack at registration time. Objects stay tracked until they are
 * deregistered, so anything still registered is reported as a possible leak.
 * 
 *
 */
public class ObjectLeakMonitorFactoryBean implements FactoryBean<ObjectLeakMonitor> {

	/**
	 * A single instance is created per factory, consistent with isSingleton returning true.
	 */
	private final ObjectLeakMonitorImpl leakMonitor = new ObjectLeakMonitorImpl();

	public void setLeakMonitoring(boolean leakMonitoring) {
		this.leakMonitor.setLeakMonitoring(leakMonitoring);
	}

	public void setMonitoredPackages(Set<String> monitoredPackages) {
		leakMonitor.setMonitoredPackages(monitoredPackages);
	}

	public void setExcludedPackages(Set<String> excludedPackages) {
		leakMonitor.setExcludedPackages(excludedPackages);
	}

	@Override
	public ObjectLeakMonitor getObject() throws Exception {
		return leakMonitor;
	}

	@Override
	public Class<?> getObjectType() {
		return ObjectLeakMonitor.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	static final class ObjectLeakMonitorImpl implements ObjectLeakMonitor {

		/**
		 * Flag which should be toggled using spring configuration to control whether leak monitoring is needed or not.
		 */
		private final AtomicBoolean leakMonitoring = new AtomicBoolean(false);

		/**
		 * Synchronized {@link IdentityHashMap} which stores unique objects as key with a call stack trace as value.
		 */
		private final Map<Object, StackTraceElement[]> objects = Collections.synchronizedMap(new IdentityHashMap<Object, StackTraceElement[]>());

		/**
		 * Packages to be monitored by the leak monitor.
		 */
		private final Set<String> monitoredPackages = new HashSet<String>();
		/**
		 * Prefixes are matched with startsWith, so the trailing dot keeps a package from matching
		 * a sibling whose name merely begins the same way.
		 */
		private final Set<String> excludedPackages = new HashSet<String>();

		public ObjectLeakMonitorImpl() {
			resetExcludedPackages();
		}

		/**
		 * Toggle leak monitoring. The list of tracked objects is cleared whenever the flag changes.
		 * 
		 * @param leakMonitoring
		 *            - flag showing if we need to toggle monitoring.
		 */
		@Override
		public void setLeakMonitoring(boolean leakMonitoring) {
			boolean oldValue = this.leakMonitoring.getAndSet(leakMonitoring);
			// Tracking only resumes empty, so entries registered in an earlier monitoring period
			// never appear as leaks.
			if (oldValue != leakMonitoring) {
				// Whenever monitoring is enabled or disabled clear the list of objects we've stored so far.
				objects.clear();
			}
		}

		/**
		 * Set the package prefixes preferred when locating the application call in a stack trace.
		 * 
		 * @param monitoredPackages
		 */
		public void setMonitoredPackages(Set<String> monitoredPackages) {
			this.monitoredPackages.clear();
			this.monitoredPackages.addAll(monitoredPackages);
		}

		public void setExcludedPackages(Set<String> excludedPackages) {
			// Reset excluded packages by default for ObjectLeakMonitor
			resetExcludedPackages();
			// The two default instrumentation prefixes are always restored before the given ones
			// are added, so they cannot be removed through this setter.
			this.excludedPackages.addAll(excludedPackages);
		}

		private void resetExcludedPackages() {
			excludedPackages.clear();
			excludedPackages.add("com.rsa.ims.common.instrumentation.");
			excludedPackages.add("com.rsa.ims.instrumentation.monitor.");
		}

		/**
		 * Register object which is to be monitored for potential leak. When monitoring is enabled, the object is stored in a map together with the
		 * stack trace of the registration.
		 * 
		 * @param connection
		 *            - object to be monitored.
		 */
		@Override
		public void registerObject(Object connection) {
			if (leakMonitoring.get()) {
				// The trace is taken in this method, so its top frames belong to this package,
				// which is why it is excluded by default.
				StackTraceElement[] stackTrace = new Throwable().getStackTrace();
				objects.put(connection, stackTrace);
			}
		}

		/**
		 * Deregister object from being monitored in the map.
		 * 
		 * @param connection
		 *            - object to be deregistered.
		 */
		@Override
		public void deregisterObject(Object connection) {
			// Removal runs even when monitoring is off, so objects deregistered while monitoring
			// is paused are still dropped.
			objects.remove(connection);
		}

		/**
		 * Get currently open connections and a little bit of information on them on the location for usage.
		 * 
		 * @return {@link Map} of connections with stack trace position on the latest application call.
		 */
		@Override
		public Map<String, Set<String>> getLeaks() {
			Map<String, Set<String>> leaks = new HashMap<String, Set<String>>();

			// Pause leak monitoring for 4 seconds to ensure monitoring threads finish execution.
			if (leakMonitoring.getAndSet(false)) {
				// Monitoring has started.
				try {
					// Wait for monitoring thread to stop
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					// Not an expected exception to happen. Ignore.
				}

				// Iterating a synchronizedMap view requires holding the map's own lock.
				synchronized (objects) {
					for (Map.Entry<Object, StackTraceElement[]> entry : objects.entrySet()) {
						String name = entry.getKey().getClass().getSimpleName();
						String location = getLeakLocation(entry.getValue());

						Set<String> locations = leaks.get(name);
						if (locations == null) {
							locations = new TreeSet<String>();
							leaks.put(name, locations);
						}
						locations.add(location);
					}
				}

				// Enable leak monitoring process
				leakMonitoring.set(true);
			}
			return leaks;
		}

		private String getLeakLocation(StackTraceElement[] stackTrace) {
			int index = getLeakLocationIndex(stackTrace);
			// getLeakLocationIndex returns 0 for an empty trace, so an empty array would throw
			// here.
			return formatLocation(stackTrace[index]);
		}

		/**
		 * Get all open objects and their full call stack traces when they have been registered.
		 * 
		 * @return {@link Map} of connections with their full call stack traces when registered.
		 */
		@Override
		public Map<String, List<StackTraceElement[]>> getFullDump() {
			Map<String, List<StackTraceElement[]>> leaks = new HashMap<String, List<StackTraceElement[]>>();

			// Pause leak monitoring for 4 seconds to ensure monitoring threads finish execution.
			if (leakMonitoring.getAndSet(false)) {
				// Monitoring has started.
				try {
					// Wait for monitoring thread to stop
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					// Not an expected exception to happen. Ignore.
				}

				synchronized (objects) {
					for (Map.Entry<Object, StackTraceElement[]> entry : objects.entrySet()) {
						String name = entry.getKey().getClass().getSimpleName();
						StackTraceElement[] location = getActualLocationStackTrace(entry.getValue());

						List<StackTraceElement[]> locations = leaks.get(name);
						if (locations == null) {
							locations = new ArrayList<StackTraceElement[]>();
							leaks.put(name, locations);
						}
						// Arrays are compared element by element, so identical call paths are
						// listed once per class.
						addIfUnique(locations, location);
					}
				}

				// Enable leak monitoring process
				leakMonitoring.set(true);
			}
			return leaks;
		}

		private StackTraceElement[] getActualLocationStackTrace(StackTraceElement[] stackTrace) {
			int index = getLeakLocationIndex(stackTrace);
			StackTraceElement[] location;
			// Keeps the frames from the chosen location up to the bottom of the stack, dropping
			// the monitor's own frames above it.
			location = new StackTraceElement[stackTrace.length - index];
			System.arraycopy(stackTrace, index, location, 0, location.length);
			return location;
		}

		private void addIfUnique(List<StackTraceElement[]> locations, StackTraceElement[] location) {
			for (StackTraceElement[] current : locations) {
				if (Arrays.equals(current, location)) {
					return;
				}
			}
			locations.add(location);
		}

		/**
		 * Get index of the Stack trace element which is as close as possible to targeted call stack location on the application call.
		 * 
		 * @param stackTrace
		 *            - stack trace elements of the object to get index for.
		 * @return index of `application call` position in the stack trace.
		 */
		private int getLeakLocationIndex(StackTraceElement[] stackTrace) {
			for (int i = 0; i < stackTrace.length; i++) {
				String className = stackTrace[i].getClassName();
				if (!isExcluded(className)) {
					// First pass prefers a frame in a monitored package; the second pass falls
					// back to the first frame outside any excluded package.
					if (isIncluded(className)) {
						return i;
					}
				}
			}
			for (int i = 0; i < stackTrace.length; i++) {
				String className = stackTrace[i].getClassName();
				if (!isExcluded(className)) {
					return i;
				}
			}
			// all stack elements are in excluded package, return 0 index.
			return 0;
		}

		private String formatLocation(StackTraceElement element) {
			return String.format("%1$s#%2$s(%3$s:%4$s)", element.getClassName(), element.getMethodName(), element.getFileName(),
					element.getLineNumber());
		}

		private boolean isIncluded(String className) {
			for (String monitoredPackagePrefix : monitoredPackages) {
				if (className.startsWith(monitoredPackagePrefix)) {
					return true;
				}
			}
			return false;
		}

		private boolean isExcluded(String className) {
			for (String excludedPackagePrefix : excludedPackages) {
				if (className.startsWith(excludedPackagePrefix)) {
					return true;
				}
			}
			return false;
		}
	}
}
