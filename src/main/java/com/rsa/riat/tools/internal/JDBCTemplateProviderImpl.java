/*
 * Adapts a ConnectionManager4CLI to JdbcTemplateProvider by delegating each call to it, so the
 * template, data source and destroy all act on that one manager.
 */
package com.rsa.riat.tools.internal;

import com.rsa.tools.common.ConnectionManager4CLI;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

class JDBCTemplateProviderImpl implements JdbcTemplateProvider {
	
	private final ConnectionManager4CLI cm;
	
	public JDBCTemplateProviderImpl(final ConnectionManager4CLI cm)
	{
		this.cm = cm;
	}
	
	@Override
	public JdbcTemplate getJdbcTemplate() {
		return cm.getJdbcTemplate();
	}
	
	@Override
	public DataSource getDataSource() {
		return cm.getDataSource();
	}
	
	@Override
	public void destroy() {
		cm.destroy();	
	}
}
