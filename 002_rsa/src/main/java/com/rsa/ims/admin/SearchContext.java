/*
 * Holds the state of one paged search between calls, so a later call can continue where the
 * previous one stopped. For LDAP this is the result enumeration, its directory context and a
 * paging cookie; for SQL it is a connection, prepared statement and result set. It also keeps an
 * iterator over group members and a hasMore flag. Callers store and read these through plain
 * accessors. cleanup closes whatever is set and resets the paging state, leaving an object with
 * the same id in its initial state.
 */
package com.rsa.ims.admin;

import com.rsa.ims.admin.dal.ldap.BaseAccessLDAP;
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

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

public class SearchContext
{
    /**
     * The audit logger is obtained for BaseAccessLDAP rather than for this class, so cleanup
     * failures are logged under that class.
     */
    protected AuditLog auditLog = AuditLogFactory.getLog(BaseAccessLDAP.class);

    private NamingEnumeration ldapResults = null;
    private DirContext dirContext = null;
    /**
     * Unlike the other fields this one is package-private, so code in com.rsa.ims.admin can read
     * or replace it without going through getCookie.
     */
    byte[] cookie = null;

    private Connection conn = null;
    private PreparedStatement prepStmt = null;
    private ResultSet sqlResults = null;
    /**
     * Starts true, and cleanup sets it back to true. A new or cleaned context therefore reports
     * more results until a caller sets it false.
     */
    private boolean hasMore = true;

    /**
     * Set only by the constructor; no setter exists, so the id stays fixed across cleanup calls.
     */
    private String searchContextId;

    private Iterator membersOfGroup;

    public SearchContext(String searchContextId)
    {
        this.searchContextId = searchContextId;
    }

    public NamingEnumeration getLdapResults()
    {
        return ldapResults;
    }

    public void setLdapResults(NamingEnumeration ldapResults)
    {
        this.ldapResults = ldapResults;
    }

    public ResultSet getSqlResults()
    {
        return sqlResults;
    }

    public void setSqlResults(ResultSet sqlResults)
    {
        this.sqlResults = sqlResults;
    }

    public boolean isHasMore()
    {
        return hasMore;
    }

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    public DirContext getDirContext()
    {
        return dirContext;
    }

    public void setDirContext(DirContext dirContext)
    {
        this.dirContext = dirContext;
    }

    public byte[] getCookie()
    {
        return cookie;
    }

    public void setCookie(byte[] cookie)
    {
        this.cookie = cookie;
    }

    public PreparedStatement getPrepStmt()
    {
        return prepStmt;
    }

    public void setPrepStmt(PreparedStatement prepStmt)
    {
        this.prepStmt = prepStmt;
    }

    public Connection getConn()
    {
        return conn;
    }

    public void setConn(Connection conn)
    {
        this.conn = conn;
    }

    /**
     * Each resource is closed in its own try block and then nulled even if close threw. A failure
     * on one therefore does not keep the others open. Failures go to the audit log and are not
     * rethrown. A second call finds every field null and closes nothing.
     */
    public void cleanup()
    {
        if (ldapResults != null)
        {
            try
            {
                ldapResults.close();
            }
            catch (NamingException e)
            {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION,
                    e);
            }
            ldapResults = null;
        }

        if (dirContext != null)
        {
            try
            {
                // Request controls on an LdapContext are cleared before the context is closed; a
                // plain DirContext is closed directly.
                if (dirContext instanceof LdapContext)
                {
                    ((LdapContext) dirContext).setRequestControls(null);
                }
                dirContext.close();
            }
            catch (NamingException e)
            {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION,
                    e);
            }
            dirContext = null;
        }

        // SQL resources are released child-first: result set, then statement, then the connection
        // they came from.
        if (sqlResults != null)
        {
            try
            {
                sqlResults.close();
            }
            catch (SQLException e)
            {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
                    e);
            }
            sqlResults = null;
        }

        if (prepStmt != null)
        {
            try
            {
                prepStmt.close();
            }
            catch (SQLException e)
            {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
                    e);
            }
            prepStmt = null;
        }

        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException e)
            {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DATABASE, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,
                    e);
            }
            conn = null;
        }

        // Resets the paging state so the next use starts from the first page with no member
        // iterator.
        hasMore = true;
        cookie = null;
        membersOfGroup = null;
    }

    public String getSearchContextId()
    {
        return searchContextId;
    }

    public Iterator getMembersOfGroup()
    {
        return membersOfGroup;
    }

    public void setMembersOfGroup(Iterator membersOfGroup)
    {
        this.membersOfGroup = membersOfGroup;
    }
}
