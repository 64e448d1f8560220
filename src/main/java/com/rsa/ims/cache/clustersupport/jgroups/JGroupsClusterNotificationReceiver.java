package com.rsa.ims.cache.clustersupport.jgroups;

import com.rsa.ims.cache.clustersupport.ClusterNotification;
import com.rsa.ims.cache.clustersupport.ClusterNotificationDispatcher;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.springframework.beans.factory.annotation.Required;

/**
 * JGroups receiver that hands cluster notifications to the ClusterNotificationDispatcher.
 */
public class JGroupsClusterNotificationReceiver extends ReceiverAdapter {
	private final TraceLog traceLog = TraceLog.getTraceLogger(getClass());
	private ClusterNotificationDispatcher notificationDispatcher;

	/**
	 * Interface implementation to receive a notification message event.
	 * @param pMessage a cluster notification message.
	 */
	public void receive(Message pMessage) {
		Object jobj = pMessage.getObject();

		// Payloads that are not ClusterNotification are ignored, so other traffic on the channel
		// cannot reach the dispatcher.
		if (jobj instanceof ClusterNotification)
			this.notificationDispatcher.dispatchClusterNotification((ClusterNotification) jobj);
	}

	/**
	 * Interface implementation to receive a view change event.
	 * Just log view changes for info.
	 * @param pView current view
	 */
	public void viewAccepted(View pView) {
		// The membership listing, on both the trace log and standard output, happens only when
		// INFO tracing is enabled.
		if (traceLog.isEnabled(Level.INFO)) {
			traceLog.log(Level.INFO, "JGroups nodes membership change");
			System.out.println("-------- JGroups nodes membership change --------");
			for (Address jaddr : pView.getMembers()) {
				System.out.println(jaddr);
				traceLog.log(Level.INFO, jaddr);
			}
			System.out.println("-------------------------------------------------");
		}
	}

	@Required
	public void setNotificationDispatcher(ClusterNotificationDispatcher pReference) {
		this.notificationDispatcher = pReference;
	}
}
