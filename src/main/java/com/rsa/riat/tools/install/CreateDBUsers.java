/*
 * Creates the database logins and users by running a per-database SQL script in which fixed
 * placeholder texts are replaced with the configured names, tablespaces and passwords. execute
 * picks the replacement set by database type and connects as the supplied database administrator.
 * It then runs each script statement through a callback. The Spring-injected users map supplies
 * the script name. Statement errors are rebuilt with both passwords masked before they become a
 * user-creation exit code.
 */
package com.rsa.riat.tools.install;

import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.internal.DbUtils;
import com.rsa.riat.tools.internal.JdbcTemplateProvider;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.TransientDataAccessResourceException;

/**
 * Creates the RSA DB users.
 *
 */
public class CreateDBUsers extends AbstractInstallAction {

	/*
	 * SQL script substitution tokens.
	 */
	private static final String USE_CLAUSE = "USE RSA";
	private static final String MS_DATABASE_CLAUSE = "DATABASE::RSA";
	private static final String MS_DEFAULT_DATABASE = "DEFAULT_DATABASE = RSA";
	/**
	 * For SQL Server, when a Windows domain is set, these whole phrases are swapped out, which
	 * turns a password login into a Windows login.
	 */
	private static final String DBA_WINDOWS = "RSA_DBA WITH PASSWORD = '<CHANGE DBA PASSWORD>',";
	private static final String USER_WINDOWS = "RSA_USER WITH PASSWORD = '<CHANGE USER PASSWORD>',";
	private static final String TO_DBA = "TO RSA_DBA";
	private static final String CREATE_USER = "CREATE USER RSA_USER FOR LOGIN RSA_USER";
	private static final String BACKUP_RSA_DBA = "RSA_DBA";
	private static final String BACKUP_RSA_USER = "RSA_USER";
	private static final String BACKUP_RSA_DBA_PASSWORD = "<CHANGE DBA PASSWORD>";
	private static final String BACKUP_RSA_USER_PASSWORD = "<CHANGE USER PASSWORD>";
	private static final String BACKUP_RSA_DATA = "RSA_DATA";
	private static final String BACKUP_RSA_INDEX = "RSA_INDEX";
	/**
	 * HSQLDB-only lowercase placeholders that are replaced with the plain DBA and user passwords.
	 */
	private static final String BACKUP_RSA_DBA_HSQL = "rsa_dba";
	private static final String BACKUP_RSA_USER_HSQL = "rsa_user";

	/**
	 * Users scripts by database.
	 */
	private Map<String, String> users;

