package com.rsa.ims.logging.log4j;

import org.apache.log4j.or.ObjectRenderer;

/**
 * Render basic log event details, currently this just returns the string
 * delivered.
 */
public class BasicLogEventDetailsRenderer implements ObjectRenderer {
    public String doRender(Object object) {
	// Throws NullPointerException on a null object.
	return object.toString();
    }
}
