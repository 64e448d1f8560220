/*
 * Starts a Spring context from the classpath file context-embedded-db-hsqldb.xml and fetches its
 * EmbeddedDatabase bean, which forces that bean to be created. stop closes the context, and main
 * starts it standalone.
 */
package com.rsa.admin.tools;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DBSpringBootstrap {
	private ClassPathXmlApplicationContext context;

	public void start() throws Exception {
		final long start = System.currentTimeMillis();
		final String springFile[] = { "context-embedded-db-hsqldb.xml" };
		// The true argument makes the constructor refresh the context at once, loading its bean
		// definitions.
		context = new ClassPathXmlApplicationContext(springFile, true);
		context.start();
		context.getBean("EmbeddedDatabase");

		System.out.println("Done in " + (System.currentTimeMillis() - start) + " ms");
	}

	public void stop() {
		// The null check makes a second call, or a call before start, do nothing.
		if (context != null) {
			context.stop();
			context.destroy();
			context = null;
		}
	}

	public static void main(String[] args) throws Exception {
		final DBSpringBootstrap dbInit = new DBSpringBootstrap();
		dbInit.start();
	}
}
