package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * SMTP Server Configuration.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminSmtpConfig")
@data
@propertyOrder({"host", "port", "authenticate", "user", "password" })
public class SmtpConfig extends DynamicDataImpl {

    // If Java serialization is used, this value is compared on read. Changing the fields without
    // changing this constant risks mismatched reads.
    private static final long serialVersionUID = 1L;

    // Every property is marked optional and uses a reference type, so null means "not set". That
    // is distinct from an empty host, a port of 0 or an authenticate of false.
    public String host;
    // An Integer, so it can be null. No range check is done here, so values outside 1 to 65535 are
    // stored as given.
    public Integer port;
    // Three states: null leaves the flag unset, and true or false are stored as given. Nothing
    // here ties it to user or password.
    public Boolean authenticate;
    public String user;
    // Kept as plain text in a public field, and getPassword returns it unchanged. Only toString
    // masks it.
    public String password;

    // Leaves every property null, which all the optional marks allow.
    public SmtpConfig() {
    }

    // The parameter order matches propertyOrder: host, port, authenticate, user, password.
    public SmtpConfig(String host,
                      Integer port,
                      Boolean authenticate,
                      String user,
                      String password) {
        this.host = host;
        this.port = port;
        this.authenticate = authenticate;
        this.user = user;
        this.password = password;
    }

    /**
     * The SMTP host, with out protocol for example mail.example.com.
     */
    @optional
    @versionClass(version1.class)
    public String getHost() {
        // Returned as stored. Nothing here strips a protocol or checks the form of the host.
        return this.host;
    }

    /**
     * The SMTP host, with out protocol for example mail.example.com.
     */
    @optional
    @versionClass(version1.class)
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The SMTP host's port number.
     */
    @optional
    @versionClass(version1.class)
    public Integer getPort() {
        // May return null. Unboxing to int without a null check throws a NullPointerException.
        return this.port;
    }

    /**
     * The SMTP host's port number.
     */
    @optional
    @versionClass(version1.class)
    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Wheather we need credential to connect to SMTP/ESMTP server or not,
     * If true then provide user and password otherwise there is no need to
     * provide user and password.
     */
    @Deprecated
    @optional
    @versionClass(version1.class)
    public Boolean isAuthenticate() {
        // Deprecated, and returns the same field as getAuthenticate. Despite the "is" prefix it
        // returns a Boolean that may be null, so using it directly in a condition can throw a
        // NullPointerException.
        return this.authenticate;
    }

    /**
     * Wheather we need credential to connect to SMTP/ESMTP server or not,
     * If true then provide user and password otherwise there is no need to
     * provide user and password.
     */
    @optional
    @versionClass(version1.class)
    public Boolean getAuthenticate() {
        return this.authenticate;
    }

    /**
     * Wheather we need credential to connect to SMTP/ESMTP server or not,
     * If true then provide user and password otherwise there is no need to
     * provide user and password.
     */
    @optional
    @versionClass(version1.class)
    public void setAuthenticate(Boolean authenticate) {
        // Only the flag is stored. Setting true does not require user or password to be present,
        // and setting false does not clear them.
        this.authenticate = authenticate;
    }

    /**
     * The Mail Authentication's Identifier.
     * Needed to authenticate the identifier and recipient list before attempting
     * to transfer the message.
     */
    @optional
    @versionClass(version1.class)
    public String getUser() {
        return this.user;
    }

    /**
     * The Mail Authentication's Identifier.
     * Needed to authenticate the identifier and recipient list before attempting
     * to transfer the message.
     */
    @optional
    @versionClass(version1.class)
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * The Mail password for Authentication.
     * Needed to authenticate user credentials before attempting
     * to transfer the message.
     */
    @optional
    @versionClass(version1.class)
    public String getPassword() {
        return this.password;
    }

    /**
     * The Mail password for Authentication.
     * Needed to authenticate user credentials before attempting
     * to transfer the message.
     */
    @optional
    @versionClass(version1.class)
    public void setPassword(String password) {
        // Stored as given. Nothing checks it against user or authenticate.
        this.password = password;
    }

    @Override
    public String toString() {
        // 25 * 8 = 200 characters is an initial capacity only. The builder grows for longer host
        // or user values.
        StringBuilder objString = new StringBuilder(25 * 8);
        // The header uses the fully qualified class name. One "name = value" line follows for each
        // property, in propertyOrder order.
        objString.append("com.vmware.vim.binding.sso.admin.SmtpConfig:\n");
        objString.append("host").append(" = ");
        // Values are appended directly, and StringBuilder writes a null field as the text "null".
        objString.append(this.host);
        objString.append(",\n");
        objString.append("port").append(" = ");
        objString.append(this.port);
        objString.append(",\n");
        objString.append("authenticate").append(" = ");
        objString.append(this.authenticate);
        objString.append(",\n");
        objString.append("user").append(" = ");
        objString.append(this.user);
        objString.append(",\n");
        objString.append("password").append(" = ");
        // The ternary has type String, so a null password prints as "null". Any other value, even
        // an empty string or a 40-character one, prints as the same eight asterisks, so the length
        // is not shown.
        objString.append(this.password == null ? null : "********");
        // The inherited text comes last, after the final property line.
        objString.append("\ninherited from ").append(super.toString());

        return objString.toString();
    }
}
