/*
 * Shared static helpers for the report module: lazily initialized access to the main and report
 * database connections, closing of JDBC resources with audit logging, cached resource-bundle
 * lookup for i18n strings, user search filters built from login id and names, and small formatting
 * helpers. The first call to either connection getter triggers init, which reads the report
 * configuration once, under the system subject, and then prepares SQL error helpers from both
 * connections. Other lazily resolved beans (ReportAccess, Authorization) are fetched on demand
 * with double-checked locking.
 */
package com.rsa.ims.reportframework;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.reportframework.dal.ReportAccess;
import com.rsa.reportframework.common.OperatorOperand;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provide utility functions for Report module.
 */

public final class Util {
	private Util(){
		// Do Nothing :)
	}
	
	/**
	 * Receives every SQLException that close swallows and every database failure reported through
	 * the two log helpers.
	 */
	private static AuditLog auditLog = AuditLogFactory.getLog(Util.class);
	
	private static ConnectionManager connectionManager = null;
	/**
	 * Set by init, or separately by checkSA when init has not run yet.
	 */
	private static Authorization authz = null;
	
	private static SQLErrorHelper imsErrorHelper = null;
	private static SQLErrorHelper reportErrorHelper = null;
	
	/**
	 * Resolved lazily in getReportQueryOwner, independently of init.
	 */
	private static ReportAccess ra = null;
	
	/**
	 * Null means report connections come from the main connection pool.
	 */
	private static String connPoolName = null;
	
	/**
	 * Volatile, so the unsynchronized checks in the connection getters see a completed init before
	 * they skip it.
	 */
	private static volatile boolean initialized = false;
	
	private static String exportFilePath = null;
	
	/**
	 * Does not trigger init; the value is only set once a connection getter has run it.
	 */
	public static String getExportFilePath(){
		return exportFilePath;
	}
	
