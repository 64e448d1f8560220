/*
 * Builds loggers for log4j. The no-argument factory makes IMSRootLogger instances, and a factory
 * given a root makes IMSLogger instances bound to that root, which may be null.
 */
package com.rsa.ims.logging.log4j;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class IMSLoggerFactory implements LoggerFactory {

	private boolean		root;
	private IMSRootLogger rootLogger;
	
	public IMSLoggerFactory() {
		this.root = true;
	}

	public IMSLoggerFactory(IMSRootLogger rootLogger) {
		this.rootLogger = rootLogger;
	}
	
	public Logger makeNewLoggerInstance(String name) {
		if (root) {
			return new IMSRootLogger(name);
		} else {
			return new IMSLogger(name, rootLogger);
		}
	}

}
