/*
 * Picks a Spring LobHandler by the vendor of the configured DataSource. On the first getObject
 * call it opens one connection, reads the product name, builds an Oracle handler carrying the
 * extractor or else a default handler, and caches it; set both setters before then.
 */
package com.rsa.ims.common.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.springframework.jdbc.support.nativejdbc.NativeJdbcExtractor;

public class LobHandlerFactoryBean implements FactoryBean {
	private LobHandler handler;
	private DataSource dataSource;
	private NativeJdbcExtractor extractor;
	
	public void setExtractor(NativeJdbcExtractor extractor) {
		this.extractor = extractor;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Object getObject() throws Exception {
		// A failed lookup leaves handler null, so the next call tries again.
		if (handler == null) {
			Connection c = null;
			try {
				c = dataSource.getConnection();
				DatabaseMetaData metadata = c.getMetaData();
				String vendor = metadata.getDatabaseProductName();
				
				// A null product name falls to the default handler.
				if ("Oracle".equalsIgnoreCase(vendor)) {
					handler = new OracleLobHandler();
					((OracleLobHandler) handler).setNativeJdbcExtractor(extractor);
				}
				else {
					handler = new DefaultLobHandler();
				}
			}
			finally {
				// The connection only serves the metadata read, so it is closed even when that
				// read throws.
				if (c != null)
					c.close();
			}
		}
		return handler;
	}

	public Class<?> getObjectType() {
		return LobHandler.class;
	}

	public boolean isSingleton() {
		return true;
	}
}