	/**
	 * Synchronized and idempotent: concurrent first callers wait, and later callers return at
	 * once.
	 */
	@SuppressWarnings("unchecked")
	private static synchronized void init() {
		if(initialized)
			return;
		connectionManager = (ConnectionManager) ComponentUtils.getBean("ConnectionManager");
		authz = (Authorization) ComponentUtils.getBean("Authorization");
		try {
			// The configuration is read as the system subject, so the current caller's rights do
			// not limit the lookup.
			Map<String, String> config = (Map<String, String>) SecurityContext.doAs(
					SecurityContext.getSystemSubject(), new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
							return configService.getConfiguration(
									configService.getHomeInstanceID().getId(),
									"ims.report");
						}
					});
			connPoolName = config.get("ims.report.connection.poolname");
			exportFilePath = config.get("ims.report.export.file.path");
		} catch (DataNotFoundException e) {
			connPoolName = null;
			exportFilePath = null;
		} catch (Exception e) {
			throw new com.rsa.common.SystemException(e);
		}
		
		// Without a configured path, exports go to an "rsa_rpts" directory under the working
		// directory, which is created if it does not exist.
		if(exportFilePath == null){
			String fp = System.getProperty("user.dir");
			exportFilePath = fp + System.getProperty("file.separator") + "rsa_rpts";
			File file = new File(exportFilePath);
			if(file.exists() == false){
				file.mkdir();
			}
		}
		// Must be set before the connection getters below are called, because they call init
		// whenever initialized is false; init holds the lock and is re-entrant, so without this
		// flag it would recurse.
		initialized = true;
		
		//initialize error helpers
		Connection conn = null;
		conn = getIMSSQLConnection();
		imsErrorHelper = new SQLErrorHelper(conn);
		close(null, null, conn, "Preparing ims error helper");
		
		conn = getReportSQLConnection();
		reportErrorHelper = new SQLErrorHelper(conn);
		close(null, null, conn, "Preparing report error helper");
	}
	
	public static Connection getIMSSQLConnection() {
		
		if(!initialized)
			init();
		
		return connectionManager.getIMSSQLConnection().getConnection();
	}
	
	public static Connection getReportSQLConnection() {
		if(!initialized)
			init();
		
		// Without a configured pool name, the report connection is taken from the same pool as the
		// main connection.
		return connPoolName == null ?
			connectionManager.getIMSSQLConnection().getConnection():
			connectionManager.getSQLConnection(connPoolName).getConnection();
	}
	
	/**
	 * Arguments may be null and are skipped. An SQLException is logged with the tag instead of
	 * being thrown, so this can be called from finally blocks.
	 */
	public static void close(ResultSet rs, Statement stm, Connection conn, String tag){
        try {
            if(rs != null)
            {
                rs.close();
                rs = null;
            }
            if(stm != null)
            {
                stm.close();
                stm = null;
            }
            if(conn != null)
            {
                conn.close();
                conn = null;
            }
        } catch (SQLException e){
        	logUnexpectedSQLException(e, tag);
        }
	}
	
	/**
	 * Stays null until init has run.
	 */
	public static SQLErrorHelper getIMSErrorHelper(){
		return imsErrorHelper;
	}
	
	public static SQLErrorHelper getReportErrorHelper(){
		return reportErrorHelper;
	}
	
	public static void logUnexpectedSQLException(SQLException e, String tag){
		auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL,ReasonKey.UNEXPECTED_EXCEPTION,e,tag);
	}
	
	public static void logUnexpectedSQLError(String tag){
		auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL,ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,tag);
	}
	
	/**
	 * Maps a single space to an empty string and leaves every other value, including null,
	 * unchanged.
	 */
	public static String trimOneSpace(String name){
		return " ".equals(name)?"":name;
	}

	/**
	 * Cache of loaded bundles keyed by bundle name plus locale display name; all access is
	 * synchronized on the map.
	 */
	private static HashMap<String, ResourceBundle> resBundles = new HashMap<String, ResourceBundle>();
	
    public static String formateDate(Date aDate, Locale locale){
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(aDate);
    }

	/**
	 * Returns null when the query does not exist, and permission checks then pass that null on as
	 * the security domain.
	 */
	public static GUID getReportQueryOwner(GUID qID) {
		if(ra == null){
			synchronized (Util.class) {
				if(ra == null){
					ra = (ReportAccess) ComponentUtils.getBean("ReportAccess");
				}
			}
		}
		try {
			return ra.lookupReportQuery(qID).getOwner();
		} catch (DataNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Make filter based by user information
	 * @param loginUID login_uid field.String it is. 
	 * 					Or OperatorOperand if set also. Support * as wildcard
	 * @param firstName first name; same as above.
	 * @param lastName last name; same as above.
	 * @return made filter; at least empty filter.
	 */
	public static Filter makeUserFilter(Object loginUID,Object firstName, Object lastName){
		// Non-null sub-filters are ANDed in login, first name, last name order; for example "ab*",
		// "*" and "" give just a like filter on LOGINUID. If none is set, the empty filter is
		// returned.
		Filter filter = Filter.empty();
		Filter[] filters = new Filter[]{
					makeFilter("LOGINUID", loginUID),
					makeFilter("FIRST_NAME", firstName),
					makeFilter("LAST_NAME", lastName)
		};
		for (int i = 0; i < filters.length; i++) {
			if(filters[i] == null) // not set, ignore it.
				continue;
			if(filter.checkEmpty()){
				filter = filters[i];
			}else{
				filter = Filter.and(filter, filters[i]);
			}
		}
		return filter;
	}
	
	/**
	 * Null, "*" and the empty string give null, meaning the attribute is not filtered. Other
	 * strings become like filters, and any other value is treated as an OperatorOperand with a
	 * string operand.
	 */
	private static Filter makeFilter(String atttr, Object value){
		Filter filter;
		if(value != null && !value.equals("*")){
			if(value instanceof String){
				String val = (String)value;
				if(val.length() == 0)
					return null;
				// the * is handled by like filter.
				return Filter.like(atttr, val);
			}
			OperatorOperand opO = (OperatorOperand)value;
			String val = (String)opO.getOperand();
			// Codes 2 and 10 both produce contains, 11 produces not-contains, 1 starts-with, 3
			// ends-with, 6 equal and 9 not-equal. Any other code throws
			// UnsupportedOperationException.
			switch (opO.getOperator()) { 
	        case 2: 
	        	filter = Filter.contains(atttr, val);
	            break; 
	        case 10: 
	        	filter = Filter.contains(atttr, val);
	            break; 
	        case 11: 
	        	filter = Filter.not(Filter.contains(atttr, val));
	            break; 
	        case 1: 
	        	filter = Filter.startsWith( atttr, val);
	            break; 
	        case 3: 
	        	filter = Filter.endsWith( atttr, val);
	            break; 
	        case 6: 
	        	filter = Filter.equal(atttr, val);
	            break; 
	        case 9: 
	        	filter = Filter.not(Filter.equal(atttr, val));
	            break;
		default:
			throw new UnsupportedOperationException("Unknown operator: "+opO.getOperator());
		} 
		}else{
			filter = null;
		}
		return filter;
	}
	
	/**
	 * Shortens from the middle to exactly length characters; for "abcdefghij" and a length of 8,
	 * diff is 5 and middleStart is 3, giving "abc...ij".
	 */
	public static String trimString(String in, int length){
		if(in == null || length <= 3) // if length <= 3, we cannot remove 'in' like 'in...' 
			return in;
		
		if(in.length() > length){
			StringBuilder sb = new StringBuilder(in);
			int diff = 3 + in.length() - length;
			int middleStart = length/2-1;
			sb.replace(middleStart, middleStart + diff, "...");
			return sb.toString();
		}
		return in;
	}
	
	/**
	 * Tries each bundle in order and returns the first formatted match, or the key if no bundle
	 * contains it.
	 */
	public static String getI18NString(String key,Locale loc,String[] bundleNames, Object...value){
	  int i = 0;
	  ResourceBundle resBundle = null;
	  for(; i< bundleNames.length; i++){
		  //try to find the bundle
		  try {
			  // The cache key includes the locale's display name, so each locale of the same
			  // bundle is cached separately.
			  String bundleName = bundleNames[i] + (loc == null? "" : ("." + loc.getDisplayName()));
			  
			  synchronized (resBundles){
				  resBundle = resBundles.get(bundleName);
			  }
			  // Checked again inside the lock, so two threads that both missed the cache load the
			  // bundle only once.
			  if(resBundle == null)
				  synchronized (resBundles){
					  if((resBundle = resBundles.get(bundleName)) == null){
						  try {
							  // A bundle that cannot be loaded is wrapped in SystemException and
							  // ends the whole lookup instead of moving on to the next bundle.
							  resBundle = ResourceBundle.getBundle(bundleNames[i], loc);
						  } catch (MissingResourceException me){
							  throw new SystemException(me);
						  }
						 
						  resBundles.put(bundleName, resBundle); 
					  }
				  }
			  // getString throws MissingResourceException when the key is absent, which the
			  // handler below turns into a move to the next bundle.
			  String reportTitle = resBundle.getString(key);
			  if(reportTitle == null)
				  continue;
			  // The varargs array is non-null even when no values are passed, so MessageFormat is
			  // applied to every text that is found.
			  return value!=null? MessageFormat.format(reportTitle, value) : reportTitle;				  
		  }catch(SystemException e){
			  throw e;
		  }catch (MissingResourceException me) {
			  // key not in this bundle, try the next one
			  continue;
		  }catch (Exception e) {
				throw new SystemException(e);
		  }			  
	  }

	  return key;
	}
	
	/**
	 * Resolves Authorization itself if init has not run yet, and then asks whether the current
	 * caller is a system or super administrator.
	 */
	public static boolean checkSA(){
		if (authz == null) {
			synchronized (Util.class) {
				if (authz == null)
					authz = (Authorization) ComponentUtils.getBean("Authorization");
			}
		}
		return authz.isSystemOrSuperAdmin();
	}
	
	/**
	 * A null date gives the empty string instead of an exception.
	 */
	public static String formatDate(DateFormat sdf, Date date) {
		return date == null ? ReportBase.EMPTY_STRING : sdf.format(date);
	}
}
