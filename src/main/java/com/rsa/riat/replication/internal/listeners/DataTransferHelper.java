package com.rsa.riat.replication.internal.listeners;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.Replica;
import com.rsa.riat.replication.data.ReplicaId;
import com.rsa.riat.replication.exceptions.ReplicationSystemException;
import com.rsa.riat.replication.internal.DownloadProgressMonitor;
import com.rsa.riat.replication.internal.PeerLocator;
import com.rsa.riat.replication.internal.dal.ReplicationStatusAccess;
import com.rsa.riat.replication.internal.impl.EventGenerator;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Required;

/**
 * Class which supports data downloads.
 */
public class DataTransferHelper implements BeanFactoryAware {
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DataTransferHelper.class);

	/**
	 * This configuration key under the home instance holds a Boolean. needsFirstFullUpdate reads
	 * it and setFirstFullUpdateFlag writes it.
	 */
	private static final String FIRST_FULL_UPDATE = "ims.riat.replication.instance.first.full.update"; //$NON-NLS-1$

	/**
	 * The download listeners are fetched from here by bean name on each request.
	 */
	private BeanFactory beanFactory;
	private ReplicationStatusAccess replicationStatusAccess;
	private DownloadProgressMonitor downloadProgressMonitor;
	private EventGenerator eventGenerator;
	private PeerLocator peerLocator;
	private ConfigurationService configurationService;
	/**
	 * Used both as this replica's status-table key and as the owner of the configuration key.
	 */
	private GUID homeInstanceID;

	/**
	 * Trigger a data event for any data now available which is not
	 * yet processed. This method should be called at startup to ensure
	 * that replication events are processed upon server restart.
	 */
	public void triggerDataEventAtStartup() {
		// Every exception is logged at WARN and swallowed, so startup goes on even without a
		// status row for this replica.
		try {
			Id myId = new ReplicaId(homeInstanceID.getId());
			long lastAvailable = replicationStatusAccess.lookup(myId);
			// A stored index of 1 triggers no event; only values above 1, or exactly 0, produce
			// one. The last flag is true only for 0.
			if(lastAvailable > 1) {
				eventGenerator.generateDataEvent(false, lastAvailable, false);
			} else if(lastAvailable == 0) {
				eventGenerator.generateDataEvent(false, lastAvailable, true);
			}
		} catch(Exception e) {
			TRACE_LOG.log(Level.WARN, "Unexpected exception", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Trigger a full update download for peer replica
	 * 
	 * @param replicaId
	 *            id of the peer replica for download
	 * @param peer
	 *            Replica instance
	 */
	public void triggerFullUpdateDataProcessing(Id replicaId, Replica peer) {
		// The monitor flag is claimed before any work, so a second caller returns at once; every
		// later failure path must release it via completeFullUpdate.
		if(!downloadProgressMonitor.startFullUpdateUnlessActive()) {
			// Only need one full update download at a time
			return;
		}
		// Runtime failures release the full-update flag and are rethrown. After a successful
		// request the flag stays set.
		try {
			// Create a full update listener for the download
			FullUpdateDataListenerImpl fullUpdateListener = beanFactory.getBean("FullUpdateDataListenerPrototype", //$NON-NLS-1$
					FullUpdateDataListenerImpl.class);
			fullUpdateListener.setPeerReplicaId(replicaId);
			fullUpdateListener.setPeerReplica(peer);
			if(TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Requesting full update download from replica " + replicaId); //$NON-NLS-1$
			}
			peer.requestFullUpdate(fullUpdateListener);
		} catch(RuntimeException e) {
			downloadProgressMonitor.completeFullUpdate();
			throw e;
		}
	}
	
	/**
	 * Trigger a data processing for any data available for the given replica
	 * and which is not processed. 
	 * If a full update data processor is active, then no processing of the 
	 * replication data happen until the full update completes.
	 * @param replicaId
	 *            id of the peer replica for download
	 * @param lastSuccessfulIndex
	 *            last successful index for this replica
	 */
	public void triggerReplicationDataProcessing(Id replicaId, long lastSuccessfulIndex) {
		// Every exception, including one from peer lookup or bean creation, is logged at ERROR and
		// rethrown as ReplicationSystemException.
		try {
			// Incremental downloads are skipped entirely while any full update, in either
			// direction, is running; nothing is queued for later.
			if(downloadProgressMonitor.isFullUpdateActive() || downloadProgressMonitor.isAnyFullUpdateUploadActive()) {
				return;
			}
			// Loop here in case we detect inactivity at the same time another thread does
			while(!downloadProgressMonitor.startDownloadUnlessActive(replicaId)) {
				Date lastProgress = downloadProgressMonitor.checkDownloadProgress(replicaId);
				// Stale means no progress for over 2 minutes: 2 * 60 * 1000 = 120000 ms before
				// now.
				if(lastProgress.before(new Date(System.currentTimeMillis() - 2 * 60 * 1000))) {
					// There is already another download active with activity older than 2 minutes
					// Remove old entry and retry
					downloadProgressMonitor.markDownloadDone(replicaId);
					if(TRACE_LOG.isEnabled(Level.WARN)) {
						TRACE_LOG.log(Level.WARN, "Removed in progress download that had stalled since " + lastProgress); //$NON-NLS-1$
					}
				} else {
					// There is already an active download
					TRACE_LOG.log(Level.INFO, "Another download is active, cannot start now"); //$NON-NLS-1$
					return;
				}
			}
			// The download slot for replicaId is already claimed at this point.
			Replica peer = peerLocator.getPeer(replicaId);
			// Create a replication data listener for the download
			DataListenerImpl listener = beanFactory.getBean("DataListenerPrototype", //$NON-NLS-1$
					DataListenerImpl.class);
			listener.setPeerReplicaId(replicaId);
			listener.setPeerReplica(peer);
			if(TRACE_LOG.isEnabled(Level.INFO)) {
				TRACE_LOG.log(Level.INFO, "Requesting data download from replica " + replicaId + " at index " + (lastSuccessfulIndex + 1)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Requests resume one past the last applied index, e.g. last index 41 asks from 42; a
			// peer with no record gets 0 and so starts at 1.
			peer.requestUpdate(lastSuccessfulIndex + 1, listener);
		} catch(Exception e) {
			TRACE_LOG.log(Level.ERROR, "Unexpected exception during attempt to start replication data download", e); //$NON-NLS-1$
			throw new ReplicationSystemException(e);
		}
	}

	/**
	 * @param replicaId Replica id to retrieve
	 * @return Last successful index or 0 if none present
	 */
	public long getLastSuccessfulIndexForPeer(Id replicaId) {
		try {
			return replicationStatusAccess.lookup(replicaId);
		} catch (DataNotFoundException e) {
			return 0L;
		} catch(Exception e) {
			// Failures other than a missing row are not defaulted to 0.
			TRACE_LOG.log(Level.ERROR, "Unexpected exception", e); //$NON-NLS-1$
			throw new ReplicationSystemException(e);
		}
	}

	/**
	 * Reads the first-full-update flag under the system identity. Throws if the configuration
	 * lookup fails; if the key is absent the result is false.
	 */
	public boolean needsFirstFullUpdate() {
		return SecurityContext.doAsSystem(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				Map<String,Object> hash = null;
				try {
					hash = configurationService.getConfiguration(
							homeInstanceID.getId(), FIRST_FULL_UPDATE);
				} catch (Exception e) {
					throw new SystemException("Unexpected exception", e); //$NON-NLS-1$
				}
				// The returned map is assumed to be non-null and the value a Boolean; a different
				// stored type fails with ClassCastException.
				return Boolean.TRUE.equals((Boolean)hash.get(FIRST_FULL_UPDATE));
			}
		});
	}

	/**
	 * Stores only this one key for the home instance, under the system identity.
	 */
	public void setFirstFullUpdateFlag(final boolean value) throws Exception {
		SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
			public Object run() throws Exception {
				// Capacity 1, since only the one key is written.
				Map<String,Object> conf = new HashMap<String,Object>(1);
				// The value is autoboxed to Boolean, the type needsFirstFullUpdate casts back to.
				conf.put(FIRST_FULL_UPDATE, value);
				configurationService.setConfiguration(homeInstanceID.getId(), conf);
				return null;
			}});
	}
	
	/**
	 * Set the current index for the peer, creating the status record if none exists.
	 */
	public void resetCurrentIndexForPeer(Id replicaId, long currentIndex) {
		// Tries update first and falls back to add only on DataNotFoundException, so an existing
		// record is never duplicated.
		try {
			replicationStatusAccess.update(replicaId, currentIndex);
		} catch (DataNotFoundException e) {
			try {
				replicationStatusAccess.add(replicaId, currentIndex);
			} catch (Exception e1) {
				TRACE_LOG.log(Level.ERROR, "Unexpected exception in creating replication status record for replica " + replicaId, e1);
				// Failures of either the update or the add reach the caller as
				// ReplicationSystemException after an ERROR log.
				throw new ReplicationSystemException(e1);
			}
		} catch (Exception e) {
			TRACE_LOG.log(Level.ERROR, "Unexpected exception for update replication status record for replica " + replicaId, e);
			throw new ReplicationSystemException(e);
		}
	}
	
	/**
	 * @param replicationStatusAccess the replicationStatusAccess to set
	 */
	@Required
	public void setReplicationStatusAccess(ReplicationStatusAccess replicationStatusAccess) {
		this.replicationStatusAccess = replicationStatusAccess;
	}

	/**
	 * @param peerLocator the peerLocator to set
	 */
	@Required
	public void setPeerLocator(PeerLocator peerLocator) {
		this.peerLocator = peerLocator;
	}

	/**
	 * @param downloadProgressMonitor the downloadProgressMonitor to set
	 */
	@Required
	public void setDownloadProgressMonitor(DownloadProgressMonitor downloadProgressMonitor) {
		this.downloadProgressMonitor = downloadProgressMonitor;
	}

	/**
	 * @param eventGenerator the eventGenerator to set
	 */
	@Required
	public void setEventGenerator(EventGenerator eventGenerator) {
		this.eventGenerator = eventGenerator;
	}

	/**
	 * @param configurationService the configurationService to set
	 */
	@Required
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}
	
	/**
	 * @param homeInstanceID the homeInstanceID to set
	 */
	@Required
	public void setHomeInstanceID(GUID homeInstanceID) {
		this.homeInstanceID = homeInstanceID;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.BeanFactoryAware#setBeanFactory(org.springframework.beans.factory.BeanFactory)
	 */
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// The Spring container calls this because the class is BeanFactoryAware.
		this.beanFactory = beanFactory;
	}
}
