/*
 * Base for stubs that post request objects of type R to a shared blocking queue and, for
 * synchronous calls, block on a FutureValue until a response handler fills it. A subclass draws an
 * id from newRequestId, builds a request carrying that id, prepares the future, and then calls
 * doCall. doAsynchCall posts the request and returns without waiting. Both paths post through
 * postRequest, which turns a full queue or an interrupt into a RuntimeException.
 */
package com.vmware.vim.sso.replication;

import com.vmware.vim.sso.replication.misc.FutureValue;
import com.vmware.vim.sso.replication.misc.RequestIdGenerator;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractInterfaceStub<R> {

	/**
	 * Timeout in milliseconds (60 * 1000 = 60 000 ms, one minute) for subclasses to pass as
	 * reqTimeout to doCall; this class never reads it itself.
	 */
	protected static final int REQUEST_TIMEOUT = 60 * 1000;

	private static final Log _log = LogFactory.getLog(AbstractInterfaceStub.class);

	private final BlockingQueue<R> _reqQueue;
	private final RequestIdGenerator _reqIdGenerator;

	protected AbstractInterfaceStub(final BlockingQueue<R> reqQueue, final RequestIdGenerator reqIdGenerator) {
		assert reqQueue != null;
		assert reqIdGenerator != null;

		_reqQueue = reqQueue;
		_reqIdGenerator = reqIdGenerator;
	}

	/**
	 * Every id comes from the one generator given to the constructor, so a response can be matched
	 * to its call by id.
	 */
	protected final long newRequestId() {
		return _reqIdGenerator.newValue();
	}

	/**
	 * The handler that fills resp must already be in place before this runs, because the request
	 * is on the queue and can be answered as soon as postRequest returns.
	 */
	protected final <Result> Result doCall(
			final R request, final String reqType, final long reqId,
			final FutureValue<Result> resp, final int reqTimeout) {

		if (_log.isDebugEnabled()) {
			_log.debug(String.format("[%s][reqId %d] Response handler is set. About to post a request.", reqType, reqId));
		}

		postRequest(request, reqType);

		if (_log.isDebugEnabled()) {
			_log.debug(String.format("[%s][reqId %d] The request was just posted. Waiting %dms for result.", reqType, reqId, reqTimeout));
		}

		final Result result = resp.take(reqTimeout);

		if (_log.isInfoEnabled()) {
			_log.info(String.format("[%s][reqId %d] The response is '%s'.", reqType, reqId, result));
		}

		assert result != null;
		return result;
	}

	protected final void doAsynchCall(final R request, final String reqType, final String callbackId) {
		postRequest(request, reqType);

		if (_log.isDebugEnabled()) {
			_log.debug(String.format("[%s][callbackId %s] The request was just posted.", reqType, callbackId));
		}
	}

	protected final void logStubCreated(final BlockingQueue<R> reqQueue, final String respQueueName) {
		if (_log.isDebugEnabled()) {
			_log.debug(String.format("[new] Target request queue='%s', response queue='%s'.", reqQueue, respQueueName));
		}
	}

	private void postRequest(final R request, final String reqType) {
		try {
			// Waits at most 100 ms for free space; a false result means the queue stayed full, and
			// the call fails at once instead of blocking the caller.
			if (!_reqQueue.offer(request, 100, TimeUnit.MILLISECONDS)) {
				throw new RuntimeException(String.format("Sending %s request timeouted!", reqType));
			}
		} catch (final InterruptedException e) {
			// An interrupt while waiting for space is wrapped with its cause, so callers only ever
			// see unchecked exceptions from posting.
			throw new RuntimeException(String.format("Sending %s request has been interrupted.", reqType), e);
		}
	}

}
