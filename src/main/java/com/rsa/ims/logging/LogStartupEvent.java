/*
 * Writes a trace message and an audit system event when the component is initialized, and again
 * when it is destroyed, with each trace message including the build identification constant. It
 * registers for the container-running event, but its handler does nothing, so logging depends only
 * on the init and destroy calls.
 */
package com.rsa.ims.logging;

import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

public class LogStartupEvent implements IMSStartStopListener
{
	// build identification constant
	private static final String VERSION = "#RSA_VERSION-ims-riat-1.0.2.1#";

	// loggers
	private static final TraceLog TRACE_LOG 		= TraceLog.getTraceLogger(LogStartupEvent.class);
	private static final AuditLog AUDIT_LOG 		= AuditLogFactory.getLog(LogStartupEvent.class);

	public void init()
	{
	  TRACE_LOG.log(Level.INFO, "RSA Identity Management Services [" + VERSION + "] started");
	  // The empty array passes no message arguments with the startup audit event. The shutdown
	  // call in destroy does the same.
	  AUDIT_LOG.logSystemEvent(SystemActionKey.SYSTEM_STARTUP, true, new String[0]);
	}

	public void destroy()
	{
	  TRACE_LOG.log(Level.INFO, "RSA Identity Management Services [" + VERSION + "] shutdown");
	  AUDIT_LOG.logSystemEvent(SystemActionKey.SYSTEM_SHUTDOWN, true, new String[0]);
	}

  /* (non-Javadoc)
   * @see com.rsa.ims.components.spring.IMSEventListener#setEventRegister(com.rsa.ims.components.spring.IMSEventRegister)
   */
  public void setEventRegister(IMSEventRegister eventRegister)
  {
    // Null is passed where Log4jConfigurator passes its section name. The registration exists only
    // to satisfy the listener contract, because the handler ignores every event.
    eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
  }

  /* (non-Javadoc)
   * @see com.rsa.ims.components.spring.IMSEventListener#onApplicationEvent(com.rsa.ims.components.spring.IMSEvent)
   */
  public void onApplicationEvent(IMSEvent event)
  {
    //nothing to do here; startup and shutdown are logged by init and destroy.
  }
}
