/*
 * Resolves a replication conflict by choosing one of the configured resolvers that says it can
 * handle the conflict and delegating to it. When no resolver matches, or the resolver throws
 * anything other than the two replication exceptions, the failure surfaces as a
 * ReplicationFailureException. Abort and failure exceptions from the resolver pass through
 * unchanged.
 */
package com.rsa.riat.replication.internal.impl;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.Id;
import com.rsa.riat.replication.exceptions.ReplicationAbortException;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ConflictManager;
import com.rsa.riat.replication.internal.ConflictResolver;
import com.rsa.riat.replication.internal.ReplicationConflict;

import org.springframework.beans.factory.annotation.Required;

/**
 * Default implementation of the replication conflict manager.
 */
public class ConflictManagerImpl implements ConflictManager
{
    private ConflictResolver[] conflictResolvers;

    @Required
	public void setConflictResolvers(final ConflictResolver[] conflictResolvers)
	{
		this.conflictResolvers = conflictResolvers;
	}

	@Override
	public void resolveConflict(final Id peerReplicaId, final long index, final ReplicationConflict conflict)
			throws ReplicationFailureException, ReplicationAbortException
	{
		final ConflictResolver conflictResolver = locateConflictResolver(conflict);

		// A null here means no resolver accepted the conflict, which is treated as a replication
		// failure rather than skipped.
		if (conflictResolver == null)
		{
			if (TRACE_LOG.isEnabled(Level.VERBOSE))
			{
				TRACE_LOG.log(Level.VERBOSE, "Unable to locate Conflict Resolver for failed Replicated Action " +
						conflict.getFailedAction());
			}

			throw new ReplicationFailureException("Unable to locate Conflict Resolver for failed Replicated Action");
		}

		if (TRACE_LOG.isEnabled(Level.VERBOSE))
		{
			TRACE_LOG.log(Level.VERBOSE, "Attempting to resolve conflict using Conflict Resolver: " +
                conflictResolver.getClass().getName() + " for replicated transaction from replica ID " +
                peerReplicaId + " with index " + index);
		}

		// ReplicationAbortException and ReplicationFailureException from the resolver are rethrown
		// unchanged, so callers can still tell abort from failure. Any other exception is wrapped
		// in a ReplicationFailureException that keeps it as the cause.
		try
		{
			conflictResolver.resolveConflict(conflict);
		}
		catch (final ReplicationAbortException rae)
		{
			throw rae;
		}
		catch (final ReplicationFailureException rfe)
		{
			throw rfe;
		}
		catch (final Exception e)
		{
			final String msg = "Unexpected exception resolving conflict using Conflict Resolver: " +
                conflictResolver.getClass().getName();
			if (TRACE_LOG.isEnabled(Level.VERBOSE))
			{
				TRACE_LOG.log(Level.VERBOSE, msg, e);
			}

			throw new ReplicationFailureException(msg, e);
		}
	}

	private ConflictResolver locateConflictResolver(final ReplicationConflict conflict)
	{
		ConflictResolver conflictResolver = null;
		// Every resolver is checked with no early exit, so when several accept the conflict the
		// last one in array order wins. An empty array yields null.
		for (final ConflictResolver resolver : this.conflictResolvers)
		{
			if (resolver.canHandleConflict(conflict))
			{
				conflictResolver = resolver;
			}
		}

		return conflictResolver;
	}

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ConflictManagerImpl.class);

}
