package com.rsa.ims.logging.log4j;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Logger factory for logger files that can subscribe to root logger event
 * filters.
 */
public class IMSLoggerFactory implements LoggerFactory {
   
    /**
     * True only for the no-argument constructor, which makes root loggers.
     */
    private boolean root;
    private IMSRootLogger rootLogger;
    
    public IMSLoggerFactory() {
	// creates root loggers
	root = true;
    }
    
    public IMSLoggerFactory(IMSRootLogger rootLogger) {
	this.rootLogger = rootLogger;
    }
    
    public Logger makeNewLoggerInstance(String name) {
	
	if(root) {
	    return new IMSRootLogger(name);
	}
	
	// rootLogger may be null when the root was not yet configured; IMSLogger then looks it up by
	// name.
	return new IMSLogger(name, rootLogger);
    }

}
