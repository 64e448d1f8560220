/*
 * Spring factory bean that chooses a LOB handler by asking the data source which database it runs
 * on. The first getObject call opens a connection and reads the product name. It builds an Oracle
 * handler wired with the injected extractor, or the default handler, and caches it so later calls
 * return the same one.
 */
package com.rsa.ims.common.jdbc;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.springframework.jdbc.support.nativejdbc.NativeJdbcExtractor;

public class LobHandlerFactoryBean implements FactoryBean {
  private LobHandler handler = null;

  private DataSource dataSource;

  private NativeJdbcExtractor extractor;

  public void setExtractor(NativeJdbcExtractor extractor) {
    this.extractor = extractor;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public Object getObject() throws Exception {
    if (handler == null) {
      Connection connection = null;
      try {
        connection = dataSource.getConnection();
        if ("Oracle".equalsIgnoreCase(connection.getMetaData().getDatabaseProductName())) {
          handler = new OracleLobHandler();
          ((OracleLobHandler) handler).setNativeJdbcExtractor(extractor);
        }
        else {
          handler = new DefaultLobHandler();
        }
      }
      finally {
        if (connection != null) {
          // Closed in finally so the probe connection is released even when opening or reading
          // metadata fails; in that case the handler stays unset and the next call probes again.
          connection.close();
        }
      }
    }
    return handler;
  }

  public Class getObjectType() {
    return LobHandler.class;
  }

  public boolean isSingleton() {
    return true;
  }
}
