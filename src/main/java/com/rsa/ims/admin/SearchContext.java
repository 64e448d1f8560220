package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

/**
 * Holds state information about a paged search.
 */
public class SearchContext {
    /**
     * Audit logger
     */
    protected AuditLog auditLog = AuditLogFactory.getLog(SearchContext.class);
    
    /**
     * LDAP search results
     */
    private NamingEnumeration ldapResults = null;
    
    /**
     * LDAP directory context used for search
     */
    private DirContext dirContext = null;
    
    /**
     * LDAP cookie used for subsequent paged search results
     */
    byte[] cookie = null;

    /**
     * JDBC connection used for search
     */
    private Connection conn = null;

    /**
     * JDBC prepared statement used for search
     */
    private PreparedStatement prepStmt = null;

    /**
     * JDBC results
     */
    private ResultSet sqlResults = null;

    /**
     * Has more results or not
     */
    private boolean hasMore = true;

    /** The search context ID */
    private String searchContextId;
    
    /** used for paging when you flatten out a group into a list of members */
    private Iterator<GUID> membersOfGroup;

    /** used for paging when we go executing full listing search for all member principals of a group */
    private Iterator<Map.Entry<GUID, List<GUID>>> memberPrincipalsOfGroup;

    /** used for paging when we go executing full listing search for all member principals of a group */
    private Map.Entry<GUID, List<GUID>> currentMemberPrincipalsOfGroup;

    /**
     * Stores the current guid being processed in a principal page state
     */
    private String currentUserGuid = null;

    /**
     * Stores the current principal being process in a principal page state
     */
    private PrincipalAccessDTO principal = null;
    
    /**
     * Stores the current principal data being processed in a principal page state
     */
    private PrincipalDataAccessDTO principalData = null;

    /**
     * Stores the values for the current principal attributes in the page state
     */
    private Map<String, List<Object>> attributes = null;

    /**
     * A new context starts with no open resources and hasMore true. The id is fixed for the life
     * of the object.
     */
    public SearchContext(String searchContextIdParam) {
        searchContextId = searchContextIdParam;
    }

    /**
     * Returns whatever was last set, or null after cleanup.
     */
    public NamingEnumeration getLdapResults() {
        return ldapResults;
    }

    public void setLdapResults(NamingEnumeration ldapResults) {
        this.ldapResults = ldapResults;
    }

    public ResultSet getSqlResults() {

        return sqlResults;

    }

    public void setSqlResults(ResultSet pss) {

        this.sqlResults = pss;
    }

    /**
     * True until a paging caller sets it otherwise. cleanup restores it to true.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMoreParam) {
        hasMore = hasMoreParam;
    }

    public DirContext getDirContext() {
        return dirContext;
    }

    public void setDirContext(DirContext dirContext) {
        this.dirContext = dirContext;
    }

    /**
     * The LDAP paging cookie for the next page. It is null before the first page and after
     * cleanup. The array is returned as is, not copied.
     */
    public byte[] getCookie() {
        return cookie;
    }

    public void setCookie(byte[] cookie) {
        this.cookie = cookie;
    }

    public PreparedStatement getPrepStmt() {
        return prepStmt;
    }

    public void setPrepStmt(PreparedStatement prepStmt) {
        this.prepStmt = prepStmt;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    /**
     * Releases the resources held by this search and resets its state
     */
    public void cleanup() {

        // clean up the ldap results
        if (ldapResults != null) {
            // Each resource is closed in its own try, so a failure closing one is logged and never
            // stops the others from being released.
            try {
                ldapResults.close();
            }
            catch (NamingException ne) {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne);
            }
            
            // Nulled even when close failed, so a later cleanup does not close the same results
            // again.
            ldapResults = null;
        }

        // clean up the dir context
        if (dirContext != null) {
            // Request controls are cleared first, so paging controls left on the context do not
            // carry over into its close.
            try {
                if (dirContext instanceof LdapContext) {
                    ((LdapContext)dirContext).setRequestControls(null);
                }
                dirContext.close();
            }
            catch (NamingException ne) {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne);
            }
            
            dirContext = null;
        }

