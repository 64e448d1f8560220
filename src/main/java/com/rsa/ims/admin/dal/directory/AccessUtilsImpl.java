/*
 * Helpers for directory access via JNDI: formatting a GUID byte array as escaped hex for LDAP
 * filters, building an objectClass filter from a comma list, closing a DirContext with failures
 * sent to the audit log, and turning a ConnectionManagerException into a ConnectionException. The
 * exception's message key is chosen by searching the error text for exception class names. The
 * methods share no state except the static audit log, and guid2String relies on AddLeadingZero to
 * pad each byte to two hex digits.
 */
package com.rsa.ims.admin.dal.directory;

import com.rsa.common.ConnectionException;
import com.rsa.ims.admin.dal.AccessUtils;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;

/**
 *
 *  Provides common utility methods used by directory access classes
 */
public class AccessUtilsImpl implements AccessUtils {

    /**
     * Receives the failure events logged by closeContext.
     */
    protected static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AccessUtilsImpl.class);

    /**
     * Formats a raw GUID byte array to a well-known string representation
     * compatible with the '(&(objectGUID=x))' form of LDAP filter.
     *
     * @param GUID GUID byte array to format
     * @return String representation of specified GUID
     */
    public String guid2String(byte[] GUID) {
        String byteGUID = "";
        // The 0xFF mask maps signed bytes into 0..255; without it, byte 0xFF would format as
        // ffffffff. Bytes {0x0A, 0xAB} produce \0a\ab, and an empty array produces an empty
        // string.
        for (int c = 0; c < GUID.length; c++)
            byteGUID += "\\" + AddLeadingZero(GUID[c] & 0xFF);
        return byteGUID;
    }

    /**
     * Every path ends in a throw, so this method never returns normally; a null source gives name
     * "" and guid null as message arguments.
     */
    public void throwConnectionException(IdentitySource source, ConnectionManagerException e) throws ConnectionException {

        String name = "";
        String guid = null;
        if (source != null) {
            name = source.getName();
            if (source.getGuid() != null) {
                guid = source.getGuid().getTypedGuid();
            }
        }

        String msg = null;
        if (e != null) {
            Throwable t = e.getCause();
            if ((t != null) && (t instanceof NamingException)) {
                //preserve as much information as possible
                msg = t.toString();
            } else {
                msg = e.getMessage();
            }
        }
        if (msg == null) {
            msg = "";
        }

        // Branch order matters: a message naming several exceptions takes the first match, and
        // InvalidNameException is treated as an authentication failure.
        if (msg.contains(AuthenticationException.class.getName()) || msg.contains(InvalidNameException.class.getName())) {
            throw new ConnectionException("IDENTITY_SOURCE_AUTHENTICATION_FAILED", e, new Object[]{name, guid});
        } else if (msg.contains(UnknownHostException.class.getName())) {
            throw new ConnectionException("IDENTITY_SOURCE_UNKNOWN_HOST", e, new Object[]{name, guid});
        } else if (msg.contains(SSLHandshakeException.class.getName())) {
            throw new ConnectionException("IDENTITY_SOURCE_SSL_FAILED", e, new Object[]{name, guid});
        } else {
            String detail = "";
            if (msg.contains(ServiceUnavailableException.class.getName())) {

                // Keeps the text after the last occurrence of the class name plus colon, so for a
                // message like "...ServiceUnavailableException: [socket closed]" the detail
                // becomes " [socket closed]".
                detail = StringUtils.substringAfterLast(msg, ServiceUnavailableException.class.getName() + ":");
            } else if (msg.contains(IOException.class.getName())) {

                detail = StringUtils.substringAfterLast(msg, IOException.class.getName() + ":");
            } else if (msg.contains(ConnectException.class.getName())) {

                detail = StringUtils.substringAfterLast(msg, ConnectException.class.getName() + ":");
            }

            detail = StringUtils.strip(detail);
            // Continuing the example, strip gives "[socket closed]" and the second strip removes
            // bracket and punctuation characters from both ends, giving "socket closed".
            detail = StringUtils.strip(detail, "[];:()");

            // The detail key receives the extracted detail as an extra argument; a blank detail
            // selects the plain key.
            if (!StringUtils.isBlank(detail)) {
                throw new ConnectionException("IDENTITY_SOURCE_UNABLE_TO_CONNECT_DETAIL", e, new Object[]{name, guid, detail});
            } else {
                throw new ConnectionException("IDENTITY_SOURCE_UNABLE_TO_CONNECT", e, new Object[]{name, guid});
            }
        }
    }

    public String buildObjectClassFilter(String objectClassString) {

        if (objectClassString == null)
            return null;

        // only the first objectclass of the comma-separated list is used
        StringTokenizer objectClassTokenizer = new StringTokenizer(objectClassString, ",");
        // An empty string, or one made only of commas, yields no token and returns null.
        if (!objectClassTokenizer.hasMoreElements())
            return null;

        // StringTokenizer skips leading delimiters, so ",person, top" yields
        // "(objectClass=person)"; a whitespace-only first token trims to empty and returns null.
        String objectClassFilter = objectClassTokenizer.nextToken().trim();
        if (objectClassFilter.length() == 0)
            return null;

        return "(objectClass=" + objectClassFilter + ")";
    }

    public String AddLeadingZero(int k) {
        // Expects values 0..255: 10 gives "0a" and 171 gives "ab".
        return (k <= 0xF) ? "0" + Integer.toHexString(k) : Integer.toHexString(k);
    }

    public void closeContext(DirContext ctx) {
        try {
            ctx.close();
        } catch (NamingException ne) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION,
                    ne, new String[0]);
        }
    }

}
