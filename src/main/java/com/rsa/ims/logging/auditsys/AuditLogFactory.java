package com.rsa.ims.logging.auditsys;

import java.lang.reflect.Constructor;

/**
 * Factory for AuditLog instances. The class that instantiates can be configured by the use of a System property and
 * defaults to the Log4jAuditLog class:
 * <dl>
 * <dt>com.rsa.logging.auditlog.class</dt>
 * <dd>Name of a class that implements the AuditLog interface</dd>
 * </dl>
 */
public class AuditLogFactory {
	private static final Constructor<AuditLog> AUDIT_CTOR;

	static {
		// The class is resolved once, when this factory class is first loaded. Changing the system
		// property after that point has no effect.
		String cls = System.getProperty("com.rsa.logging.auditlog.class", "com.rsa.ims.logging.log4j.Log4jAuditLog");
		try {
			@SuppressWarnings("unchecked")
			Class<AuditLog> clazz = (Class<AuditLog>) Class.forName(cls, true, AuditLogFactory.class.getClassLoader());
			// The configured class must have a public constructor taking a single String, which
			// receives the component name.
			AUDIT_CTOR = clazz.getConstructor(String.class);
		} catch (ClassNotFoundException e) {
		    // Throwing an Error inside a static initializer makes class initialisation fail, so
		    // every later use of AuditLogFactory fails too.
		    throw new Error("Failed to load class " + cls, e);
		} catch (SecurityException e) {
			throw new Error("Failed to access constructor for class " + cls, e);
		} catch (NoSuchMethodException e) {
			throw new Error("Failed to find constructor for class " + cls, e);
		}
	}

	/**
	 * Get an instance of AuditLog.
	 * 
	 * @param component
	 *            Logger component name
	 * @return An instance of the AuditLog interface
	 */
	@Deprecated
	public static AuditLog getLog(String component) {
		try {
			return AUDIT_CTOR.newInstance(component);
		} catch (Exception e) {
			// Any failure during construction, including an exception thrown by the
			// implementation's constructor, is rethrown as an Error rather than returned as null.
			throw new Error("Failed to construct AuditLog instance", e);
		}
	}
	
	/**
	 * Get an instance of AuditLog.
	 * 
	 * @param cls		The class to base the logger component name in
	 * @return An instance of the AuditLog interface
	 */
	public static AuditLog getLog(Class<?> cls) {
		try {
			// The component name is the fully qualified class name, for example
			// "com.rsa.ims.logging.auditsys.AuditLogFactory".
			return AUDIT_CTOR.newInstance(cls.getName());
		} catch (Exception e) {
			throw new Error("Failed to construct AuditLog instance", e);
		}
	}
}
