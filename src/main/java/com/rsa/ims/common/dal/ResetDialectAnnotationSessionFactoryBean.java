/*
 * Spring annotation session factory bean that sets hibernate's dialect from a configured database
 * type.
 */
package com.rsa.ims.common.dal;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Environment;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

public class ResetDialectAnnotationSessionFactoryBean extends AnnotationSessionFactoryBean {
	private String dbType = null;

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Runs on the configuration before the session factory is built; dbType must be set
	 * beforehand, as DatabaseInfo throws on a null or unknown type.
	 */
	@Override
	protected void postProcessAnnotationConfiguration(AnnotationConfiguration config) throws HibernateException {
		Properties p = new Properties();
		p.put(Environment.DIALECT, DatabaseInfo.getHibernateDialect(dbType));
		config.addProperties(p);
	}
}
