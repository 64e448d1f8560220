/*
 * Contract for handing out a JdbcTemplate and DataSource and releasing them through destroy.
 */
package com.rsa.riat.tools.internal;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public interface JdbcTemplateProvider {
	
    JdbcTemplate getJdbcTemplate();
    DataSource getDataSource();
    void destroy();
}
