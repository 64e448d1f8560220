/*
 * Sets up audit logging by loading Spring contexts: a file-logging context is always loaded, and a
 * database-logging context is loaded unless file-only mode is on (system property
 * ims.logging.fileonly or the init argument). getLog initializes lazily whenever the manager
 * needed for the current mode is null, then delegates to AuditLogFactory. The static managers are
 * shared, and every static method holds the class lock. destroy closes both managers and clears
 * them, so the next getLog loads everything again. As a Spring bean, afterPropertiesSet passes the
 * injected map to processConfiguration, so setLogConfiguration has to come first.
 */
package com.rsa.tools.common;

import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentManager;
import com.rsa.ims.components.spring.SimpleApplicationLoader;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.log4j.Log4jConfiguratorBase;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

public class CLUAuditLogFactory extends Log4jConfiguratorBase implements InitializingBean {

	private static boolean onlyFile = Boolean.getBoolean("ims.logging.fileonly");
    private static ComponentManager fileMgr;
    private static ComponentManager dbMgr;
	
    private Map<String, Object> logConfig;
    
	public void setLogConfiguration(Map<String, Object> _logConfig) {
		this.logConfig = _logConfig;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		processConfiguration(logConfig);
	}
	
	public static synchronized AuditLog getLog(Class<?> cls) {
		// A failed database load leaves dbMgr null, so outside file-only mode each later getLog
		// calls init again, which also reloads the file context.
		if ((onlyFile && fileMgr == null ) || (!onlyFile && dbMgr == null)) {
			init();
		}

		return AuditLogFactory.getLog(cls);
	}

	public static synchronized void init(boolean fileOnly) {
		onlyFile = fileOnly;

		// The logs directory sits under ims.utils.dir, which defaults to the working directory,
		// and is created if it is missing.
		String imsUtilsDir = System.getProperty("ims.utils.dir", ".");
		File file = new File(imsUtilsDir, "logs");
		if(!file.exists()) {
			file.mkdirs();
		}

		// A file-logging failure is fatal and is rethrown unchecked; a database-logging failure
		// below is only traced.
		try {
			fileMgr = initialize("applicationContext-file-logging.xml");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (onlyFile) {
			return;
		}
		try {
			dbMgr = initialize("applicationContext-db-logging.xml");
		} catch (Throwable t) {
			TraceLog trace = TraceLog.getTraceLogger(CLUAuditLogFactory.class);
			trace.log(Level.ERROR, "Error initializing CLU database logging", t);
		}
	}

	public static synchronized void init() {
		init(onlyFile);
	}

	public static synchronized void destroy() {
		// Each manager is closed separately and set to null in finally, even if close fails.
		try {
			if(fileMgr != null) {
				fileMgr.close();
			}
		} catch (Exception e) {
			// ignore
		}
		finally {
			fileMgr = null;
		}
		try {
			if(dbMgr != null) {
				dbMgr.close();
			}
		} catch (Exception e) {
			// ignore
		}
		finally {
			dbMgr = null;
		}
	}

	/**
	 * Builds and initializes a Spring component manager from the named context, and records the
	 * local host's address as the audit client address unless one is already set.
	 */
	private static ComponentManager initialize(String file) throws ComponentInitializationException, UnknownHostException {

		SimpleApplicationLoader loader = new SimpleApplicationLoader();
		loader.setPaths(new String[] { file });
    	SpringComponentManagerImpl mgr = new SpringComponentManagerImpl();
    	mgr.setBeanFactory(loader.useBeanFactory(null));
    	mgr.initialize();
        
        // specify client address
        if(AuditContext.getValue(AuditContext.Key.CLIENT_ADDRESS) == null) {
        	AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, InetAddress.getLocalHost().getHostAddress());
        }
        return mgr;
    }

    /**
     * Returns the full printed stack trace of exception as a string.
     */
    public static String stack2string(Throwable exception) {
    	
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        try {
            exception.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        } catch(Exception ex) {
            throw new SystemException(ex);
        } finally {
			pw.close();
        }
    }
}
