/*
 * Renders an event for log4j output as its toString text.
 */
package com.rsa.ims.logging.log4j;

import org.apache.log4j.or.ObjectRenderer;

public class BasicLogEventDetailsRenderer implements ObjectRenderer {

	public String doRender(Object object) {
		return object.toString();
	}

}