        // clean up the sql result set
        if (sqlResults != null) {
            // The result set is closed before its statement, and the statement before its
            // connection, which is the reverse of the order they were opened.
            try {
                sqlResults.close();
            } catch (SQLException e) {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            }
            // Set to null regardless of the close outcome, which makes cleanup safe to call more
            // than once.
            sqlResults = null;
        }

        // clean up the prepared statement
        if (prepStmt != null) {
            try {
                prepStmt.close();
            } catch (SQLException e) {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            }
            prepStmt = null;
        }

        // clean up the connection
        if (conn != null) {
            try {
                // The connection closes last because the statement and results above depend on it.
                conn.close();
            } catch (SQLException e) {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
            }
            conn = null;
        }
        
        // clean up the principal page state
        principalStateReset();
        
        // reset the search state
        hasMore = true;
        // State is reset to its initial values: hasMore true, no cookie and no group iterators.
        // After this the same context object can start a fresh search from the first page.
        cookie = null;
        // Dropping the iterators means a restarted search never resumes partway through a previous
        // group's members.
        membersOfGroup = null;
        memberPrincipalsOfGroup = null;
        currentMemberPrincipalsOfGroup = null;
    }

    public String getSearchContextId() {
        return searchContextId;
    }

    public Iterator<GUID> getMembersOfGroup() {
        return membersOfGroup;
    }

    public void setMembersOfGroup(Iterator<GUID> membersOfGroup) {
        this.membersOfGroup = membersOfGroup;
    }
    
    /**
     * Set the page state for processing principals in a page of search results
     * 
     * @param principalDTO The principal DTO object
     * @param principalDataDTO The principal data DTO object
     * @param currentGuid  The current GUID being processed
     * @param attr         Stores the current attribute values to avoid re-retrieval at bind time
     */
    public void setPrincipalPageState(PrincipalAccessDTO principalDTO, PrincipalDataAccessDTO principalDataDTO, String currentGuid, Map<String, List<Object>> attr) {
        // All four values are replaced together, so the principal, its data, its GUID and its
        // attribute values always describe the same entry.
        principal = principalDTO;
        principalData = principalDataDTO;
        currentUserGuid = currentGuid;
        attributes = attr;
    }

    /**
     * Reset the principal page state
     */
    public void principalStateReset() {
        // Clears all four page-state fields together. cleanup also calls this, so no per-principal
        // state survives a reset.
        principal = null;
        principalData = null;
        currentUserGuid = null;
        attributes = null;
    }
    
    /**
     * Getter for current user guid
     */
    public String getCurrentUserGuid() {
        return currentUserGuid;
    }
    
    /**
     * Getter for current principal
     */
    public PrincipalAccessDTO getPrincipal() {
        return principal;
    }
    
    /**
     * Getter for current principal data
     */
    public PrincipalDataAccessDTO getPrincipalData() {
        return principalData;
    }
    
    /**
     * Getter for current principal attribute values
     */
    public Map<String, List<Object>> getAttributes() {
    	return attributes;
    }

    /**
     * Gets the member principals of group
     * @return the member principals of group
     */
    public Iterator<Map.Entry<GUID, List<GUID>>> getMemberPrincipalsOfGroup() {
        return memberPrincipalsOfGroup;
    }

    /**
     * Sets the member principals of group
     * @param memberPrincipalsOfGroup the member principals of group to set
     */
    public void setMemberPrincipalsOfGroup(Iterator<Map.Entry<GUID, List<GUID>>> memberPrincipalsOfGroup) {
        this.memberPrincipalsOfGroup = memberPrincipalsOfGroup;
    }

    /**
     * Gets the current member principals of group
     * @return the current member principals of group
     */
    public Map.Entry<GUID, List<GUID>> getCurrentMemberPrincipalsOfGroup() {
        return currentMemberPrincipalsOfGroup;
    }

    /**
     * Sets the current member principals of group
     * @param currentMemberPrincipalsOfGroup the member principals of group to set
     */
    public void setCurrentMemberPrincipalsOfGroup(Map.Entry<GUID, List<GUID>> currentMemberPrincipalsOfGroup) {
        this.currentMemberPrincipalsOfGroup = currentMemberPrincipalsOfGroup;
    }
}