	public void execute() throws CLUExitException {

		// skipped for package installs
		if(arguments.isPackageInstall())
			return;

		// Nothing is created when schema creation is turned off, or when no database user is
		// given, because the script runs under that account.
		if(arguments.isDontCreateSchema())
			return;

		//if db user is not supplied, just bail out
		if(StringUtils.isEmpty(arguments.getDatabaseUser()))
			return;

		info("create-db-users");

		// Cleared only in the SQL Server domain case, where the logins authenticate through
		// Windows and no password placeholders are added.
		boolean replacePasswords = true;

		Map<String,String> replacements = new HashMap<String,String>();

		// Kept as Strings so they can serve both as replacement values and as the search text when
		// masking error messages.
		String dbaPassword = new String(arguments.getRsaDbaPassword());
		String userPassword = new String(arguments.getRsaUserPassword());

		// determine the replacement tokens based on the type of database
		if (arguments.getDatabaseType()==DatabaseType.MSSQL) {

			// The RSA database name in the USE, DATABASE:: and DEFAULT_DATABASE clauses is
			// replaced with the escaped database instance name.
			replacements.put(USE_CLAUSE, "USE "+DbUtils.escapeDbString(arguments.getDatabaseInstance(), DatabaseType.MSSQL) );
			replacements.put(MS_DATABASE_CLAUSE, "DATABASE::"+DbUtils.escapeDbString(arguments.getDatabaseInstance(), DatabaseType.MSSQL) );
			replacements.put(MS_DEFAULT_DATABASE, "DEFAULT_DATABASE = "+DbUtils.escapeDbString(arguments.getDatabaseInstance(), DatabaseType.MSSQL) );

			String dbDomain = arguments.getDatabaseDomain();
			if (!StringUtils.isEmpty(dbDomain)) { // using SQL Server integrated security
				// The Java literal yields two backslash characters, so domain CORP and DBA admin
				// give [CORP\\admin] FROM WINDOWS WITH in place of the password clause.
				replacements.put(DBA_WINDOWS,"["+dbDomain+"\\\\"+arguments.getRsaDba()+"]"+" FROM WINDOWS WITH");
				replacements.put(USER_WINDOWS,"["+dbDomain+"\\\\"+arguments.getRsaUser()+"]"+" FROM WINDOWS WITH");
				replacements.put(TO_DBA, "["+dbDomain+"\\\\"+arguments.getRsaDba()+"]");
				// The database user gets the escaped account name but is bound to the bracketed
				// domain login.
				replacements.put(CREATE_USER, "CREATE USER "+DbUtils.escapeDbString(arguments.getRsaUser(), arguments.getDatabaseType())+" FOR LOGIN "+"["+dbDomain+"\\\\"+arguments.getRsaUser()+"]");
				replacePasswords = false;
			}

			else {
				// Without a domain, only the login names are substituted here; the passwords are
				// added below.
				replacements.put(BACKUP_RSA_DBA, DbUtils.escapeDbString(arguments.getRsaDba(), arguments.getDatabaseType()));
				replacements.put(BACKUP_RSA_USER, DbUtils.escapeDbString(arguments.getRsaUser(), arguments.getDatabaseType()));
			}

		}

		else {
			// Other databases also get the data and index tablespace names.
			replacements.put(BACKUP_RSA_DBA, DbUtils.escapeDbString(arguments.getRsaDba(), arguments.getDatabaseType()));
			replacements.put(BACKUP_RSA_USER, DbUtils.escapeDbString(arguments.getRsaUser(), arguments.getDatabaseType()) );
			replacements.put(BACKUP_RSA_DATA, DbUtils.escapeDbString(arguments.getTsRsaData(), arguments.getDatabaseType()) );
			replacements.put(BACKUP_RSA_INDEX, DbUtils.escapeDbString(arguments.getTsRsaIndex(), arguments.getDatabaseType()) );
			if (arguments.getDatabaseType() == DatabaseType.HSQLDB) {
				replacements.put(BACKUP_RSA_DBA_HSQL, dbaPassword);
				replacements.put(BACKUP_RSA_USER_HSQL, userPassword);
			}
		}

		if (replacePasswords) {
			replacements.put(BACKUP_RSA_DBA_PASSWORD, dbaPassword);
			replacements.put(BACKUP_RSA_USER_PASSWORD, userPassword);
		}

		try {
			// retrieve the user script for the given database type
			String file = users.get(arguments.getDatabaseType().toString().toLowerCase(Locale.ENGLISH));


			// Connects with the supplied administrator credentials, not the RSA accounts being
			// created; destroy in the finally releases the provider even when a statement fails.
			JdbcTemplateProvider provider = getTemplateProvider(arguments.getDatabaseUser(), arguments.getDatabasePassword());
			try {
				// Each statement handed over by processSqlResource is executed directly. Any
				// DataAccessException is swapped for a masked copy, so the passwords substituted
				// into the statement do not reach the error output.
				IMSCallback<String> callback = new IMSCallback<String>() {
					public void perform(String arg) {
						try {
							provider.getJdbcTemplate().execute(arg);
						} catch (DataAccessException e) {
							// remove the passwords from the error message
							throw buildScrubbedDataAccessException(e, dbaPassword, userPassword);
						}
					}
				};
				DbUtils.processSqlResource(file, replacements, null, callback);
			} finally {
				provider.destroy();
			}
		} catch (Exception e) {
			// Every failure, masked ones included, becomes the DB user creation exit code through
			// the database-specific conversion.
			throw Utils.convertToExitException(arguments.getDatabaseType(), e, "create-db-users-failed", CLUExitCodes.CASTLE_DB_USER_CREATION_ERROR);
		}
	}
	
	
	/**
	 * The masked copy keeps the original exception type when that type has a (String, Throwable)
	 * constructor. Otherwise it falls back to TransientDataAccessResourceException. The cause is
	 * the original cause, not e; an SQLException cause is masked the same way.
	 */
	DataAccessException buildScrubbedDataAccessException(DataAccessException e, String dba, String user) {
		// Every occurrence of each password is replaced with eight asterisks, so a message
		// containing PASSWORD = 'pw1' ends up with PASSWORD = '********'.
		String scrubbedMsg = e.getLocalizedMessage().replace(dba, "********").replace(user, "********");
		Throwable cause = e.getCause();
		if (cause instanceof SQLException) {
			// The error report shows the SQLException's own message, which holds the statement.
			SQLException sqlEx = (SQLException) cause;
			// The new SQLException keeps the SQL state and vendor error code, but not the
			// original's stack trace or chained exceptions.
			cause = new SQLException(sqlEx.getLocalizedMessage().replace(dba, "********").replace(user, "********"),
				sqlEx.getSQLState(), sqlEx.getErrorCode());
		}
		DataAccessException ex;
		try {
			// getConstructor finds only public constructors, so a subclass without a public
			// (String, Throwable) constructor lands in the fallback.
			Constructor<? extends DataAccessException> ctor = e.getClass().getConstructor(String.class, Throwable.class);
			ex = ctor.newInstance(scrubbedMsg, cause);
		}
		catch (Exception e2) {
			// can't recreate the exception, so fall back on a commonly used exception
			ex = new TransientDataAccessResourceException(scrubbedMsg, cause);
		}
		// The stack trace is copied so that the masked exception points to where the failure
		// happened, not to this method.
		ex.setStackTrace(e.getStackTrace());
		return ex;
	}

	//spring
	public void setUsers(Map<String, String> users) {
		// Injected by Spring; its keys must match the lowercase type names looked up in execute.
		this.users = users;
	}

}
