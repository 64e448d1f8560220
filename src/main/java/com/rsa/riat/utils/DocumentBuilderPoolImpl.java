/*
 * Lends document builders from a Commons GenericObjectPool that grows without limit, keeps up to
 * 25 idle builders, and tests each builder on borrow and on return, which resets it through the
 * factory. Callers take a builder with getDocumentBuilder and hand it back with
 * releaseDocumentBuilder. Pool failures surface as InternalCoreException.
 */
package com.rsa.riat.utils;

import com.rsa.riat.core.InternalCoreException;
import com.rsa.riat.core.STSMessageKey;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.pool.impl.GenericObjectPool;

public class DocumentBuilderPoolImpl implements DocumentBuilderPool {

	private GenericObjectPool objectPool = null;

	public DocumentBuilderPoolImpl() {
		DocumentBuilderPoolFactoryImpl docBuilderFactory = new DocumentBuilderPoolFactoryImpl();
		objectPool = new GenericObjectPool(docBuilderFactory);
		// A value of -1 lifts the cap on builders in use at once. WHEN_EXHAUSTED_GROW makes borrow
		// create a new builder instead of waiting.
		objectPool.setMaxActive(-1);
		objectPool.setMaxIdle(25);
		// A negative interval disables the background evictor, so idle builders are trimmed only
		// by the idle limit of 25 when they are returned.
		objectPool.setTimeBetweenEvictionRunsMillis(-1);
		objectPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
		objectPool.setTestOnBorrow(true);
		objectPool.setTestOnReturn(true);
	}

	public void setObjectPool(GenericObjectPool objectPool) {
		try {
			// Close errors from the old pool are swallowed so the replacement is always installed.
			this.objectPool.close(); // first close the existing pool
		} catch (Exception e) {
		}
		this.objectPool = objectPool;
	}

	/**
	 * @return the next available document builder
	 */
	public synchronized DocumentBuilder getDocumentBuilder() {
		DocumentBuilder builder;
		try {
			builder = (DocumentBuilder) objectPool.borrowObject();
		} catch (Exception ex) {
			throw new InternalCoreException("Error while processing request",
					STSMessageKey.REQ_PROCESSING_ERROR, ex);
		}
		return builder;
	}

	/**
	 * Release and return the DocumentBuilder object back to the available
	 * pool
	 * 
	 * @param db
	 *            The DocumentBuilder object to be released
	 */
	public synchronized boolean releaseDocumentBuilder(DocumentBuilder db) {
		// A null builder is reported with false instead of being passed to the pool.
		if (db == null) {
			return false;
		}
		try {
			objectPool.returnObject(db);
		} catch (Exception ex) {
			throw new InternalCoreException(
					"Error while processing the request",
					STSMessageKey.REQ_PROCESSING_ERROR, ex);
		}

		return true;
	}

}
