/*
 * Tracks three kinds of replication activity for concurrent callers: one full-update flag,
 * per-replica download timestamps, and a set of listeners uploading a full update. The flag uses
 * an atomic compare-and-set. The map and the set are each guarded by locking on themselves, and
 * every read and write of them goes through such a block.
 */
package com.rsa.riat.replication.internal.impl;

import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.internal.DownloadProgressMonitor;
import com.rsa.riat.replication.listeners.DataListener;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadProgressMonitorImpl implements DownloadProgressMonitor
{
	/**
	 * Maps a replica to the time its download started or last reported progress. A key being
	 * present means that download is active.
	 */
	private final Map<Id, Date> currentDownloadTime = new HashMap<Id, Date>();

	private final AtomicBoolean fullUpdateActive = new AtomicBoolean();

	private final Set<DataListener> fullUpdateUploadFlag = new HashSet<>();

	@Override
	public boolean startFullUpdateUnlessActive()
	{
		// Returns true only to the caller that flips the flag from false to true; later calls
		// return false until completeFullUpdate clears it.
		return this.fullUpdateActive.compareAndSet(false, true);
	}

	@Override
	public void completeFullUpdate()
	{
		this.fullUpdateActive.set(false);
	}

	@Override
	public boolean isFullUpdateActive()
	{
		return this.fullUpdateActive.get();
	}

	@Override
	public boolean startDownloadUnlessActive(final Id replicaId)
	{
		synchronized (this.currentDownloadTime)
		{
			if (this.currentDownloadTime.containsKey(replicaId))
			{
				return false; // active
			}

			// The check and the insert happen under one lock, so two threads starting the same
			// replica cannot both get true.
			this.currentDownloadTime.put(replicaId, new Date());
			return true;
		}
	}

	@Override
	public boolean isAnyDownloadActive()
	{
		synchronized (this.currentDownloadTime)
		{
			return this.currentDownloadTime.size() > 0;
		}
	}

	@Override
	public void updateDownloadProgress(final Id replicaId)
	{
		synchronized (this.currentDownloadTime)
		{
			this.currentDownloadTime.put(replicaId, new Date());
		}
	}

	@Override
	public void markDownloadDone(final Id replicaId)
	{
		synchronized (this.currentDownloadTime)
		{
			this.currentDownloadTime.remove(replicaId);
		}
	}

	@Override
	public Date checkDownloadProgress(final Id replicaId)
	{
		synchronized (this.currentDownloadTime)
		{
			return this.currentDownloadTime.get(replicaId);
		}
	}

	@Override
	public boolean isAnyFullUpdateUploadActive()
	{
		synchronized (this.fullUpdateUploadFlag)
		{
			return this.fullUpdateUploadFlag.size() > 0;
		}
	}

	@Override
	public void markFullUpdateUploadDone(final DataListener listener)
	{
		synchronized (this.fullUpdateUploadFlag)
		{
			this.fullUpdateUploadFlag.remove(listener);
		}
	}

	@Override
	public void startFullUpdateUpload(final DataListener listener)
	{
		synchronized (this.fullUpdateUploadFlag)
		{
			this.fullUpdateUploadFlag.add(listener);
		}
	}

}
